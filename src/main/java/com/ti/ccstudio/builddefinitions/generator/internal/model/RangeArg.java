/*
 * Parses both bounds in the constructor, so building a RangeArg fails unless both attributes
 * decode.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

/**
 * Argument with a numeric range given by the <code>low</code> and
 * <code>high</code> attributes of its <code>RANGE</code> node.
 */
public class RangeArg extends Arg {
	public final Integer min;
	public final Integer max;
	
	protected RangeArg(Node node) {
		super(node);
		
		this.min = extractMin(node);
		this.max = extractMax(node);
	}

	private static Integer extractMin(Node node) {
		Node rangeNode = XMLUtils.findChildNode(node, "RANGE");
		assert(rangeNode != null);
		
		// Integer.decode accepts decimal, 0x-prefixed hex and leading-zero octal, so low="0x10"
		// gives 16; text it cannot parse throws NumberFormatException.
		return Integer.decode(XMLUtils.getAttribute(rangeNode, "low"));
	}
	
	private static Integer extractMax(Node node) {
		Node rangeNode = XMLUtils.findChildNode(node, "RANGE");
		assert(rangeNode != null);
		
		return Integer.decode(XMLUtils.getAttribute(rangeNode, "high"));
	}

}
