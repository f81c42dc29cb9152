/*
 * Models an option's argument read from its TYPE, STATUS, DESCRIPTION and optional DEFAULT child
 * nodes. create picks RangeArg for type RANGE, EnumArg for ONEOF or ONEOFLIST, and a plain Arg for
 * anything else. isFile and isDirectory classify the argument by an exact match on its description
 * text.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

/**
 * Base of the concrete argument types. <br/>
 */
public class Arg {
	/**
	 * Creates the argument subtype matching the argument's type.
	 */
	public static Arg create(Node node) {
		// The type is read here and again by the constructor; matches are case-sensitive, so a
		// type of "range" falls through to a plain Arg.
		String type = extractType(node);
		
		if ("RANGE".equals(type))
			return new RangeArg(node);
		
		if ("ONEOF".equals(type))
			return new EnumArg(node);
		
		if ("ONEOFLIST".equals(type))
			return new EnumArg(node);
		
		return new Arg(node);
	}
	
	public final String type;
	public final String status;
	public final String description;
	public final String defaultValue;
	
	protected Arg(Node node) {
		this.type = extractType(node);
		this.status = extractStatus(node);
		this.description = extractDescription(node);
		this.defaultValue = extractDefaultValue(node);
	}
	
	public boolean isOptional() {
		// Only the exact status "optional" counts; any other text, or null, means the argument is
		// required.
		return "optional".equals(status);
	}

	public boolean isFile() {
		if ("file".equals(description) || "filename".equals(description) || "filelist".equals(description))
			return true;
		else
			return false;
	}

	public boolean isDirectory() {
		if ("dir".equals(description) || "directory".equals(description))
			return true;
		else
			return false;
	}

	private static String extractType(Node node) {
		Node typeNode = XMLUtils.findChildNode(node, "TYPE");
		assert(typeNode != null);
		
		return XMLUtils.getText(typeNode);
	}
	
	private static String extractStatus(Node node) {
		Node statusNode = XMLUtils.findChildNode(node, "STATUS");
		assert(statusNode != null);
		
		return XMLUtils.getText(statusNode);
	}
	
	private static String extractDescription(Node node) {
		Node descriptionNode = XMLUtils.findChildNode(node, "DESCRIPTION");
		assert(descriptionNode != null);
		
		return XMLUtils.getText(descriptionNode);
	}
	
	private static String extractDefaultValue(Node node) {
		Node defaultNode = XMLUtils.findChildNode(node, "DEFAULT");
		
		// DEFAULT is the one child allowed to be absent, and then defaultValue is null.
		if (defaultNode == null)
			return null;
		else
			return XMLUtils.getText(defaultNode);
	}
}
