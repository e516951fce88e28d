/*
 * Contract for a logger that creates entries, sends them with log, and can change its minimum
 * level, endpoint and per-level sampling rates, either directly or from a remote config.
 */
package app.log;

import config.RemoteConfig;
import app.model.KeyValue;

import java.util.List;

public interface Logger2 {
    LogEntry createEntry(String message, LogEntry.LogLevel level, String type, String url, List<KeyValue> extras);
    void setMinLevel(LogEntry.LogLevel level);
    void setEndpoint(String url);
    void applyConfig(RemoteConfig.LogConfig config);
    void log(LogEntry entry,  List<KeyValue> extras);
	void setSamplingRates(Integer debugSamplingRate, Integer infoSamplingRate, Integer warningSamplingRate, Integer errorSamplingRate);
}
