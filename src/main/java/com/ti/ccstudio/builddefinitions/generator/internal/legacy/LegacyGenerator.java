package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import com.ti.ccstudio.builddefinitions.generator.internal.AGenerator;

import org.w3c.dom.Node;

/**
 * Iterates over the tool Nodes and creates <code>ToolGeneratorDelegate</code>s out of them.
 */
public class LegacyGenerator extends AGenerator {
	public void generateBody() {
		Node root = this.inputDocument.getDocumentElement();
		
		// element children are interleaved with text nodes, so every second child is visited; <OPTIONXML> is skipped
		Node tool = root.getFirstChild().getNextSibling();
		while (tool != null) {
			if (! "OPTIONXML".equals(tool.getNodeName()))
				new ToolGeneratorDelegate(tool, this, "		").run();
			
			// Two steps per round rely on a text node following every element child.
			tool = tool.getNextSibling().getNextSibling();
		}
	}
}
