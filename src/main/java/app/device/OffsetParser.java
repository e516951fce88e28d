package app.device;

import android.annotation.SuppressLint;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A class for parsing and classifying offset values.
 * Supports both percentage and duration format validation and conversion.
 */
public class OffsetParser {

    /**
     * Enum to represent the different types of offsets: percentage, duration, or invalid.
     */
    public enum OffsetType {
        PERCENTAGE,
        DURATION,
        INVALID
    }

    /**
     * Parses an offset string and returns the time in milliseconds.
     * Accepts either duration (e.g., "00:00:20.000") or seconds (e.g., "20" or "20.0").
     *
     * @param offset The offset string to parse.
     * @return The time in milliseconds as an integer, or -1 if invalid.
     */
    @SuppressLint("SimpleDateFormat")
    public static int parseOffsetMillis(String offset) {
        // A plain number is taken as seconds and truncated toward zero, e.g. "20.0005" gives
        // 20000. A negative number gives negative milliseconds, and callers treat only -1 as
        // failure. A null offset throws NullPointerException here.
        try {
            // Try to parse as a floating-point number (seconds)
            double offsetInSeconds = Double.parseDouble(offset);
            return (int) (offsetInSeconds * 1000); // Convert to milliseconds
        } catch (NumberFormatException ignored) {
            // If parsing fails, try parsing as a time string (duration)
        }

        // Forces exactly three fraction digits so "SSS" reads milliseconds. For example,
        // "00:00:20" becomes "00:00:20." and gets i = 3 - 8 + 8 = 3 zeros. "00:00:01.23456" gets
        // none and is cut to "00:00:01.234".
        int indexOf = offset.indexOf('.');
        if (indexOf < 0) {
            offset += '.';
            indexOf = offset.length() - 1;
        }
        int length = offset.length();
        int i = (3 - (length - 1) + indexOf);
        for (int j = 0; j < i; j++) {
            offset += '0';
        }
        offset = offset.substring(0, indexOf + 4);

        // Non-lenient, so out-of-range fields such as 61 minutes fail. The "mm:ss.SSS" fallback is
        // a new instance and keeps default lenient parsing.
        DateFormat dateFormat = new SimpleDateFormat("HH:mm:ss.SSS");
        dateFormat.setLenient(false);
        Date minDate;
        Date offsetDate;
        try {
            // Both dates come from one formatter in the same time zone, so their difference is the
            // elapsed time. For example, "00:01:05.500" gives 65500.
            minDate = dateFormat.parse("00:00:00.000");
        } catch (ParseException e) {
            return -1;
        }
        try {
            offsetDate = dateFormat.parse(offset);
        } catch (ParseException e) {
            // Accepts the minutes-only form, e.g. "01:05.500" gives 65500.
            dateFormat = new SimpleDateFormat("mm:ss.SSS");
            try {
                offsetDate = dateFormat.parse(offset);
            } catch (ParseException e2) {
                return -1;
            }
        }
        return (offsetDate == null || minDate == null) ? -1 : (int) (offsetDate.getTime() - minDate.getTime());
    }

    /**
     * Validates and extracts the percentage value from the offset string.
     * The string must end with a "%" symbol and must contain an integer between 0 and 100.
     *
     * @param offset The offset string to check for percentage format (e.g., "50%").
     * @return The percentage as an integer (0-100) or -1 if invalid.
     */
    public static int parsePercentage(String offset) {
        try {
            // Only whole numbers pass: "50.5%" and "%" give -1. A null offset throws, because only
            // NumberFormatException is caught.
            if (offset.endsWith("%")) {
                int percentage = Integer.parseInt(offset.substring(0, offset.length() - 1));
                if (percentage >= 0 && percentage <= 100) {
                    return percentage;
                }
            }
        } catch (NumberFormatException ignored) {
            // Ignore invalid percentage strings
        }
        return -1; // Invalid percentage
    }

    /**
     * Converts a percentage offset string into the matching part of the given duration.
     *
     * @param offset     The offset string to convert (e.g., "50%").
     * @param durationMs The total duration in milliseconds.
     * @return The offset in milliseconds, or -1 if the offset is not a valid percentage.
     */
    public static int percentageOf(String offset, long durationMs) {
        try {
            // Check if it's a percentage
            int percentage = parsePercentage(offset);
            if (percentage != -1) {
                // Return the percentage as a proportion of the total duration
                return (int) (durationMs * percentage / 100.0);
            }
        } catch (NumberFormatException ignored) {
            // Ignore invalid percentage strings
        }

        return -1; // Invalid percentage offset
    }

    /**
     * Classifies the given offset string as either a percentage, duration, or invalid.
     * This method does not validate if the offset is valid with respect to any duration.
     *
     * @param offset The offset string to classify (e.g., "50%", "00:00:20.000", "20").
     * @return The OffsetType (PERCENTAGE, DURATION, or INVALID).
     */
    public static OffsetType classify(String offset) {
        if (offset == null || offset.isEmpty()) {
            return OffsetType.INVALID; // Null or empty offset is invalid
        }

        // Check if it's a percentage
        if (percentageOf(offset, 1) != -1) {
            return OffsetType.PERCENTAGE;
        }

        // Check if it's a valid duration (milliseconds)
        if (parseOffsetMillis(offset) != -1) {
            return OffsetType.DURATION;
        }

        // If it doesn't match either, it's invalid
        return OffsetType.INVALID;
    }

    /**
     * Gets the current timestamp in the format "yyyy-MM-dd'T'HH:mm:ss.SSSZZ".
     *
     * @return The current timestamp as a string.
     */
    public static String currentTimestamp() {
        return new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZZ", Locale.getDefault()).format(new Date());
    }

}
