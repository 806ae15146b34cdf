/*
 * Covers the union screen, which offers to merge a phone contact with a social friend who shares a
 * birthday. It also covers the screen's cases with no list or nothing to merge, and deleting
 * Facebook friends from the menu. Results are read back from the two databases through count.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatCheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class UnionAndDeleteTest {

    /**
     * Any db other than events opens the contacts database. The cursor is closed before its row
     * count is returned.
     */
    private static int count(String db, String sql) {
        Cursor c = (db.equals("events") ? new EventsDbHelper(AppHost.app(), 1) : new ContactsDatabaseHelper(AppHost.app(), 4))
                .getReadableDatabase().rawQuery(sql, null);
        int n = c.getCount();
        c.close();
        return n;
    }

    @Test
    public void aContactAndAFriendWithOneBirthdayAreMerged() {
        // Both people get the same date string, so their birthdays match exactly.
        String birthday = ContactManagerTest.inDays(12, 33);
        AppHost.contacts().birthday(5, "Bob", "Stone", birthday);
        AppHost.person("FriendsVK", "VK77", "Bobby", "Stone", birthday, 3, "Birthday");
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("showVK", true).commit();
        ContactsUnion union = BackupRestoreTest.fromMenu(R.id.menu_union, ContactsUnion.class);
        // Moves the main looper's clock on two seconds, so work the screen posts with a delay up
        // to then gets run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.settle();

        // Child 1 is expected to be the group checkbox whose label starts with the combine and
        // birth-date strings.
        AppCompatCheckBox group = (AppCompatCheckBox) union.listContainer.getChildAt(1);
        assertTrue(group.getText().toString().startsWith(union.getString(R.string.str_Combine) + " " + union.getString(R.string.str_BirthDate)));
        group.setChecked(true);
        union.findViewById(R.id.union_y_but).performClick();
        AppHost.settle();

        // After the merge, the friend's rows carry the phone contact's id 5 as LOOKUP, and no
        // event is left under VK77.
        assertEquals(1, count("contacts", "select * from FriendsVK where LOOKUP = '5'"));
        assertEquals(1, count("events", "select * from EventsDB where LOOKUP = '5'"));
        assertEquals(0, count("events", "select * from EventsDB where LOOKUP = 'VK77'"));
    }

    @Test
    public void theUnionScreenWithoutAListCloses() {
        ContactsUnion union = org.robolectric.Robolectric.buildActivity(ContactsUnion.class).setup().destroy().get();
        assertTrue(union.isDestroyed());
    }

    @Test
    public void anAppEntryIsNotOfferedForAUnion() {
        AppHost.contacts().birthday(5, "Bob", "Stone", ContactManagerTest.inDays(12, 33));
        AppHost.person("ContactsVID", "LOOKUP1", "Anna", "Stone", ContactManagerTest.inDays(5, 30), 3, "Birthday");
        // With only the phone contact and the app's own entry, no group is listed and the no-union
        // text is shown.
        ContactsUnion union = BackupRestoreTest.fromMenu(R.id.menu_union, ContactsUnion.class);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppHost.settle();
        assertEquals(android.view.View.VISIBLE, union.noUnitText.getVisibility());
    }

    @Test
    public void deletingFacebookFriendsEmptiesTheirTablesAndReportsTheCount() {
        AppHost.person("FriendsFB", "FB1", "Fay", "Gold", "1985-05-17", 3, "Birthday");
        AppHost.person("FriendsFB", "FB2", "Gus", "Hall", "1986-06-18", 3, "Birthday");
        ContactManager manager = ContactManagerTest.start();
        // Two dialogs come in turn: first the Facebook menu's delete button, then the confirming
        // dialog's positive button.
        shadowOf(manager).clickMenuItem(R.id.menu_fb);
        ((AlertDialog) ShadowDialog.getLatestDialog()).findViewById(R.id.fb_delete).performClick();
        AppHost.settle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.settle();

        assertEquals(0, count("contacts", "select * from FriendsFB"));
        assertEquals(0, count("events", "select * from EventsDB"));
        // The toast is the delete message formatted with 2, the number of friends seeded.
        assertEquals(String.format(manager.getString(R.string.str_delete_N_friends), 2), ShadowToast.getTextOfLatestToast());
    }
}
