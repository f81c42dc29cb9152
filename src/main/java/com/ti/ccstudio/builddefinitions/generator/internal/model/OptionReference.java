package com.ti.ccstudio.builddefinitions.generator.internal.model;

/**
 * An option or mutex as listed by a category.
 */
public class OptionReference {
	public final AOption option;
	public final OptionCategory parentCategory;
	
	public OptionReference(AOption option, OptionCategory parentCategory) {
		this.option = option;
		this.parentCategory = parentCategory;
	}
}
