package com.ti.ccstudio.builddefinitions.generator.internal.model;

import org.w3c.dom.Node;

/**
 * Base of the definitions a category can reference: <code>Option</code> and <code>Mutex</code>.
 */
public abstract class AOption extends AObject {
	protected AOption(Node node, Tool tool) {
		super(node);
	}
}
