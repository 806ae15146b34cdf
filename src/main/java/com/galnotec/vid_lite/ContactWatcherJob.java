/*
 * Does the same contact watching as ContactWatcher, but through JobScheduler. schedule builds a
 * job, once, that a change under the contacts URI triggers, keeps it in a static field, and reuses
 * it on later calls. When the job runs, onStartJob broadcasts ACTION_UPDATE to MyWidgetB if
 * content changes caused the run. Either way it then posts ContactWatcherRunnable after 1000 ms
 * and reports the job as still running. onStopJob cancels that pending runnable.
 */
package com.galnotec.vid_lite;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.provider.ContactsContract;

public class ContactWatcherJob extends JobService {
    /**
     * Holds the parameters of the most recent onStartJob call.
     */
    JobParameters jobParams;
    /**
     * Static, so the built JobInfo lasts for the life of the process. After a process restart it
     * is null again and schedule builds it anew.
     */
    private static  JobInfo jobInfo = null;
    final Handler handler = new Handler();
    /**
     * Posted by onStartJob and removed by onStopJob. It is built with this service as its
     * argument.
     */
    final Runnable checkRunnable = new ContactWatcherRunnable(this);

    public static void schedule(Context context) {
     if (jobInfo != null)     {
         scheduleJob(context);
     } else {
         JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
         // Fixed id 999, so scheduling again replaces the pending job instead of adding one. The flag
         // also reports changes under descendant URIs. The 1000 ms delay lets a burst of changes
         // collapse into one run.
         jobInfo = new JobInfo.Builder(999, 
                 new ComponentName(context, ContactWatcherJob.class))
                 .addTriggerContentUri(new JobInfo.TriggerContentUri(
                         ContactsContract.Contacts.CONTENT_URI, JobInfo.TriggerContentUri.FLAG_NOTIFY_FOR_DESCENDANTS))
                 .setTriggerContentUpdateDelay(1000)
                 .build();

         // The result of scheduling is not checked on this path.
         jobScheduler.schedule(jobInfo);
     }
    }

// Schedule the job
    private static int scheduleJob(Context context) {

        JobScheduler jobScheduler =
                context.getSystemService(JobScheduler.class);
        // Returns JobScheduler.RESULT_SUCCESS or RESULT_FAILURE. The caller in schedule ignores
        // it.
        return jobScheduler.schedule(jobInfo);
    }
    @Override
    public boolean onStartJob(JobParameters params) {
        jobParams=params;
        // Both lists are non-null only when a content URI change triggered this run. Other runs
        // skip the broadcast but still post the runnable.
        if ((jobParams.getTriggeredContentAuthorities()!= null)
        && (jobParams.getTriggeredContentUris() != null)) {

            Intent intent = new Intent(getApplicationContext(), MyWidgetB.class).setAction("ACTION_UPDATE");
            sendBroadcast(intent);
        }
        handler.postDelayed(checkRunnable,1000);
        // Returning true tells the system the job's work continues after this method returns.
        return true;
    }
    @Override
    public boolean onStopJob(final JobParameters params) {
        handler.removeCallbacks(checkRunnable);
        // Returning false asks the system not to retry the job after it is stopped.
        return false;
    }
}
