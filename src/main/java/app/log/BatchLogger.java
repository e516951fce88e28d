/*
 * Samples log entries per level, turns each accepted entry into JSON, and posts pending entries as
 * a JSON array to a configurable endpoint. createEntry uses shouldLog to decide whether an entry
 * is made at all, and log queues the JSON and flushes at once, so each call sends whatever is
 * pending. pendingLogs is guarded by its own lock, while endpoint and config updates synchronize
 * on the logger itself. A batch that fails at the network level goes back into the queue for the
 * next flush; a batch that gets a response is dropped whatever the response was.
 */
package app.log;

import M9.A_2;
import M9.B_2;
import M9.C_2;
import M9.e_2;
import M9.f_2;
import M9.w_2;
import M9.y_2;

import app.config.RemoteConfig;
import app.debug.AppLogger;
import app.device.Defaults;
import app.device.MainThreadExecutor;
import app.model.KeyValue;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.TimeZone;

import org.json.JSONObject;

public class BatchLogger implements Logger2 {
    private String endpoint;
    private String tag;
    private SimpleDateFormat dateFormat;
    /**
     * Extra request headers, each a map read by its "name" and "value" keys; configure sets them
     * from Defaults.logHeaders.
     */
    private List<Map<String,String>> headers;
    private long flushInterval;
    /**
     * Entries already converted to JSON and waiting to be sent; every read and write happens under
     * a lock on this list, including inside the HTTP callbacks.
     */
    private final List<JSONObject> pendingLogs = new ArrayList<>();
    private LogEntry.LogLevel minLevel;
    /**
     * A rate of N keeps roughly one entry in N for that level; zero or a negative value keeps none
     * (see shouldLog).
     */
    private int debugSamplingRate;
    private int infoSamplingRate;
    private int warningSamplingRate;
    private int errorSamplingRate;
    private y_2 httpClient;

    private static final String TAG = "d";

    public BatchLogger(String endpoint, String tag) {
        this(endpoint, tag, MainThreadExecutor.getHttpClient());
    }

    /**
     * Takes the client as a parameter so a different one can be supplied. configure must run
     * before use because it sets minLevel and the rates that shouldLog reads.
     */
    BatchLogger(String endpoint, String tag, y_2 httpClient) {
        this.tag = tag;
        this.httpClient = httpClient;
        this.configure(endpoint);
        this.initDateFormat();
    }

    static String getTag() {
        return TAG;
    }

    protected void onFlushed(boolean remoteSend) {
        // hook for subclasses, called after each send attempt with whether the server accepted the logs
    }

    void setDebugSamplingRate(int rate) {
        this.debugSamplingRate = rate;
    }

    void setInfoSamplingRate(int rate) {
        this.infoSamplingRate = rate;
    }

    void setWarningSamplingRate(int rate) {
        this.warningSamplingRate = rate;
    }

    void setErrorSamplingRate(int rate) {
        this.errorSamplingRate = rate;
    }

    /**
     * The zone is UTC and the Z pattern prints a numeric offset, so every timestamp ends in +0000.
     */
    private void initDateFormat() {
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.US);
        this.dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private String currentTimestamp() {
        return this.dateFormat.format(new Date());
    }

    /**
     * Headers whose name or value is null or empty are skipped. The body is the list's toString,
     * which for a list of JSONObjects reads as a JSON array such as [{...}, {...}].
     */
    private A_2 buildRequest(List<JSONObject> logs) {
        A_2.a_2 requestBuilder = new A_2.a_2().i(this.endpoint);
        requestBuilder.a("Content-Type", "application/json");
        requestBuilder.a("Accept", "application/json");

        List<Map<String, String>> headersList = this.headers;
        if (headersList != null) {
            for (Map<String, String> header : headersList) {
                String name = header.get("name");
                String value = header.get("value");
                if (name != null && !name.isEmpty() && value != null && !value.isEmpty()) {
                    requestBuilder.a(name, value);
                }
            }
        }

        requestBuilder.e("POST", B_2.c(w_2.f("application/json; charset=utf-8"), logs.toString()));

        return requestBuilder.b();
    }

    /**
     * Any other level, including NONE, gets rate 0, which shouldLog treats as never sample.
     */
    private int samplingRateFor(LogEntry.LogLevel logLevel) {
        switch (logLevel) {
            case DEBUG:
                return debugSamplingRate;
            case INFO:
                return infoSamplingRate;
            case WARNING:
                return warningSamplingRate;
            case ERROR:
                return errorSamplingRate;
            default:
                return 0;
        }
    }

    @Override
    public LogEntry createEntry(String message, LogEntry.LogLevel level, String type, String url, List<KeyValue> extras) {
        // Returns null when the level is filtered out or the sampling draw fails, so callers must
        // check the result before passing it to log.
        if (this.shouldLog(level)) {
            return new LogEntry(this.currentTimestamp(), message, this.tag, level, this.samplingRateFor(level), type, url, extras);
        }
        return null;
    }

    @Override
    public void setMinLevel(LogEntry.LogLevel minLevel) {
        this.minLevel = minLevel;
    }

    @Override
    public synchronized void setEndpoint(String url) {
        this.endpoint = url;
    }

    /**
     * A null config turns logging off by setting minLevel to NONE and every rate to -1.
     */
    @Override
    public synchronized void applyConfig(RemoteConfig.LogConfig config) {
        if (config != null) {
            String endpoint = config.getEndpoint();
            // A missing or empty endpoint keeps the current one.
            if (endpoint != null && !endpoint.isEmpty()) {
                this.endpoint = endpoint;
            }
            this.minLevel = config.getLevel();

            Map<LogEntry.LogLevel, Integer> rates = config.getSamplingRates();

            // A level absent from the rates map gets -1, which turns sampling off for that level.
            Integer debugRate = rates.get(LogEntry.LogLevel.DEBUG);
            this.debugSamplingRate = debugRate != null ? debugRate : -1;

            Integer infoRate = rates.get(LogEntry.LogLevel.INFO);
            this.infoSamplingRate = infoRate != null ? infoRate : -1;

            Integer warningRate = rates.get(LogEntry.LogLevel.WARNING);
            this.warningSamplingRate = warningRate != null ? warningRate : -1;

            Integer errRate = rates.get(LogEntry.LogLevel.ERROR);
            this.errorSamplingRate = errRate != null ? errRate : -1;
        } else { // disable logger
            this.minLevel = LogEntry.LogLevel.NONE;
            this.debugSamplingRate = -1;
            this.infoSamplingRate = -1;
            this.warningSamplingRate = -1;
            this.errorSamplingRate = -1;
        }
    }

    @Override
    public void log(LogEntry entry, List<KeyValue> extras) {
        // Conversion and queueing hold the same lock as flush, so the entry added here is part of
        // the batch that flush takes right after.
        synchronized (this.pendingLogs) {
            JSONObject jsonEntry = LogJson.toJson(entry, extras);
            if (jsonEntry != null) {
                this.pendingLogs.add(jsonEntry);
                this.flush();
            }
            else {
                AppLogger.getInstance().log(TAG, "Unable to create JSON for log " + entry);
            }
        }
    }

    @Override
    public void setSamplingRates(Integer debug, Integer info, Integer warning, Integer error) {
        if (debug != null) {
            this.setDebugSamplingRate(Math.max(0, debug));
        }
        if (info != null) {
            this.setInfoSamplingRate(Math.max(0, info));
        }
        if (warning != null) {
            this.setWarningSamplingRate(Math.max(0, warning));
        }
        if (error != null) {
            this.setErrorSamplingRate(Math.max(0, error));
        }
    }

    boolean shouldLog(LogEntry.LogLevel logLevel) {
        int samplingRate;

        // Example: with minLevel INFO, a WARNING entry passes the level check (2 >= 1); with a
        // rate of 100, nextInt(Integer.MAX_VALUE) % 100 == 0 holds about once in 100 calls. With
        // minLevel NONE (4), no level passes.
        if (logLevel.getValue() >= this.minLevel.getValue() && (samplingRate = this.samplingRateFor(logLevel)) > 0) {
            return (new Random().nextInt(Integer.MAX_VALUE) % samplingRate) == 0;
        }
        return false;
    }

    /**
     * Resets endpoint, headers, rates and minLevel to their defaults; the default rates keep about
     * one debug entry in 10000, one info entry in 1000, and one warning or error entry in 100.
     */
    public void configure(String url) {
        this.endpoint = url;
        this.headers = Defaults.logHeaders;
        this.flushInterval = 60000;
        this.debugSamplingRate = 10000;
        this.infoSamplingRate = 1000;
        this.warningSamplingRate = 100;
        this.errorSamplingRate = 100;
        this.minLevel = Defaults.logLevel;
    }

    void flush() {
        synchronized (this.pendingLogs) {
            if (this.pendingLogs.size() > 0) {
                // Copies and then clears the queue under the lock, so entries logged while the
                // request is in flight form the next batch and are not sent twice.
                final List<JSONObject> toSendLogs = new ArrayList<>(this.pendingLogs);
                this.pendingLogs.clear();

                A_2 request = this.buildRequest(toSendLogs);
                httpClient.z(request).C(new f_2() {
                    @Override
                    public void a(e_2 call, C_2 response) throws IOException {
                        // Neither branch puts the batch back in the queue; onFlushed is told
                        // whether response.t() was true.
                        if (response.t()) {
                            AppLogger.getInstance().log(TAG, "logs sent successfully");
                            onFlushed(true);
                        }
                        else {
                            AppLogger.getInstance().log(TAG, "logs not sent, discarding...");
                            onFlushed(false);
                        }
                        // The response is closed after it is handled; any exception from closing
                        // is ignored.
                        try {
                            response.close();
                        }
                        catch (Exception ignored) {
                        }
                    }

                    @Override
                    public void b(e_2 call, IOException e) {
                        AppLogger.getInstance().log(TAG, "logs not sent, retrying...");
                        // The batch goes back into the queue under its lock and is resent with the
                        // next flush, which only happens on the next log call.
                        synchronized (pendingLogs) {
                            pendingLogs.addAll(toSendLogs);
                            onFlushed(false);
                        }
                    }
                });
            }
        }
    }
}
