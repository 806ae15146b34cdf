package com.galnotec.vid_lite;

import android.content.Intent;

import androidx.preference.Preference;

/**
 * Opens an audio picker for the reminder sound; SettingsFragment takes its result as request 1.
 */
class SoundPickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment fragment;

    SoundPickListener(SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        fragment.startActivityForResult(new Intent(Intent.ACTION_GET_CONTENT).setType("audio/*"), 1);
        return true;
    }
}
