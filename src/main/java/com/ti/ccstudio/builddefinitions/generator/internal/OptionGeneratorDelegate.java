/*
 * Turns one option from the tool model into XML option elements, written line by line through gen,
 * and records the command-line strings that map back to each generated tag. The constructor
 * resolves the option and its tool, and for the compiler tool sets applicability, resource-filter
 * and command-line-only overrides by tag. doRun then skips command-line-only and a few named
 * options, picks a value kind from the argument type, tag and metadata, and hands off to at most
 * one add method. Each add method fills the generator's per-tool command map and option listing,
 * and every method that emits an option element reads the fields set by the constructor and doRun.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.ENTRY_NONE;
import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.NAME_NONE;
import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.OP_UNSET;

import com.ti.ccstudio.builddefinitions.generator.internal.model.AObject;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Arg;
import com.ti.ccstudio.builddefinitions.generator.internal.model.EnumArg;
import com.ti.ccstudio.builddefinitions.generator.internal.model.MetaData;
import com.ti.ccstudio.builddefinitions.generator.internal.model.Option;
import com.ti.ccstudio.builddefinitions.generator.internal.model.OptionReference;
import com.ti.ccstudio.builddefinitions.generator.internal.model.RangeArg;

/**
 * Generates the option elements for one option reference; the category and tool delegates supply
 * the ids and tags used for the category attribute, the command-map key and the listing key.
 */
public class OptionGeneratorDelegate extends AGeneratorDelegate {

  /**
   * The referenced option, cast to Option so its arg, alias, command and metaData can be read.
   */
  private Option                      option;
  public CategoryGeneratorDelegate    categoryGenerator;
  /**
   * Taken from the category delegate; its id prefixes every generated option id and keys the
   * command map, and its tag keys the option listing.
   */
  public ToolGeneratorDelegate        toolGenerator;
  /**
   * Set only by the constructor, and only for the compiler tool; when non-null it is written as an
   * applicabilityCalculator attribute.
   */
  private String                      applicabilityCalculator;
  private String                      resourceFilter;
  /**
   * Set by doRun for rule-list options before the add method runs, so the add methods can emit a
   * fieldEditor attribute.
   */
  private String                      fieldEditor;
  /**
   * Starts from the model and can be cleared by the constructor; when true, doRun emits nothing.
   */
  private boolean                     isCommandLineOnly;
  /**
   * Becomes true once doRun gets past its skip checks, even if no value kind matches and nothing
   * is emitted.
   */
  private boolean                     anyOptionsGenerated;
  
  public OptionGeneratorDelegate(
    OptionReference optionReference,
    CategoryGeneratorDelegate categoryGenerator,
    Generator generator,
    String lineIndent)
  {
    // After the superclass constructor returns, the tag checks below read the inherited tag field.
    super(optionReference.option, generator, lineIndent);
    
    option = (Option) optionReference.option;
    
    this.categoryGenerator = categoryGenerator;
    this.toolGenerator = categoryGenerator.toolGenerator;
    
    isCommandLineOnly = option.isCommandLineOnly();
    
    // By the braces, every check in this block applies only when the tool tag is compilerID,
    // whatever the indentation suggests.
    if("compilerID".equals(toolGenerator.tag)) {
      if("PROGRAM_LEVEL_COMPILE".equals(tag)) {
        resourceFilter = "project";
          // Clearing the command-line-only flag here and for preprocessor options lets doRun
          // generate them.
          isCommandLineOnly = false;
        }
        if("PREPROC".equals(optionReference.parentCategory.tag) ||
           "PP_DIRECTORY".equals(tag)) {
          applicabilityCalculator = "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
          isCommandLineOnly = false;
        }
        // The OBJ_DIRECTORY and CMD_FILE cases set a calculator but leave isCommandLineOnly as the
        // model gave it.
        if("OBJ_DIRECTORY".equals(tag)) {
          applicabilityCalculator = "com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator";
        }
        if("CMD_FILE".equals(tag)) {
          applicabilityCalculator = "com.ti.common.project.core.internal.options.VirtualOptionApplicability";          
        }
      }      
  }
  
  /**
   * Reports whether doRun passed its skip checks, which the caller can use to tell if this option
   * contributed anything.
   */
  public boolean anyOptionsGenerated() {
    return anyOptionsGenerated;
  }
  
  /**
   * Maps two model tags onto other names, so OPTIMIZE_LEVEL becomes OPT_LEVEL and USE_HW_MPY__16
   * becomes USE_HW_MPY; any other tag passes through unchanged.
   */
  @Override
  protected String getTag(AObject modelObject) {
    String tag = modelObject.tag;
    if("OPTIMIZE_LEVEL".equals(tag)) {
      tag = "OPT_LEVEL";
    }
    if("USE_HW_MPY__16".equals(tag)) {
      tag = "USE_HW_MPY";
    }
    return tag;
  }

  /**
   * The id is the tool id, a dot, and the tag; a tool id "t" with tag "OPT_LEVEL" gives
   * "t.OPT_LEVEL".
   */
  @Override
  protected String generateId() {
    return generateId(tag);
  }

  /**
   * Also used with fixed names to build ids for the extra deprecated and hidden options.
   */
  private String generateId(String tag) {
    return toolGenerator.id + '.' + tag;
  }
  
  @Override
  protected void doRun() {
    
  	// don't add options that are command line only
    
    if(isCommandLineOnly) {
      return;
    }

    // don't generate the linker help option
    
    if("LINKER_HELP".equals(tag)) {
      return;
    }
    
    // postlink options are not generated
    
    if("POSTLINK_OPT".equals(tag)) {
    	return;
    }
    
    if("POSTLINK_EXCLUDE".equals(tag)) {
    	return;
    }
    
    if("NO_POSTLINK_ACROSS_CALLS".equals(tag)) {
    	return;
    }
    
    // standard option processing
    
    anyOptionsGenerated = true;
    
    // A missing argument means the option takes no value, so it becomes a boolean.
    Arg arg = option.arg;
    
    // add or ignore command/tag
    
    if(arg == null) {
      addBoolean(option);
    	
    } else {
    	
    	String argType = arg.type;
    	String metaDataType = null;
    	if(option.metaData != null) {
    	  metaDataType = option.metaData.type;
    	}
    	
    	// These tags are forced to a string list whatever type the model gives their argument.
    	if("SEARCH_PATH".equals(tag) || "INCLUDE_PATH".equals(tag) || "LIBRARY".equals(tag) || "DIAG_WARNING".equals(tag)) {      
        argType = "STRINGLIST";
      }
    	
    	// This runs after the string-list override, so a rule-list option or CHECK_MISRA ends up
    	// as a single string with the rule-list editor, even for a tag in the list above.
    	if(MetaData.TYPE__RULELIST.equals(metaDataType) || "CHECK_MISRA".equals(tag)) {
    	  argType = "STRING";
    	  fieldEditor = "com.ti.ccstudio.project.ui.RuleListOptionEditor";
    	}
      
    	// An argType that matches none of these branches leaves the option unemitted while
    	// anyOptionsGenerated stays true.
    	if(argType.equals("STRINGLIST")) {
        addStringList(option, option.arg);
    		
    	} else if(argType.equals("STRING") || argType.equals("NUMBER") || argType.equals("HEXNUMBER")) {
        addString(option, option.arg);
    		
    	} else if(argType.equals("RANGE")) {
    		addRange(option, (RangeArg) option.arg);
    		
    	} else if(argType.equals("ONEOF")) {
    		addOneof(option, (EnumArg) arg);
    		
    	} else if(argType.equals("ONEOFLIST")) {
    		addOneofList(option, (EnumArg) arg);
    		
    	}
    }
  }

  ///////////////////////
  // Boolean Option
  ///////////////////////
  
  private void addBoolean(Option option) {

    // add command/tags
    
    if(option.alias != null) {
      // The alias and the command each map to the bare tag, since a boolean has no value to
      // encode.
      generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
    }
    
    generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
    generator.getOptionListing(toolGenerator.tag).add(tag);
    
    // determine default value
    
    String defaultValue = "false";
    
    // Only these three tags default to true; every other boolean defaults to false.
    if(tag.equals("WARN_SECTIONS") || tag.equals("REREAD_LIBS") || tag.equals("ROM_MODEL")) {
      defaultValue = "true";
    }
    
    // generate option
    
    gen("<option");
    gen("\tid=\"" + id + "\"");
    // The display name is the option name followed by its aliases in parentheses.
    gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
    gen("\ttip=\"" + option.generateTooltipText() + "\"");
    gen("\tcategory=\"" + categoryGenerator.id + "\"");
    if(applicabilityCalculator != null) {
      gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
    }
    if(resourceFilter != null) {
      gen("\tresourceFilter=\"" + resourceFilter + "\"");
    }
    if(fieldEditor != null) {
      gen("\tfieldEditor=\"" + fieldEditor + "\"");
      if(option.metaData != null) {
        gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
      }
    }
    gen("\tdefaultValue=\"" + defaultValue + "\"");
    gen("\tcommand=\"" + option.generateFullCommand() + "\"");
    gen("\tvalueType=\"boolean\"/>");    
  }
  
  ///////////////////////
  // StringList Option
  ///////////////////////
  
  private void addStringList(Option option, Arg arg) {
    
    // deprecated CMD_FILE option
    
    if(tag.equals("CMD_FILE")) {
      gen("<option");
      gen("\tid=\"" + generateId("generatedCommandOptionFiles") + "\"");
      gen("\tname=\"[Deprecated] Generated Command Option Files\"");
      gen("\tcategory=\"" + categoryGenerator.id + "\"");
      gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
      gen("\tvalueType=\"string\"/>");      
    }
    
    // linker library option
    
    if(tag.equals("LIBRARY")) {
      gen("<option");
      gen("\tid=\"" + generateId("linkerCommandFiles") + "\"");
      gen("\tname=\"[Deprecated] Linker Command files\"");
      gen("\tcategory=\"" + categoryGenerator.id + "\"");
      gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
      gen("\tvalueType=\"libs\"/>");
      
      gen("<option");
      gen("\tid=\"" + generateId("generatedLinkerCommandFiles") + "\"");
      gen("\tname=\"Generated Linker Command files\"");
      gen("\tcategory=\"" + categoryGenerator.id + "\"");
      gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.HiddenOptionApplicability\"");
      gen("\tvalueType=\"libs\">");
      gen("\t<listOptionValue value=\"$(GEN_CMDS__FLAG)\"/>");
      gen("</option>");
      }
    
    // add command/tags
    
    if(option.alias != null) {
      generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
    }
    generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
    generator.getOptionListing(toolGenerator.tag).add(tag);
    
    // generate option
    
    gen("<option");
    gen("\tid=\"" + id + "\"");
    gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
    gen("\ttip=\"" + option.generateTooltipText() + "\"");
    gen("\tcategory=\"" + categoryGenerator.id + "\"");
    if(applicabilityCalculator != null) {
      gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
    }
    if(resourceFilter != null) {
      gen("\tresourceFilter=\"" + resourceFilter + "\"");
    }
    if(fieldEditor != null) {
      gen("\tfieldEditor=\"" + fieldEditor + "\"");
      if(option.metaData != null) {
        gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
      }
    }
    gen("\tcommand=\"" + option.generateFullCommand() + "\"");
    // File and directory arguments get a quoting command generator and a browse dialog; the start
    // folder depends on the tag.
    if(arg.isFile()) {
      gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
      gen("\tbrowseType=\"file\"");
      if(tag.equals("LIBRARY")) {
        gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
        // For LIBRARY the filter list allows libraries, command files and then any file.
        gen("\tbrowseFilterExtensions=\"" + "*.lib;*.a;*.cmd,*.*" + "\"");        
      } else {
        gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
      }
    } else if(arg.isDirectory()) {
      gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
      gen("\tbrowseType=\"directory\"");
      if(tag.equals("INCLUDE_PATH")) {
        gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/include\"");
      } else if(tag.equals("SEARCH_PATH")) {
        gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/lib\"");        
      } else {
        gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
      }
    }
    // The valueType line ends with ">" rather than "/>", so the closing tag below is needed to end
    // the element.
    if(tag.equals("DEFINE")) {
      gen("\tvalueType=\"definedSymbols\">");
    
    } else if(tag.equals("INCLUDE_PATH")) {
      gen("\tvalueType=\"includePath\">");
      
    } else if(tag.equals("LIBRARY")) {
      gen("\tvalueType=\"libs\">");
            
    } else {
      gen("\tvalueType=\"stringList\">");
    }
    gen("</option>");        
  }
  
  ///////////////////////
  // String Option
  ///////////////////////
  
  private void addString(Option option, Arg arg) {

    // deprecated CMD_FILE option
    
    if(tag.equals("CMD_FILE")) {
      gen("<option");
      gen("\tid=\"" + generateId("generatedCommandOptionFiles") + "\"");
      gen("\tname=\"[Deprecated] Generated Command Option Files\"");
      gen("\tcategory=\"" + categoryGenerator.id + "\"");
      gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
      gen("\tvalueType=\"string\"/>");      
    }
    
    // add command/tags
    
    if(option.alias != null) {
      generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
    }
    generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
    generator.getOptionListing(toolGenerator.tag).add(tag);
    
    // generate option
    
    gen("<option");
    gen("\tid=\"" + id + "\"");
    gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
    gen("\ttip=\"" + option.generateTooltipText() + "\"");
    gen("\tcategory=\"" + categoryGenerator.id + "\"");
    if(applicabilityCalculator != null) {
      gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
    }
    if(resourceFilter != null) {
      gen("\tresourceFilter=\"" + resourceFilter + "\"");
    }
    if(fieldEditor != null) {
      gen("\tfieldEditor=\"" + fieldEditor + "\"");
      if(option.metaData != null) {
        gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
      }
    }
    
    // output file option of the linker and archiver
    if(tag.equals("OUTPUT_FILE") && 
       (categoryGenerator.toolGenerator.tag.equals("linkerID") ||
        categoryGenerator.toolGenerator.tag.equals("archiverID"))) {
      gen("\tvalueHandler=\"com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler\"");
      gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.VirtualOptionApplicability\"");
    }
    
    gen("\tcommand=\"" + option.generateFullCommand() + "\"");
    if(arg.isFile()) {
      gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
      gen("\tbrowseType=\"file\"");
      if(tag.equals("PREINCLUDE")) {
        gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/include\"");
      } else if(tag.equals("MAP_FILE")) {
        gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
        gen("\tbrowseFilterExtensions=\"" + "*.map,*.*" + "\"");   
      } else if (categoryGenerator.tag.equals("DIRECTORY")){
        gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
      } else {
        gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
      }
    } else if(arg.isDirectory()) {
      gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
      gen("\tbrowseType=\"directory\"");
      if (categoryGenerator.tag.equals("DIRECTORY")) {
        gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
      } else {
        gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
      }
    }
    // CMD_FILE reaches this method with a string argument but is still declared as a string list.
    if(tag.equals("CMD_FILE")) {
      gen("\tvalueType=\"stringList\"/>");      
    } else {
      gen("\tvalueType=\"string\"/>");
    }
  }

  ///////////////////////
  // Enumerated Option
  ///////////////////////  
  
  private void addOneof(Option option, EnumArg arg) {
    
    // generate option
    
    gen("<option");
    gen("\tid=\"" + id + "\"");
    gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
    gen("\ttip=\"" + option.generateTooltipText() + "\"");
    gen("\tcategory=\"" + categoryGenerator.id + "\"");
    if(applicabilityCalculator != null) {
      gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
    }
    if(resourceFilter != null) {
      gen("\tresourceFilter=\"" + resourceFilter + "\"");
    }
    if(fieldEditor != null) {
      gen("\tfieldEditor=\"" + fieldEditor + "\"");
      if(option.metaData != null) {
        gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
      }
    }
    gen("\tvalueType=\"enumerated\">");
    
    // add negative value
    
    if(option.alias != null) {
      // The unset form of the alias and command maps to the none entry, tag.ENTRY_NONE.
      generator.getOptionCommandMap(toolGenerator.id).put(OP_UNSET + option.alias, tag + "." + ENTRY_NONE);
    }
    generator.getOptionCommandMap(toolGenerator.id).put(OP_UNSET + option.command, tag + "." + ENTRY_NONE);
    generator.getOptionListing(toolGenerator.tag).add(tag + "." + ENTRY_NONE);

    gen("\t<enumeratedOptionValue");
    gen("\t\tid=\"" + id + "." + ENTRY_NONE + "\"");
    gen("\t\tname=\"\"");
    gen("\t\tcommand=\"\"/>");
    
    // add optional default
    
    if(arg.isOptional() && arg.defaultValue != null) {
      if(option.alias != null) {
        generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag + "." + arg.defaultValue);
      }
      generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag + "." + arg.defaultValue);      
    }
    
    // add positive values
    
    for(String literal : arg.getLiterals()) {
      
      if(option.alias != null) {
        // Alias keys join the literal directly, while command keys add "="; command "--x" with
        // literal "a" gives "--x=a" mapped to "TAG.a".
        generator.getOptionCommandMap(toolGenerator.id).put(option.alias + literal, tag + "." + literal);
      }
      
      generator.getOptionCommandMap(toolGenerator.id).put(option.command + "=" + literal, tag + "." + literal);
        generator.getOptionListing(toolGenerator.tag).add(tag + "." + literal);
        
        gen("\t<enumeratedOptionValue");
      gen("\t\tid=\"" + id + "." + literal + "\"");
      gen("\t\tname=\"" + literal + "\"");
      // The enumerated command appends the literal to the full command with no separator.
      gen("\t\tcommand=\"" + option.generateFullCommand() + literal + "\"/>");
    }
    
    // done
    
    gen("</option>");
  }
  
  ///////////////////////
  // EnumeratedList Option
  ///////////////////////   
  
  private void addOneofList(Option option, EnumArg arg) {
    for(String literal : arg.getLiterals()) {
      
      // add commands/tags
      
      if(option.alias != null) {
        generator.getOptionCommandMap(toolGenerator.id).put(option.alias + literal, tag + "." + literal);
      }
      generator.getOptionCommandMap(toolGenerator.id).put(option.command + "=" + literal, tag + "." + literal);
      generator.getOptionListing(toolGenerator.tag).add(tag + "." + literal);
      
      // generate option
      
      gen("<option");
      gen("\tid=\"" + id + "." + literal + "\"");
      // The literal in brackets tells the per-literal options apart in the name, and id.literal
      // keeps their ids apart.
      gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ") " + "[" + literal + "]" + "\"");
      gen("\ttip=\"" + option.generateTooltipText() + "\"");
      gen("\tcategory=\"" + categoryGenerator.id + "\"");
      if(applicabilityCalculator != null) {
        gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
      }
      if(resourceFilter != null) {
        gen("\tresourceFilter=\"" + resourceFilter + "\"");
      }
      if(fieldEditor != null) {
        gen("\tfieldEditor=\"" + fieldEditor + "\"");
        if(option.metaData != null) {
          gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
        }
      }
      gen("\tcommand=\"" + option.generateFullCommand() + literal + "\"");
      gen("\tvalueType=\"boolean\"/>");
    }    
  }

  ///////////////////////
  // Range Option
  ///////////////////////
  
  private void addRange(Option option, RangeArg arg) {
    // Because of abs, a reversed range such as min 5 and max 2 also takes the enumerated path,
    // where the loop then adds no values.
    if(Math.abs(arg.max - arg.min) <= 10) {
      addRangeEnum(option, arg);
    } else {
      addRangeString(option, arg);
    }
  }

  ///////////////////////
  // Enumeration Option
  ///////////////////////  
  
  @SuppressWarnings("boxing")
  private void addRangeEnum(Option option, RangeArg arg) {
    
    // generate option
    
    gen("<option");
    gen("\tid=\"" + id + "\"");
    gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ")" + "\"");
    gen("\ttip=\"" + option.generateTooltipText() + "\"");
    gen("\tcategory=\"" + categoryGenerator.id + "\"");
    if(applicabilityCalculator != null) {
      gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
    }
    if(resourceFilter != null) {
      gen("\tresourceFilter=\"" + resourceFilter + "\"");
    }
    if(fieldEditor != null) {
      gen("\tfieldEditor=\"" + fieldEditor + "\"");
      if(option.metaData != null) {
        gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
      }
    }
    gen("\tvalueType=\"enumerated\">");
    
    // add negative value
    
    if(option.alias != null) {
      generator.getOptionCommandMap(toolGenerator.id).put(OP_UNSET + option.alias, tag + "." + ENTRY_NONE);
    }
    generator.getOptionCommandMap(toolGenerator.id).put(OP_UNSET + option.command, tag + "." + ENTRY_NONE);
    generator.getOptionListing(toolGenerator.tag).add(tag + "." + ENTRY_NONE);

    // The none entry uses NAME_NONE as its label unless the tag is OPT_LEVEL.
    String name = NAME_NONE;
    
    // This checks the tag renamed by getTag, so OPTIMIZE_LEVEL matches too.
    if("OPT_LEVEL".equals(tag)) {
      name = "Disable";
    }
    
    gen("\t<enumeratedOptionValue");
    gen("\t\tid=\"" + id + "." + ENTRY_NONE + "\"");
    gen("\t\tname=\"" + name + "\"");
    gen("\t\tcommand=\"\"/>");
    
    // add optional default
    
    if(arg.isOptional() && arg.defaultValue != null) {
      if(option.alias != null) {
        generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag + "." + arg.defaultValue);
      }
      generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag + "." + arg.defaultValue);      
    }
    
    
    // add positive values
    
    for(int k = arg.min; k <= arg.max; k++) {
      if(option.alias != null) {
        generator.getOptionCommandMap(toolGenerator.id).put(option.alias + k, tag + "." + k);
      }
      generator.getOptionCommandMap(toolGenerator.id).put(option.command + "=" + k, tag + "." + k);
        generator.getOptionListing(toolGenerator.tag).add(tag + "." + k);
        
        gen("\t<enumeratedOptionValue");
      gen("\t\tid=\"" + id + "." + k + "\"");
      gen("\t\tname=\"" + k + "\"");
      // The integer is appended directly to the full command, as with the literals in addOneof.
      gen("\t\tcommand=\"" + option.generateFullCommand() + k + "\"/>");
    }
    
    // done
    
    gen("</option>");
  }

  ///////////////////////
  // Range String Option
  ///////////////////////   
  
  private void addRangeString(Option option, RangeArg arg) {

    // add commands/tags
    
    if(option.alias != null) {
      generator.getOptionCommandMap(toolGenerator.id).put(option.alias, tag);
    }
    generator.getOptionCommandMap(toolGenerator.id).put(option.command, tag);
    generator.getOptionListing(toolGenerator.tag).add(tag);
    
    // generate option
    
    gen("<option");
    gen("\tid=\"" + id + "\"");
    // The bounds go into the display name, e.g. "[0-255]"; no bound is emitted as an attribute.
    gen("\tname=\"" + option.name + " (" + option.generateAliasList() + ") [" + arg.min + "-" + arg.max + "]" + "\"");
    gen("\ttip=\"" + option.generateTooltipText() + "\"");
    gen("\tcategory=\"" + categoryGenerator.id + "\"");
    if(applicabilityCalculator != null) {
      gen("\tapplicabilityCalculator=\"" + applicabilityCalculator + "\"");
    }
    if(resourceFilter != null) {
      gen("\tresourceFilter=\"" + resourceFilter + "\"");
    }
    if(fieldEditor != null) {
      gen("\tfieldEditor=\"" + fieldEditor + "\"");
      if(option.metaData != null) {
        gen("\tfieldEditorExtraArgument=\"" + option.metaData + "\"");
      }
    }
    gen("\tcommand=\"" + option.generateFullCommand() + "\"");
    gen("\tvalueType=\"string\"/>");
  }
}
