// Stand-in for the Facebook SDK's dialog base: showing a dialog reports success at once.
package com.facebook.internal;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

public abstract class FacebookDialogBase<CONTENT, RESULT> {
    private FacebookCallback<RESULT> callback;

    public boolean canShow(CONTENT content) {
        return content != null;
    }

    /**
     * The callback manager is ignored; the SDK routes dialog results through it.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<RESULT> callback) {
        this.callback = callback;
    }

    public void show(CONTENT content) {
        if (callback != null) {
            callback.onSuccess(createResult(content));
        }
    }

    protected abstract RESULT createResult(CONTENT content);
}
