package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.w3c.dom.Node;

/**
 * <code>CATEGORY</code> of a tool; its <code>OPTIONREF</code> children name the tool's definitions.
 */
public class OptionCategory extends AObject {
	private final List<OptionReference> optionReferences = new ArrayList<OptionReference>();
	
	OptionCategory(Node node, Map<String, AOption> definitions) {
		super(node);
		
		// A reference to a tag the tool does not define is passed over.
		for (Node kid = node.getFirstChild(); kid != null; kid = kid.getNextSibling()) {
			if ("OPTIONREF".equals(kid.getNodeName())) {
				AOption option = definitions.get(XMLUtils.getAttribute(kid, "tag"));
				if (option != null)
					optionReferences.add(new OptionReference(option, this));
			}
		}
	}
	
	/** The referenced options and mutexes in document order. */
	public List<OptionReference> getOptionReferences() {
		return optionReferences;
	}
}
