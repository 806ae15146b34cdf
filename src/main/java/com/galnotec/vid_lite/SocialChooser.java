package com.galnotec.vid_lite;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.Map;

/**
 * Lists the friends of a network after sign-in (extras token, user_id, from) with a check box
 * each; saving stores the checked ones in Friends<NET> and their birthdays in EventsDB, then asks
 * the main list to reload.
 */
public class SocialChooser extends AppCompatActivity {

    TextView messageView;
    ViewGroup contactsContainer;
    String sourceNetwork;
    Button selectAllButton;
    MenuItem saveMenuItem;
    final View.OnClickListener selectAllListener = new CheckRowClickListener(this);
    int selectedCount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.social_chooser);
        setSupportActionBar(findViewById(R.id.toolbar));
        messageView = findViewById(R.id.sc_message);
        contactsContainer = findViewById(R.id.sc_list);
        selectAllButton = findViewById(R.id.sc_all);
        sourceNetwork = getIntent().getStringExtra("from");
        selectAllButton.setOnClickListener(v -> {
            for (int i = 0; i < contactsContainer.getChildCount(); i++) {
                CheckBox box = contactsContainer.getChildAt(i).findViewById(R.id.sc_check);
                if (box.isEnabled() && !box.isChecked()) selectAllListener.onClick(contactsContainer.getChildAt(i));
            }
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        saveMenuItem = menu.add(Menu.NONE, 1, Menu.NONE, R.string.save);
        saveMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        saveMenuItem.setEnabled(false);
        // Facebook's friends come through its SDK; VK's, OK's and Mail.ru's from their APIs.
        if ("soc_fb".equals(sourceNetwork)) new FacebookFriendsTask(this).execute();
        else new SocialFriendsTask(this, getIntent().getStringExtra("token"), getIntent().getStringExtra("user_id")).execute();
        return true;
    }

    @Override
    @SuppressWarnings("unchecked")
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != saveMenuItem.getItemId()) return super.onOptionsItemSelected(item);
        String net = sourceNetwork.substring(4).toUpperCase(Locale.ROOT);
        SQLiteDatabase contacts = new ContactsDatabaseHelper(this, 4).getWritableDatabase();
        SQLiteDatabase events = new EventsDbHelper(this, 1).getWritableDatabase();
        for (int i = 0; i < contactsContainer.getChildCount(); i++) {
            View row = contactsContainer.getChildAt(i);
            if (!((CheckBox) row.findViewById(R.id.sc_check)).isChecked()) continue;
            Map<String, Object> friend = (Map<String, Object>) row.getTag();
            String lookup = net + friend.get("ID");
            ContentValues values = new ContentValues();
            values.put("LOOKUP", lookup);
            values.put("FName", (String) friend.get("FName"));
            values.put("MName", (String) friend.get("MName"));
            values.put("LName", (String) friend.get("LName"));
            Bitmap photo = (Bitmap) friend.get("PHOTO");
            if (photo != null) {
                File file = new File(getFilesDir(), lookup + ".jpg");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    photo.compress(Bitmap.CompressFormat.JPEG, 80, out);
                    values.put("PHOTO", file.getName());
                } catch (IOException ignored) {
                }
            }
            contacts.delete("Friends" + net, "LOOKUP = ?", new String[]{lookup});
            contacts.insert("Friends" + net, null, values);
            events.delete("EventsDB", "LOOKUP = ?", new String[]{lookup});
            ContentValues event = new ContentValues();
            event.put("LOOKUP", lookup);
            event.put("DATE", (String) friend.get("DATE"));
            event.put("EV_TYPE", (Integer) friend.get("EV_TYPE"));
            event.put("LABEL", (String) friend.get("LABEL"));
            event.put("REMINDER", "0");
            events.insert("EventsDB", null, event);
        }
        LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("dbchange").putExtra("action", "LOAD"));
        finish();
        return true;
    }
}
