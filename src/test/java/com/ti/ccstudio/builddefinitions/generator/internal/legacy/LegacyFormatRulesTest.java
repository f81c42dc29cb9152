/*
 * Checks, one behaviour per test, what the legacy generator produces from a fixed rules input.
 * RulesFixture runs the generation once for the whole class before any test, and the tests only
 * read its results through the option, element and commands lookups, which take a tool id such as
 * compilerID or linkerID and a tag. The output is shared by all tests, so none may change it and
 * their order does not matter.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import static com.ti.ccstudio.builddefinitions.generator.TestFiles.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** The generation rules for the legacy native format, on src/test/resources/rules/legacy. */
public class LegacyFormatRulesTest {
	/**
	 * A class rule, not a per-test one: the folder must outlive every test, since all of them read
	 * the same generated output.
	 */
	@ClassRule public static TemporaryFolder temp = new TemporaryFolder();
	private static RulesFixture fixture;
	
	/**
	 * Runs once before any test; if generation fails, every test of the class fails with it.
	 */
	@BeforeClass public static void generate() throws Exception {
		fixture = new RulesFixture("legacy", temp.getRoot());
	}
	
	@Test public void booleansDefaultToOffButForTheListedTags() {
		Element symdebug = fixture.option("compilerID", "SYMDEBUG");
		// SYMDEBUG is not among the tags whose booleans default on, so it is false, while the
		// linker's ROM_MODEL is and gives true.
		assertEquals("false", symdebug.getAttribute("defaultValue"));
		// The tooltip joins the alias list and the description with the <BODY> marker; every alias
		// is also a key in the command map.
		assertEquals("Aliases: -g, --symdebug<BODY>Emit debug info", symdebug.getAttribute("tip"));
		assertEquals("SYMDEBUG", fixture.commands("compilerID").get("--symdebug"));
		assertEquals("true", fixture.option("linkerID", "ROM_MODEL").getAttribute("defaultValue"));
		// Without OTAG the tag comes from ONAME: "--use_hw_mpy:16" gives USE_HW_MPY__16, renamed.
		assertEquals("--use_hw_mpy:16", fixture.option("compilerID", "USE_HW_MPY").getAttribute("command"));
	}
	
	@Test public void stringsAndStringListsWithTheirCompanions() {
		// Only the exact list tags are forced to lists: WARNING is no DIAG_WARNING.
		assertEquals("string", fixture.option("compilerID", "WARNING").getAttribute("valueType"));
		assertEquals("string", fixture.option("compilerID", "CHECK_MISRA").getAttribute("valueType"));
		// Directory options get a directory browser rooted at the build folder, and the linker's
		// output file gets its own value handler.
		Element objDirectory = fixture.option("compilerID", "OBJ_DIRECTORY");
		assertEquals("directory", objDirectory.getAttribute("browseType"));
		assertEquals("${PROJECT_BUILD_DIR}", objDirectory.getAttribute("browseFilterPath"));
		assertEquals("com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler", fixture.option("linkerID", "OUTPUT_FILE").getAttribute("valueHandler"));
		
		// Symbols, include paths and libraries get dedicated list types, and the define command
		// keeps its trailing "=" for the value to follow.
		assertEquals("definedSymbols", fixture.option("compilerID", "DEFINE").getAttribute("valueType"));
		assertEquals("--define=", fixture.option("compilerID", "DEFINE").getAttribute("command"));
		assertEquals("includePath", fixture.option("compilerID", "INCLUDE_PATH").getAttribute("valueType"));
		assertEquals("${CG_TOOL_ROOT}/include", fixture.option("compilerID", "INCLUDE_PATH").getAttribute("browseFilterPath"));
		assertEquals("libs", fixture.option("linkerID", "LIBRARY").getAttribute("valueType"));
		assertEquals("*.lib;*.a;*.cmd,*.*", fixture.option("linkerID", "LIBRARY").getAttribute("browseFilterExtensions"));
		// These companion options are looked up by fixed camel-case tags, not by tags derived from
		// an option name.
		assertNotNull(fixture.option("linkerID", "linkerCommandFiles"));
		assertNotNull(fixture.option("linkerID", "generatedLinkerCommandFiles"));
		assertNotNull(fixture.option("compilerID", "generatedCommandOptionFiles"));
		assertEquals("stringList", fixture.option("compilerID", "CMD_FILE").getAttribute("valueType"));
	}
	
	@Test public void enumerationsPairNamesWithCommandValues() {
		Element fpMode = fixture.option("compilerID", "FP_MODE");
		// _none, the unset choice, comes first, then strict and relaxed.
		assertEquals(List.of("_none", "strict", "relaxed"), values(fpMode));
		assertEquals("--fp_mode=1", fixture.element("enumeratedOptionValue", "compilerID", "FP_MODE.relaxed").getAttribute("command"));
		Map<String, String> commands = fixture.commands("compilerID");
		// A key with a leading "!" is the negated command and maps to _none, while -fp0 and
		// --fp_mode=0 both select strict, so several spellings can share one value.
		assertEquals("FP_MODE._none", commands.get("!-fp"));
		assertEquals("FP_MODE.strict", commands.get("-fp0"));
		assertEquals("FP_MODE.strict", commands.get("--fp_mode=0"));
		
		// SILICON_ERRATA has no option of its own: each value, such as e2, is a separate option
		// tagged SILICON_ERRATA.e2 with its own command.
		assertNull(fixture.option("compilerID", "SILICON_ERRATA"));
		assertEquals("--errata=2", fixture.option("compilerID", "SILICON_ERRATA.e2").getAttribute("command"));
		assertEquals("SILICON_ERRATA.e2", commands.get("--errata=2"));
	}
	
	@Test public void smallRangesAreEnumeratedAndWideOnesAreStrings() {
		// OPT_LEVEL's range is small enough to list as _none plus 0 through 3, so -O3 maps to
		// value 3.
		assertEquals(List.of("_none", "0", "1", "2", "3"), values(fixture.option("compilerID", "OPT_LEVEL")));
		assertEquals("OPT_LEVEL.3", fixture.commands("compilerID").get("-O3"));
		assertEquals("OPT_LEVEL._none", fixture.commands("compilerID").get("!--opt_level"));
		
		Element stackSize = fixture.option("compilerID", "STACK_SIZE");
		// STACK_SIZE's wider range stays a free string, and its command and range are appended to
		// the name.
		assertEquals("string", stackSize.getAttribute("valueType"));
		assertEquals("Stack size (--stack_size) [0-256]", stackSize.getAttribute("name"));
	}
	
	@Test public void mutexesAreNamedFromMnameAndOptionalWithNone() {
		// "Mode: C++ std/1.0" gives the name "C++ std/1.0" and the tag C_PLUS_PLUS_STD_1_0.
		Element std = fixture.option("compilerID", "C_PLUS_PLUS_STD_1_0");
		assertEquals("C++ std/1.0", std.getAttribute("name"));
		assertEquals(List.of("_none", "CPP98", "CPP03"), values(std));
		// "Option: --cpp98" gives the command --cpp98.
		assertEquals("--cpp98", fixture.element("enumeratedOptionValue", "compilerID", "C_PLUS_PLUS_STD_1_0.CPP98").getAttribute("command"));
		Map<String, String> commands = fixture.commands("compilerID");
		assertEquals("C_PLUS_PLUS_STD_1_0.CPP98", commands.get("-98"));
		assertEquals("C_PLUS_PLUS_STD_1_0._none", commands.get("!-98"));
		assertEquals("C_PLUS_PLUS_STD_1_0._none", commands.get("!--cpp03"));
		
		// ENDIANNESS lists only its two values with no _none, so its -me alias gets no negated
		// "!-me" entry.
		assertEquals(List.of("BIG_ENDIAN", "LITTLE_ENDIAN"), values(fixture.option("compilerID", "ENDIANNESS")));
		assertFalse(commands.containsKey("!-me"));
	}
	
	@Test public void compilerOverridesApplyToTheCompilerOnly() {
		fixture.assertCompilerOverridesApplyToTheCompilerOnly();
	}
	
	@Test public void skippedOptionsAndEmptyCategoriesAreLeftOut() {
		// A skipped option is left out of the definition and of the command map alike.
		assertNull(fixture.option("compilerID", "VERBOSE"));
		assertFalse(fixture.commands("compilerID").containsKey("--verbose"));
		assertNull(fixture.option("linkerID", "LINKER_HELP"));
		assertNull(fixture.option("linkerID", "POSTLINK_EXCLUDE"));
		// Categories left without options are omitted, while DIRECTORY is kept and named Files.
		assertNull(fixture.element("optionCategory", "compilerID", "GENERAL"));
		assertNull(fixture.element("optionCategory", "linkerID", "PREPROC"));
		assertEquals("Files", fixture.element("optionCategory", "compilerID", "DIRECTORY").getAttribute("name"));
		assertEquals("Linker", element(fixture.definition, "tool", "com.ti.ccstudio.buildDefinitions.xyz_1.0.linkerID").getAttribute("name"));
	}
	
	@Test public void listingIsSortedPerToolInToolOrder() {
		// The listing opens with a newline, puts the compiler before the linker, and sorts tags by
		// character code, so CMD_FILE precedes C_PLUS_PLUS_STD_1_0 because "M" sorts before "_".
		assertTrue(fixture.listing, fixture.listing.startsWith("\ncompilerID\n\tCHECK_MISRA\n\tCMD_FILE\n\tC_PLUS_PLUS_STD_1_0.CPP03\n"));
		assertTrue(fixture.listing, fixture.listing.endsWith("\nlinkerID\n\tLIBRARY\n\tOUTPUT_FILE\n\tROM_MODEL\n"));
	}
}
