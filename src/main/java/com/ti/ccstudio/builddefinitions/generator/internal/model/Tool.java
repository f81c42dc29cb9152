package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * <code>TOOL</code> in the model. Its <code>DEFINITIONS</code> child holds the options and mutexes,
 * each known by its tag; its <code>CATEGORY</code> children refer to them.
 */
public class Tool extends AObject {
	private final List<OptionCategory> categories = new ArrayList<OptionCategory>();
	
	public Tool(Node node) {
		super(node);
		
		Map<String, AOption> definitions = new HashMap<String, AOption>();
		for (Node kid = XMLUtils.findChildNode(node, "DEFINITIONS").getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			AOption definition = null;
			if ("OPTION".equals(kid.getNodeName()))
				definition = new Option(kid, this);
			else if ("MUTEX".equals(kid.getNodeName()))
				definition = new Mutex(kid, this);
			
			if (definition != null)
				definitions.put(definition.tag, definition);
		}
		
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			if ("CATEGORY".equals(kid.getNodeName()))
				categories.add(new OptionCategory(kid, definitions));
		}
	}
	
	/** The categories in document order. */
	public List<OptionCategory> getCategories() {
		return categories;
	}
}
