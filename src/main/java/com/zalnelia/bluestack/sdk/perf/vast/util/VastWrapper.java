package com.zalnelia.bluestack.sdk.perf.vast.util;

import org.w3c.dom.Node;

/**
 * A VAST Wrapper element: an inline part of its own and the address of the VAST it wraps.
 */
public class VastWrapper extends InlineAd {

    public VastWrapper(Node node) {
        super(node);
    }

    public String getVastAdTagUri() {
        Node uri = VastParser.child(node, "VASTAdTagURI");
        return uri != null ? readNodeText(uri) : null;
    }
}
