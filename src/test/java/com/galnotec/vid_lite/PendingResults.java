/*
 * Pairs two shadows through the RESULTS map. Results makes createPendingResult return a broadcast
 * PendingIntent and records which activity and request code it belongs to. Sends intercepts send
 * on any PendingIntent found in that map and calls the activity's onActivityResult later on the
 * main thread. A PendingIntent not in the map goes through the normal shadow send.
 */
package com.galnotec.vid_lite;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowPendingIntent;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Test host: Robolectric does not deliver what is sent to an Activity.createPendingResult; these
 * shadows hand it to the activity's onActivityResult on the main thread, as Android does.
 */
public class PendingResults {
    /**
     * Weakly keyed, so an entry goes once nothing else holds its PendingIntent; each value holds
     * the activity and its request code.
     */
    static final Map<PendingIntent, Object[]> RESULTS = new WeakHashMap<>();

    @Implements(Activity.class)
    public static class Results extends ShadowActivity {
        @RealObject
        private Activity activity;

        @Implementation
        protected PendingIntent createPendingResult(int requestCode, Intent data, int flags) {
            // The action joins the request code to the activity's identity hash, so two activities
            // using the same code still get distinct PendingIntents.
            PendingIntent pi = PendingIntent.getBroadcast(activity, requestCode,
                    new Intent("result." + requestCode + "." + System.identityHashCode(activity)), PendingIntent.FLAG_IMMUTABLE);
            RESULTS.put(pi, new Object[]{activity, requestCode});
            return pi;
        }
    }

    @Implements(PendingIntent.class)
    public static class Sends extends ShadowPendingIntent {
        @RealObject
        private PendingIntent pendingIntent;

        @Implementation
        @Override
        protected void send(Context context, int code, Intent intent) throws PendingIntent.CanceledException {
            Object[] target = RESULTS.get(pendingIntent);
            // A PendingIntent not made by createPendingResult falls back to the ordinary shadow
            // behaviour.
            if (target == null) {
                super.send(context, code, intent);
                return;
            }
            new Handler(Looper.getMainLooper()).post(() -> {
                try {
                    Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
                    result.setAccessible(true);
                    // The code given to send becomes the result code and the sent intent the
                    // result data, matching what the activity receives on a real device.
                    result.invoke(target[0], target[1], code, intent);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            });
        }
    }
}
