package com.ti.ccstudio.builddefinitions.generator;

import com.ti.ccstudio.builddefinitions.generator.internal.AGenerator;
import com.ti.ccstudio.builddefinitions.generator.internal.Generator;
import com.ti.ccstudio.builddefinitions.generator.internal.TemplateProcessor;
import com.ti.ccstudio.builddefinitions.generator.internal.legacy.LegacyGenerator;
import com.ti.ccstudio.builddefinitions.generator.internal.util.XMLUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * Produces family and tool build definition files. A file that already exists is returned as is,
 * except that development mode always rewrites tool definitions.
 */
public final class BuildDefinitionsGenerator {
	public static final String BUNDLE_ID = "com.ti.ccstudio.builddefinitions.generator";
	
    /** Version of the generated artifacts; also names the output subdirectory of the cache. */
    public static final String GENERATED_ARTIFACT_VERSION = "5.2.0.04";
    
    /** Buffer size used when capturing a tool's native option description. */
    public static final int AVG_TOOL_DEFINITION_FILE_LENGTH = 150 * 1024; // 150 KB

	public static class ISAFamilyDescriptor {
		public final String id;
		public final String name;
		
		public ISAFamilyDescriptor(String id, String name) {
			this.id = id; this.name = name;
		}
	}

	private final File generatorBundleRoot;     // The generator's bundle root directory
	private final File cacheDirectory;          // Directory for cached native and generated definition files
	
	private final boolean inDevelopmentMode;    // Whether the generator will be run in development mode
	private final boolean inLegacySupportMode;
	
	private DocumentBuilder docBuilder;
	
	public BuildDefinitionsGenerator(File generatorBundleRoot, File cacheDirectory) {
		this(generatorBundleRoot, cacheDirectory, false, false);
	}
	
	public BuildDefinitionsGenerator(
	        File generatorBundleRoot,
	        File cacheDirectory,
	        boolean inDevelopmentMode,
	        boolean inLegacySupportMode) {
		this.generatorBundleRoot = generatorBundleRoot;
		this.cacheDirectory = cacheDirectory;
		this.inDevelopmentMode = inDevelopmentMode;
		this.inLegacySupportMode = inLegacySupportMode;
	}
	
	public File generateFamilyDefinitionFile(ISAFamilyDescriptor isaFamily) throws Exception {
	    File outputFile;
	    // If the family file is already there it is returned unchanged, so the template is applied
	    // only once per output directory.
	    outputFile = new File(getFinalOutputDirectory(null), isaFamily.id + ".xml");
	    if (outputFile.isFile()) return outputFile;

	    TemplateProcessor templateProcessor = new TemplateProcessor(generatorBundleRoot, isaFamily, null);
	    templateProcessor.run(TemplateProcessor.TEMPLATE__FAMILY, outputFile);   // Create the output definition file.

	    return outputFile;
	}

	 /** 
     * Convenience method that obtains the native definition file from the tool installation (or the cache) when none is given,
     * then delegates to {@link #generateToolDefinitionFile(File, ISAFamilyDescriptor, String)}.
     */
    public File generateToolDefinitionFile(
            File toolDirectory,
            String toolExecutable,
            String toolVersion,
            ISAFamilyDescriptor isaFamily,
            File nativeDefinitionFile
    ) throws Exception {
        // The version is checked first, so a tool version without a dot never runs the tool and
        // never writes to the cache.
        String definitionVersion = extractDefinitionVersion(toolVersion);
        if (definitionVersion == null) return null;
        // This can still be null, because the tool directory or the executable may be missing. The
        // overload below then returns null.
        if (nativeDefinitionFile == null) nativeDefinitionFile = generateNativeDefinitionFile(toolDirectory, toolExecutable, toolVersion, isaFamily);
        return generateToolDefinitionFile(nativeDefinitionFile, isaFamily, definitionVersion);
    }

    /** 
     * @return null if there is no native definition file to process;
     * otherwise the file where the generated definition was saved
     */
	public File generateToolDefinitionFile(File nativeDefinitionFile, ISAFamilyDescriptor isaFamily, String definitionVersion) throws Exception {
		if (nativeDefinitionFile == null || !nativeDefinitionFile.isFile()) return null;                     // Can't run because have no input file.

	    // The builder is created once per instance and parses under the lock, since a builder cannot
	    // parse two files at once. External entities are turned off so that a native file cannot
	    // pull in other files while it is parsed.
		Document document;
	    synchronized (this) {
	        if (docBuilder == null) {
	            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
	            factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
	            factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	            docBuilder = factory.newDocumentBuilder();
	        }
	        document = docBuilder.parse(nativeDefinitionFile);
	    }

		AGenerator generator = null;
		// A document whose root has no TOOL child, or whose TOOL has no DEFINITIONS child, goes to
		// the legacy generator.
		if (isLegacyFormat(document)) generator = new LegacyGenerator(); else generator = new Generator();
		generator.initialize(nativeDefinitionFile, document, isaFamily, definitionVersion, generatorBundleRoot, getFinalOutputDirectory(nativeDefinitionFile), inDevelopmentMode, inLegacySupportMode);
		return generator.run();
	}

	/**
	 * This nested class hides java.io.OutputStreamReader inside this file. It copies the process's
	 * standard output into outFile.
	 */
	private static class OutputStreamReader extends Thread {
	    private Process proc;
	    private File outFile;
	    
	    public OutputStreamReader(Process proc, File outFile) {
	        this.proc = proc;
	        this.outFile = outFile;
	    }
	    
	    /**
	     * If an IOException occurs, the result is set to null so the caller sees a failure. Both
	     * streams are closed in every case.
	     */
	    @Override public void run() {
	        BufferedInputStream  is = null;
	        BufferedOutputStream os = null;
	        try {
	            int count;
	            is = new BufferedInputStream( proc.getInputStream(), AVG_TOOL_DEFINITION_FILE_LENGTH );
	            os = new BufferedOutputStream( new FileOutputStream( outFile ), AVG_TOOL_DEFINITION_FILE_LENGTH);
	            byte[] buffer = new byte[AVG_TOOL_DEFINITION_FILE_LENGTH];
	            while ( (count = is.read( buffer )) != -1) os.write( buffer, 0, count );
	        }
	        catch (IOException x) { outFile = null; }
	        finally {
	        	if (os != null) try { os.close(); } catch (IOException x) {}
	        	if (is != null) try { is.close(); } catch (IOException x) {}
	        }
	    }
	    
	    public File getResult() { return outFile; }
	}
	
	/**
	 * Lookup order: the tool's own options.xml, then the cached file under native/, then running
	 * the tool with --describe_options_xml. Returns null if the directory or the executable is
	 * missing.
	 */
	private File generateNativeDefinitionFile(File toolDirectory, String toolExecutable, String toolVersion, ISAFamilyDescriptor isaFamily) throws Exception {
		if (toolDirectory ==  null || !toolDirectory.isDirectory()) return null;
		File nativeDefinitionFile;
		if ((nativeDefinitionFile = new File(toolDirectory, "options.xml")).isFile()) return nativeDefinitionFile;       // If tool provides an options.xml file, return it.

	    // For example, id "abc" and tool version "7.4.2" give "abc_7.4.2.xml".
	    String nativeDefinitionFileName = isaFamily.id + '_' + toolVersion + ".xml";
	    nativeDefinitionFile = new File(cacheDirectory, "native/" + nativeDefinitionFileName);
	    if (nativeDefinitionFile.isFile()) return nativeDefinitionFile;                                                 // If native definition already cached, return it.
	    // The directory is created before the tool runs so that FileOutputStream can create the
	    // cache file.
	    nativeDefinitionFile.getParentFile().mkdirs();
	    
	    String executableName = "bin/" + toolExecutable;
	    File tool = new File(toolDirectory, executableName);
	    // The executable counts as present with or without a .exe suffix. The command always names
	    // the path without the suffix.
	    if (!tool.isFile() && !new File(toolDirectory, executableName + ".exe").isFile()) return null;                  // If tool executable is not in tool installation, return null.
	    String[] command = {tool.getAbsolutePath(), "--describe_options_xml"};
	    // The tool's error output goes to ours, so that it can neither fill a pipe nor go unseen.
	    Process proc = new ProcessBuilder(command).redirectError(ProcessBuilder.Redirect.INHERIT).start();
	    OutputStreamReader sr = new OutputStreamReader(proc, nativeDefinitionFile);
	    sr.start();
	    // The result is read only after join, so the copy is complete, or the result is null on
	    // failure. A failed copy or a tool that exits with an error leaves no file in the cache.
	    sr.join();
	    if (sr.getResult() == null || proc.waitFor() != 0) { proc.destroy(); nativeDefinitionFile.delete(); return null; }
		return sr.getResult();
	}

	/**
	 * In development mode the native file's grandparent is used, so
	 * .../buildDefinitions/native/x.xml gives .../buildDefinitions. Otherwise, and for a null
	 * native file (the family file has none), the result is cacheDirectory/5.2.0.04.
	 */
	public File getFinalOutputDirectory(File nativeDefinitionFile) {
		if (inDevelopmentMode && nativeDefinitionFile != null) return nativeDefinitionFile.getParentFile().getParentFile();
		else return new File(cacheDirectory, GENERATED_ARTIFACT_VERSION);
	}
	
	private static boolean isLegacyFormat(Document document) {
		Node root = document.getDocumentElement();
		Node toolNode = XMLUtils.findChildNode(root, "TOOL");
		if (toolNode == null) return true; 
	    if (XMLUtils.findChildNode(toolNode, "DEFINITIONS") == null) return true;   // A TOOL node without DEFINITIONS means the old format.
		else return false;
	}
	
	/** Returns null if the tool version is invalid and therefore no definition file should be generated. */
    public static String extractDefinitionVersion(String toolVersion) {
        // Examples: "7.4.2" gives "7.4", "7.4" gives "7.4", "7" gives null. Computing secondDot
        // when firstDot is -1 does no harm, because null is returned anyway.
        int firstDot = toolVersion.indexOf('.');
        int secondDot = toolVersion.indexOf('.', firstDot + 1);
        if (firstDot == -1) return null;
        if (secondDot == -1) return toolVersion;
        else return toolVersion.substring(0, secondDot);                // keep only the major and minor parts
    }
}
