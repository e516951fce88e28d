/*
 * Turns a VAST XML string into VastAd objects. It also supplies the static child, children and
 * trackers helpers that the VAST element classes use to walk their DOM nodes. Each parse() call
 * clears the one list that getAds() returns and refills it, so holders of that list see the new
 * ads.
 */
package com.zalnelia.bluestack.sdk.perf.vast.util;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import javax.xml.XMLConstants;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads a VAST document into its ads.
 */
public class VastParser {
    private final List<VastAd> ads = new ArrayList<>();

    public void parse(String xml) throws Exception {
        // Cleared before the null check, so a null input leaves no ads from an earlier parse.
        ads.clear();
        if (xml == null) {
            return;
        }
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Coalescing merges CDATA sections into the adjacent text, so a URL wrapped in CDATA reads
        // back as a single text value.
        factory.setCoalescing(true);
        // External entities and external DTD loading are turned off and secure processing on, each
        // through setFeatureIfSupported, so a parser lacking one of these features still parses.
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-general-entities", false);
        setFeatureIfSupported(factory, "http://xml.org/sax/features/external-parameter-entities", false);
        setFeatureIfSupported(factory, "http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
        setFeatureIfSupported(factory, XMLConstants.FEATURE_SECURE_PROCESSING, true);
        // Trimmed because whitespace before the XML declaration makes the parse fail; a malformed
        // document throws out of parse() after the list was already cleared.
        Document document = factory.newDocumentBuilder().parse(new ByteArrayInputStream(xml.trim().getBytes(StandardCharsets.UTF_8)));
        // getElementsByTagName searches the whole tree in document order, so Ad elements at any
        // depth are read, not only children of the root.
        NodeList adNodes = document.getElementsByTagName("Ad");
        for (int i = 0; i < adNodes.getLength(); i++) {
            ads.add(new VastAd(adNodes.item(i)));
        }
    }

    public List<VastAd> getAds() {
        return ads;
    }

    private static void setFeatureIfSupported(DocumentBuilderFactory factory, String feature, boolean value) {
        try {
            factory.setFeature(feature, value);
        } catch (ParserConfigurationException ignored) {
            // Not every parser supports every feature.
        }
    }

    /**
     * The child elements of parent with the given name.
     */
    static List<Node> children(Node parent, String name) {
        List<Node> found = new ArrayList<>();
        // A null parent gives an empty list, which lets callers chain child() results without null
        // checks.
        if (parent == null) {
            return found;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            // Only direct children match, by exact node name, so a name carrying a namespace
            // prefix won't match.
            if (name.equals(nodes.item(i).getNodeName())) {
                found.add(nodes.item(i));
            }
        }
        return found;
    }

    static Node child(Node parent, String name) {
        List<Node> found = children(parent, name);
        // The first match in document order, or null when there is none.
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * The trackers under the given elements, one per non-empty text.
     */
    static List<VastTracker> trackers(List<Node> nodes) {
        List<VastTracker> trackers = new ArrayList<>();
        for (Node node : nodes) {
            // Whitespace and line breaks around the URL are trimmed away.
            String url = node.getTextContent() == null ? null : node.getTextContent().trim();
            if (url != null && !url.isEmpty()) {
                trackers.add(new VastTracker(url));
            }
        }
        return trackers;
    }
}
