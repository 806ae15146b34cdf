/*
 * Handles the avatar button of the contact adder. It stores in the adder's preferences whether
 * read and write storage access are granted, opens the image picker when read access is present,
 * and requests any missing permissions in one call with request code 1. Below API 23, both flags
 * are stored as true and the picker opens directly.
 */
package com.galnotec.vid_lite;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

class StoragePermissionClickListener implements View.OnClickListener {
    final ContactAdder adder;

    StoragePermissionClickListener(ContactAdder adder) {
        this.adder = adder;
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {
        // Request Storage permission
        SharedPreferences.Editor editor = adder.preferences.edit();
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            ArrayList<String> perms = new ArrayList<>();
            // If read access is granted, the picker launches at once even when write access is
            // missing, so the picker and a request for write access can both happen on one click.
            if (adder.context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, false);
                perms.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            } else {
                editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, true);
                adder.launchImagePicker();
            }

            if (adder.context.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, false);
                perms.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            } else {
                editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            }
            // commit writes both flags synchronously before any permission request is made.
            editor.commit();

            // An empty list means both permissions are already granted, so no request is sent.
            if(perms.size() > 0) {
                String[] permArray = new String[perms.size()];
                permArray = perms.toArray(permArray);

                ((AppCompatActivity) adder.context).requestPermissions(permArray, 1);
            }
        } else {
            editor.putBoolean(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
            editor.putBoolean(Manifest.permission.READ_EXTERNAL_STORAGE, true);
            editor.commit();
            adder.launchImagePicker();
        }
    }

}
