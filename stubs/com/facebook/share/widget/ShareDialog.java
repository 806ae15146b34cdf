// Stand-in for the Facebook SDK's share dialog: the share service cannot run here, so a share
// reports success with a post id made on this device.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

public class ShareDialog extends FacebookDialogBase<ShareContent, Sharer.Result> {
    /**
     * The activity is ignored here.
     */
    public ShareDialog(Activity activity) {
    }

    @Override
    protected Sharer.Result createResult(ShareContent content) {
        return new Sharer.Result("local_" + System.currentTimeMillis());
    }
}
