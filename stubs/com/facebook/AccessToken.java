// Stand-in for the Facebook SDK's access token: the sign-in service cannot run here. LoginManager
// signs in one local user; the token also keeps the app's files folder, where GraphRequest reads
// its answers.
package com.facebook;

import java.io.File;

public final class AccessToken {
    private static AccessToken current;

    private final String token;
    private final String userId;
    final File filesDir;

    public AccessToken(String token, String userId, File filesDir) {
        this.token = token;
        this.userId = userId;
        this.filesDir = filesDir;
    }

    public static AccessToken getCurrentAccessToken() {
        return current;
    }

    public static void setCurrentAccessToken(AccessToken token) {
        current = token;
    }

    /**
     * Only null counts as inactive here; the SDK also treats an expired token as inactive.
     */
    public static boolean isCurrentAccessTokenActive() {
        return current != null;
    }

    public String getToken() {
        return token;
    }

    public String getUserId() {
        return userId;
    }
}
