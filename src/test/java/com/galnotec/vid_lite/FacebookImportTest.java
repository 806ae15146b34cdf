/*
 * Walks the Facebook import end to end. The test writes a friends answer to graph/me/friends.json
 * under the app's files directory, and the main menu's fb entry leads to WebActivity_FB, which
 * starts SocialChooser with from=soc_fb. The chooser's save item must add only the checked friends
 * to ContactManager's list. Each activity is built by hand from the intent the previous one
 * started, since Robolectric records started activities without launching them.
 */
package com.galnotec.vid_lite;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.appcompat.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;

@RunWith(RobolectricTestRunner.class)
public class FacebookImportTest {

    @Test
    public void aFriendFromTheGraphAnswerIsListedAndImportedOntoTheMainList() throws Exception {
        // The answer holds two friends with MM/dd/yyyy birthdays, and only one of them will be
        // checked.
        File answer = new File(AppHost.app().getFilesDir(), "graph/me/friends.json");
        answer.getParentFile().mkdirs();
        Files.write(answer.toPath(), ("{\"data\":[{\"id\":\"9\",\"first_name\":\"Fay\",\"last_name\":\"Gold\",\"birthday\":\"05/17/1985\"},"
                + "{\"id\":\"10\",\"first_name\":\"Gus\",\"last_name\":\"Hall\",\"birthday\":\"06/18/1986\"}]}").getBytes());
        ContactManager manager = ContactManagerTest.start();

        shadowOf(manager).clickMenuItem(R.id.menu_fb);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.fb_friends).performClick();
        AppHost.settle();
        WebActivity_FB login = Robolectric.buildActivity(WebActivity_FB.class, shadowOf(manager).getNextStartedActivity()).setup().get();
        Intent chooserIntent = shadowOf(login).getNextStartedActivity();
        assertEquals("soc_fb", chooserIntent.getStringExtra("from"));
        SocialChooser chooser = Robolectric.buildActivity(SocialChooser.class, chooserIntent).setup().get();
        AppHost.settle();

        // No row order is assumed, so Fay's row is found by its name text; fay stays null if no
        // row matches.
        assertEquals(2, chooser.contactsContainer.getChildCount());
        ViewGroup fay = null;
        for (int i = 0; i < 2; i++) {
            ViewGroup row = (ViewGroup) chooser.contactsContainer.getChildAt(i);
            if (((android.widget.TextView) row.findViewById(R.id.sc_name)).getText().toString().contains("Fay")) fay = row;
        }
        // Clicking the row itself must toggle its checkbox.
        fay.performClick();
        assertTrue(((CheckBox) fay.findViewById(R.id.sc_check)).isChecked());
        shadowOf(chooser).clickMenuItem(chooser.saveMenuItem.getItemId());
        AppHost.settle();

        boolean listed = false;
        for (HashMap<String, String> row : manager.contactList) {
            // Fay must arrive with her birthday rewritten as yyyy-MM-dd and tagged soc_fb, and the
            // unchecked Gus must not appear in any row.
            listed |= "Fay".equals(row.get("Fname")) && "1985-05-17".equals(row.get("wdate")) && "soc_fb".equals(row.get("from"));
            assertTrue(!"Gus".equals(row.get("Fname")));
        }
        assertTrue(listed);
    }
}
