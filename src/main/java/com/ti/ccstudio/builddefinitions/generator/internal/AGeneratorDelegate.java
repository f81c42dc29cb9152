package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;

/**
 * Base of the delegates that write one model object into the generator's output. The tag is known
 * from construction on; the id is made by run(), just before doRun(), because it may rest on
 * fields that the subclass constructors set.
 */
public abstract class AGeneratorDelegate {
	public final AObject modelObject;
	public final Generator generator;
	public final String lineIndent;
	public final String tag;
	public String id;
	
	protected AGeneratorDelegate(AObject modelObject, Generator generator, String lineIndent) {
		this.modelObject = modelObject;
		this.generator = generator;
		this.lineIndent = lineIndent;
		this.tag = getTag(modelObject);
	}
	
	protected String getTag(AObject modelObject) {
		return modelObject.tag;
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
}
