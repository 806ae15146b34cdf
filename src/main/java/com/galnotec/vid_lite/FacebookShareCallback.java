/*
 * Ends the Facebook share screen once the share dialog reports back. Each outcome shows a toast,
 * adds soc=fb to the activity's launching intent, sets RESULT_CANCELED with that intent and
 * finishes. Success and cancel also log an analytics event, but an error does not.
 */
package com.galnotec.vid_lite;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;

class FacebookShareCallback implements FacebookCallback<Sharer.Result> {

    final WebActivity_FB activity;

    FacebookShareCallback(WebActivity_FB activity) {
        this.activity = activity;
    }

    @Override
    public void onSuccess(Sharer.Result result) {
        // The post id can be null. In that case no toast is shown, but the result is still set and
        // the activity still finishes.
        String postId = result.getPostId();
        if (postId != null) {
            Toast.makeText(activity.appContext, activity.getString(R.string.str_Sent_mes) + postId, Toast.LENGTH_SHORT).show();
        }
        // The activity's own launching intent is reused as the result data, with the soc extra
        // added to it.
        Intent intent = activity.getIntent();

        StatsTracker analyticsLogger = new StatsTracker(activity.appContext);
        analyticsLogger.logEventWithParams("fb_event", "post", "SEND", null);
        intent.putExtra("soc", "fb");
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();

    }

    @Override
    public void onCancel() {
        Toast.makeText(activity.appContext, activity.getString(R.string.str_cancel), Toast.LENGTH_SHORT).show();
        Intent intent = activity.getIntent();
        intent.putExtra("soc", "fb");
        StatsTracker analyticsLogger = new StatsTracker(activity.appContext);
        analyticsLogger.logEventWithParams("fb_event", "post", "cancel", null);
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }

    @Override
    public void onError(FacebookException error) {
        Toast.makeText(activity.appContext, activity.getString(R.string.connection_error), Toast.LENGTH_SHORT).show();
        Intent intent = activity.getIntent();
        intent.putExtra("soc", "fb");
        activity.setResult(Activity.RESULT_CANCELED, intent);
        activity.finish();
    }
}
