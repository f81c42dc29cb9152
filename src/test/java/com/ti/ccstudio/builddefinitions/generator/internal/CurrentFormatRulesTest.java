/*
 * Checks the rules that turn a current-format native description into build definitions, by
 * asserting on one generated result. That result is the definition document and its listing, made
 * once for the class from the current fixture in a class-wide temporary folder. RulesFixture looks
 * up elements by tool and tag under the xyz_1.0 prefix, and its command maps map each command to
 * the tag of the option or value it selects. The tests only read the shared fixture, so their
 * order does not matter.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import static com.ti.ccstudio.builddefinitions.generator.TestFiles.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.w3c.dom.Element;

/** The generation rules for the current native format, on src/test/resources/rules/current. */
public class CurrentFormatRulesTest {
	/**
	 * A class rule, so the folder outlives every test and is removed only after the last one.
	 */
	@ClassRule public static TemporaryFolder temp = new TemporaryFolder();
	private static RulesFixture fixture;
	
	/**
	 * Runs once before all tests, because generating the fixture is the costly step.
	 */
	@BeforeClass public static void generate() throws Exception {
		fixture = new RulesFixture("current", temp.getRoot());
	}
	
	/**
	 * SYMDEBUG, a boolean, defaults to false, while ROM_MODEL defaults to true.
	 */
	@Test public void booleansDefaultToOffButForTheListedTags() {
		Element symdebug = fixture.option("compilerID", "SYMDEBUG");
		assertEquals("boolean", symdebug.getAttribute("valueType"));
		assertEquals("false", symdebug.getAttribute("defaultValue"));
		assertEquals("Debug info (-g, --symdebug)", symdebug.getAttribute("name"));
		// A boolean maps its bare command straight to its tag.
		assertEquals("SYMDEBUG", fixture.commands("compilerID").get("--symdebug"));
		assertEquals("true", fixture.option("linkerID", "ROM_MODEL").getAttribute("defaultValue"));
		// USE_HW_MPY__16 is renamed; the preferred alias is the command.
		assertEquals("--hw_mpy", fixture.option("compilerID", "USE_HW_MPY").getAttribute("command"));
		assertNull(fixture.option("compilerID", "USE_HW_MPY__16"));
	}
	
	@Test public void stringsAndStringListsWithTheirCompanions() {
		// OBJ_DIRECTORY is a string whose command ends in '=', browsed as a directory from the
		// project build folder.
		Element objDirectory = fixture.option("compilerID", "OBJ_DIRECTORY");
		assertEquals("string", objDirectory.getAttribute("valueType"));
		assertEquals("--obj_directory=", objDirectory.getAttribute("command"));
		assertEquals("directory", objDirectory.getAttribute("browseType"));
		assertEquals("${PROJECT_BUILD_DIR}", objDirectory.getAttribute("browseFilterPath"));
		assertEquals("com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler", fixture.option("linkerID", "OUTPUT_FILE").getAttribute("valueHandler"));
		
		// DEFINE becomes definedSymbols and is selected by "-D".
		assertEquals("definedSymbols", fixture.option("compilerID", "DEFINE").getAttribute("valueType"));
		assertEquals("DEFINE", fixture.commands("compilerID").get("-D"));
		// INCLUDE_PATH and LIBRARY are lists whatever their argument says.
		assertEquals("includePath", fixture.option("compilerID", "INCLUDE_PATH").getAttribute("valueType"));
		// Both list options browse from folders under ${CG_TOOL_ROOT}.
		assertEquals("${CG_TOOL_ROOT}/include", fixture.option("compilerID", "INCLUDE_PATH").getAttribute("browseFilterPath"));
		assertEquals("libs", fixture.option("linkerID", "LIBRARY").getAttribute("valueType"));
		assertEquals("${CG_TOOL_ROOT}/lib", fixture.option("linkerID", "LIBRARY").getAttribute("browseFilterPath"));
		assertNotNull(fixture.option("linkerID", "linkerCommandFiles"));
		// Only the first listOptionValue of generatedLinkerCommandFiles is checked.
		assertEquals("$(GEN_CMDS__FLAG)", ((Element) fixture.option("linkerID", "generatedLinkerCommandFiles").getElementsByTagName("listOptionValue").item(0)).getAttribute("value"));
		assertNotNull(fixture.option("compilerID", "generatedCommandOptionFiles"));
		assertEquals("stringList", fixture.option("compilerID", "CMD_FILE").getAttribute("valueType"));
	}
	
	@Test public void enumerationsGetNoneAndNegatedCommands() {
		Element abi = fixture.option("compilerID", "ABI");
		assertEquals("enumerated", abi.getAttribute("valueType"));
		// values strips the option id and its dot, so "...compilerID.ABI.eabi" gives "eabi"; _none
		// comes first.
		assertEquals(List.of("_none", "eabi", "coff"), values(abi));
		Map<String, String> commands = fixture.commands("compilerID");
		// The negated long and short commands both select _none, and "--abi=coff" and "-abi=coff"
		// both select coff.
		assertEquals("ABI._none", commands.get("!--abi"));
		assertEquals("ABI._none", commands.get("!-abi="));
		assertEquals("ABI.coff", commands.get("--abi=coff"));
		assertEquals("ABI.coff", commands.get("-abi=coff"));
		// An optional argument's bare command selects its default.
		assertEquals("ABI.eabi", commands.get("--abi"));
		
		// ONEOFLIST: a boolean option per literal, none under the bare tag.
		assertNull(fixture.option("compilerID", "SILICON_ERRATA"));
		// The literal e2 becomes the option tag SILICON_ERRATA.e2 with the command "--errata=e2".
		assertEquals("boolean", fixture.option("compilerID", "SILICON_ERRATA.e2").getAttribute("valueType"));
		assertEquals("--errata=e2", fixture.option("compilerID", "SILICON_ERRATA.e2").getAttribute("command"));
		assertEquals("SILICON_ERRATA.e2", commands.get("--errata=e2"));
	}
	
	@Test public void smallRangesAreEnumeratedAndWideOnesAreStrings() {
		Element optLevel = fixture.option("compilerID", "OPT_LEVEL");
		// The range 0 to 3 gives four values after _none; "-O3" maps to OPT_LEVEL.3, and the bare
		// "-O" maps to OPT_LEVEL.2.
		assertEquals(List.of("_none", "0", "1", "2", "3"), values(optLevel));
		assertEquals("Disable", fixture.element("enumeratedOptionValue", "compilerID", "OPT_LEVEL._none").getAttribute("name"));
		assertEquals("OPT_LEVEL.3", fixture.commands("compilerID").get("-O3"));
		assertEquals("OPT_LEVEL.2", fixture.commands("compilerID").get("-O"));
		
		Element stackSize = fixture.option("compilerID", "STACK_SIZE");
		// The range 0-256 is too wide to enumerate, so STACK_SIZE is a string, with the range in
		// its name and its bare command mapped to the tag.
		assertEquals("string", stackSize.getAttribute("valueType"));
		assertEquals("Stack size (--stack_size) [0-256]", stackSize.getAttribute("name"));
		assertEquals("STACK_SIZE", fixture.commands("compilerID").get("--stack_size"));
	}
	
	@Test public void mutexesAreEnumeratedOrSplit() {
		// MUTEX_ is dropped; an optional mutex gets _none and negated commands.
		Element endian = fixture.option("compilerID", "ENDIAN");
		assertEquals(List.of("_none", "BIG_ENDIAN", "LITTLE_ENDIAN"), values(endian));
		// The tip joins each command in parentheses with its label.
		assertEquals("(-me) - Big  (-ml) - Little", endian.getAttribute("tip"));
		Map<String, String> commands = fixture.commands("compilerID");
		assertEquals("ENDIAN.BIG_ENDIAN", commands.get("--big_endian"));
		assertEquals("ENDIAN._none", commands.get("!-ml"));
		
		Element dialect = fixture.option("compilerID", "C_C_PLUS_PLUS_DIALECT");
		// This mutex has no _none and no negated commands, unlike the optional ENDIAN above.
		assertEquals(List.of("C89", "CPP"), values(dialect));
		assertFalse(commands.containsKey("!--c89"));
		
		// One option with an argument splits the whole mutex into plain options.
		assertNull(fixture.option("compilerID", "OUTPUT"));
		// Once the mutex is split, each option in it stands alone, here as a boolean in the
		// LANGUAGE category.
		assertEquals("boolean", fixture.option("compilerID", "ASM_ONLY").getAttribute("valueType"));
		assertEquals("com.ti.ccstudio.buildDefinitions.xyz_1.0.compilerID.LANGUAGE", fixture.option("compilerID", "ASM_LISTING").getAttribute("category"));
		// The listing holds one tab-indented tag per line.
		assertTrue(fixture.listing.contains("\tASM_LISTING\n"));
	}
	
	@Test public void compilerOverridesApplyToTheCompilerOnly() {
		// The same assertions are run against the other fixture.
		fixture.assertCompilerOverridesApplyToTheCompilerOnly();
	}
	
	@Test public void skippedOptionsAndEmptyCategoriesAreLeftOut() {
		// HELP is left out of the options and of the command map.
		assertNull(fixture.option("compilerID", "HELP"));
		assertFalse(fixture.commands("compilerID").containsKey("--help"));
		assertNull(fixture.option("linkerID", "LINKER_HELP"));
		assertNull(fixture.option("linkerID", "POSTLINK_OPT"));
		// The compiler GENERAL category and the linker PREPROC category are absent, while LANGUAGE
		// keeps its name.
		assertNull(fixture.element("optionCategory", "compilerID", "GENERAL"));
		assertNull(fixture.element("optionCategory", "linkerID", "PREPROC"));
		assertEquals("Language", fixture.element("optionCategory", "compilerID", "LANGUAGE").getAttribute("name"));
	}
	
	@Test public void ruleListsGetTheFieldEditor() {
		String editor = "com.ti.ccstudio.project.ui.RuleListOptionEditor";
		Element checkMisra = fixture.option("compilerID", "CHECK_MISRA");
		assertEquals(editor, checkMisra.getAttribute("fieldEditor"));
		// Without metadata there is no extra argument, and the option stays a list.
		assertFalse(checkMisra.hasAttribute("fieldEditorExtraArgument"));
		// Metadata from metadata/<TAG>__xyz_1.0.xml beside the input, escaped, turns a list into a string.
		Element diagRules = fixture.option("compilerID", "DIAG_RULES");
		assertEquals("string", diagRules.getAttribute("valueType"));
		// getAttribute returns the unescaped text, so the escaped metadata reads back as the
		// element markup.
		assertEquals("<rule id=\"1\"/>", diagRules.getAttribute("fieldEditorExtraArgument"));
		assertEquals("heap:on", fixture.option("compilerID", "HEAP_RULES").getAttribute("fieldEditorExtraArgument"));
	}
	
	@Test public void listingIsSortedPerToolInToolOrder() {
		// Tags are sorted within each tool, so ABI.coff comes before ABI.eabi, unlike the value
		// order above; the listing is the failure message.
		assertTrue(fixture.listing, fixture.listing.startsWith("\ncompilerID\n\tABI._none\n\tABI.coff\n\tABI.eabi\n\tASM_LISTING\n"));
		assertTrue(fixture.listing, fixture.listing.endsWith("\nlinkerID\n\tLIBRARY\n\tOUTPUT_FILE\n\tROM_MODEL\n"));
	}
}
