/*
 * Shadows the platform JobSchedulerImpl so that enqueue, instead of scheduling, posts a task to
 * the main looper. That task builds the target service from its class name and calls its
 * onHandleWork with the work's intent. Work therefore runs only when the main looper is next run,
 * in the order it was enqueued.
 */
package com.galnotec.vid_lite;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobWorkItem;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowJobScheduler;

import java.lang.reflect.Method;

/**
 * Test host: runs the work that a JobIntentService enqueues on the main thread, as the system
 * would run it later, so that the app's services do their jobs under Robolectric.
 */
@Implements(className = "android.app.JobSchedulerImpl", isInAndroidSdk = false)
public class JobRunner extends ShadowJobScheduler.ShadowJobSchedulerImpl {

    @Implementation
    @Override
    public int enqueue(JobInfo job, JobWorkItem work) {
        // The system keeps a copy of the work's Intent, as a parcel does.
        android.content.Intent intent = new android.content.Intent(work.getIntent());
        // Posting instead of running inline lets the enqueuing code finish first, as it would with
        // the real scheduler.
        new Handler(Looper.getMainLooper()).post(() -> {
            try {
                Class<?> type = Class.forName(job.getService().getClassName());
                Object service = Robolectric.buildService(type.asSubclass(android.app.Service.class), intent).create().get();
                // getDeclaredMethod finds onHandleWork only if the service class itself declares
                // it, and setAccessible is needed because the method is not public.
                Method handle = type.getDeclaredMethod("onHandleWork", android.content.Intent.class);
                handle.setAccessible(true);
                handle.invoke(service, intent);
            } catch (Exception e) {
                // Any failure, including one thrown inside onHandleWork, is rethrown unchecked so
                // that it fails the test when the looper runs.
                throw new RuntimeException(e);
            }
        });
        // Success is reported at once, before the work has run.
        return JobScheduler.RESULT_SUCCESS;
    }
}
