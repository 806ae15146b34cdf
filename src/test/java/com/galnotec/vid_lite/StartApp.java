/*
 * Seeds one event in each source the main list draws from and starts ContactManager. It then
 * prints each row of contactList and renders the decor view off-screen to a PNG.
 */
package com.galnotec.vid_lite;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.preference.PreferenceManager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;
import java.util.HashMap;

/**
 * The README's start command: the app under Robolectric with a phone contact, one of its own
 * entries and an imported friend. It prints the main list and draws the screen to
 * target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The first argument of inDays sets how many days ahead an event falls: 3, 17 and 45 here,
        // one for each source.
        AppHost.contacts().birthday(1, "Maria", "Stone", ContactManagerTest.inDays(3, 41));
        AppHost.person("ContactsVID", "LOOKUP1", "Ann", "Lee", ContactManagerTest.inDays(17, 29), 3, "Birthday");
        AppHost.person("FriendsVK", "VK42", "Ivan", "Petrov", ContactManagerTest.inDays(45, 35), 3, "Birthday");
        PreferenceManager.getDefaultSharedPreferences(AppHost.app()).edit().putBoolean("showVK", true).commit();

        ContactManager manager = ContactManagerTest.start();
        System.out.println("\n== " + manager.getString(R.string.app_name) + " ==");
        for (HashMap<String, String> row : manager.contactList) {
            // Rows holding a month key are month headers with a year; every other row is an event,
            // printed with its fields.
            System.out.println(row.containsKey("month") ? row.get("month") + " " + row.get("year")
                    : "  " + row.get("date") + "  " + row.get("Fname") + " " + row.get("Lname") + "  " + row.get("event")
                    + ", in " + row.get("before") + " days, age " + row.get("age") + "  (" + row.get("from") + ")");
        }

        View screen = manager.getWindow().getDecorView();
        // Robolectric gives the window no real screen, so the view is measured and laid out by
        // hand at exactly 480 by 800. Without this it would keep a size of zero and draw nothing.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working folder, and FileOutputStream fails if target does
        // not exist there.
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: target/screen.png\n");
    }
}
