/*
 * Reacts to the VK checkbox in settings. Checking it starts WebActivity with socnet vk and action
 * friends, for request code 112, when neither a VK_id nor sync_vk is set; otherwise it sets
 * showVK. Unchecking clears showVK.
 */
package com.galnotec.vid_lite;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

class VkToggleListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment owner;

    VkToggleListener(SettingsFragment obj){
        owner = obj;
    }

    @Override
    public boolean onPreferenceClick(Preference p){

        if (((CheckBoxPreference) p).isChecked()){
            // The web flow needs both a VK_id of "0" or missing and sync_vk false. For example, a
            // stored id "123" skips it and just sets showVK.
            if (owner.prefs.getString("VK_id", "0").contentEquals("0") && !owner.prefs.getBoolean("sync_vk", false)) {
                Intent intent = new Intent(owner.activity, WebActivity.class);
                intent.putExtra("socnet", "vk");
                intent.setAction("friends");
                StatsTracker analyticsLogger = new StatsTracker(owner.context);
                analyticsLogger.logEventWithParams("set_event", "GET", "VK_friends", null);
                owner.startActivityForResult(intent, 112);
                owner.activity.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
            } else { owner.prefs.edit().putBoolean("showVK", true).apply();
            }
        }
        else {
            owner.prefs.edit().putBoolean("showVK", false).apply();
        }
        // Returning true reports the click as handled.
        return true;
    }
}
