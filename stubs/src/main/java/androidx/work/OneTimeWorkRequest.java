// Stand-in for androidx.work's OneTimeWorkRequest (work-runtime is served only as an AAR).
package androidx.work;

import java.util.concurrent.TimeUnit;

/**
 * Keeps only the worker class, input data and delay in milliseconds; unlike WorkManager's builder,
 * this one offers no constraints, tags or backoff.
 */
public final class OneTimeWorkRequest extends WorkRequest {
    OneTimeWorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, long initialDelayMs) {
        super(workerClass, inputData, initialDelayMs);
    }

    public static final class Builder {
        private final Class<? extends ListenableWorker> workerClass;
        private Data inputData = new Data.Builder().build();
        private long initialDelayMs;

        public Builder(Class<? extends ListenableWorker> workerClass) {
            this.workerClass = workerClass;
        }

        public Builder setInitialDelay(long duration, TimeUnit unit) {
            initialDelayMs = unit.toMillis(duration);
            return this;
        }

        public Builder setInputData(Data inputData) {
            this.inputData = inputData;
            return this;
        }

        public OneTimeWorkRequest build() {
            return new OneTimeWorkRequest(workerClass, inputData, initialDelayMs);
        }
    }
}
