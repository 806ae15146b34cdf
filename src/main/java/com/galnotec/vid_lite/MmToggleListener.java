/*
 * Same pattern for the MM checkbox. With no MM_id it opens WebActivity with socnet mm and action
 * friends, for request code 112. Otherwise showMM simply follows the checkbox.
 */
package com.galnotec.vid_lite;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

class MmToggleListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment owner;

    MmToggleListener(SettingsFragment obj){
        owner = obj;
    }

    @Override
    public boolean onPreferenceClick(Preference p){
        if (((CheckBoxPreference) p).isChecked()){
            // Only MM_id is checked; unlike the OK and VK toggles, no sync flag is consulted.
            if (owner.prefs.getString("MM_id", "0").contentEquals("0")) {
                Intent intent = new Intent(owner.activity, WebActivity.class);
                intent.putExtra("socnet", "mm");
                intent.setAction("friends");
                StatsTracker analyticsLogger = new StatsTracker(owner.context);
                analyticsLogger.logEventWithParams("set_event", "GET", "MM_friends", null);
                owner.startActivityForResult(intent, 112);
                // The transition is applied on the hosting activity right after starting it.
                owner.activity.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
            } else { owner.prefs.edit().putBoolean("showMM", true).apply(); }
        }
        else { owner.prefs.edit().putBoolean("showMM", false).apply();}
        return true;

    }

}
