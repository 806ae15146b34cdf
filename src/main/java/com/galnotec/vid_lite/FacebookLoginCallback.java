/*
 * Receives the Facebook login outcome for the web login screen. Success is handed to the screen's
 * logged-in handling, while cancel and error both close the screen with a cancelled result marked
 * as coming from Facebook.
 */
package com.galnotec.vid_lite;

import android.app.Activity;
import android.content.Intent;

class FacebookLoginCallback implements com.facebook.FacebookCallback<com.facebook.login.LoginResult> {

    final WebActivity_FB owner;

    FacebookLoginCallback(WebActivity_FB w) {
        owner = w;
    }

    @Override
    public void onSuccess(com.facebook.login.LoginResult loginResult) {
        owner.handleLoggedIn();
    }

    /**
     * Cancel and error end the same way: RESULT_CANCELED, soc=fb added to the
     * launching intent, then finish.
     */
    @Override
    public void onCancel() {
        Intent resultIntent = owner.getIntent();
        resultIntent.putExtra("soc","fb");
        owner.setResult(Activity.RESULT_CANCELED,resultIntent);
        owner.finish();
    }

    @Override
    public void onError(com.facebook.FacebookException error) {
        // The exception itself is not passed on, so the caller cannot tell an error from a cancel.
        Intent resultIntent = owner.getIntent();
        resultIntent.putExtra("soc","fb");
        owner.setResult(Activity.RESULT_CANCELED,resultIntent);
        owner.finish();
    }

}
