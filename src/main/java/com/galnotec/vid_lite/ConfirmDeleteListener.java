/*
 * Handles the two buttons of the delete confirmation dialog: positive clears the friends of the
 * given social source through the owner, negative only dismisses and reports -1.
 */
package com.galnotec.vid_lite;

import android.content.DialogInterface;

class ConfirmDeleteListener implements DialogInterface.OnClickListener {
    final SocialTableManager owner;
    final String social;
    final DeleteCallback callback;

    ConfirmDeleteListener(SocialTableManager owner, String social, DeleteCallback callback) {
        this.owner = owner;
        this.social = social;
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any other button code matches neither case and does nothing here.
        switch (which) {
            case DialogInterface.BUTTON_POSITIVE:
                dialog.dismiss();
                owner.clearSocialFriends(social, callback);
                // falls through: the callback then also receives -1
            case DialogInterface.BUTTON_NEGATIVE:
                dialog.dismiss();
                callback.onDeleted(-1);
                break;
        }
    }
}
