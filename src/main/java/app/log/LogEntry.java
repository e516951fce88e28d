/*
 * Holds one log record (timestamp, message, tag, level, sampling rate, type, parsed URL and
 * extras) plus the LogLevel scale, which orders levels from DEBUG at 0 to NONE at 4. The URL is
 * parsed once in the constructor and exposed only as a host and an HTTPS flag. equals and hashCode
 * compare every field except the URL.
 */
package app.log;

import app.model.KeyValue;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class LogEntry {
    private String timestamp;
    private String message;
    private String tag;
    private LogLevel level;
    private String type;
    private int samplingRate;
    private URL url;
    private List<KeyValue> extras;

    /**
     * Levels compare by getValue; NONE has the highest value, so as a minimum level it excludes
     * all the others.
     */
    public enum LogLevel {
        DEBUG(0),
        INFO(1),
        WARNING(2),
        ERROR(3),
        NONE(4);

        private int value;

        LogLevel(int value) {
            this.value = value;
        }

        /**
         * Matches exact lowercase names only, so any other string, such as "Error", maps to NONE.
         * A null name throws NullPointerException from the string switch.
         */
        public static LogLevel fromName(String levelName) {
            switch (levelName) {
                case "debug":
                    return DEBUG;
                case "info":
                    return INFO;
                case "warning":
                    return WARNING;
                case "error":
                    return ERROR;
                default:
                    return NONE;
            }
        }

        public int getValue() {
            return value;
        }
    }

    public LogEntry(String timestamp, String message, String tag, LogLevel level, int samplingRate, String type, String url, List<KeyValue> extras) {
        this.timestamp = timestamp;
        this.message = message;
        this.tag = tag;
        this.level = level;
        this.samplingRate = samplingRate;
        this.type = type;
        this.extras = extras;
        // A url that fails to parse leaves url null, which makes getHost and isSecured return
        // null; the entry is still built.
        try {
            this.url = new URL(url);
        }
        catch (MalformedURLException e) {
            //do nothing
        }
    }

    /**
     * NONE maps to an empty string.
     */
    private String severityName(LogLevel level) {
        switch (level) {
            case DEBUG:
                return "debug";
            case INFO:
                return "info";
            case WARNING:
                return "warning";
            case ERROR:
                return "error";
            default:
                return "";
        }
    }

    public String getHost() {
        if (this.url != null) {
            return this.url.getHost();
        }
        return null;
    }

    public String getSeverity() {
        return severityName(level);
    }

    public String getMessage() {
        return message;
    }

    public List<KeyValue> getExtras() {
        return extras;
    }

    public int getSamplingRate() {
        return samplingRate;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof LogEntry)) return false;
        LogEntry other = (LogEntry)o;
        return samplingRate == other.samplingRate && (timestamp != null ? timestamp.equals(other.timestamp) : other.timestamp == null)
                && (message != null ? message.equals(other.message) : other.message == null)
                && (tag != null ? tag.equals(other.tag) : other.tag == null)
                && level == other.level
                && (type != null ? type.equals(other.type) : other.type == null)
                && (extras != null ? extras.equals(other.extras) : other.extras == null);
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getType() {
        return this.type;
    }

    /**
     * Returns a Boolean so callers can tell no URL (null) apart from a non-HTTPS URL (false); the
     * protocol is lowercased before it is compared.
     */
    public Boolean isSecured() {
        if (this.url != null) {
            return this.url.getProtocol().toLowerCase().equals("https");
        }
        return null;
    }

    @Override
    public int hashCode() {
        // Hashes the same fields that equals compares, so equal entries hash alike; samplingRate
        // is boxed into the array.
        return Arrays.hashCode(new Object[]{this.timestamp, this.message, this.tag, this.level, this.samplingRate, this.type, this.extras});
    }
}
