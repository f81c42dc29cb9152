package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.Mutex;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategory;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionReference;

/**
 * Writes the options of one category, then the <code>optionCategory</code> element itself, which
 * is left out when none of its options was generated.
 */
public class CategoryGeneratorDelegate extends AGeneratorDelegate {
	public final ToolGeneratorDelegate toolGenerator;
	private OptionCategory category;
	
	public CategoryGeneratorDelegate(OptionCategory category, ToolGeneratorDelegate toolGenerator, Generator generator, String lineIndent) {
		super(category, generator, lineIndent);
		this.category = category;
		this.toolGenerator = toolGenerator;
	}
	
	/** Generates the id: <tool-id>.<tag> */
	protected String generateId() {
		return toolGenerator.id + '.' + tag;
	}
	
	protected void doRun() {
		// A mutex always writes an option, either enumerated or split into plain ones.
		boolean anyOptionsGenerated = false;
		
		for (OptionReference reference : category.getOptionReferences()) {
			if (reference.option instanceof Mutex) {
				new MutexGeneratorDelegate(reference, this, generator, lineIndent).run();
				anyOptionsGenerated = true;
			}
			else {
				OptionGeneratorDelegate optionGenerator = new OptionGeneratorDelegate(reference, this, generator, lineIndent);
				optionGenerator.run();
				anyOptionsGenerated |= optionGenerator.anyOptionsGenerated();
			}
		}
		
		if (anyOptionsGenerated) {
			gen("<optionCategory");
			gen("	id=\"" + id + "\"");
			gen("	name=\"" + category.name + "\"/>");
		}
	}
}
