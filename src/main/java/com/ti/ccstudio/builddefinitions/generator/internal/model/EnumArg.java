/*
 * Argument whose allowed values are the texts of its ONEOF child nodes, kept in document order
 * with duplicates dropped by the linked set.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Node;

public class EnumArg extends Arg {
	private Set<String> literals = new LinkedHashSet<String>();
	
	protected EnumArg(Node node) {
		super(node);
		
		this.extractLiterals(node);
	}

	public List<String> getLiterals() {
		// Returns a copy, so callers cannot change the stored literals.
		return new ArrayList<String>(literals);
	}
	
	private void extractLiterals(Node node) {
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			String name = kid.getNodeName(); 
			if ("ONEOF".equals(name))
				literals.add(XMLUtils.getText(kid));
		}
	}
}
