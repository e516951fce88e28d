/*
 * Sends SDK events over the network when the device reports internet access, and otherwise stores
 * them in numbered persistence lists held by EventManager for later delivery. Online, addJob sends
 * the given event, then drains each non-empty list by copying it, clearing it and sending every
 * copy. Offline, it skips heartbeat events, drops duplicates and extra game-state updates, queues
 * the event and may schedule PersistJob. PersistJob runs once the job library sees a connected
 * network and drains the same lists, waiting on each batch. Both drain paths lock the EventManager
 * instance while they copy and clear a list.
 */
package io.pelradex.sdk.network;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import android.content.Context;

import com.evernote.android.job.Job;
import com.evernote.android.job.JobRequest;

import io.pelradex.sdk.events.Event;
import io.pelradex.sdk.events.EventActionListener;
import io.pelradex.sdk.events.EventManager;
import io.pelradex.sdk.events.internal.HeartbeatEvent;
import io.pelradex.sdk.utils.device.NetworkUtil;
import io.pelradex.sdk.utils.logging.LoggingUtil;

import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class NetworkJob {

    public void addJob(final Context context, Event event, EventActionListener eventActionListener) {
        boolean internetAvailable = NetworkUtil.isInternetAvailable(context);
        if (internetAvailable) {
            try {
                // Sends are asynchronous: work runs on the IO scheduler and results reach
                // dataSenderObserver on the main thread, so addJob returns before any reply
                // arrives.
                NetworkApi networkApi = new NetworkApi(context, event, eventActionListener);
                networkApi.sendEvent()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(networkApi.dataSenderObserver);

            } catch (InternalError error) {
                error.printStackTrace();
            }

            // Lists are numbered from 1 up to getPersistenceListSize, so the counter is raised
            // before use; with a size of 3 the loop reads lists 1, 2 and 3.
            int definedPersistenceEventListSize = 0;
            while (definedPersistenceEventListSize < EventManager.getInstance(context).getPersistenceListSize()) {
                definedPersistenceEventListSize++;
                if (!EventManager.getInstance(context).getPersistenceEventsList(definedPersistenceEventListSize).isEmpty()) {
                    int finalDefinedPersistenceEventListSize = definedPersistenceEventListSize;
                    synchronized (EventManager.getInstance(context)) {
                        LoggingUtil.d("Flushing persistence event list!");
                        // The copy is taken before the clear so the events still exist to send
                        // once the stored list is emptied; these flushed sends get a null
                        // listener.
                        final ArrayList<Event> tmpList = new ArrayList<>(EventManager.getInstance(context).getPersistenceEventsList(definedPersistenceEventListSize));
                        EventManager.getInstance(context).clearPersistenceEventDataList(EventManager.getInstance(context).getPersistenceEventsList(finalDefinedPersistenceEventListSize), finalDefinedPersistenceEventListSize);
                        for (int i = 0; i < tmpList.size(); i++) {
                            NetworkApi api = new NetworkApi(context, tmpList.get(i), null);
                            api.sendEvent()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(api.dataSenderObserver);
                        }
                    }
                }
            }
        } else {
            if (!internetAvailable && !(event instanceof HeartbeatEvent)) {

                // Marking the event queued before the checks means it can only match stored or
                // recently sent events that are also queued.
                event.setQueued(true);
                boolean isDuplicate = false;
                int definedPersistenceEventListSize = 0;
                int gsCount = 0;
                while (definedPersistenceEventListSize < EventManager.getInstance(context).getPersistenceListSize()) {
                    definedPersistenceEventListSize++;
                    ArrayList<Event> events = EventManager.getInstance(context).getPersistenceEventsList(definedPersistenceEventListSize);
                    for (int i = 0; i < events.size(); i++) {
                        // A duplicate needs equal timestamp, queued flag and name; break ends only
                        // this list's scan, and later lists are still walked and saved.
                        if (event.getTimestamp() == events.get(i).getTimestamp() && event.isQueued() == events.get(i).isQueued() && event.getName().equals(events.get(i).getName())) {
                            isDuplicate = true;
                            LoggingUtil.d("Duplicate Event detected before scheduling: " + event.toString());
                            break;
                        }
                        // gsCount spans all lists, so when a new updateGameState arrives only the
                        // first stored one survives: with stored ones in lists 1 and 2, the one in
                        // list 2 is removed and i steps back to the element that shifted into its
                        // slot.
                        if (events.get(i).getName().equals("updateGameState") && event.getName().equals("updateGameState")) {
                            gsCount++;
                            if (gsCount > 1) {
                                events.remove(i);
                                i--;
                            }
                        }
                    }
                    // Each list is written back even when unchanged, which is how the removals
                    // above reach storage.
                    EventManager.getInstance(context).savePersistenceEventsList(events, definedPersistenceEventListSize);
                }

                // Recently sent events are checked too, so an event already delivered is not
                // queued again.
                for (int i = 0; i < EventManager.getInstance(context).getRecentSentEvents().list.size(); i++) {
                    if (event.getTimestamp() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).getTimestamp() && event.isQueued() == EventManager.getInstance(context).getRecentSentEvents().list.get(i).isQueued() && event.getName().equals(EventManager.getInstance(context).getRecentSentEvents().list.get(i).getName())) {
                        isDuplicate = true;
                        LoggingUtil.d("Duplicate Event detected in recent events: " + event.toString());
                    }
                }

                if (!isDuplicate) {

                    EventManager.getInstance(context).addToPersistenceEventDataList(event);
                    event.handleNetworkError(context);

                    // Scheduling only while the highest-numbered list holds fewer than two events
                    // requests a job around the first event queued there rather than for every
                    // event.
                    if (EventManager.getInstance(context).getPersistenceEventsList(EventManager.getInstance(context).getPersistenceListSize()).size() < 2) {
                        PersistJob.scheduleJob();
                    }
                }
            }


        }


    }


    /**
     * Background job, created by NetworkJobCreator from its tag, that delivers what was queued
     * while offline.
     */
    public static class PersistJob extends Job {

        public static final String TAG = "pelradexEvents";

        private Integer size;

        public static void scheduleJob() {
            try {
                // The job may run between 10 seconds and 10,000 seconds after scheduling, and only
                // on a connected network because requirements are enforced; a scheduling failure
                // is logged, not thrown.
                new JobRequest.Builder(PersistJob.TAG)
                        .setExecutionWindow(10 * 1000, 10000 * 1000)
                        .setRequiredNetworkType(JobRequest.NetworkType.CONNECTED)
                        .setRequirementsEnforced(true)

                        .build()
                        .schedule();
            } catch (Exception e) {
                LoggingUtil.e("Job could not be scheduled.");
            }
        }

        @Override
        public Result onRunJob(Params params) {
            try {

                // The list count is read once, so lists added during the run wait for a later job
                // or an online addJob.
                synchronized (size = EventManager.getInstance(getContext()).getPersistenceListSize()) {

                    int extras = 0;
                    while (extras < size) {
                        extras++;
                        ArrayList<Event> eventDataList = EventManager.getInstance(getContext()).getPersistenceEventsList(extras);

                        // Empty lists are skipped without taking the lock.
                        if (eventDataList.isEmpty()) {
                            continue;
                        }

                        final ArrayList<Event> tmpList;
                        // Read again under the manager's lock, which addJob holds while it adds
                        // to or flushes the same list, so the copy and the clear see one state.
                        synchronized (EventManager.getInstance(getContext())) {
                            eventDataList = EventManager.getInstance(getContext()).getPersistenceEventsList(extras);
                            //Make a copy of persistance list
                            tmpList = new ArrayList<>(eventDataList);

                            //Clear persistance list
                            EventManager.getInstance(getContext()).clearPersistenceEventDataList(eventDataList, extras);
                        }

                        // The latch starts at the batch size and is handed to each NetworkApi;
                        // await returns when it reaches zero or after one minute, so batches go
                        // out one after another.
                        CountDownLatch tmpLatch = new CountDownLatch(tmpList.size());

                        //Send all events in persistance list
                        for (int i = 0; i < tmpList.size(); i++) {
                            NetworkApi api = new NetworkApi(getContext(), tmpList.get(i), null);
                            api.setCountDownLatch(tmpLatch);
                            api.sendEvent()
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(api.dataSenderObserver);
                        }

                        //Wait for all events to be sent, at most 1 minute
                        try {
                            tmpLatch.await(1, TimeUnit.MINUTES);

                        } catch (InterruptedException ie) {
                        }
                    }

                    // SUCCESS is returned even when a wait timed out; only a RuntimeException
                    // yields FAILURE.
                    return Result.SUCCESS;
                }
            } catch (RuntimeException re) {
                return Result.FAILURE;
            }
        }
    }
}
