package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import org.w3c.dom.Node;

/**
 * Writes a <code>tool</code> element for a legacy tool node, with the elements of each of its
 * <code>CATEGORY</code> children inside.
 */
public class ToolGeneratorDelegate extends AGeneratorDelegate {
	public ToolGeneratorDelegate(Node node, LegacyGenerator generator, String lineIndent) {
		super(node, generator, lineIndent);
	}
	
	/**
	 * For example, family "abc", definition version "7.4" and tag "compilerID" give
	 * "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID".
	 */
	protected String generateId() {
		return "com.ti.ccstudio.buildDefinitions." + generator.isaFamily.id + "_" + generator.definitionVersion + "." + tag;
	}
	
	protected void doRun() {
		gen("<tool");
		gen("	id=\"" + id + "\"");
		gen("	name=\"" + name + "\">");
		
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			if ("CATEGORY".equals(kid.getNodeName()))
				new CategoryGeneratorDelegate(kid, this, generator, lineIndent + "	").run();
		}
		
		gen("</tool>");
	}
}
