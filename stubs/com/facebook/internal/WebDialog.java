// Stand-in for the Facebook SDK's web dialog: the service cannot run here, so showing the dialog
// reports at once that the post was made, with a post id made on this device.
package com.facebook.internal;

import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;

public class WebDialog {
    private final OnCompleteListener listener;

    /**
     * Context, action and parameters are ignored; the SDK builds the dialog from them.
     */
    public WebDialog(Context context, String action, Bundle parameters, OnCompleteListener listener) {
        this.listener = listener;
    }

    public void show() {
        Bundle values = new Bundle();
        values.putString("post_id", "local_" + System.currentTimeMillis());
        listener.onComplete(values, null);
    }

    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }
}
