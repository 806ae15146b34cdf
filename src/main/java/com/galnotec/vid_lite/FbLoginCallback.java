/*
 * Receives the result of a Facebook login for ContactManager. Cancel and error only drop the
 * pending-friends flag. Success turns on the Facebook display both in memory and in preferences,
 * then opens WebActivity_FB for friends with a custom transition.
 */
package com.galnotec.vid_lite;

import android.content.Intent;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;

class FbLoginCallback implements FacebookCallback<LoginResult> {

    final ContactManager manager;

    FbLoginCallback(ContactManager obj){
        manager = obj;
    }

    @Override
    public void onCancel() {
        manager.fbFriendsRequested = false;
    }

    @Override
    public void onError(FacebookException exception) {
        manager.fbFriendsRequested = false;
    }

    @Override
    public void onSuccess(LoginResult loginResult) {
        manager.showFB = true;
        // Same value that FbLoginClickListener sets.
        manager.adCounter = 3;

        // The preference is written only when it is not already true.
        if (!manager.prefs.getBoolean("showFB", false)) {
            manager.prefs.edit().putBoolean("showFB", true).apply();
        }
        manager.fbFriendsRequested = false;
        Intent wIntent = new Intent(manager.context, WebActivity_FB.class);
        wIntent.setAction("friends");
        manager.startActivity(wIntent);
        // Called right after startActivity so the transition applies to that launch.
        manager.overridePendingTransition(R.anim.sample_anim_in, R.anim.sample_anim_out);
    }

}
