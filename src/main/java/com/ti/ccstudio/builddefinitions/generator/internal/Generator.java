/*
 * Builds the body for the newer native format. It visits only the direct children of the root
 * element and hands each TOOL element, wrapped as a Tool, to a delegate along with this generator
 * and a two-tab indent.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.Tool;

import org.w3c.dom.Node;

public class Generator extends AGenerator {
	@Override
	public void generateBody() {
		Node rootNode = inputDocument.getDocumentElement();
		
		/* Process each TOOL element of the input document. */
		for (Node nChild = rootNode.getFirstChild(); nChild != null; nChild = nChild.getNextSibling())
			if ("TOOL".equals(nChild.getNodeName()))
				new ToolGeneratorDelegate(new Tool(nChild), this, "\t\t").run();
	}
}
