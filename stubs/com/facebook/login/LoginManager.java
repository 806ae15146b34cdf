// Stand-in for the Facebook SDK's login: the sign-in service cannot run here. Logging in signs in
// one local user at once, makes that token current and calls the registered callback.
package com.facebook.login;

import android.app.Activity;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager INSTANCE = new LoginManager();
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /**
     * The callback manager is ignored here.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    /**
     * The permissions are ignored; the SDK asks the user for them.
     */
    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        AccessToken token = new AccessToken("local-token", "local-user",
                activity.getApplicationContext().getFilesDir());
        AccessToken.setCurrentAccessToken(token);
        if (callback != null) {
            callback.onSuccess(new LoginResult());
        }
    }
}
