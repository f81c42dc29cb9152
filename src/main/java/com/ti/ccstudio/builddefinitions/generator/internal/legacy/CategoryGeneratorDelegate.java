package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import org.w3c.dom.Node;

/**
 * Writes the options of one legacy <code>CATEGORY</code> node, then the
 * <code>optionCategory</code> element itself, which is left out when nothing was generated.
 */
public class CategoryGeneratorDelegate extends AGeneratorDelegate {
	public final ToolGeneratorDelegate toolGenerator;
	
	public CategoryGeneratorDelegate(Node node, ToolGeneratorDelegate toolGenerator, LegacyGenerator generator, String lineIndent) {
		super(node, generator, lineIndent);
		this.toolGenerator = toolGenerator;
	}
	
	/** Generates the id: <tool-id>.<tag> */
	protected String generateId() {
		return toolGenerator.id + '.' + tag;
	}
	
	protected void doRun() {
		boolean anyOptionsGenerated = false;
		
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			if ("OPTION".equals(kid.getNodeName()) || "MUTEX".equals(kid.getNodeName())) {
				OptionGeneratorDelegate optionGenerator = new OptionGeneratorDelegate(kid, this, generator, lineIndent);
				optionGenerator.run();
				anyOptionsGenerated |= optionGenerator.anyOptionsGenerated();
			}
		}
		
		if (anyOptionsGenerated) {
			gen("<optionCategory");
			gen("	id=\"" + id + "\"");
			gen("	name=\"" + name + "\"/>");
		}
	}
}
