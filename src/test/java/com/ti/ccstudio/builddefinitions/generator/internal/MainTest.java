/*
 * Runs the generator end to end on projects laid out in a fresh temporary workspace by the shared
 * TestFiles helpers, then parses the definitions, command maps and listings it wrote. Main is
 * called with the generator project path first, then a native file, a project folder, "-all" or a
 * project plus "-legacy". The console output it returns becomes the assertion message, so a failed
 * check shows what the run printed. Output names keep only major and minor version: abc_7.4.2.xml
 * gives abc_7.4.xml and listing/abc_7.4.txt.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import static com.ti.ccstudio.builddefinitions.generator.TestFiles.*;
import static org.junit.Assert.*;

import java.io.File;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;
import org.w3c.dom.Element;

/** The program's jobs, each run through internal.Main in its own JVM. */
public class MainTest {
	/**
	 * Two example native files, one in the current format and one in the legacy format; each test
	 * copies the ones it needs into its own project.
	 */
	private static final String CURRENT = "abc_7.4.2.xml", LEGACY = "abc_6.1.0.xml";
	
	/**
	 * A new folder per test is the workspace root, so no run sees another test's projects or
	 * output.
	 */
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	private File workspace, generatorProject;
	
	@Before public void setUp() throws Exception {
		workspace = temp.getRoot();
		generatorProject = generatorProject(workspace);
	}
	
	/**
	 * Folder inside a project that holds native/, listing/ and the generated definition files the
	 * assertions read.
	 */
	private static File buildDefinitions(File project) {
		return new File(project, "resources/buildDefinitions");
	}
	
	@Test public void currentFormatFileGivesDefinitionCommandMapAndListing() throws Exception {
		File project = project(workspace, "abc", new File(EXAMPLE_NATIVE, CURRENT));
		// A single native file as argument processes only that file, and the definition is written
		// in the folder above native/.
		String output = runMain(generatorProject.getPath(), new File(buildDefinitions(project), "native/" + CURRENT).getPath());
		
		Document definition = parse(new File(buildDefinitions(project), "abc_7.4.xml"));
		Element option = element(definition, "option", "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID.SYMDEBUG");
		assertNotNull(output, option);
		assertEquals("-g", option.getAttribute("command"));
		assertEquals("com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID.BASIC", option.getAttribute("category"));
		assertNotNull(element(definition, "optionCategory", "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID.BASIC"));
		// The command map is keyed by command-line spelling, so the alias --symdebug resolves to
		// the tag SYMDEBUG as well as the primary -g.
		assertEquals("SYMDEBUG", commandMap(definition, "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID").get("--symdebug"));
		// Listing lines are the tool id followed by tab-indented tags, an enumeration value
		// written as option.value.
		assertTrue(read(new File(buildDefinitions(project), "listing/abc_7.4.txt")).contains("compilerID\n\tABI._none\n"));
	}
	
	@Test public void legacyFormatFileGoesThroughTheLegacyGenerator() throws Exception {
		File project = project(workspace, "abc", new File(EXAMPLE_NATIVE, LEGACY));
		String output = runMain(generatorProject.getPath(), new File(buildDefinitions(project), "native/" + LEGACY).getPath());
		
		Document definition = parse(new File(buildDefinitions(project), "abc_6.1.xml"));
		// The legacy format names a mutex by its MNAME only.
		assertNotNull(output, element(definition, "option", "com.ti.ccstudio.buildDefinitions.abc_6.1.compilerID.ENDIANNESS"));
		// A legacy enumerated value's command maps to MUTEX.VALUE, so -me selects
		// ENDIANNESS.BIG_ENDIAN.
		assertEquals("ENDIANNESS.BIG_ENDIAN", commandMap(definition, "com.ti.ccstudio.buildDefinitions.abc_6.1.compilerID").get("-me"));
		assertTrue(read(new File(buildDefinitions(project), "listing/abc_6.1.txt")).contains("\tSYMDEBUG\n"));
	}
	
	@Test public void projectFolderProcessesEveryNativeFile() throws Exception {
		File project = project(workspace, "abc", new File(EXAMPLE_NATIVE, CURRENT), new File(EXAMPLE_NATIVE, LEGACY));
		// A project folder as argument processes every file in its native folder, whichever format
		// each is in.
		String output = runMain(generatorProject.getPath(), project.getPath());
		
		assertTrue(output, new File(buildDefinitions(project), "abc_7.4.xml").isFile());
		assertTrue(output, new File(buildDefinitions(project), "abc_6.1.xml").isFile());
	}
	
	@Test public void allProcessesEveryBuildDefinitionsProjectOfTheWorkspace() throws Exception {
		File abc = project(workspace, "abc", new File(EXAMPLE_NATIVE, CURRENT));
		File def = project(workspace, "def", new File(EXAMPLE_NATIVE, CURRENT));
		// The rename makes the family def while the content stays the abc example, so the def_2.0
		// names checked below come from the file name.
		new File(def, "resources/buildDefinitions/native/abc_7.4.2.xml").renameTo(new File(def, "resources/buildDefinitions/native/def_2.0.1.xml"));
		// The device file describes two families: the one named by the native file is taken.
		write(new File(def, "resources/deviceDefinitions/devices.xml"), "<devices>\n\t<isaFamily id=\"abc\" name=\"ABC\"/>\n\t<isaFamily id=\"def\" name=\"DEF\"/>\n</devices>\n");
		// A build-definitions project without a native folder has nothing to process.
		new File(workspace, "com.ti.ccstudio.buildDefinitions.empty/resources/buildDefinitions").mkdirs();
		// Not a build-definitions project: no resources/buildDefinitions folder.
		File other = new File(workspace, "com.ti.ccstudio.buildDefinitions.other");
		// The native file sits directly under native/, not under resources/buildDefinitions, so
		// -all must pass this folder by.
		copy(new File(EXAMPLE_NATIVE, CURRENT), new File(other, "native/other_1.0.0.xml"));
		String output = runMain(generatorProject.getPath(), "-all");
		
		assertTrue(output, new File(buildDefinitions(abc), "abc_7.4.xml").isFile());
		assertNotNull(output, element(parse(new File(buildDefinitions(def), "def_2.0.xml")), "tool", "com.ti.ccstudio.buildDefinitions.def_2.0.compilerID"));
		// native is still its only entry, so nothing was generated here.
		assertEquals(1, other.list().length);
		// A skipped project must not show up as a printed exception.
		assertFalse(output, output.contains("Exception"));
	}
	
	@Test public void legacyFlagWritesPluginWithOptionsAndCommandMapButNoListing() throws Exception {
		File project = project(workspace, "abc", new File(EXAMPLE_NATIVE, CURRENT));
		// -legacy after the project path writes a plugin.xml into a sibling project named after
		// the family with an _legacy suffix.
		String output = runMain(generatorProject.getPath(), project.getPath(), "-legacy");
		
		Document plugin = parse(new File(workspace, "com.ti.ccstudio.buildDefinitions.abc_legacy/plugin.xml"));
		assertNotNull(output, element(plugin, "option", "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID.OPT_LEVEL"));
		assertEquals("OPT_LEVEL.3", commandMap(plugin, "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID").get("-O3"));
		// The legacy run makes no current-format definition, and the listing folder holds no file.
		assertFalse(new File(buildDefinitions(project), "abc_7.4.xml").exists());
		assertEquals(0, new File(buildDefinitions(project), "listing").list().length);
	}
}
