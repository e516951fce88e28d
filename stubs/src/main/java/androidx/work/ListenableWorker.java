// Stand-in for androidx.work's ListenableWorker (work-runtime is served only as an AAR).
package androidx.work;

import android.content.Context;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.UUID;

public abstract class ListenableWorker {
    private final Context appContext;
    private final WorkerParameters workerParams;

    public ListenableWorker(Context appContext, WorkerParameters workerParams) {
        this.appContext = appContext;
        this.workerParams = workerParams;
    }

    public final Context getApplicationContext() {
        return appContext;
    }

    public final Data getInputData() {
        return workerParams.getInputData();
    }

    public final UUID getId() {
        return workerParams.getId();
    }

    /** Called on the main thread; the work itself belongs on another. */
    public abstract ListenableFuture<Result> startWork();

    /**
     * Unlike WorkManager, this stub offers no retry result, and its results carry no output data.
     */
    public abstract static class Result {
        Result() {
        }

        public static Result success() {
            return new Success();
        }

        public static Result failure() {
            return new Failure();
        }

        public static final class Success extends Result {
        }

        public static final class Failure extends Result {
        }
    }
}
