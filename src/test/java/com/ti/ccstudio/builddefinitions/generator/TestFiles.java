package com.ti.ccstudio.builddefinitions.generator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.ti.ccstudio.builddefinitions.generator.internal.Main;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Test helper: workspaces and projects in temporary folders, the program run as a user runs it,
 * and generated files read back.
 */
public final class TestFiles {
	public static final File REPOSITORY = new File("").getAbsoluteFile();
	public static final File EXAMPLE_NATIVE = new File(REPOSITORY, "examples/com.ti.ccstudio.buildDefinitions.abc/resources/buildDefinitions/native");
	
	private TestFiles() {}
	
	/** Makes <workspace>/generator holding a copy of the repository's templates, and returns it. */
	public static File generatorProject(File workspace) throws IOException {
		File generatorProject = new File(workspace, "generator");
		copy(new File(REPOSITORY, "templates"), new File(generatorProject, "templates"));
		return generatorProject;
	}
	
	/** Makes a build-definitions project of the given family, with copies of the given native files. */
	public static File project(File workspace, String familyId, File... nativeFiles) throws IOException {
		File resources = new File(workspace, "com.ti.ccstudio.buildDefinitions." + familyId + "/resources");
		write(new File(resources, "deviceDefinitions/devices.xml"), "<devices>\n\t<isaFamily id=\"" + familyId + "\" name=\"Family " + familyId + "\"/>\n</devices>\n");
		new File(resources, "buildDefinitions/listing").mkdirs();
		for (File nativeFile : nativeFiles)
			copy(nativeFile, new File(resources, "buildDefinitions/native/" + nativeFile.getName()));
		return resources.getParentFile();
	}
	
	/** Runs internal.Main in a new JVM, as the README starts it, and returns what it printed. */
	public static String runMain(String... args) throws Exception {
		List<String> command = new ArrayList<String>(List.of(new File(System.getProperty("java.home"), "bin/java").getPath(), "-ea",
				"-cp", new File(REPOSITORY, "target/classes").getPath(), Main.class.getName()));
		command.addAll(List.of(args));
		Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
		String output = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		process.waitFor();
		return output;
	}
	
	/**
	 * The xyz_1.0.0.xml of a fixture folder under src/test/resources/rules, generated as internal.Main
	 * does (development mode, family xyz, version 1.0) in <folder>/buildDefinitions, and read back.
	 */
	public static final class RulesFixture {
		private static final String PREFIX = "com.ti.ccstudio.buildDefinitions.xyz_1.0.";
		public final Document definition;
		public final String listing;
		
		public RulesFixture(String fixture, File folder) throws Exception {
			File nativeFolder = new File(folder, "buildDefinitions/native");
			copy(new File(REPOSITORY, "src/test/resources/rules/" + fixture), nativeFolder);
			new File(folder, "buildDefinitions/listing").mkdirs();
			File definitionFile = new BuildDefinitionsGenerator(REPOSITORY, null, true, false).generateToolDefinitionFile(
					new File(nativeFolder, "xyz_1.0.0.xml"), new BuildDefinitionsGenerator.ISAFamilyDescriptor("xyz", "XYZ"), "1.0");
			definition = parse(definitionFile);
			listing = read(new File(folder, "buildDefinitions/listing/xyz_1.0.txt"));
		}
		
		/** The element with the given name and the id <prefix><tool>.<tag>, or null. */
		public Element element(String name, String tool, String tag) {
			return TestFiles.element(definition, name, PREFIX + tool + "." + tag);
		}
		
		public Element option(String tool, String tag) {
			return element("option", tool, tag);
		}
		
		public Map<String, String> commands(String tool) {
			return commandMap(definition, PREFIX + tool);
		}
		
		/** Both fixtures hold the same compiler and linker options for the compilerID overrides. */
		public void assertCompilerOverridesApplyToTheCompilerOnly() {
			String preproc = "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
			assertEquals(preproc, option("compilerID", "DEFINE").getAttribute("applicabilityCalculator"));
			// Command-line-only options are kept in the preprocessor category and for PROGRAM_LEVEL_COMPILE.
			assertEquals(preproc, option("compilerID", "PP_ONLY").getAttribute("applicabilityCalculator"));
			assertEquals("project", option("compilerID", "PROGRAM_LEVEL_COMPILE").getAttribute("resourceFilter"));
			assertEquals("com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator", option("compilerID", "OBJ_DIRECTORY").getAttribute("applicabilityCalculator"));
			assertEquals("com.ti.common.project.core.internal.options.VirtualOptionApplicability", option("compilerID", "CMD_FILE").getAttribute("applicabilityCalculator"));
			assertNull(option("linkerID", "PROGRAM_LEVEL_COMPILE"));
		}
	}
	
	public static void copy(File from, File to) throws IOException {
		Path source = from.toPath();
		try (Stream<Path> paths = Files.walk(source)) {
			for (Path path : (Iterable<Path>) paths::iterator) {
				Path target = to.toPath().resolve(source.relativize(path).toString());
				if (Files.isDirectory(path)) Files.createDirectories(target);
				else { Files.createDirectories(target.getParent()); Files.copy(path, target); }
			}
		}
	}
	
	public static void write(File file, String text) throws IOException {
		file.getParentFile().mkdirs();
		Files.writeString(file.toPath(), text);
	}
	
	public static String read(File file) throws IOException {
		return Files.readString(file.toPath());
	}
	
	public static Document parse(File file) throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(file);
	}
	
	/** The element with the given name and id attribute, or null. */
	public static Element element(Document document, String name, String id) {
		NodeList elements = document.getElementsByTagName(name);
		for (int i = 0; i < elements.getLength(); i++)
			if (id.equals(((Element) elements.item(i)).getAttribute("id")))
				return (Element) elements.item(i);
		return null;
	}
	
	/** The ids of the element's enumerated values, without the element's own id in front. */
	public static List<String> values(Element option) {
		List<String> values = new ArrayList<String>();
		NodeList kids = option.getElementsByTagName("enumeratedOptionValue");
		for (int i = 0; i < kids.getLength(); i++)
			values.add(((Element) kids.item(i)).getAttribute("id").substring(option.getAttribute("id").length() + 1));
		return values;
	}
	
	/** Command to tag, from the command map entries of the tool with the given id. */
	public static Map<String, String> commandMap(Document document, String toolId) {
		Map<String, String> map = new LinkedHashMap<String, String>();
		NodeList tools = document.getElementsByTagName("tool");
		for (int i = 0; i < tools.getLength(); i++) {
			Element tool = (Element) tools.item(i);
			if (!toolId.equals(tool.getAttribute("id"))) continue;
			for (Node kid = tool.getFirstChild(); kid != null; kid = kid.getNextSibling())
				if (kid instanceof Element && ((Element) kid).hasAttribute("command") && ((Element) kid).hasAttribute("tag"))
					map.put(((Element) kid).getAttribute("command"), ((Element) kid).getAttribute("tag"));
		}
		return map;
	}
}
