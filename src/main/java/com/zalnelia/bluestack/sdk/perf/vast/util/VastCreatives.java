/*
 * Collects the Linear and Companion elements of every Creative once, in the constructor, into two
 * lists kept in document order. It then picks, among the companions, the one whose size best fits
 * a slot. The getters return those same lists, not copies, so callers share them.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import android.content.Context;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * The Creatives element of an ad: its linear creatives and its companions.
 */
public class VastCreatives {
    private final List<Creative> linearAds = new ArrayList<>();
    private final List<CompanionAd> companionAds = new ArrayList<>();

    public VastCreatives(Node creatives) {
        // A null creatives node has no children, which leaves both lists empty.
        for (Node creative : VastParser.children(creatives, "Creative")) {
            for (Node linear : VastParser.children(creative, "Linear")) {
                linearAds.add(new Creative(linear));
            }
            // Only companions inside a Creative's own CompanionAds element are read; a missing
            // CompanionAds gives null and adds none.
            for (Node companion : VastParser.children(VastParser.child(creative, "CompanionAds"), "Companion")) {
                companionAds.add(new CompanionAd(companion));
            }
        }
    }

    public List<Creative> getLinearAds() {
        return linearAds;
    }

    public List<CompanionAd> getCompanionAds() {
        return companionAds;
    }

    /**
     * The companion with an image that fits the orientation, the nearest to the given size; null
     * when none has one.
     */
    public CompanionAdConfiguration selectCompanion(int widthDp, int heightDp, CompanionAd.Orientation orientation, Context context) {
        CompanionAd best = null;
        for (CompanionAd companion : companionAds) {
            // Companions without image content, or made for the other orientation, are never
            // candidates.
            if (!companion.getResource().hasContent() || companion.getOrientation() != orientation) {
                continue;
            }
            // The strict less-than keeps the earliest companion when two are at the same distance.
            if (best == null || companion.distanceTo(widthDp, heightDp) < best.distanceTo(widthDp, heightDp)) {
                best = companion;
            }
        }
        return best == null ? null : best.toConfiguration();
    }
}
