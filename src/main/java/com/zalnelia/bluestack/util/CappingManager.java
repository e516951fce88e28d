/*
 * Decides, per placement id, whether an ad request is capped. It keeps a settings/status pair per
 * placement in memory and persists it through a CappingStore. checkCapping gets or builds the
 * pair, runs the shift check and then the period check against the mutable status, and writes
 * status and settings back to the store. A pair is rebuilt from the placement config when nothing
 * is saved or when capping, shift or period changed. A daily reset replaces the status once the
 * calendar day changes. One shared instance comes from getInstance.
 */
package com.zalnelia.bluestack.util;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

import common.CappingPair;
import com.zalnelia.bluestack.internal.config.Placement2;
import com.zalnelia.bluestack.util.time.TimeProvider;

public class CappingManager {

    /**
     * Created on the first getInstance call, and the store given then is kept. Store arguments on
     * later calls are ignored.
     */
    private static CappingManager instance;

    private CappingStore store;
    /**
     * In-memory pairs keyed by placement id. They are consulted before the store is read.
     */
    private Map<String, CappingPair> cappingPairs = new HashMap<>();

    private CappingManager(CappingStore store) {
        this.store = store;
    }

    /**
     * Settings and status are two separate objects with equal values, so status counters can drop
     * while settings keep the configured limits.
     */
    private CappingPair createCappingPair(int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
        DebugLog.d("CappingManagerTAG", "No capping in cache, creating capping.");
        CappingState settings = new CappingState(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
        CappingState status = new CappingState(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
        return new CappingPair(settings, status);
    }

    /**
     * Returns null when nothing is saved or the saved text fails to parse. Settings always come
     * from the current config; only the status is restored.
     */
    private CappingPair loadCappingPair(String pid, int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay) {
        String stringifiedCapping = store.getCurrentCapping(pid);
        if (stringifiedCapping != null) {
            try {
                CappingState settings = new CappingState(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
                CappingState status = new CappingState(stringifiedCapping);
                return new CappingPair(settings, status);
            } catch (JSONException e) {
                DebugLog.d("CappingManagerTAG", "An error occurred while parsing saved capping: " + e.getMessage());
                return null;
            }
        }
        return null;
    }

    /**
     * With force, saved state is skipped. Otherwise the saved status is reused unless the last
     * saved settings differ from the config in capping, shift or period; cappingPeriodDelay is not
     * compared. Any exception while reading that record, including a missing one, leaves the
     * loaded pair in place. The result is cached.
     */
    private CappingPair resolveCappingPair(String pid, int capping, int cappingShift, int cappingPeriod, int cappingPeriodDelay, boolean force) {
        CappingPair cappingPair = null;
        if (!force) {
            cappingPair = loadCappingPair(pid, capping, cappingShift, cappingPeriod, cappingPeriodDelay);
            if (cappingPair != null) {
                String stringifiedCappingLast = store.getCurrentCappingLast(pid);
                try {
                    JSONObject jsonObject = new JSONObject(stringifiedCappingLast);
                    // Example: saved capping 3 with config capping 5 makes the saved status stale,
                    // so a fresh pair is built from the config.
                    if (cappingPair.settings != null &&
                            (Integer.parseInt(jsonObject.getString("capping")) != ((CappingState) cappingPair.settings).capping ||
                                    Integer.parseInt(jsonObject.getString("cappingShift")) != ((CappingState) cappingPair.settings).cappingShift ||
                                    Integer.parseInt(jsonObject.getString("cappingPeriod")) != ((CappingState) cappingPair.settings).cappingPeriod)) {
                        cappingPair = createCappingPair(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
                    }
                } catch (Exception ignored) {
                }
            } else {
                cappingPair = createCappingPair(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
            }
        } else {
            cappingPair = createCappingPair(capping, cappingShift, cappingPeriod, cappingPeriodDelay);
        }
        cappingPairs.put(pid, cappingPair);
        return cappingPair;
    }

    public static CappingManager getInstance(CappingStore store) {
        if (instance == null) {
            instance = new CappingManager(store);
        }
        return instance;
    }

    /**
     * Compares year and day of year in the device's default time zone, so 23:59 and 00:01 the next
     * day count as different days. A lastReset of 0 falls in 1970, so any current time counts as a
     * new day.
     */
    private static boolean isDifferentDay(final long now, final long lastReset) {
        final TimeZone timeZone = TimeZone.getDefault();
        final Calendar calCurrent = Calendar.getInstance(timeZone);
        calCurrent.setTimeInMillis(now);
        final Calendar calLast = Calendar.getInstance(timeZone);
        calLast.setTimeInMillis(lastReset);
        return calCurrent.get(Calendar.YEAR) != calLast.get(Calendar.YEAR) ||
                calCurrent.get(Calendar.DAY_OF_YEAR) != calLast.get(Calendar.DAY_OF_YEAR);
    }

    /**
     * status.cappingPeriod counts down the requests allowed before a delay starts. Example with
     * period 2 and delay 60: the first request leaves 1 and the second leaves 0 and records the
     * start date, and both pass. A third request within 60 of now()/1000 fails. Once 60 have
     * elapsed, the counter resets to 2 and this request takes one, leaving 1.
     */
    private boolean checkPeriod(CappingState settings, CappingState status) {
        if (settings.cappingPeriod == 0) { // case where no period defined
            return true;
        }
        if (status.cappingPeriod > 0) {
            status.cappingPeriod -= 1;
            DebugLog.d("CappingManagerTAG", "capAndPeriod: remaining capping period: " + status.cappingPeriod);
            if (status.cappingPeriod == 0) {
                // period allowance used up; start delay timer
                status.cappingPeriodStartDate = TimeProvider.now();
                DebugLog.d("CappingManagerTAG", "started capping period delay.");
            }
            return true;
        }

        // capping period length exhausted
        long timeSince = (TimeProvider.now() - status.cappingPeriodStartDate) / 1000L;
        // reset capping period if period delay time has elapsed
        if (timeSince >= status.cappingPeriodDelay) {
            DebugLog.d("CappingManagerTAG", "isCapAndPeriod: time spent since capping started is: " + timeSince + ". Resetting capping.");
            status.cappingPeriod = settings.cappingPeriod;
            // The counter was just reset to a positive value, so this call takes the decrement
            // branch and returns true; it recurses at most once.
            return checkPeriod(settings, status);
        }
        DebugLog.d("CappingManagerTAG", "isCapAndPeriod: time spent since capping started is: " + timeSince + ". Capping still enabled.");
        return false;
    }

    /**
     * On a cache miss, the pair is resolved without force. A cached pair whose settings no longer
     * match the config is rebuilt with force, discarding its counters. The daily-reset pair built
     * below is not cached here; it reaches the cache only when checkCapping writes it back.
     */
    private CappingPair getOrCreateCappingPair(String pid, int capping, int cappingShift,
                                               int cappingPeriod, int cappingPeriodDelay,
                                               boolean dailyResetEnabled) {
        CappingPair cappingPair = cappingPairs.get(pid);
        if (cappingPair == null) {
            cappingPair = resolveCappingPair(pid, capping, cappingShift, cappingPeriod, cappingPeriodDelay, false);
        } else if (cappingPair.settings != null) {
            CappingState s = (CappingState) cappingPair.settings;
            if (s.capping != capping || s.cappingShift != cappingShift || s.cappingPeriod != cappingPeriod) {
                cappingPair = resolveCappingPair(pid, capping, cappingShift, cappingPeriod, cappingPeriodDelay, true);
            }
        }

        final long currentTime = TimeProvider.now();
        if (dailyResetEnabled && isDifferentDay(currentTime,
                ((CappingState) cappingPair.status).lastDailyResetTimeStamp)) {
            // Without settings there is nothing to rebuild from, so the pair is returned
            // unchanged.
            if (cappingPair.settings == null) {
                return cappingPair;
            } else {
                // reset the cappings with new corresponding status
                CappingState settings = (CappingState) cappingPair.settings;
                CappingState status = new CappingState(settings.capping,
                        settings.cappingShift, settings.cappingPeriod,
                        settings.cappingPeriodDelay, currentTime);
                cappingPair = CappingPair.of(settings, status);
            }
        }
        return cappingPair;
    }

    /**
     * With settings capping 2 and shift 1: request 1 drops shift to 0 and is capped. Request 2
     * sees shift 0, sets it to -2, restores capping and passes. Requests 3 and 4 drop capping to 1
     * and then 0 and are capped. Request 5 restores capping and passes. After the shift, one in
     * every capping+1 requests passes. A shift of 0 or -1 takes the passing branch directly.
     */
    private boolean checkShift(CappingState settings, CappingState status) {
        if (settings.capping == 0) { // case where no capping is defined
            return true;
        }
        if (status.cappingShift != 0 && status.cappingShift != -1) {
            // check shift value
            if (status.cappingShift > 0) {
                status.cappingShift -= 1;
                DebugLog.d("CappingManagerTAG", "isCapAndShift: capping is shifted. remaining shifts: " + status.cappingShift);
                return false;
            }
            if (status.capping != 0) {
                status.capping -= 1;
                DebugLog.d("CappingManagerTAG", "isCapAndShift: request is capped, remaining capped requests: " + status.capping);
                return false;
            }
            status.capping = settings.capping; // reset capping
            DebugLog.d("CappingManagerTAG", "isCapAndShift: request is not capped, max capping: " + settings.capping);
        } else {
            status.cappingShift = -2;
            status.capping = settings.capping; // reset capping
            DebugLog.d("CappingManagerTAG", "isCapAndShift: request is not capped, max capping: " + settings.capping);
        }
        return true;
    }

    public CappingPair getCappingPair(String pid, Placement2 config) {
        return getOrCreateCappingPair(pid, config.getCapping(), config.getCappingShift(),
                config.getCappingPeriod(), config.getCappingPeriodDelay(),
                config.getDailyResetEnabled());
    }

    /**
     * A cached status is returned as is, without comparing it to the config or applying the daily
     * reset. On a miss, the pair is resolved without force and cached.
     */
    public CappingState getCappingStatus(String pid, Placement2 config) {
        CappingPair cappingPair = cappingPairs.get(pid);
        if (cappingPair != null) {
            return (CappingState) cappingPair.status;
        }
        CappingPair newCappingPair = resolveCappingPair(pid, config.getCapping(), config.getCappingShift(), config.getCappingPeriod(), config.getCappingPeriodDelay(), false);
        return (CappingState) newCappingPair.status;
    }

    /*
     * Checks shift and period capping for the placement; returns true when the request is capped.
     * */

    public boolean checkCapping(String pid, Placement2 config) {

        DebugLog.d("CappingManagerTAG", "checking capping on placement: " + pid);

        CappingPair cappingPair = getCappingPair(pid, config);
        CappingState settings = (CappingState) cappingPair.settings;
        CappingState status = (CappingState) cappingPair.status;

        if (cappingPair.settings != null) {
            DebugLog.d("CappingManagerTAG", "checking settings: " + ((CappingState) cappingPair.settings).toJson());
        }
        if (cappingPair.status != null) {
            DebugLog.d("CappingManagerTAG", "checking status: " + ((CappingState) cappingPair.status).toJson());
        }

        // Both checks always run and both change status, so a request capped by the shift check
        // still uses up a period slot.
        boolean shift = checkShift(settings, status);
        status.shiftHistory += shift ? "_Y_" : "_N_";

        boolean period = checkPeriod(settings, status);
        status.periodHistory += period ? "_Y_" : "_N_";
        
        boolean shouldCap = false;
        // cap if any check fails
        if (!shift || !period) {
            shouldCap = true;
        }

        // Inverted relative to the other two histories: "_N_" marks a capped request. None of the
        // history strings is part of toJson, so they restart empty after a reload.
        status.cappingHistory += shouldCap ? "_N_" : "_Y_";

        // The write-back keeps a daily-reset pair. Settings are saved as the "last" record that
        // resolveCappingPair compares against on the next load.
        cappingPairs.put(pid, new CappingPair(settings, status));
        store.setCurrentCapping(pid, status.toJson());
        store.setCurrentCappingLast(pid, settings.toJson());
        status.logHistory(pid);

        return shouldCap;

    }
}
