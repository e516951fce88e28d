/*
 * Wraps a StaticResource node, reading its text as the image URI and its creativeType attribute as
 * the MIME type.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import com.zalnelia.bluestack.renderer.vast.config.VastXmlParser;

import org.w3c.dom.Node;

/**
 * A VAST StaticResource element: an image URI and its MIME type.
 */
public class VastStaticResource extends VastXmlParser {

    public VastStaticResource(Node node) {
        super(node);
    }

    public String getResourceUri() {
        return readNodeText(node);
    }

    public boolean hasContent() {
        // False for a null node, or when the node's text is null or empty.
        return node != null && getResourceUri() != null && !getResourceUri().isEmpty();
    }

    public String getCreativeType() {
        return getAttribute(node, "creativeType");
    }
}
