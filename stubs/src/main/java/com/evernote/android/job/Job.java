package com.evernote.android.job;

import android.content.Context;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/** Stand-in for the job library's Job: a unit of background work run by the stand-in JobManager. */
public abstract class Job {
    public enum Result { SUCCESS, FAILURE, RESCHEDULE }

    /**
     * Carries only the extras here, while the library's Params also gives the job's id and tag.
     */
    public static final class Params {
        private final PersistableBundleCompat extras;

        Params(PersistableBundleCompat extras) {
            this.extras = extras;
        }

        public PersistableBundleCompat getExtras() {
            return extras;
        }
    }

    private Context context;

    protected abstract Result onRunJob(Params params);

    public final Context getContext() {
        return context;
    }

    final Result run(Context context, Params params) {
        this.context = context;
        return onRunJob(params);
    }
}
