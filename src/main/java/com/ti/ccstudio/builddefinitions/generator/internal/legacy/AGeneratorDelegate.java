package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

/**
 * Base of the legacy delegates, which read their DOM node directly. Tag and name are known from
 * construction on; the id is made by run(), just before doRun(), because it may rest on fields
 * that the subclass constructors set.
 */
public abstract class AGeneratorDelegate {
	public final Node node;
	public final LegacyGenerator generator;
	public final String lineIndent;
	public final String tag;
	public final String name;
	public String id;
	
	protected AGeneratorDelegate(Node node, LegacyGenerator generator, String lineIndent) {
		this.node = node;
		this.generator = generator;
		this.lineIndent = lineIndent;
		this.tag = getTag();
		this.name = getName();
	}
	
	protected String getTag() {
		return XMLUtils.getAttribute(node, "tag");
	}
	
	protected String getName() {
		return XMLUtils.getAttribute(node, "name");
	}
	
	protected abstract String generateId();
	
	protected abstract void doRun();
	
	public void run() {
		id = generateId();
		doRun();
	}
	
	protected void gen(String line) {
		generator.getWriter().println(lineIndent + line);
	}
	
	protected static Node findChildNode(Node node, String name) {
		return XMLUtils.findChildNode(node, name);
	}
	
	protected static String getText(Node node) {
		return XMLUtils.getText(node);
	}
	
	/** The attribute of the named child, or null when either is missing. */
	protected static String getChildNodeAttribute(Node node, String child, String attribute) {
		Node childNode = findChildNode(node, child);
		return childNode == null ? null : XMLUtils.getAttribute(childNode, attribute);
	}
}
