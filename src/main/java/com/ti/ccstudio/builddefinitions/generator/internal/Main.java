/*
 * Command-line entry for regenerating definitions during development. args[0] is the generator
 * project and args[1] is -all, a build-definitions project folder or a native XML file; an
 * optional third argument -legacy turns on legacy output. For each native file, it derives the
 * family id and version from the file name, looks up the family's id and name in the
 * deviceDefinitions folder, and runs one shared BuildDefinitionsGenerator. The family descriptors,
 * the XML parser and that generator are static and reused across all files in a run.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import com.ti.ccstudio.builddefinitions.generator.BuildDefinitionsGenerator;

import java.io.File;
import java.io.FileFilter;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class Main {
    private static Map<String, BuildDefinitionsGenerator.ISAFamilyDescriptor> isaFamilyIdsToDescriptors = new HashMap<String, BuildDefinitionsGenerator.ISAFamilyDescriptor>();
    private static DocumentBuilder docBuilder;
    private static BuildDefinitionsGenerator generator;
    
    public static void main(String[] args) {
        // With fewer than two arguments the program returns silently.
        if (args.length < 2) return;
        // Setting this property lets AGenerator's error and warning messages print.
        System.setProperty("ccs.inDevelopmentMode", Boolean.TRUE.toString());
        final String generatorProjectPath = args[0];
        final String selectedFilePath = args[1];
        // Legacy mode is on only when there are exactly three arguments and the third is -legacy.
        // Four arguments, for example, give false.
        final boolean inLegacySupportMode = args.length == 3 ? "-legacy".equals(args[2]) : false;

        final File generatorProjectRoot = new File(generatorProjectPath);
        // The workspace is the generator project's parent folder, which -all scans for projects.
        final File workspaceDir = generatorProjectRoot.getParentFile();
        try { processWorkspaceDir(workspaceDir, selectedFilePath, generatorProjectRoot, inLegacySupportMode); } catch (Exception x) { x.printStackTrace(); }
    }

    private static void processWorkspaceDir(File workspaceDir, String selectedFilePath, File generatorProjectRoot, boolean inLegacySupportMode) throws Exception {
        // -all processes every matching project folder. Otherwise the given path is treated as a
        // project or a native file, and anything else is ignored.
        if ("-all".equals(selectedFilePath)) {
            File[] projectFolders = workspaceDir.listFiles(new FileFilter() {
                @Override
                public boolean accept(File child) { return isBuildDefinitionsProject(child); }
            });
            for (File projectFolder : projectFolders)
                processProjectFolder(projectFolder, generatorProjectRoot, inLegacySupportMode);
        }
        
        else {
            File selectedFile = new File(selectedFilePath);
            if (isBuildDefinitionsProject(selectedFile)) processProjectFolder(selectedFile, generatorProjectRoot, inLegacySupportMode);
            else if (isNativeDefinitionFile(selectedFile)) processInputFile(selectedFile, generatorProjectRoot, inLegacySupportMode);
        }
    }

    private static void processProjectFolder(File projectFolder, File generatorProjectRoot, boolean inLegacySupportMode) throws Exception {
        // Only files directly inside resources/buildDefinitions/native whose parent is named
        // native are taken.
        File nativeDefsFolder = new File(projectFolder, "resources/buildDefinitions/native");
        File[] inputFiles = nativeDefsFolder.listFiles(new FileFilter() {
            @Override
            public boolean accept(File child) { return isNativeDefinitionFile(child); }
        });
        if (inputFiles == null) return;                 // A project without a native folder has nothing to process.
        for (File inputFile : inputFiles)
            processInputFile(inputFile, generatorProjectRoot, inLegacySupportMode);
    }

    private static void processInputFile(File inputFile, File generatorProjectRoot, boolean inLegacySupportMode) throws Exception {
        String inputFilePath = inputFile.getAbsolutePath();
        String inputFileName = inputFile.getName();
        // The file name gives the family id and version. For example, abc_7.4.1.xml becomes
        // abc_7.4.1, then id abc and version 7.4, since only the major and minor parts are kept.
        // The first underscore separates the id from the version.
        inputFileName = inputFileName.substring(0, inputFileName.indexOf(".xml"));
        int iUnderscore = inputFileName.indexOf('_');
        String isaFamilyId = inputFileName.substring(0, iUnderscore);
        String definitionVersion = BuildDefinitionsGenerator.extractDefinitionVersion(inputFileName.substring(iUnderscore + 1) );
        BuildDefinitionsGenerator.ISAFamilyDescriptor isaFamily = getISAFamilyDescriptor(isaFamilyId, inputFile);
        
        System.out.println("Processing: " + inputFilePath);
        // A failure on one file is printed and the caller moves on to the next file.
        try {
            // The generator is built on the first file and reused, keeping its legacy flag and
            // parser. Its cache folder is null because development mode writes beside the native
            // file's grandparent.
            if (generator == null) generator = new BuildDefinitionsGenerator(generatorProjectRoot, null, true, inLegacySupportMode);
            generator.generateToolDefinitionFile(inputFile, isaFamily, definitionVersion);
        }
        catch (Exception x) { x.printStackTrace(); }
    }

    private static BuildDefinitionsGenerator.ISAFamilyDescriptor getISAFamilyDescriptor(String isaFamilyId, File inputFile) throws Exception {
        BuildDefinitionsGenerator.ISAFamilyDescriptor descriptor = isaFamilyIdsToDescriptors.get(isaFamilyId);
        if (descriptor == null) {
            // Three parents up from .../resources/buildDefinitions/native/x.xml is resources, so
            // the device files are read from .../resources/deviceDefinitions.
            File deviceDefFolder = new File(inputFile.getParentFile().getParentFile().getParentFile(), "deviceDefinitions");
            // The parser is created once, with external entities off so device files cannot pull
            // in other files.
            if (docBuilder == null) {
                DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
                factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
                factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
                docBuilder = factory.newDocumentBuilder();
            }
            // Only .xml files in this folder are read, and only the root's direct children are
            // checked.
            for (File deviceDefFile : deviceDefFolder.listFiles()) {
                if ( !deviceDefFile.isFile() || !deviceDefFile.getName().endsWith(".xml") ) continue;
                Document doc = docBuilder.parse(deviceDefFile);
                Element root = doc.getDocumentElement();
                NodeList nodes = root.getChildNodes();
                for (int nodeIndex = 0; nodeIndex < nodes.getLength(); ++nodeIndex) {
                    Node node = nodes.item(nodeIndex);
                    if ( "isaFamily".equals(node.getNodeName()) && isaFamilyId.equals(((Element) node).getAttribute("id")) ) {
                        // Both the id and name attributes must be present. The first isaFamily
                        // element with the requested id ends the search.
                        descriptor = new BuildDefinitionsGenerator.ISAFamilyDescriptor( node.getAttributes().getNamedItem("id").getNodeValue(), node.getAttributes().getNamedItem("name").getNodeValue() );
                        break;
                    }
                }
                if (descriptor != null) break;
            }
            // A null result is cached too, so a family id with no match is not searched again and
            // yields a null descriptor.
            isaFamilyIdsToDescriptors.put(isaFamilyId, descriptor);
            return descriptor;
        }
        else return descriptor;
    }
    
    private static boolean isBuildDefinitionsProject(File f) {
        // A project is a folder named with the com.ti.ccstudio.buildDefinitions. prefix that
        // contains resources/buildDefinitions.
        if ( f.isDirectory() && f.getName().startsWith("com.ti.ccstudio.buildDefinitions.") && new File(f, "resources/buildDefinitions").isDirectory() ) return true; else return false;
    }

    private static boolean isNativeDefinitionFile(File f) {
        // A native file is an .xml file whose parent folder is named exactly native.
        if ( f.isFile() && f.getName().endsWith(".xml") && f.getParentFile().getName().equals("native") ) return true; else return false;
    }
}
