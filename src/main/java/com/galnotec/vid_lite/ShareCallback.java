/*
 * Reports the outcome of a Facebook web dialog with a short toast. Success shows the post id, and
 * a result without an id shows a not-sent message. A cancel shows the cancel text, and any other
 * failure a connection error.
 */
package com.galnotec.vid_lite;

import android.os.Bundle;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.internal.WebDialog;

class ShareCallback implements WebDialog.OnCompleteListener {
    final ContactEvents events;

    ShareCallback(ContactEvents events) {
        this.events = events;
    }

    @Override
    public void onComplete(Bundle values, FacebookException error) {
        // A null error counts as finished, and the presence of "post_id" in the result decides
        // sent versus not sent.
        if (error == null) {
            String postId = values.getString("post_id");
            if (postId != null) {
                Toast.makeText(this.events.context, this.events.getString(R.string.str_Sent_mes) + " " + postId, Toast.LENGTH_SHORT).show();
                return;
            } else {
                Toast.makeText(this.events.context.getApplicationContext(), this.events.getString(R.string.str_not_Sent_mes), Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // FacebookOperationCanceledException gets the cancel text, and every other exception is
        // shown as a connection error.
        if (error instanceof FacebookOperationCanceledException) {
            Toast.makeText(this.events.context.getApplicationContext(), this.events.getString(R.string.str_cancel), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this.events.context.getApplicationContext(), this.events.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        }
    }
}
