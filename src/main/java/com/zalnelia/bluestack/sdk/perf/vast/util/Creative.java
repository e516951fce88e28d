/*
 * Parses a VAST Linear node in its constructor into tracker lists by event, a click-through URL,
 * media files, and times in milliseconds. Times use the "HH:MM:SS(.mmm)" form, and values that do
 * not match become null. The start tracker is also kept as a progress tracker at 0 ms, and the
 * quartile trackers at 25, 50 and 75 percent, all in one list. The getters return the internal
 * lists. selectMediaFile picks the valid media file nearest a requested size.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import com.zalnelia.bluestack.renderer.vast.config.VastXmlParser;

import android.content.Context;

import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST linear creative (the Linear element of a Creative): its tracking events, click trackers
 * and skip offset.
 */
public class Creative extends VastXmlParser {
    private final List<VastTracker> clickTrackers = new ArrayList<>();
    private final List<VastTracker> skipTrackers = new ArrayList<>();
    private final List<VastTracker> closeTrackers = new ArrayList<>();
    private final List<VastTracker> completeTrackers = new ArrayList<>();
    private final List<VastTracker> resumeTrackers = new ArrayList<>();
    private final List<VastTracker> pauseTrackers = new ArrayList<>();
    private final List<VastTracker> startTrackers = new ArrayList<>();
    private final List<VastTracker> firstQuartileTrackers = new ArrayList<>();
    private final List<VastTracker> midpointTrackers = new ArrayList<>();
    private final List<VastTracker> thirdQuartileTrackers = new ArrayList<>();
    private final List<VastTracker> mutedTrackers = new ArrayList<>();
    private final List<VastTracker> unmutedTrackers = new ArrayList<>();
    private final List<VastTracker> fullscreenTrackers = new ArrayList<>();
    private final List<AbsoluteProgress> absoluteProgressTrackers = new ArrayList<>();
    private final List<FractionalProgress> fractionTrackers = new ArrayList<>();
    private final List<VastTracker> trackingEvents = new ArrayList<>();
    private final List<MediaFile> mediaFiles = new ArrayList<>();
    private String clickThroughUrl;
    /**
     * Milliseconds. It is null only when neither the skipoffset nor the Duration could be read.
     */
    private Integer skipOffset;
    /**
     * Milliseconds, from the last Duration element found. It is null if there is none or if that
     * one does not parse.
     */
    private Integer duration;

    public Creative(Node linear) {
        super(linear);
        // Only the HH:MM:SS form is read. A percentage skipoffset such as "25%" fails the pattern
        // and gives null, which then falls back to the duration.
        skipOffset = toMillis(getAttribute(linear, "skipoffset"));
        // Looks through every Linear child of this node's parent, this one included, for Duration.
        // When there are several, the last one seen sets the duration, even to null if its text
        // does not parse.
        for (Node child : children(linear.getParentNode(), "Linear", "Duration")) {
            duration = toMillis(readNodeText(child));
        }
        // A linear without a skip offset is not skippable: it can be left only at its end.
        if (skipOffset == null) {
            // For example, with no skipoffset and a Duration of "00:00:30", skipOffset becomes
            // 30000.
            skipOffset = duration;
        }
        for (Node tracking : children(linear, "TrackingEvents", "Tracking")) {
            // Event, offset and text are read for each Tracking element. addTracking drops any
            // element whose event or URL is missing.
            addTracking(getAttribute(tracking, "event"), getAttribute(tracking, "offset"), readNodeText(tracking));
        }
        for (Node click : children(linear, "VideoClicks", "ClickTracking")) {
            clickTrackers.add(new VastTracker(readNodeText(click)));
        }
        for (Node clickThrough : children(linear, "VideoClicks", "ClickThrough")) {
            // When there are several ClickThrough elements, the last one wins.
            clickThroughUrl = readNodeText(clickThrough);
        }
        for (Node mediaFile : children(linear, "MediaFiles", "MediaFile")) {
            mediaFiles.add(new MediaFile(mediaFile));
        }
    }

    private void addTracking(String event, String offset, String url) {
        if (event == null || url == null) {
            return;
        }
        switch (event) {
            // Start and each quartile land in two lists: their own event list and trackingEvents.
            case "start": startTrackers.add(new VastTracker(url)); trackingEvents.add(new AbsoluteProgress(url, 0)); break;
            case "firstQuartile": firstQuartileTrackers.add(new VastTracker(url)); trackingEvents.add(new FractionalProgress(url, 0.25f)); break;
            case "midpoint": midpointTrackers.add(new VastTracker(url)); trackingEvents.add(new FractionalProgress(url, 0.5f)); break;
            case "thirdQuartile": thirdQuartileTrackers.add(new VastTracker(url)); trackingEvents.add(new FractionalProgress(url, 0.75f)); break;
            case "complete": completeTrackers.add(new VastTracker(url)); break;
            case "pause": pauseTrackers.add(new VastTracker(url, true)); break;
            case "resume": resumeTrackers.add(new VastTracker(url, true)); break;
            case "mute": mutedTrackers.add(new VastTracker(url, true)); break;
            case "unmute": unmutedTrackers.add(new VastTracker(url, true)); break;
            case "fullscreen": fullscreenTrackers.add(new VastTracker(url, true)); break;
            case "skip": skipTrackers.add(new VastTracker(url)); break;
            case "close":
            // close and closeLinear share one list, so either VAST event name fires the same
            // trackers.
            case "closeLinear": closeTrackers.add(new VastTracker(url)); break;
            case "progress":
                // A percent offset becomes a fraction: "10%" gives 0.1. If the text before the %
                // is not a number, parseFloat throws NumberFormatException out of the constructor.
                if (offset != null && offset.endsWith("%")) {
                    fractionTrackers.add(new FractionalProgress(url, Float.parseFloat(offset.substring(0, offset.length() - 1)) / 100f));
                } else if (toMillis(offset) != null) {
                    absoluteProgressTrackers.add(new AbsoluteProgress(url, toMillis(offset)));
                }
                break;
            // Event names not listed above, such as creativeView, are ignored here.
            default:
                break;
        }
    }

    /** "HH:MM:SS(.mmm)" in milliseconds, or null. */
    private static Integer toMillis(String time) {
        // Hours may have any number of digits, while minutes and seconds take exactly two, with
        // optional fractional seconds. So "5:00" and "00:00:05s" both give null.
        if (time == null || !time.matches("\\d+:\\d{2}:\\d{2}(\\.\\d+)?")) {
            return null;
        }
        String[] parts = time.split(":");
        // For example, "00:01:30.500" gives 0 * 3600 + 1 * 60 + 30.5 = 90.5 seconds.
        double seconds = Integer.parseInt(parts[0]) * 3600 + Integer.parseInt(parts[1]) * 60 + Double.parseDouble(parts[2]);
        // Rounds to the nearest millisecond: 90.5 s becomes 90500, and "00:00:01.0004" becomes
        // 1000.
        return (int) Math.round(seconds * 1000);
    }

    /**
     * Searches two levels only: direct children named group, then their direct children named
     * name. Matches are gathered in document order across every matching group, and a missing
     * group gives an empty list.
     */
    private static List<Node> children(Node parent, String group, String name) {
        List<Node> found = new ArrayList<>();
        NodeList groups = parent.getChildNodes();
        for (int i = 0; i < groups.getLength(); i++) {
            if (!group.equals(groups.item(i).getNodeName())) {
                continue;
            }
            NodeList items = groups.item(i).getChildNodes();
            for (int j = 0; j < items.getLength(); j++) {
                if (name.equals(items.item(j).getNodeName())) {
                    found.add(items.item(j));
                }
            }
        }
        return found;
    }

    /**
     * The playable media file nearest to the given size, or null when none can be played.
     */
    public MediaFile selectMediaFile(int widthDp, int heightDp, Context context) {
        MediaFile best = null;
        for (MediaFile mediaFile : mediaFiles) {
            // Files that fail isValid are never chosen, so a creative whose media files are all
            // invalid yields null.
            if (!mediaFile.isValid()) {
                continue;
            }
            // Strict less-than keeps the earlier file when two are equally close.
            if (best == null || distance(mediaFile, widthDp, heightDp) < distance(best, widthDp, heightDp)) {
                best = mediaFile;
            }
        }
        return best;
    }

    /**
     * Sum of the width and height differences, with a missing size counted as 0. For a 320x480
     * target, a 300x500 file scores 40 and a 640x360 file scores 440, so the first is chosen.
     */
    private static int distance(MediaFile mediaFile, int widthDp, int heightDp) {
        int width = mediaFile.getWidth() != null ? mediaFile.getWidth() : 0;
        int height = mediaFile.getHeight() != null ? mediaFile.getHeight() : 0;
        return Math.abs(width - widthDp) + Math.abs(height - heightDp);
    }

    /**
     * The start and quartile events as progress trackers: start at 0 ms, the quartiles at their
     * fractions of the duration.
     */
    public List<VastTracker> getTrackingEvents() { return trackingEvents; }
    /**
     * Returns the click-through URL, or null when the Linear has none.
     */
    public String getVideoClicks() { return clickThroughUrl; }
    public List<VastTracker> getClickTrackers() { return clickTrackers; }
    public List<VastTracker> getSkipTrackers() { return skipTrackers; }
    public List<VastTracker> getCloseTrackers() { return closeTrackers; }
    public List<VastTracker> getCompleteTrackers() { return completeTrackers; }
    public List<VastTracker> getResumeTrackers() { return resumeTrackers; }
    public List<VastTracker> getPauseTrackers() { return pauseTrackers; }
    public List<VastTracker> getStartTrackers() { return startTrackers; }
    public List<VastTracker> getFirstQuartileTrackers() { return firstQuartileTrackers; }
    public List<VastTracker> getMidpointTrackers() { return midpointTrackers; }
    public List<VastTracker> getThirdQuartileTrackers() { return thirdQuartileTrackers; }
    public List<VastTracker> getMutedTrackers() { return mutedTrackers; }
    public List<VastTracker> getUnmutedTrackers() { return unmutedTrackers; }
    public List<VastTracker> getFullscreenTrackers() { return fullscreenTrackers; }
    public List<AbsoluteProgress> getAbsoluteProgressTrackers() { return absoluteProgressTrackers; }
    public List<FractionalProgress> getFractionTrackers() { return fractionTrackers; }
    /**
     * Equals the duration when the Linear had no readable skipoffset.
     */
    public Integer getSkipOffset() { return skipOffset; }
    public Integer getDuration() { return duration; }
}
