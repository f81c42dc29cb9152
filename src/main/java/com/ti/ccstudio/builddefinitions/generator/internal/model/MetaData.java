/*
 * Wraps metadata text with a type, built either from a node's text and type attribute or from a
 * file's content escaped for XML. A missing type becomes rulelist. Both factories return null
 * instead of an object when no text is found.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringWriter;

import org.w3c.dom.Node;

/**
 * <code>MetaData</code> is a link of a query metadata to an option of the model. <br/>
 */
public class MetaData {
	public static MetaData create(Node node) {
		String type = extractType(node);
		String data = extractData(node);
		
		// An absent or empty text yields no MetaData at all.
		if (data == null)
			return null;
		
		return new MetaData(type, data);
	}
	
	/**
	 * Creates a <code>MetaData</code> of type <code>rulelist</code> from the
	 * given <code>file</code>'s XML-escaped content.
	 */
	public static MetaData create(File file) {
		FileReader r = null;
		StringWriter w = new StringWriter();

		try {
			r = new FileReader(file);

			// Reads one character at a time and escapes &, <, > and the double quote, so a file
			// holding a<b yields a&lt;b.
			for (int c = -1; ((c = r.read()) != -1); ) {
				switch (c) {
				case '&':
					w.write("&amp;");
					break;

				case '<':
					w.write("&lt;");
					break;

				case '>':
					w.write("&gt;");
					break;

				case '"':
					w.write("&quot;");
					break;

				default:
					w.write(c);
					break;
				}
			}
		} catch (Exception e) {
			// Any read failure discards the partial text and returns null; the finally block still
			// closes the reader.
			return null;
		} finally {
			if (r != null) {
				try {r.close();} catch (IOException e) {}		}
		}
		
		if (w.getBuffer().length() == 0)
			return null;
		
		return new MetaData(null, w.toString());
	}
	
	public final String type;
	public final String data;
	
	private MetaData(String type, String data) {
		if (type == null)
			type = TYPE__RULELIST;
		
		this.type = type;
		this.data = data;
	}
	
	public String toString() {
		return this.data;
	}
	
	private static String extractType(Node node) {
		return XMLUtils.getAttribute(node, "type");
	}
	
	private static String extractData(Node node) {
		String text = XMLUtils.getText(node);
		
		if (text == null)
			return null;
		
		if (text.length() == 0)
			return null;
		
		return text;
	}
	
	public static final String TYPE__RULELIST = "rulelist";

}
