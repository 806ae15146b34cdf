/*
 * Reacts to the Facebook checkbox in settings. Checking it with no stored FB_id starts
 * WebActivity_FB for a result with request code 112, and that branch writes no showFB value.
 * Checking it with an id sets showFB, and unchecking clears it.
 */
package com.galnotec.vid_lite;

import android.content.Intent;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;

class FbToggleListener implements Preference.OnPreferenceClickListener {

    final SettingsFragment owner;

    FbToggleListener(SettingsFragment obj){
    owner = obj;
    }

    @Override
    public boolean onPreferenceClick(Preference p) {
        if (((CheckBoxPreference) p).isChecked()){
            // "0" is both the default and the value treated as no id, so a missing key also starts
            // the web flow.
            if (owner.prefs.getString("FB_id","0").contentEquals("0")) {
                Intent intent = new Intent(owner.activity, WebActivity_FB.class);
                intent.setAction("friends");
                intent.putExtra("socnet","fb");
                StatsTracker analyticsLogger = new StatsTracker(owner.context);
                analyticsLogger.logEventWithParams("set_event", "GET", "FB_friends", null);
                owner.startActivityForResult(intent, 112);
                owner.activity.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
            } else { owner.prefs.edit().putBoolean("showFB", true).apply();
            }
        }
        else { owner.prefs.edit().putBoolean("showFB", false).apply();}
        // Returning true reports the click as handled.
        return true;

    }

}
