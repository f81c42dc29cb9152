/*
 * Builds an option from its XML node: NAME gives the command, TIP the display name, HELP the
 * description, ALIAS or else PREFERREDALIAS the alias, and ARG an optional argument. The generate
 * methods turn these into the command, alias list and tooltip strings used in output. Metadata
 * comes from an inline METADATA node or else from a file beside the input document.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.model;

import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.File;
import java.net.URI;

import org.w3c.dom.Node;

/**
 * <code>Option</code> in the model.
 */
public class Option extends AOption {
	public final Arg arg;
	public final String type;
	public final String alias;
	public final String preferredAlias;
	public final String command;
	public final String description;
	public final MetaData metaData;
	
	public Option(Node node, Tool tool) {
		super(node, tool);
		
		this.arg = this.extractArg(node);
		this.type = this.extractType(node);
		this.alias = this.extractAlias(node);
		this.preferredAlias = this.extractPreferredAlias(node);
		this.command = this.extractCommand(node);
		this.description = this.extractDescription(node);
		this.metaData = this.extractMetaData(node);
	}
	
	public boolean isCommandLineOnly() {
		return "cmdline".equals(this.type);
	}
	
	// the preferred alias, if any, wins over the command
	public String generateDefaultCommand() {
		String command = this.command;
		if (this.preferredAlias != null)
			command = this.preferredAlias;
		
		return command;
	}
	
	public String generateFullCommand() {
		String command = this.generateDefaultCommand();
		
		if (this.arg == null)
			return command;
		
		// With an argument, a long-form command gets a trailing equals sign for its value: --opt
		// becomes --opt=, while -o stays -o.
		if (command.startsWith("--"))
			return command + "=";
		else
			return command;
	}

	public String generateAliasList() {
		// The raw command always comes first, then the alias if present; command -o with alias
		// --out gives "-o, --out".
		StringBuilder sb = new StringBuilder(this.command);
		if (this.alias != null) 
			sb.append(", " + this.alias);
		return sb.toString();
	}
	
	public String generateTooltipText() {
		// The escaped BODY marker separates the alias line from the text, and the name stands in
		// when there is no description.
		StringBuilder sb = new StringBuilder("Aliases: " + generateAliasList() + "&lt;BODY&gt;");
		
		if (this.description != null)
			sb.append(this.description);
		else
			sb.append(this.name);
		
		return sb.toString();
	}
	
	// the display name of an option comes from its TIP
	protected String extractName(Node node) {
		Node nameNode = XMLUtils.findChildNode(node, "TIP");
		assert(nameNode != null);
		
		return XMLUtils.getText(nameNode);
	}
	
	private Arg extractArg(Node node) {
		Node argNode = XMLUtils.findChildNode(node, "ARG");
		if (argNode == null)
			return null;
		return Arg.create(argNode);
	}
	
	private String extractType(Node node) {
		Node typeNode = XMLUtils.findChildNode(node, "TYPE");
		assert(typeNode != null);
		
		return XMLUtils.getText(typeNode);
	}
	
	private String extractAlias(Node node) {
		Node aliasNode = XMLUtils.findChildNode(node, "ALIAS");
		if (aliasNode == null)
			return extractPreferredAlias(node);
		
		return XMLUtils.getText(aliasNode);
	}
	
	private String extractPreferredAlias(Node node) {
		Node aliasNode = XMLUtils.findChildNode(node, "PREFERREDALIAS");
		
		if (aliasNode == null)
			return null;
		
		return XMLUtils.getText(aliasNode);
	}
	
	private String extractCommand(Node node) {
		Node commandNode = XMLUtils.findChildNode(node, "NAME");
		assert(commandNode != null);
		
		return XMLUtils.getText(commandNode);
	}
	
	private String extractDescription(Node node) {
		Node descriptionNode = XMLUtils.findChildNode(node, "HELP");
		
		if (descriptionNode == null)
			return null;
		
		String text = XMLUtils.getText(descriptionNode);
		
		if (text == null)
			return null;
		
		// An empty HELP text counts as missing, so description is either null or non-empty.
		if (text.length() == 0)
			return null;
		
		return text;
	}
	
	private MetaData extractMetaData(Node node) {
		Node metadataNode = XMLUtils.findChildNode(node, "METADATA");
		
		if (metadataNode != null)
			return MetaData.create(metadataNode);
		
		// fall back to metadata/<tag>__<input-name>.xml next to the input file
		try {
			// The document URI is turned into a file path; any failure here or below, such as a
			// missing URI or a file name without .xml, returns null.
			File inputFile = new File(new URI(node.getOwnerDocument().getDocumentURI()).getSchemeSpecificPart());

			String inputFileName = inputFile.getName();
			// Cuts at the first .xml and then at the last remaining dot: abc.def.xml becomes
			// abc.def, then abc.
			inputFileName = inputFileName.substring(0, inputFileName.indexOf(".xml"));
			inputFileName = inputFileName.substring(0, inputFileName.lastIndexOf('.'));
			
			File optionMetadataFile = new File(inputFile.getParentFile(), "metadata/" + this.tag + "__" + inputFileName + ".xml");
			
			if (! optionMetadataFile.isFile())
				return null;
			
			return MetaData.create(optionMetadataFile);
		} catch (Exception e) {
			return null;
		}
	}
	
}
