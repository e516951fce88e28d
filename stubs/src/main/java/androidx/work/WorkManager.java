// Stand-in for androidx.work's WorkManager (work-runtime is served only as an AAR). It runs each
// enqueued request once its initial delay has passed: it creates the worker by its class, starts it
// on the main thread as WorkManager does, and reports ENQUEUED, RUNNING then SUCCEEDED or FAILED
// through the request's LiveData. Requests live in memory only.
package androidx.work;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import androidx.lifecycle.LiveData;
import com.google.common.util.concurrent.ListenableFuture;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class WorkManager {
    private static volatile WorkManager instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor(runnable -> {
        Thread thread = new Thread(runnable, "work-manager");
        thread.setDaemon(true);
        return thread;
    });
    private final Map<UUID, Status> statuses = new ConcurrentHashMap<>();
    private final Map<UUID, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();

    private WorkManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Called once per app start; a new start drops the work of the previous one. */
    public static synchronized void initialize(Context context) {
        // Unlike WorkManager, whose initialize throws when called a second time, this stub
        // replaces the instance and stops the old scheduler, so the old instance's delayed
        // requests never start.
        if (instance != null) {
            instance.scheduler.shutdownNow();
        }
        instance = new WorkManager(context);
    }

    @Deprecated
    public static WorkManager getInstance() {
        WorkManager workManager = instance;
        if (workManager == null) {
            throw new IllegalStateException("WorkManager is not initialized properly.");
        }
        return workManager;
    }

    public void enqueue(WorkRequest request) {
        UUID id = request.getId();
        Status status = statuses.computeIfAbsent(id, Status::new);
        status.post(WorkInfo.State.ENQUEUED);
        pending.put(id, scheduler.schedule(() -> main.post(() -> start(request, status)),
                request.initialDelayMs, TimeUnit.MILLISECONDS));
    }

    /**
     * Unlike WorkManager, which also stops work that is already running, this stub cancels only a
     * request still waiting out its delay; a started worker runs on.
     */
    public void cancelWorkById(UUID id) {
        ScheduledFuture<?> future = pending.remove(id);
        Status status = statuses.get(id);
        if (future != null && future.cancel(false) && status != null) {
            status.post(WorkInfo.State.CANCELLED);
        }
    }

    public LiveData<WorkInfo> getWorkInfoByIdLiveData(UUID id) {
        return statuses.computeIfAbsent(id, Status::new);
    }

    private void start(WorkRequest request, Status status) {
        if (pending.remove(request.getId()) == null) {
            return;
        }
        status.post(WorkInfo.State.RUNNING);
        try {
            ListenableWorker worker = request.workerClass
                    .getConstructor(Context.class, WorkerParameters.class)
                    .newInstance(context, new WorkerParameters(request.getId(), request.inputData));
            ListenableFuture<ListenableWorker.Result> future = worker.startWork();
            future.addListener(() -> {
                WorkInfo.State state = WorkInfo.State.FAILED;
                try {
                    if (future.get() instanceof ListenableWorker.Result.Success) {
                        state = WorkInfo.State.SUCCEEDED;
                    }
                } catch (Exception e) {
                    state = future.isCancelled() ? WorkInfo.State.CANCELLED : WorkInfo.State.FAILED;
                }
                status.post(state);
            }, scheduler);
        } catch (ReflectiveOperationException | RuntimeException e) {
            status.post(WorkInfo.State.FAILED);
        }
    }

    private static final class Status extends LiveData<WorkInfo> {
        private final UUID id;

        Status(UUID id) {
            this.id = id;
        }

        void post(WorkInfo.State state) {
            postValue(new WorkInfo(id, state));
        }
    }
}
