/*
 * Base for DOM-backed VAST parsers: it holds the node a subclass parses and offers null-tolerant
 * helpers for reading text and attributes.
 */
package com.zalnelia.bluestack.renderer.vast.config;

import org.w3c.dom.Node;

public abstract class VastXmlParser {
    protected final Node node;

    public VastXmlParser(Node node) {
        this.node = node;
    }

    protected String readNodeText(Node node) {
        // Only the first child's value is read and trimmed, so text split over several child nodes
        // is cut off after the first.
        return node != null && node.getFirstChild() != null && node.getFirstChild().getNodeValue() != null ? node.getFirstChild().getNodeValue().trim() : null;
    }

    protected String getAttribute(Node node, String name) {
        if (node != null && name != null) {
            Node value = node.getAttributes().getNamedItem(name);
            return value != null ? value.getNodeValue() : null;
        } else {
            return null;
        }
    }

    protected Integer getIntAttribute(Node node, String name) {
        if (node != null && name != null) {
            try {
                // A missing attribute reaches parseInt as null, which throws
                // NumberFormatException, so an absent value and a non-numeric value both yield
                // null.
                return Integer.parseInt(getAttribute(node, name));
            } catch (NumberFormatException e) {
                return null;
            }
        } else {
            return null;
        }
    }
}
