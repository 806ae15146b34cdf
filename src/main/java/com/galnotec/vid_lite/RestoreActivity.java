package com.galnotec.vid_lite;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import lib.folderpicker.FolderPicker;

/**
 * Restores a backup that BackUpActivity wrote: pick the file, see what it holds, restore it.
 */
public class RestoreActivity extends AppCompatActivity {

    private BackupFile backupFile;
    private TextView pathView, contentView;
    private Button restoreButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.restore);
        setSupportActionBar(findViewById(R.id.toolbar));
        backupFile = new BackupFile(this);
        pathView = findViewById(R.id.restore_path);
        contentView = findViewById(R.id.restore_content);
        restoreButton = findViewById(R.id.restore_btn);
        pathView.setOnClickListener(new RestoreActivityClickListener(this));
        restoreButton.setOnClickListener(v -> {
            int restored = backupFile.reader.restore();
            // The restored reminders are armed as after a boot.
            AlarmBoot.enqueueAlarmWork(this, new Intent());
            Toast.makeText(this, getString(R.string.str_restored, restored), Toast.LENGTH_SHORT).show();
            LocalBroadcastManager.getInstance(getApplicationContext()).sendBroadcast(new Intent("dbchange").putExtra("action", "LOAD"));
            finish();
        });
    }

    void pickFolder() {
        startActivityForResult(new Intent(this, FolderPicker.class).putExtra("pickFiles", true), 3);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != 3 || resultCode != RESULT_OK) return;
        pathView.setText(backupFile.getDisplayPath(data.getStringExtra("data")));
        int flags = backupFile.parseBackup();
        int[] texts = {R.string.str_restore_none, R.string.str_restore_data, R.string.str_restore_social, R.string.str_restore_both};
        contentView.setText(texts[flags]);
        restoreButton.setVisibility(flags > 0 ? View.VISIBLE : View.GONE);
    }
}
