package com.evernote.android.job;

import com.evernote.android.job.util.support.PersistableBundleCompat;

/** Stand-in for the job library's JobRequest: what to run, when, and under which requirement. */
public final class JobRequest {
    public enum NetworkType { ANY, CONNECTED }

    public enum BackoffPolicy { LINEAR, EXPONENTIAL }

    final String tag;
    final long startMs;
    final NetworkType networkType;
    final boolean requirementsEnforced;
    final PersistableBundleCompat extras;

    private JobRequest(Builder builder) {
        tag = builder.tag;
        startMs = builder.startMs;
        networkType = builder.networkType;
        requirementsEnforced = builder.requirementsEnforced;
        extras = builder.extras;
    }

    public int schedule() {
        return JobManager.instance().schedule(this);
    }

    public static final class Builder {
        private final String tag;
        private long startMs;
        private NetworkType networkType = NetworkType.ANY;
        private boolean requirementsEnforced;
        private PersistableBundleCompat extras = new PersistableBundleCompat();

        public Builder(String tag) {
            this.tag = tag;
        }

        /**
         * endMs is ignored, so the job runs once startMs has passed and has no deadline.
         */
        public Builder setExecutionWindow(long startMs, long endMs) {
            this.startMs = startMs;
            return this;
        }

        public Builder setRequiredNetworkType(NetworkType networkType) {
            this.networkType = networkType;
            return this;
        }

        public Builder setRequirementsEnforced(boolean enforced) {
            this.requirementsEnforced = enforced;
            return this;
        }

        /**
         * Ignored, so no backoff ever applies.
         */
        public Builder setBackoffCriteria(long backoffMs, BackoffPolicy policy) {
            return this;
        }

        public Builder setExtras(PersistableBundleCompat extras) {
            this.extras = extras;
            return this;
        }

        /**
         * Ignored, so a request with the same tag does not replace the earlier one, unlike in the
         * library.
         */
        public Builder setUpdateCurrent(boolean updateCurrent) {
            return this;
        }

        public JobRequest build() {
            return new JobRequest(this);
        }
    }
}
