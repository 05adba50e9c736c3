// Stands in for the Ghostover SDK's DOM helpers (com.calrolin.ghostover.XmlUtils), which the bundled SDK
// sources lack: the lookups BDGhostoverVASTParser makes on a parsed VAST document.
package com.calrolin.ghostover;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

class XmlUtils {

    static boolean nodeExists(Document document, String name) {
        return document.getElementsByTagName(name).getLength() > 0;
    }

    /**
     * @return the text of every element with the given name, in document order
     */
    static List<String> getStringDataAsList(Document document, String name) {
        List<String> values = new ArrayList<>();
        NodeList nodes = document.getElementsByTagName(name);
        for (int i = 0; i < nodes.getLength(); i++) {
            values.add(getNodeValue(nodes.item(i)));
        }
        return values;
    }

    /**
     * @return the first child of node with the given name, or null (also for a null node)
     */
    static Node getFirstMatchingChildNode(Node node, String name) {
        List<Node> children = getMatchingChildNodes(node, name);
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * @return the children of node with the given name; empty for a null node
     */
    static List<Node> getMatchingChildNodes(Node node, String name) {
        List<Node> matches = new ArrayList<>();
        if (node != null) {
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                if (name.equals(child.getNodeName())) {
                    matches.add(child);
                }
            }
        }
        return matches;
    }

    /**
     * @return the trimmed text content of node, or null for a null node
     */
    static String getNodeValue(Node node) {
        return node == null ? null : node.getTextContent().trim();
    }

    /**
     * @return the value of the attribute, or null when node has no such attribute
     */
    static String getAttributeValue(Node node, String attribute) {
        Node item = node.getAttributes() == null ? null : node.getAttributes().getNamedItem(attribute);
        return item == null ? null : item.getNodeValue();
    }

    /**
     * @return the attribute as an int, 0 when it is missing or not a number
     */
    static int getAttributeValueAsInt(Node node, String attribute) {
        String value = getAttributeValue(node, attribute);
        try {
            return value == null ? 0 : Integer.parseInt(value.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static boolean nodeMatchesAttributeFilter(Node node, String attribute, List<String> values) {
        return values.contains(getAttributeValue(node, attribute));
    }
}
