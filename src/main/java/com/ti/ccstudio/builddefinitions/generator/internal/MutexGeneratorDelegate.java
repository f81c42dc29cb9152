package com.ti.ccstudio.builddefinitions.generator.internal;

import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.ENTRY_NONE;
import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.OP_UNSET;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Mutex;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Option;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionCategory;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionReference;

import java.util.LinkedList;
import java.util.List;

/**
 * <code>MutexGeneratorDelegate</code> requirements:
 * <pre>
 * - generate one enumerated <code>option</code> element for normal mutexes
 * - if any contained option takes an argument, generate the contained options separately and report them
 * </pre>
 * 
 * <pre>
 * - <code>id</code> of generated <code>option</code> becomes <tool-id>.<internal-group-name>
 * - <code>name</code> of generated <code>option</code> same as the mutex name
 * - <code>tip</code> of generated <code>option</code> composed of contained options' descriptions
 * - <code>category</code> of generated <code>option</code> same as category whose option it was
 * - <code>applicabilityCalculator</code> of generated <code>option</code> set if the parent
 *   category is the preproc one
 * - <code>EnumeratedOptionValue.id</code> for generated values are <option-id>.<Option-tag>
 * - <code>EnumeratedOptionValue.name</code> for generated values are the <code>Option.name</code>s followed
 *   by their command and <code>Option.alias</code>, if any, in parentheses
 * - <code>EnumeratedOptionValue.command</code> for generated values are the full <code>Option</code> commands
 * - <code>EnumeratedOptionValue.isDefault</code> for generated values is <code>true</code> for ROM_MODEL only
 * - Generate a <code>_none</code> value for <code>option</code> of optional <code>Mutex</code>
 * </pre>
 * <pre>
 * - option alias / commands added to corresponding command maps
 * </pre>
 */
public class MutexGeneratorDelegate extends AGeneratorDelegate {
	/**
	 * Same object as the option passed to the superclass, kept with its concrete Mutex type.
	 */
	private Mutex mutex;

	/**
	 * The referenced option must be a Mutex, or the cast below throws ClassCastException.
	 */
	public MutexGeneratorDelegate(OptionReference mutex, CategoryGeneratorDelegate categoryGenerator, Generator generator, String lineIndent) {
		super(mutex.option, generator, lineIndent);
		this.mutex = (Mutex) mutex.option;
		this.categoryGenerator = categoryGenerator;
		// Taken from the category generator so that generated ids are prefixed with the owning
		// tool's id.
		this.toolGenerator = categoryGenerator.toolGenerator;
		
		if ("PREPROC".equals(mutex.parentCategory.tag)) {
			applicabilityCalculator = "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
		}
	}
	
	public ToolGeneratorDelegate toolGenerator;
	public CategoryGeneratorDelegate categoryGenerator;
	private String applicabilityCalculator;
	private String resourceFilter;
	
	/**
		Force the formatting of internal mutex group names:
		- remove prefix "MUTEX_"
		- rename "C_C___DIALECT" to "C_C_PLUS_PLUS_DIALECT"
	*/
	protected String getTag(AObject object) {
		// The prefix is stripped before the rename check, so "MUTEX_C_C___DIALECT" becomes
		// "C_C___DIALECT" and then "C_C_PLUS_PLUS_DIALECT".
		String tag = object.tag;
		
		if (tag.startsWith("MUTEX_"))
			tag = tag.substring("MUTEX_".length());
		
		if ("C_C___DIALECT".equals(tag))
			tag = "C_C_PLUS_PLUS_DIALECT";
		
		return tag;
	}
	
	protected String generateId() {
		return generateId(tag);
	}
	
	/**
		Generates the id: <tool-id>.<tag>
	*/
	private String generateId(String tag) {
		return this.toolGenerator.id + '.' + tag;
	}

	protected void doRun() {
		boolean ignoreMutexNature = false;
		
		// A single option that takes an argument is enough to split the whole mutex, and then no
		// enumerated option is emitted at all.
		for (Option o : mutex.getOptions()) {
			if (o.arg != null) {
				ignoreMutexNature = true;
				break;
			}
		}
		
		if (ignoreMutexNature) {
			for (Option o : mutex.getOptions()) {
				// Each extracted option becomes a standalone option of the same category, reported
				// by a warning.
				new OptionGeneratorDelegate(new OptionReference(o, (OptionCategory) categoryGenerator.modelObject), categoryGenerator, generator, lineIndent).run();
				
				AGenerator.printWarning("Option '" + o.tag + "' extracted out of mutex '" + tag + "'!");
			}
			
			return;
		}
		
		this.addMutex(mutex);
	}
	
	private void addMutex(Mutex mutex) {
		List<Option> mutexOptions = new LinkedList<Option>();
		StringBuilder description = new StringBuilder();
		
		// Values are emitted in the order the mutex lists its options.
		for (Option o : this.mutex.getOptions()) {
			mutexOptions.add(o);
			// Two spaces separate entries, e.g. "(-o) - first  (--x) - second".
			if (description.length() != 0)
				description.append("  ");
			
			String d = o.description;
			if (d != null)
				description.append("(").append(o.generateDefaultCommand()).append(") - ").append(d);
		}

		gen("<option");
		gen("	id=\"" + generateId(tag) + "\"");
		gen("	name=\"" + mutex.name + "\"");
		
		// With no option descriptions the tip attribute is left out entirely.
		if (description.length() != 0)
			gen("	tip=\"" + description + "\"");
		gen("	category=\"" + categoryGenerator.id + "\"");
		
		if (applicabilityCalculator != null)
			gen("	applicabilityCalculator=\"" + applicabilityCalculator + "\"");

		if (resourceFilter != null)
			gen("	resourceFilter=\"" + resourceFilter + "\"");
		gen("	valueType=\"enumerated\">");
		
		if (mutex.isOptional())
			this.addMOption_none(tag);
		
		for (Option option : mutexOptions) {
			// Only reached when no option has an argument.
			this.addMOption(tag, option, mutex.isOptional());
		}
		
		gen("</option>");
	}
	
	private void addMOption_none(String groupTag) {
		// Listing entry "<groupTag>._none", matching the suffix of the value id below.
		this.generator.getOptionListing(this.toolGenerator.tag).add(groupTag + "." + ENTRY_NONE);
		
		gen("	<enumeratedOptionValue");
		gen("		id=\"" + generateId(groupTag) + "." + ENTRY_NONE + "\"");
		// Empty name and command, so selecting this value adds nothing to the command line.
		gen("		name=\"\"");
		gen("		command=\"\"/>");
	}
	
	private void addMOption(String groupTag, Option mutexOption, boolean isMutexOptional) {
		String displayName = mutexOption.name;
		String tag = mutexOption.tag;
		
		// The listing key "<groupTag>.<optionTag>" uses the same suffix as the value id generated
		// below.
		this.generator.getOptionListing(this.toolGenerator.tag).add(groupTag + "." + tag);

		if (mutexOption.alias != null) {
			// Alias and command both map to the same enumerated value.
			this.generator.getOptionCommandMap(this.toolGenerator.id).put(mutexOption.alias, 
				groupTag + "." + tag);
			
			// '!' alias
			if (isMutexOptional) {
				// For optional mutexes, the "!"-prefixed alias selects the empty value.
				this.generator.getOptionCommandMap(this.toolGenerator.id).put(OP_UNSET + mutexOption.alias, 
					groupTag + "." + ENTRY_NONE);
			}
		}
		
		this.generator.getOptionCommandMap(this.toolGenerator.id).put(mutexOption.command, 
			groupTag + "." + tag);
		
		// '!' command
		if (isMutexOptional) {
			// The same negation for the plain command, also mapped to "<groupTag>._none".
			this.generator.getOptionCommandMap(this.toolGenerator.id).put(OP_UNSET + mutexOption.command, 
				groupTag + "." + ENTRY_NONE);
		}
		
		gen("	<enumeratedOptionValue");
		gen("		id=\"" + generateId(groupTag) + "." + tag + "\"");
		// E.g. name "Big endian" with command "-me" and alias "--big" gives "Big endian (-me,
		// --big)".
		gen("		name=\"" + displayName + " (" 
				+ mutexOption.generateAliasList() + ")\"");
		// The match is on the option's own tag, so at most the ROM_MODEL value is the default.
		if (tag.equals("ROM_MODEL"))
			gen("		isDefault=\"true\"");
		// No option here has an argument, so this is the preferred alias or command without a
		// trailing '='.
		gen("		command=\"" + mutexOption.generateFullCommand() + "\"/>");
	}

}
