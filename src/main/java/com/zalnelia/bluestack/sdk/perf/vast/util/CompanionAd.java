/*
 * Reads one VAST Companion node: its size attributes, its StaticResource, its creativeView
 * trackers and its click trackers. toConfiguration gathers all of these into a
 * CompanionAdConfiguration. A missing width or height counts as 0, which affects both the
 * orientation and the distance to a target size.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import com.zalnelia.bluestack.renderer.vast.config.VastXmlParser;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST Companion element: its image, click-through and trackers.
 */
public class CompanionAd extends VastXmlParser {

    public enum Orientation {
        PORTRAIT, LANDSCAPE
    }

    private final VastStaticResource resource;

    public CompanionAd(Node node) {
        super(node);
        resource = new VastStaticResource(VastParser.child(node, "StaticResource"));
    }

    public VastStaticResource getResource() {
        return resource;
    }

    private int width() {
        Integer width = getIntAttribute(node, "width");
        return width != null ? width : 0;
    }

    private int height() {
        Integer height = getIntAttribute(node, "height");
        return height != null ? height : 0;
    }

    public Orientation getOrientation() {
        // Ties go to PORTRAIT, so a square 300x300 companion, or one with neither size, is
        // portrait.
        return height() >= width() ? Orientation.PORTRAIT : Orientation.LANDSCAPE;
    }

    int distanceTo(int widthDp, int heightDp) {
        // Sum of the width and height differences. For example, 300x250 against 320x480 gives 20 +
        // 230 = 250.
        return Math.abs(width() - widthDp) + Math.abs(height() - heightDp);
    }

    /**
     * The creativeView trackers, sent when the companion starts to show.
     */
    public List<VastTracker> getStartPlayTrackingUrl() {
        List<Node> events = new ArrayList<>();
        for (Node tracking : VastParser.children(VastParser.child(node, "TrackingEvents"), "Tracking")) {
            // Only Tracking elements whose event is creativeView are kept; other events under
            // TrackingEvents are ignored.
            if ("creativeView".equals(getAttribute(tracking, "event"))) {
                events.add(tracking);
            }
        }
        return VastParser.trackers(events);
    }

    /**
     * The click trackers, sent when the companion is clicked at the end of the play.
     */
    public List<VastTracker> getEndPlayTrackingUrl() {
        return VastParser.trackers(VastParser.children(node, "CompanionClickTracking"));
    }

    CompanionAdConfiguration toConfiguration() {
        // A missing CompanionClickThrough gives a null click URL rather than an error.
        Node clickThrough = VastParser.child(node, "CompanionClickThrough");
        // The resource is created from the companion's own width and height. The end-play list
        // comes before the start-play list in the arguments.
        return new CompanionAdConfiguration(width(), height(),
                VastResource.create(resource, VastResource.ResourceType.STATIC_RESOURCE, width(), height()),
                clickThrough != null ? readNodeText(clickThrough) : null,
                getEndPlayTrackingUrl(), getStartPlayTrackingUrl());
    }
}
