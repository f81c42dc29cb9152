/*
 * Checks the public generator end to end against the repository templates and the compiler folder
 * in stubs/. The tests cover where the family and tool definition files land under the cache, that
 * a file already there is returned as it is, which source of option descriptions wins, when no
 * definition is made, and that one instance can be shared by threads. Each test gets a fresh
 * generator over its own cache folder inside the temporary-folder rule, so no test sees another's
 * files.
 */
package com.ti.ccstudio.builddefinitions.generator;

import static com.ti.ccstudio.builddefinitions.generator.TestFiles.*;
import static org.junit.Assert.*;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Document;

/** The library's jobs, on the repository's templates and the stand-in compiler in stubs/. */
public class BuildDefinitionsGeneratorTest {
	/**
	 * Passed as the tool directory; the tests name its executable "clabc".
	 */
	private static final File STUB_TOOL = new File(REPOSITORY, "stubs/abc-compiler");
	private static final BuildDefinitionsGenerator.ISAFamilyDescriptor FAMILY = new BuildDefinitionsGenerator.ISAFamilyDescriptor("abc", "ABC Family");
	
	@Rule public TemporaryFolder temp = new TemporaryFolder();
	/**
	 * setUp only names this folder and does not create it, which the existence check after the
	 * dotless version relies on.
	 */
	private File cache;
	private BuildDefinitionsGenerator generator;
	
	@Before public void setUp() {
		cache = new File(temp.getRoot(), "cache");
		generator = new BuildDefinitionsGenerator(REPOSITORY, cache);
	}
	
	@Test public void familyFileIsWrittenOnceFromTheTemplate() throws Exception {
		File family = generator.generateFamilyDefinitionFile(FAMILY);
		assertEquals(new File(cache, "5.2.0.04/abc.xml"), family);
		assertEquals("ABC Family", element(parse(family), "isaFamily", "abc").getAttribute("name"));
		
		// Overwriting the file with "kept" shows that the second call returns it without writing
		// it again.
		write(family, "kept");
		assertEquals(family, generator.generateFamilyDefinitionFile(FAMILY));
		assertEquals("kept", read(family));
		// Development mode has no native file to place the family file by: it stays in the cache.
		assertEquals(family, new BuildDefinitionsGenerator(REPOSITORY, cache, true, false).generateFamilyDefinitionFile(FAMILY));
	}
	
	@Test public void toolDefinitionFromRunningTheToolIsCachedAndThenReturnedAsIs() throws Exception {
		File definitionFile = generator.generateToolDefinitionFile(STUB_TOOL, "clabc", "7.4.2", FAMILY, null);
		// Version "7.4.2" is cut to its first two parts for the definition file, abc_7.4.xml,
		// while the saved native description keeps the full "7.4.2".
		assertEquals(new File(cache, "5.2.0.04/abc_7.4.xml"), definitionFile);
		assertTrue(read(new File(cache, "native/abc_7.4.2.xml")).contains("<OPTIONS>"));
		Document definition = parse(definitionFile);
		assertNotNull(element(definition, "option", "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID.INCLUDE_PATH"));
		// commandMap maps each command to a tag, so the negated "!-me" selecting ENDIAN._none is
		// checked here.
		assertEquals("ENDIAN._none", commandMap(definition, "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID").get("!-me"));
		
		write(definitionFile, "kept");
		assertEquals(definitionFile, generator.generateToolDefinitionFile(STUB_TOOL, "clabc", "7.4.2", FAMILY, null));
		assertEquals("kept", read(definitionFile));
	}
	
	@Test public void toolOptionsFileComesFirstThenTheCachedDescription() throws Exception {
		// A cached description is used instead of running the tool.
		copy(new File(EXAMPLE_NATIVE, "abc_6.1.0.xml"), new File(cache, "native/abc_7.4.2.xml"));
		File fromCache = generator.generateToolDefinitionFile(STUB_TOOL, "clabc", "7.4.2", FAMILY, null);
		// ENDIANNESS comes from the abc_6.1.0 description copied into the cache, so finding it
		// shows the cache was read.
		assertNotNull(element(parse(fromCache), "option", "com.ti.ccstudio.buildDefinitions.abc_7.4.compilerID.ENDIANNESS"));
		
		// The tool's own options.xml wins over the cache.
		File tool = temp.newFolder("tool");
		copy(new File(EXAMPLE_NATIVE, "abc_7.4.2.xml"), new File(tool, "options.xml"));
		// A cached abc_8.0.xml is also in place, so finding ENDIAN rather than ENDIANNESS shows
		// that options.xml was read ahead of it.
		copy(new File(EXAMPLE_NATIVE, "abc_6.1.0.xml"), new File(cache, "native/abc_8.0.xml"));
		File fromOptions = generator.generateToolDefinitionFile(tool, "clabc", "8.0", FAMILY, null);
		assertNotNull(element(parse(fromOptions), "option", "com.ti.ccstudio.buildDefinitions.abc_8.0.compilerID.ENDIAN"));
	}
	
	@Test public void noDefinitionWithoutVersionDotToolDirectoryExecutableOrToolSuccess() throws Exception {
		// "7" has no dot, so no definition is made and the cache folder is never created.
		assertNull(generator.generateToolDefinitionFile(STUB_TOOL, "clabc", "7", FAMILY, null));
		assertFalse(cache.exists());
		assertNull(generator.generateToolDefinitionFile(new File(temp.getRoot(), "missing"), "clabc", "7.4.2", FAMILY, null));
		assertNull(generator.generateToolDefinitionFile(STUB_TOOL, "missing", "7.4.2", FAMILY, null));
		// A tool that fails after printing part of a description leaves nothing in the cache.
		File failing = new File(temp.newFolder("failing"), "bin/clabc");
		// The script prints an opening tag and then exits with status 1.
		write(failing, "#!/bin/sh\necho '<OPTIONS>'\nexit 1\n");
		failing.setExecutable(true);
		assertNull(generator.generateToolDefinitionFile(failing.getParentFile().getParentFile(), "clabc", "7.4.2", FAMILY, null));
		assertFalse(new File(cache, "native/abc_7.4.2.xml").exists());
	}
	
	@Test public void oneGeneratorServesSeveralThreadsAtOnce() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(4);
		List<Future<File>> results = new ArrayList<Future<File>>();
		// Each of the four threads uses its own version, "0.0" to "3.0", and makes fifty calls on
		// the shared generator.
		for (int thread = 0; thread < 4; thread++) {
			String version = thread + ".0";
			results.add(pool.submit(() -> {
				File definitionFile = null;
				for (int run = 0; run < 50; run++) definitionFile = generator.generateToolDefinitionFile(new File(EXAMPLE_NATIVE, "abc_7.4.2.xml"), FAMILY, version);
				return definitionFile;
			}));
		}
		pool.shutdown();
		// get() rethrows a worker's exception wrapped in ExecutionException, so a failure in any
		// thread fails the test.
		for (Future<File> result : results) assertTrue(result.get().isFile());
	}
	
	@Test public void givenNativeFileInLegacyFormatGoesToTheLegacyGenerator() throws Exception {
		// This overload takes the native file, the family and the definition version directly,
		// with no tool run.
		File definitionFile = generator.generateToolDefinitionFile(new File(EXAMPLE_NATIVE, "abc_6.1.0.xml"), FAMILY, "6.1");
		assertEquals(new File(cache, "5.2.0.04/abc_6.1.xml"), definitionFile);
		assertNotNull(element(parse(definitionFile), "option", "com.ti.ccstudio.buildDefinitions.abc_6.1.compilerID.ENDIANNESS"));
	}
}
