// Stand-in for androidx.work's WorkRequest (work-runtime is served only as an AAR).
package androidx.work;

import java.util.UUID;

public abstract class WorkRequest {
    private final UUID id = UUID.randomUUID();
    final Class<? extends ListenableWorker> workerClass;
    final Data inputData;
    /**
     * Unlike WorkManager's, this request keeps no tags, constraints or backoff, only the worker
     * class, the input and the delay.
     */
    final long initialDelayMs;

    WorkRequest(Class<? extends ListenableWorker> workerClass, Data inputData, long initialDelayMs) {
        this.workerClass = workerClass;
        this.inputData = inputData;
        this.initialDelayMs = initialDelayMs;
    }

    public UUID getId() {
        return id;
    }
}
