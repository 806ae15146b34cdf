/*
 * Reacts to the OK checkbox in settings. Checking it starts WebActivity with socnet ok for request
 * code 112 when neither a token nor sync_ok is set; otherwise it sets showOK. Unchecking clears
 * showOK.
 */
package com.galnotec.vid_lite;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

class OkToggleListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment owner;

    OkToggleListener(SettingsFragment obj){
        owner = obj;
    }

    @Override
    public boolean onPreferenceClick(Preference p){

        if (((CheckBoxPreference) p).isChecked()){
            // The web flow needs both no OK_token and sync_ok false. For example, a token of "0"
            // with sync_ok true skips it and just sets showOK.
            if (owner.prefs.getString("OK_token", "0").contentEquals("0") && !owner.prefs.getBoolean("sync_ok", false)) {
                // Unlike the VK and MM toggles, no action is set on this intent.
                Intent intent = new Intent(owner.activity, WebActivity.class);
                intent.putExtra("socnet", "ok");
                StatsTracker analyticsLogger = new StatsTracker(owner.context);
                analyticsLogger.logEventWithParams("set_event", "GET", "OK_friends", null);
                owner.startActivityForResult(intent, 112);
                owner.activity.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
            } else { owner.prefs.edit().putBoolean("showOK", true).apply(); }
        }
        else { owner.prefs.edit().putBoolean("showOK", false).apply();}
        return true;
    }
}
