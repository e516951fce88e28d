package com.zalnelia.bluestack.sdk.perf.vast.util;

import com.zalnelia.bluestack.renderer.vast.config.VastXmlParser;

import org.w3c.dom.Node;

/**
 * A VAST Ad element: an inline ad or a wrapper that points to another VAST document.
 */
public class VastAd extends VastXmlParser {
    private final InlineAd inLine;
    private final VastWrapper wrapper;

    public VastAd(Node node) {
        super(node);
        Node inLineNode = VastParser.child(node, "InLine");
        Node wrapperNode = VastParser.child(node, "Wrapper");
        inLine = inLineNode != null ? new InlineAd(inLineNode) : null;
        wrapper = wrapperNode != null ? new VastWrapper(wrapperNode) : null;
    }

    /**
     * An ad without a sequence stands alone; in a pod only the first counts.
     */
    public boolean isFirstInSequence() {
        Integer sequence = getIntAttribute(node, "sequence");
        return sequence == null || sequence <= 1;
    }

    public boolean hasInLine() {
        return inLine != null;
    }

    public InlineAd getInLine() {
        return inLine;
    }

    public boolean hasWrapper() {
        return wrapper != null;
    }

    public VastWrapper getWrapper() {
        return wrapper;
    }
}
