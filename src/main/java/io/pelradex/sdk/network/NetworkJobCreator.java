/*
 * Maps job tags to new job instances for the job library: the persistence tag gives a PersistJob,
 * the notification tag a NotificationJob, and any other tag null.
 */
package io.pelradex.sdk.network;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobCreator;

import io.pelradex.sdk.pushnotifications.NotificationManager;

public class NetworkJobCreator implements JobCreator {


    @Override
    public Job create(String tag) {
        switch (tag) {
            case NetworkJob.PersistJob.TAG:
                return new NetworkJob.PersistJob();
            case "pelradexNotifications":
                return new NotificationManager.NotificationJob();
            default:
                return null;
        }
    }
}
