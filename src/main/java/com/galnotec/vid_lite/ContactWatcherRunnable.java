/*
 * Books the next watcher run, then reports the current job done without asking the system to retry
 * it.
 */
package com.galnotec.vid_lite;

class ContactWatcherRunnable implements Runnable {

    final ContactWatcherJob job;

    ContactWatcherRunnable(ContactWatcherJob contactWatcherJob) {
        job = contactWatcherJob;
    }

    @Override
    public void run() {
        ContactWatcherJob.schedule(job.getApplicationContext());
        // The false flag leaves the follow-up to the schedule call above.
        job.jobFinished(job.jobParams, false);
    }
    
}
