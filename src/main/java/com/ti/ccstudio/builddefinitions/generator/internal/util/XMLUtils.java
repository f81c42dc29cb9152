package com.ti.ccstudio.builddefinitions.generator.internal.util;

import org.w3c.dom.Node;

/**
 * DOM look-ups shared by the model classes, the legacy delegates and the generator entry point.
 */
public final class XMLUtils {
	private XMLUtils() {}

	/** The first direct child with the given node name, or null. */
	public static Node findChildNode(Node node, String name) {
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling())
			if (name.equals(kid.getNodeName()))
				return kid;
		return null;
	}

	/** The attribute's value, or null when the node has no such attribute. */
	public static String getAttribute(Node node, String name) {
		Node attribute = node.getAttributes().getNamedItem(name);
		return attribute == null ? null : attribute.getNodeValue();
	}

	/** The node's text content, or null for a null node. */
	public static String getText(Node node) {
		return node == null ? null : node.getTextContent();
	}
}
