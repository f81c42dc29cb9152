/*
 * Holds the tag and display name shared by model objects bound to an XML node, both read once in
 * the constructor. Identity rests on the tag alone, so two objects with equal tags are equal and
 * hash alike whatever their class or node. Subclasses may override extractName to read the name
 * from another child.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import org.w3c.dom.Node;

/**
 * Generalizes the member fields and some common methods of XML<code>Node</code>
 * bound model objects: <code>Category</code>, <code>Mutex</code> and
 * <code>Option</code>.
 * 
 */
public abstract class AObject {
	public final Node node;
	public final String tag;
	public final String name;
	
	protected AObject(Node node) {
		this.node = node;
		this.tag = this.extractTag(node);
		this.name = this.extractName(node);
	}

	/** artificial creation without a backing node */
	protected AObject(String tag, String name) {
		// Leaves node null, so code that reads node must allow for objects built this way.
		this.node = null;
		this.tag = tag;
		this.name = name;
	}
	
	protected String extractTag(Node node) {
		return XMLUtils.getAttribute(node, "tag");
	}
	
	protected String extractName(Node node) {
		Node nameNode = XMLUtils.findChildNode(node, "NAME");
		assert(nameNode != null);
		
		return XMLUtils.getText(nameNode);
	}
	
	public int hashCode() {
		return this.tag.hashCode();
	}
	
	public boolean equals(Object obj) {
		if (this == obj)
            return true;
		
        if (obj == null)
            return false;
        
        if (!(obj instanceof AObject))
            return false;
        
        AObject other = (AObject) obj;
        return this.tag == null? other.tag == null : this.tag.equals(other.tag);
	}
}
