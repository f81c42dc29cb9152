/*
 * Base for the generators that turn a parsed native option description into a definition file.
 * initialize stores the input, family, version, paths and mode flags, and run then chooses the
 * template and output file and passes itself to a TemplateProcessor. Subclasses supply
 * generateBody. Option command/tag pairs and option tags collect in insertion-ordered maps keyed
 * by tool. generateCommandMap writes the command pairs, and in development mode
 * generateOptionListing writes the option tags.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.w3c.dom.Document;

public abstract class AGenerator {
	protected Document inputDocument;
	protected File inputFile;
	public BuildDefinitionsGenerator.ISAFamilyDescriptor isaFamily;
	public String definitionVersion;
	public File generatorProjectRoot;
	public File outputDirectory;
	
	public boolean inDevelopmentMode, inLegacySupportMode;
	
	protected PrintWriter out;

	/**
	 * Maps a tool id to its command-to-tag pairs. The linked maps keep the first-insert order of
	 * tools and of commands, and generateCommandMap writes them in that order.
	 */
	protected Map<String, Map<String, String>> toolOptionCommandMap = new LinkedHashMap<String, Map<String, String>>();

	/**
	 * Maps a tool tag to its option tags. A set drops duplicates, so a tag added twice is listed
	 * once.
	 */
	protected Map<String, Set<String>> toolOptionListing = new LinkedHashMap<String, Set<String>>();

	public void initialize(
	        File inputFile,
	        Document inputDocument,
	        BuildDefinitionsGenerator.ISAFamilyDescriptor isaFamily,
	        String definitionVersion,
	        File generatorProjectRoot,
	        File outputDirectory,
	        boolean inDevelopmentMode,
	        boolean inLegacySupportMode) throws Exception {
	    this.inputFile = inputFile;
		this.inputDocument = inputDocument;
		this.isaFamily = isaFamily;
		this.definitionVersion = definitionVersion;
		this.generatorProjectRoot = generatorProjectRoot;
		this.outputDirectory = outputDirectory;
        this.inDevelopmentMode = inDevelopmentMode;
		// Legacy mode is kept only in development mode, so a caller that passes the legacy flag
		// alone gets normal output.
		this.inLegacySupportMode = inDevelopmentMode && inLegacySupportMode;
	}
	
	public File run() throws Exception {
		File	outFile = null; 
		String	templateName = null;
		
	    if (inLegacySupportMode) {                                  // If producing legacy support files...
	        templateName = TemplateProcessor.TEMPLATE__LEGACY;
	        // Legacy output goes into a sibling project of the generator project. For example,
	        // family id x gives workspace/com.ti.ccstudio.buildDefinitions.x_legacy/plugin.xml.
	        final File workspaceDir = generatorProjectRoot.getParentFile();
	        outFile = new File(workspaceDir, "com.ti.ccstudio.buildDefinitions." + isaFamily.id + "_legacy/plugin.xml");
	    }
	    else {                                  // Else if producing normal fragments...
	        templateName = TemplateProcessor.TEMPLATE__TOOL;
	        outFile = new File(outputDirectory, isaFamily.id + "_" + definitionVersion + ".xml");
	        // Outside development mode, an existing file for this family and version (e.g.
	        // x_7.4.xml) is returned unchanged. Development mode always regenerates it.
	        if ( outFile.isFile() && ! inDevelopmentMode ) return outFile;
	    }
	    
	    TemplateProcessor templateProcessor = new TemplateProcessor(generatorProjectRoot, isaFamily, definitionVersion);
	    templateProcessor.run(templateName, outFile, this);         // The template processor calls back into this generator.
	    
	    // The listing is written only for normal development runs. It holds whatever tags
	    // toolOptionListing contains once the template run has finished.
	    if (inDevelopmentMode && !inLegacySupportMode)
	    	generateOptionListing();
	    
	    return outFile;
	}
	
	public abstract void generateBody();

    protected void setWriter(PrintWriter out) { this.out = out; }

	public PrintWriter getWriter() { return out; }

	/**
	 * Creates the map for a tool on first request and returns the same live map afterwards, so
	 * callers add entries directly into it.
	 */
	public Map<String, String> getOptionCommandMap(String toolId) {
		Map<String, String> optionCommandMap = toolOptionCommandMap.get(toolId);
		if (optionCommandMap == null)
			toolOptionCommandMap.put(toolId, optionCommandMap = new LinkedHashMap<String, String>());
		return optionCommandMap;
	}
	
	/**
	 * Writes through out, which stays null until setWriter is called, so the writer must be set
	 * first.
	 */
	public void generateCommandMap() {
		String toolId, command, tag;
		for (Map.Entry<String, Map<String, String>> toolEntry : toolOptionCommandMap.entrySet()) {
			toolId = toolEntry.getKey();
			Map<String, String> commandMap = toolEntry.getValue();
			out.println("\t\t<tool id=\"" + toolId + "\">");
			for (Map.Entry<String, String> commandEntry : commandMap.entrySet()) {
				command = commandEntry.getKey();
				tag = commandEntry.getValue();
				out.println("\t\t\t<option command=\"" + command + "\" tag=\"" + tag + "\"/>");
			}
			out.println("\t\t</tool>");
		}
	}
	
	/**
	 * Uses the same create-on-first-request pattern as getOptionCommandMap, returning the live
	 * set.
	 */
	public Set<String> getOptionListing(String toolTag) {
		Set<String> optionListing = toolOptionListing.get(toolTag);
		if (optionListing == null) toolOptionListing.put(toolTag, optionListing = new LinkedHashSet<String>());
		return optionListing;
	}
	
	public void generateOptionListing() throws Exception {
		PrintWriter outListing = null;
		try {
			// The file is outputDirectory/listing/<family>_<version>.txt. FileOutputStream does
			// not create the listing folder, so that folder must already exist.
			outListing = new PrintWriter(new BufferedOutputStream(new FileOutputStream(new File(outputDirectory, "listing/" + isaFamily.id + "_" + definitionVersion + ".txt"))));
			String toolTag;
			List<String> optionTags;
			for (Map.Entry<String, Set<String>> e : toolOptionListing.entrySet()) {
				toolTag = e.getKey(); Set<String> optionListing = e.getValue();
				optionTags = new ArrayList<String>(optionListing);
				// Tools appear in first-insert order, each after a blank line, with their tags
				// sorted in natural String order, which is case-sensitive.
				Collections.sort(optionTags);
				outListing.println("\n" + toolTag);
				for (String optionTag : optionTags)
					outListing.println("\t" + optionTag);
			}
		}
		finally { if (outListing != null) { outListing.flush(); outListing.close(); } }
	}
	
	/**
	 * Both methods print only when the system property ccs.inDevelopmentMode is true and
	 * ccs.inTestMode is not. Because they are static, they read the properties on each call and
	 * ignore the instance flags.
	 */
	public static void printError(String msg) { if (inDevelopmentMode() && !inTestMode()) System.err.println(msg); }
	public static void printWarning(String msg) { if (inDevelopmentMode() && !inTestMode()) System.err.println(msg); }
	
	private static boolean inDevelopmentMode() { return Boolean.parseBoolean(System.getProperty("ccs.inDevelopmentMode")); }
	private static boolean inTestMode() { return Boolean.parseBoolean(System.getProperty("ccs.inTestMode")); }
}
