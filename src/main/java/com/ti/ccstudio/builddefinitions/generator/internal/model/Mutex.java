package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;

import org.w3c.dom.Node;

/**
 * <code>Mutex</code> in the model: a named group of options of which at most one is given.
 */
public class Mutex extends AOption {
	private final List<Option> options = new ArrayList<Option>();
	
	public Mutex(Node node, Tool tool) {
		super(node, tool);
		
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			if ("OPTION".equals(kid.getNodeName()))
				options.add(new Option(kid, tool));
		}
	}
	
	/** The contained options in document order. */
	public List<Option> getOptions() {
		return options;
	}
	
	public boolean isOptional() {
		return "optional".equals(XMLUtils.getText(XMLUtils.findChildNode(node, "STATUS")));
	}
}
