/*
 * Opens BillingActivity from the settings screen when its preference is clicked, starting it
 * through the owning SettingsFragment.
 */
package com.galnotec.vid_lite;

import android.content.Intent;

import androidx.preference.Preference;

class BillingClickListener implements Preference.OnPreferenceClickListener {
    final SettingsFragment owner;

    BillingClickListener(SettingsFragment obj){
        owner = obj;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {

        Intent intent = new Intent(owner.activity, BillingActivity.class);
        owner.startActivity(intent);
        // Returns false, so the click is not reported to the preference framework as consumed.
        return false;
    }
}
