/*
 * Starts a backup when the input text fully matches the given pattern: capture group 1 becomes the
 * email and group 2 the password handed to the backup manager's file naming, then makeBackup runs
 * with a completion listener that refers back to this one.
 */
package com.galnotec.vid_lite;

import android.util.Log;
import android.view.View;
import android.widget.EditText;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class BackupClickListener implements View.OnClickListener {
    final BackUpActivity activity;
    final EditText input;
    final Pattern pattern;

    BackupClickListener(BackUpActivity activity, EditText input, Pattern pattern) {
        this.activity = activity;
        this.input = input;
        this.pattern = pattern;
    }

    @Override
    public void onClick(View v) {
        String address = input.getText().toString();
        Matcher matcher = pattern.matcher(address);
        Log.d("--onClick--:", matcher.matches() + "<>");
        // Input that does not match the whole pattern is ignored without any message.
        if (matcher.matches()) {
            Log.d("--groupCount--:", matcher.groupCount() + "<>");
            String email = matcher.group(1);
            String password = matcher.group(2);
            Log.d("--onClick--:", email + "<>");

            activity.backUpManager.setFileNaming(email, password);
            activity.backUpManager.makeBackup(new BackupCompleteListener(this));
        }
    }
}
