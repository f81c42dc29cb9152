package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategory;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Tool;

/**
 * Writes a <code>tool</code> element with the elements of each of its categories inside.
 */
public class ToolGeneratorDelegate extends AGeneratorDelegate {
	private Tool tool;
	
	public ToolGeneratorDelegate(Tool tool, Generator generator, String lineIndent) {
		super(tool, generator, lineIndent);
		this.tool = tool;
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
		gen("	name=\"" + tool.name + "\">");
		
		for (OptionCategory category : tool.getCategories())
			new CategoryGeneratorDelegate(category, this, generator, lineIndent + "	").run();
		
		gen("</tool>");
	}
}
