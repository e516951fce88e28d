/*
 * Exposes one VAST InLine element's tracking URLs, creatives and verification scripts by walking
 * its DOM children with the static VastParser helpers. Nothing is cached: every getter rebuilds
 * its result from the node held by the base class on each call.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import com.zalnelia.bluestack.renderer.vast.config.VastXmlParser;

import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * A VAST InLine element: its impressions, errors, creatives and verifications.
 */
public class InlineAd extends VastXmlParser {

    public InlineAd(Node node) {
        super(node);
    }

    /**
     * Each Impression element with non-blank text becomes one tracker; elements whose trimmed text
     * is empty are dropped by VastParser.trackers.
     */
    public List<VastTracker> getImpressions() {
        return VastParser.trackers(VastParser.children(node, "Impression"));
    }

    public List<VastTracker> getErrors() {
        return VastParser.trackers(VastParser.children(node, "Error"));
    }

    /**
     * With no Creatives element child() gives null, and VastCreatives then finds no children and
     * holds two empty lists.
     */
    public VastCreatives getCreatives() {
        return new VastCreatives(VastParser.child(node, "Creatives"));
    }

    /**
     * The Verification elements, under AdVerifications directly or in the Extensions of VAST 3.
     */
    public List<AdvertiseVerification> getVerifications() {
        List<AdvertiseVerification> verifications = new ArrayList<>();
        // Copied into a new list because the groups found under Extensions are appended to it, so
        // verifications listed directly under InLine come out first.
        List<Node> groups = new ArrayList<>(VastParser.children(node, "AdVerifications"));
        // child() gives null when there is no Extensions element, and children(null, ...) returns
        // an empty list, so the loop simply doesn't run.
        for (Node extension : VastParser.children(VastParser.child(node, "Extensions"), "Extension")) {
            groups.addAll(VastParser.children(extension, "AdVerifications"));
        }
        for (Node group : groups) {
            for (Node verification : VastParser.children(group, "Verification")) {
                Node script = VastParser.child(verification, "JavaScriptResource");
                Node parameters = VastParser.child(verification, "VerificationParameters");
                // A Verification lacking JavaScriptResource or VerificationParameters still yields
                // an entry, with null in that slot.
                verifications.add(new AdvertiseVerification(getAttribute(verification, "vendor"),
                        script != null ? readNodeText(script) : null,
                        parameters != null ? readNodeText(parameters) : null));
            }
        }
        return verifications;
    }
}
