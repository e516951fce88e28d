package com.evernote.android.job;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the job library's JobManager: runs each scheduled job on a background thread once
 * the start of its execution window has passed, through the registered creators. A job whose
 * network requirement is enforced waits, window by window, until the device is connected.
 */
public final class JobManager {
    private static volatile JobManager instance;

    private final Context context;
    private final List<JobCreator> creators = new CopyOnWriteArrayList<>();
    private final Map<Integer, ScheduledFuture<?>> pending = new ConcurrentHashMap<>();
    private final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread thread = new Thread(r, "JobManager");
        thread.setDaemon(true);
        return thread;
    });
    private int lastId;

    private JobManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static JobManager create(Context context) {
        if (instance == null) {
            synchronized (JobManager.class) {
                if (instance == null) {
                    instance = new JobManager(context);
                }
            }
        }
        return instance;
    }

    public static JobManager instance() {
        if (instance == null) {
            throw new IllegalStateException("You need to call create() at least once to create the singleton");
        }
        return instance;
    }

    public void addJobCreator(JobCreator creator) {
        creators.add(creator);
    }

    public boolean cancel(int jobId) {
        ScheduledFuture<?> future = pending.remove(jobId);
        return future != null && future.cancel(false);
    }

    synchronized int schedule(JobRequest request) {
        int id = ++lastId;
        submit(id, request);
        return id;
    }

    private void submit(int id, JobRequest request) {
        // Jobs exist only in this in-memory map and executor, so unlike the library's jobs they
        // are lost when the process ends.
        pending.put(id, executor.schedule(() -> run(id, request), request.startMs, TimeUnit.MILLISECONDS));
    }

    private void run(int id, JobRequest request) {
        // When the network requirement is unmet, the job is queued again after the same start
        // delay, rather than waiting for connectivity as the library does.
        if (request.requirementsEnforced && request.networkType == JobRequest.NetworkType.CONNECTED && !isConnected()) {
            submit(id, request);
            return;
        }
        pending.remove(id);
        for (JobCreator creator : creators) {
            Job job = creator.create(request.tag);
            if (job != null) {
                // The result is only logged, and RESCHEDULE brings no retry or backoff, unlike in
                // the library.
                Job.Result result = job.run(context, new Job.Params(request.extras));
                Log.i("JobManager", request.tag + " ran: " + result);
                return;
            }
        }
        Log.w("JobManager", "no creator for job " + request.tag);
    }

    private boolean isConnected() {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
