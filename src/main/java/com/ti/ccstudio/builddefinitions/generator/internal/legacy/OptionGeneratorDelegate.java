/*
 * Turns one option element of a tool description (an OPTION or a MUTEX node) into option
 * definitions written line by line through gen, and records each emitted option in the generator's
 * command map for the tool id and its option listing for the tool tag. The constructor reads the
 * display name, description and command-line-only flag, then sets the applicability calculator and
 * resource filter for a few compiler-tool cases. doRun then sends OPTION nodes to addOption and
 * MUTEX nodes to addMutex. addOption picks a boolean, string list, string, range, one-of or
 * one-of-list emitter from the ARG child's type. A mutex becomes one enumerated option whose
 * values are its child OPTIONs; each emitter fills the command map and the listing in the same
 * call that writes its XML.
 */
package com.ti.ccstudio.builddefinitions.generator.internal.legacy;

import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.ENTRY_NONE;
import static com.ti.ccstudio.builddefinitions.generator.internal.AGeneratorConstants.OP_UNSET;

import java.util.LinkedList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * One delegate handles a single OPTION or MUTEX node inside a category; the tag, name, id and node
 * fields it reads are inherited from AGeneratorDelegate.
 */
public class OptionGeneratorDelegate
    extends AGeneratorDelegate {
    /**
     * Owning category: its id becomes the category attribute of every emitted option, and its tag
     * selects the PREPROC calculator and the DIRECTORY browse paths.
     */
    public CategoryGeneratorDelegate categoryGenerator = null;
    /**
     * Taken from the category. Its id prefixes every generated id and keys the command map; its
     * tag keys the option listing.
     */
    public ToolGeneratorDelegate     toolGenerator     = null;

    /**
     * Text of the TOOLTIP child, or null when there is none; shown as the option's visible name.
     */
    private String                   displayName               = null;
    /**
     * Text of the ODESC child, or null; the tooltip prefers it over the display name.
     */
    private String                   description               = null;
    /**
     * Set only in the compiler-tool branch of the constructor; any emitter writes it as an
     * attribute only when it is non-null.
     */
    private String                   applicabilityCalculator   = null;
    /**
     * Non-null only for PROGRAM_LEVEL_COMPILE on the compiler tool.
     */
    private String                   resourceFilter            = null;
    /**
     * True when the node has a CMDLINE_OPTION child; addOption then emits nothing. addMutex does
     * not read it.
     */
    private boolean                  isCommandLineOnly         = false;
    /**
     * Becomes true once addOption gets past its skip checks or addMutex runs, so skipped options
     * leave it false.
     */
    private boolean                  anyOptionsGenerated       = false;

    public OptionGeneratorDelegate(Node node, CategoryGeneratorDelegate categoryGenerator, LegacyGenerator generator,
            String lineIndent) {
        super(node, generator, lineIndent);

        this.categoryGenerator = categoryGenerator;
        // The tool comes from the category, so the category's toolGenerator must be set before
        // this delegate is built.
        this.toolGenerator = categoryGenerator.toolGenerator;

        this.displayName = extractDisplayName(node);
        this.description = extractDescription(node);

        this.isCommandLineOnly = findChildNode(node, "CMDLINE_OPTION") != null;

        // The special cases below apply only when the owning tool's tag is compilerID; later
        // checks can overwrite the calculator chosen by an earlier one.
        if ("compilerID".equals(this.toolGenerator.tag)) {
            // Program-level compile is limited to project resources and is generated even when it
            // was marked command-line only.
            if ("PROGRAM_LEVEL_COMPILE".equals(this.tag)) {
                this.resourceFilter = "project";
                this.isCommandLineOnly = false;
            }
            // Every option in the PREPROC category gets this calculator whatever its own tag, and
            // is generated even if marked command-line only.
            if ("PREPROC".equals(this.categoryGenerator.tag)) {
                this.applicabilityCalculator = "com.ti.ccstudio.project.core.internal.options.PreprocOptionApplicabilityCalculator";
                this.isCommandLineOnly = false;
            }
            // Unlike the two cases above, these tags keep their command-line-only flag.
            if ("OBJ_DIRECTORY".equals(this.tag)) {
                this.applicabilityCalculator = "com.ti.ccstudio.project.core.internal.options.DirectoryOptionApplicabilityCalculator";
            }
            if ("CMD_FILE".equals(this.tag)) {
                this.applicabilityCalculator = "com.ti.common.project.core.internal.options.VirtualOptionApplicability";
            }
        }
    }

    @Override
    protected String generateId() {
        return generateId(this.tag);
    }

    /**
     * Builds ids from any tag, used for mutex group tags and the deprecated companion options as
     * well as the main id.
     */
    private String generateId(String tag) {
        return this.toolGenerator.id + '.' + tag;
    }

    @Override
    protected void doRun() {
        // Nodes with any other name produce no output and leave anyOptionsGenerated false.
        if (this.node.getNodeName().equals("OPTION")) {
            addOption();
        }
        else if (this.node.getNodeName().equals("MUTEX")) {
            addMutex();
        }

    }

    /**
     * Lets the caller tell whether this node produced anything after the run.
     */
    public boolean anyOptionsGenerated() {
        return this.anyOptionsGenerated;
    }

    @Override
    protected String getName() {
        // The ONAME value, which addOption uses verbatim as the command string.
        return getChildNodeAttribute(this.node, "ONAME", "value");
    }

    @Override
    protected String getTag() {
        return getTag(this.node);
    }

    /**
     * Prefers the OTAG tag attribute; otherwise derives one from ONAME by upper-casing, stripping
     * a leading "--" and turning each ':' into "__". E.g. "--use_hw_mpy:16" becomes
     * "USE_HW_MPY:16", then "USE_HW_MPY__16", then the rename below gives "USE_HW_MPY". Returns
     * null when neither child exists.
     */
    private String getTag(Node node) {
        String tag = getChildNodeAttribute(node, "OTAG", "tag");
        if (tag == null) {
            tag = getChildNodeAttribute(node, "ONAME", "value");

            if (tag != null) {
                tag = tag.toUpperCase(Locale.ENGLISH);
                // strip a leading '--'
                if (tag.startsWith("--"))
                    tag = tag.substring(2);
                // replaceAll takes a regular expression, but ':' has no special meaning in one, so
                // this is a plain replacement.
                tag = tag.replaceAll(":", "__");
            }
        }

        // These renames apply whether the tag came from OTAG or from ONAME.
        if ("OPTIMIZE_LEVEL".equals(tag)) {
            tag = "OPT_LEVEL";
        }
        if ("USE_HW_MPY__16".equals(tag)) {
            tag = "USE_HW_MPY";
        }

        return tag;
    }

    private String getAlias() {
        return getAlias(this.node);
    }

    /**
     * Value of the ALIAS child, or null; a non-null alias becomes a second command-map key beside
     * the command.
     */
    private String getAlias(Node node) {
        return getChildNodeAttribute(node, "ALIAS", "value");
    }

    /**
     * The first ARG child; null marks the option as a boolean flag.
     */
    private Node getArgNode() {
        return findChildNode(this.node, "ARG");
    }

    /**
     * True only when the status attribute is exactly "required"; a missing attribute gives false.
     */
    private boolean isArgRequired(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        Node value = attrs.getNamedItem("status");
        if (value != null) {
            return "required".equals(value.getNodeValue());
        }
        else {
            return false;
        }
    }

    /**
     * The default attribute's value, or null when absent.
     */
    private String getArgDefaultValue(Node node) {
        NamedNodeMap attrs = node.getAttributes();
        Node value = attrs.getNamedItem("default");
        if (value != null) {
            return value.getNodeValue();
        }
        else {
            return null;
        }
    }

    /**
     * Expects every ARG to carry a type attribute; the returned string picks the emitter in
     * addOption.
     */
    private String getArgType(Node node) {

        NamedNodeMap attrs = node.getAttributes();
        Node value = attrs.getNamedItem("type");

        return value.getNodeValue();
    }

    /**
     * A name attribute wins; otherwise the ARG text is used with one leading '=' and every angle
     * bracket removed, e.g. "=<filename>" gives "filename". The result decides the browse type,
     * and for ONEOF and ONEOFLIST it holds the comma-separated value names.
     */
    private String getArgName(Node node) {

        NamedNodeMap attrs = node.getAttributes();
        Node attrName = attrs.getNamedItem("name");

        if (attrName != null) {
            return attrName.getNodeValue();
        }

        String name = node.getTextContent();

        // strip a leading '=' and any angle brackets
        if (name.startsWith("="))
            name = name.substring(1);

        name = name.replace("<", "");
        name = name.replace(">", "");

        return name;
    }

    /**
     * The skip checks come before anyOptionsGenerated is set, so a node that is only skipped does
     * not count as generated.
     */
    private void addOption() {
        if (this.isCommandLineOnly) {
            return;
        }
        // Skip the linker help option
        else if ("LINKER_HELP".equals(this.tag)) {
            return;
        }
        // Skip postlink options
        else if ("POSTLINK_OPT".equals(this.tag) || "POSTLINK_EXCLUDE".equals(this.tag)
                || "NO_POSTLINK_ACROSS_CALLS".equals(this.tag)) {
            return;
        }

        this.anyOptionsGenerated = true;

        String command = this.name;

        // options without an argument are booleans
        Node arg = getArgNode();
        if (arg == null) {
            addBoolean(command);
        }
        else {

            // Some tags override the type given by the ARG field

            String argType = getArgType(arg);
            String argName = getArgName(arg);

            // These tags are always emitted as lists, whatever type the ARG declares.
            if ("SEARCH_PATH".equals(this.tag) || "INCLUDE_PATH".equals(this.tag)
                    || "LIBRARY".equals(this.tag) || "DIAG_WARNING".equals(this.tag)) {
                argType = "STRINGLIST";
            }
            if ("CHECK_MISRA".equals(this.tag)) {
                argType = "STRING";
            }

            // A type outside the handled set writes no XML, although anyOptionsGenerated is
            // already true.
            if (argType.equals("STRINGLIST")) {
                addStringList(command, argName);
            }
            else if (argType.equals("STRING") || argType.equals("NUMBER") || argType.equals("HEXNUMBER")) {
                String defaultVal = getArgDefaultValue(arg);
                addString(command, defaultVal, argName);
            }
            else if (argType.equals("RANGE")) {
                // RANGE needs numeric low and high attributes; addRange then chooses an enumerated
                // or a free-text form.
                boolean isRequired = isArgRequired(arg);
                String defaultVal = getArgDefaultValue(arg);
                int min = getMin(arg);
                int max = getMax(arg);

                addRange(command, defaultVal, min, max, isRequired);
            }
            else if (argType.equals("ONEOF")) {
                boolean isRequired = isArgRequired(arg);
                String defaultVal = getArgDefaultValue(arg);

                String optionCommands = arg.getTextContent();
                // A first child that is text or CDATA supplies the comma-separated command values.
                // Otherwise the ARG's whole text does (comments left out).
                Node childNode = arg.getFirstChild();
                short nodeType = childNode.getNodeType();
                if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {

                    optionCommands = childNode.getNodeValue();

                }

                addOneof(command, isRequired, defaultVal, argName, optionCommands);
            }
            else if (argType.equals("ONEOFLIST")) {
                // Same source rule as ONEOF; a one-of-list has no default and no required flag.
                String optionCommands = arg.getTextContent();

                Node childNode = arg.getFirstChild();
                short nodeType = childNode.getNodeType();
                if (nodeType == Node.TEXT_NODE || nodeType == Node.CDATA_SECTION_NODE) {
                    optionCommands = childNode.getNodeValue();
                }
                addOneofList(command, argName, optionCommands);

            }
        }
    }

    /**
     * Integer.parseInt throws NumberFormatException when the low attribute is not a decimal
     * integer.
     */
    private int getMin(Node arg) {
        NamedNodeMap attrs = arg.getAttributes();
        Node value = attrs.getNamedItem("low");
        return Integer.parseInt(value.getNodeValue());
    }

    /**
     * Same rule for the high bound.
     */
    private int getMax(Node arg) {
        NamedNodeMap attrs = arg.getAttributes();
        Node value = attrs.getNamedItem("high");
        return Integer.parseInt(value.getNodeValue());
    }

    /**
     * Reads ONAME as the node's second child by position rather than by name, and returns null
     * when that child is not ONAME.
     */
    private String getValue(Node theNode) {
        String txt = null;
        Node child; // child of option
        child = theNode.getFirstChild(); // OTAG
        child = child.getNextSibling(); // ONAME

        if (child != null && child.getNodeName().equals("ONAME")) {
            txt = getText(child);
            StringBuffer buf = new StringBuffer(txt);
            int prefixIndex = 0;

            // remove an "Option:" prefix and the character after it
            if ((prefixIndex = buf.indexOf("Option:")) != -1) {
                // Removes the seven characters of "Option:" and the one after them, e.g. "Option:
                // --abc" becomes "--abc".
                buf.delete(prefixIndex, prefixIndex + 8);
                txt = buf.toString();
            }

            return txt;
        }

        return null;

    }

    /**
     * Maps the command, and the alias if any, to the bare tag, adds the tag to the listing and
     * writes a boolean option whose command has no "=".
     */
    private void addBoolean(String command) {
        String alias = getAlias();
        if (alias != null) {
            // Both the alias and the command key the same tag, so either spelling on a command
            // line resolves to this option.
            this.generator.getOptionCommandMap(this.toolGenerator.id)
                .put(alias, this.tag);
        }
        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(command, this.tag);
        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(this.tag);

        String defaultValue = "false";
        // Only these three tags default to true; every other boolean starts false.
        if (this.tag.equals("WARN_SECTIONS") || this.tag.equals("REREAD_LIBS") || this.tag.equals("ROM_MODEL")) {
            defaultValue = "true";
        }

        gen("<option");
        gen("\tid=\"" + this.id + "\"");
        // Visible name is the display name followed by the commands, e.g. "Name (--x, -x)".
        gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + "\"");
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }
        gen("\tdefaultValue=\"" + defaultValue + "\"");
        gen("\tcommand=\"" + command + "\"");
        gen("\tvalueType=\"boolean\"/>");
    }

    private void addStringList(String command, String argName) {
        // CMD_FILE also gets a deprecated companion option, written before the main one under id
        // tool id + ".generatedCommandOptionFiles".
        if (this.tag.equals("CMD_FILE")) {
            gen("<option");
            gen("\tid=\"" + generateId("generatedCommandOptionFiles") + "\"");
            gen("\tname=\"[Deprecated] Generated Command Option Files\"");
            gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
            gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"string\"/>");
        }
        // LIBRARY gets two companions: a deprecated one and a hidden one that is preset with a
        // single list value.
        if (this.tag.equals("LIBRARY")) {
            gen("<option");
            gen("\tid=\"" + generateId("linkerCommandFiles") + "\"");
            gen("\tname=\"[Deprecated] Linker Command files\"");
            gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
            gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"libs\"/>");

            gen("<option");
            gen("\tid=\"" + generateId("generatedLinkerCommandFiles") + "\"");
            gen("\tname=\"Generated Linker Command files\"");
            gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
            gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.HiddenOptionApplicability\"");
            gen("\tvalueType=\"libs\">");
            gen("\t<listOptionValue value=\"$(GEN_CMDS__FLAG)\"/>");
            gen("</option>");
        }
        {
            String alias = getAlias();
            if (alias != null) {
                this.generator.getOptionCommandMap(this.toolGenerator.id)
                    .put(alias, this.tag);
            }
        }
        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(command, this.tag);
        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(this.tag);

        gen("<option");
        gen("\tid=\"" + this.id + "\"");
        gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + "\"");
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }
        // The trailing "=" lets each list value be appended directly to the command.
        gen("\tcommand=\"" + command + "=\"");

        // File arguments get quoted commands and a file browser; only LIBRARY starts in the tool's
        // lib folder with library filters.
        if (argName.equalsIgnoreCase("filename") || argName.equalsIgnoreCase("file")) {
            gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"file\"");

            if (this.tag.equals("LIBRARY")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
                gen("\tbrowseFilterExtensions=\"*.lib;*.a;*.cmd,*.*\"");
            }
            else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }
        else if (argName.equalsIgnoreCase("directory") || argName.equalsIgnoreCase("dir")) {
            gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"directory\"");
            if (this.tag.equals("INCLUDE_PATH")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/include\"");
            }
            else if (this.tag.equals("SEARCH_PATH")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/lib\"");
            }
            else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }

        // Only DEFINE, INCLUDE_PATH and LIBRARY get special list types; the opening tag ends with
        // '>' so the closing element below completes it.
        if (this.tag.equals("DEFINE")) {
            gen("\tvalueType=\"definedSymbols\">");
        }
        else if (this.tag.equals("INCLUDE_PATH")) {
            gen("\tvalueType=\"includePath\">");
        }
        else if (this.tag.equals("LIBRARY")) {
            gen("\tvalueType=\"libs\">");
        }
        else {
            gen("\tvalueType=\"stringList\">");
        }

        gen("</option>");

    }

    /**
     * Writes the CMD_FILE companion first, then records the command and alias under the bare tag
     * and writes the main string option.
     */
    private void addString(String command, String defaultVal, String argName) {
        if (this.tag.equals("CMD_FILE")) {
            gen("<option");
            gen("\tid=\"" + generateId("generatedCommandOptionFiles") + "\"");
            gen("\tname=\"[Deprecated] Generated Command Option Files\"");
            gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
            gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.DeprecatedOptionApplicability\"");
            gen("\tvalueType=\"string\"/>");
        }

        {
            String alias = getAlias();
            if (alias != null) {
                this.generator.getOptionCommandMap(this.toolGenerator.id)
                    .put(alias, this.tag);
            }
        }
        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(command, this.tag);
        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(this.tag);

        gen("<option");
        gen("\tid=\"" + this.id + "\"");
        gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + "\"");
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }

        // OUTPUT_FILE adds a value handler and its own applicability calculator attribute.
        if (this.tag.equals("OUTPUT_FILE")) {
            gen("\tvalueHandler=\"com.ti.ccstudio.project.core.internal.options.OutputFileOptionValueHandler\"");
            gen("\tapplicabilityCalculator=\"com.ti.common.project.core.internal.options.VirtualOptionApplicability\"");
        }

        // With an argument name the command ends in "=" so the value follows it directly.
        if (argName != null) {
            gen("\tcommand=\"" + command + "=\"");
        }
        else {
            gen("\tcommand=\"" + command + "\"");
        }

        // Browse start for files: the include folder for PREINCLUDE, the build folder with map
        // filters for MAP_FILE, the build folder for the DIRECTORY category, else the project
        // root.
        if (argName.equalsIgnoreCase("filename") || argName.equalsIgnoreCase("file")) {
            gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"file\"");

            if (this.tag.equals("PREINCLUDE")) {
                gen("\tbrowseFilterPath=\"${CG_TOOL_ROOT}/include\"");
            }
            else if (this.tag.equals("MAP_FILE")) {
                gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
                gen("\tbrowseFilterExtensions=\"*.map,*.*\"");
            }
            else {
                if (this.categoryGenerator.tag.equals("DIRECTORY")) {
                    gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
                }
                else {
                    gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
                }
            }
        }
        else if (argName.equalsIgnoreCase("directory") || argName.equalsIgnoreCase("dir")) {
            gen("\tcommandGenerator=\"com.ti.common.project.core.internal.options.QuotedOptionCommandGenerator\"");
            gen("\tbrowseType=\"directory\"");
            if (this.categoryGenerator.tag.equals("DIRECTORY")) {
                gen("\tbrowseFilterPath=\"${PROJECT_BUILD_DIR}\"");
            }
            else {
                gen("\tbrowseFilterPath=\"${PROJECT_ROOT}\"");
            }
        }

        // CMD_FILE is written as a list even though it came through the string path.
        if (this.tag.equals("CMD_FILE")) {
            gen("\tvalueType=\"stringList\"/>");
        }
        else {
            gen("\tvalueType=\"string\"/>");
        }

    }

    /**
     * The MNAME text becomes the group name; a NONE child makes the empty choice available.
     */
    private void addMutex() {
        this.anyOptionsGenerated = true;

        // get mutex name tag
        String name = null;
        Node n = findChildNode(this.node, "MNAME");
        if (n != null) {
            name = getText(n);
        }

        // determine if mutex is optional
        boolean none = findChildNode(this.node, "NONE") != null;

        addMutexOptions(name, none);
    }

    /**
     * Expects a non-null name, since a StringBuffer cannot be built from null.
     */
    private void addMutexOptions(String name, boolean allowNone) {
        String tag;
 
        StringBuffer buffer = new StringBuffer(name);
        // Drops everything up to and including the first ": ". E.g. "Mode: Fast/Small.v2+" becomes
        // "Fast/Small.v2+", and the replacements below turn it into the tag "FAST_SMALL_V2_PLUS".
        final int separatorIndex = buffer.indexOf(": ");
        if (separatorIndex >= 0) {
            buffer.delete(0, separatorIndex + 2);
            name = buffer.toString();
        }

        tag = name;
        tag = tag.replaceAll(" ", "_");
        tag = tag.replaceAll("/", "_");
        // The dot and plus are escaped because replaceAll takes a regular expression.
        tag = tag.replaceAll("\\.", "_");
        tag = tag.replaceAll("\\+", "_PLUS");
        tag = tag.toUpperCase(Locale.ENGLISH);

        List<Node> mutexOptions = new LinkedList<>();
        StringBuilder description = new StringBuilder();

        // Assumes MNAME is the first child and starts the scan from the node after it.
        Node child = this.node.getFirstChild(); // MNAME
        child = child.getNextSibling();

        // add each option
        while (child != null) {
            if (child.getNodeName().equals("OPTION")) {
                mutexOptions.add(child);

                // Each option with a description adds "(command) - description" to the tooltip,
                // separated by two spaces; options without one are left out of the tip.
                String optionDescription = extractDescription(child);
                if (optionDescription != null) {
                    if (description.length() != 0) {
                        description.append("  ");
                    }
                    description.append("(" + getValue(child) + ") - " + optionDescription);
                }
            }

            // next child
            child = child.getNextSibling();
        }

        gen("<option");
        gen("\tid=\"" + generateId(tag) + "\"");
        gen("\tname=\"" + name + "\"");
        // The tip is omitted when no child option had a description.
        if (description.length() != 0) {
            gen("\ttip=\"" + description + "\"");
        }
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }
        gen("\tvalueType=\"enumerated\">");

        // The empty entry is written first so it leads the value list.
        if (allowNone) {
            addMOption_none(tag);
        }

        for (Node mutexOption : mutexOptions) {
            addMOption(tag, mutexOption, allowNone);
        }

        gen("</option>");
    }

    /**
     * Writes the empty choice with an empty name and command; its command-map entries are added
     * per option in addMOption.
     */
    private void addMOption_none(String groupTag) {
        gen("\t<enumeratedOptionValue");
        gen("\t\tid=\"" + generateId(groupTag) + "." + ENTRY_NONE + "\"");
        gen("\t\tname=\"\"");
        gen("\t\tcommand=\"\"/>");
    }

    /**
     * Each child OPTION gets its own tag from getTag and is listed as "group.tag". Its command and
     * alias map to that entry, and in an optional mutex the OP_UNSET-prefixed forms map to the
     * group's empty entry.
     */
    private void addMOption(String groupTag, Node node, boolean isMutexOptional) {
        String displayName = extractDisplayName(node);
        String command = getValue(node);
        String tag = getTag(node);

        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(groupTag + "." + tag);

        {
            String alias = getAlias(node);
            if (alias != null) {
                this.generator.getOptionCommandMap(this.toolGenerator.id)
                    .put(alias, groupTag + "." + tag);
                if (isMutexOptional) {
                    this.generator.getOptionCommandMap(this.toolGenerator.id)
                        .put(OP_UNSET + alias, groupTag + "." + ENTRY_NONE);
                }
            }
        }
        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(command, groupTag + "." + tag);
        if (isMutexOptional) {
            this.generator.getOptionCommandMap(this.toolGenerator.id)
                .put(OP_UNSET + command, groupTag + "." + ENTRY_NONE);
        }

        gen("\t<enumeratedOptionValue");
        gen("\t\tid=\"" + generateId(groupTag) + "." + tag + "\"");
        gen("\t\tname=\"" + displayName + " (" + generateAliasList(command, getAlias(node)) + ")" + "\"");

        // Within any mutex, a value whose tag is ROM_MODEL is marked as the default.
        if (tag.equals("ROM_MODEL")) {
            gen("\t\tisDefault=\"true\"");
        }

        gen("\t\tcommand=\"" + command + "\"/>");
    }

    /**
     * Always writes an empty entry first, then one value per comma-separated name paired by index
     * with the command list. E.g. command "--m", tag "M", names "small,large" and commands "s,l"
     * give keys "--m=s" to "M.small" and "--m=l" to "M.large".
     */
    private void addOneof(String command, boolean isRequired, String defaultVal, String argName,
            String optionCommands) {
        gen("<option");
        gen("\tid=\"" + this.id + "\"");
        gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + "\"");
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }
        gen("\tvalueType=\"enumerated\">");

        String[] names = argName.split(",");
        // The command list needs at least as many entries as the name list, since the loop indexes
        // both by the name count.
        String[] commands = optionCommands.split(",");

        {
            String alias = getAlias();
            if (alias != null) {
                this.generator.getOptionCommandMap(this.toolGenerator.id)
                    .put(OP_UNSET + alias, this.tag + "." + ENTRY_NONE);
            }
        }

        // OP_UNSET plus the command maps to this option's empty entry, just as for a range
        // enumeration.
        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(OP_UNSET + command, this.tag + "." + ENTRY_NONE);
        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(this.tag + "." + ENTRY_NONE);
        gen("\t<enumeratedOptionValue");
        gen("\t\tid=\"" + this.id + "." + ENTRY_NONE + "\"");
        gen("\t\tname=\"\"");
        gen("\t\tcommand=\"\"/>");

        for (int k = 0; k < names.length; ++k) {
            {
                String alias = getAlias();
                if (alias != null) {
                    // Alias keys join alias and value with no "=", while command keys put an "="
                    // between them.
                    this.generator.getOptionCommandMap(this.toolGenerator.id)
                        .put(alias + commands[k], this.tag + "." + names[k]);
                }
            }
            this.generator.getOptionCommandMap(this.toolGenerator.id)
                .put(command + "=" + commands[k], this.tag + "." + names[k]);
            this.generator.getOptionListing(this.toolGenerator.tag)
                .add(this.tag + "." + names[k]);

            gen("\t<enumeratedOptionValue");
            gen("\t\tid=\"" + this.id + "." + names[k] + "\"");
            gen("\t\tname=\"" + names[k] + "\"");

            gen("\t\tcommand=\"" + command + "=" + commands[k] + "\"/>");
        }

        gen("</option>");

    }

    /**
     * Writes one boolean option per name instead of one enumeration, each with id this.id + "." +
     * name, the name in brackets in its label, and no empty entry.
     */
    private void addOneofList(String command, String argName, String optionCommands) {

        String[] names = argName.split(",");
        String[] commands = optionCommands.split(",");

        for (int k = 0; k < names.length; ++k) {
            {
                String alias = getAlias();
                if (alias != null) {
                    this.generator.getOptionCommandMap(this.toolGenerator.id)
                        .put(alias + commands[k], this.tag + "." + names[k]);
                }
            }
            this.generator.getOptionCommandMap(this.toolGenerator.id)
                .put(command + "=" + commands[k], this.tag + "." + names[k]);
            this.generator.getOptionListing(this.toolGenerator.tag)
                .add(this.tag + "." + names[k]);

            gen("<option");
            gen("\tid=\"" + this.id + "." + names[k] + "\"");
            gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + " [" + names[k]
                    + "]" + "\"");
            gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
            gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
            if (this.applicabilityCalculator != null) {
                gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
            }
            if (this.resourceFilter != null) {
                gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
            }
            gen("\tcommand=\"" + command + "=" + commands[k] + "\"");
            gen("\tvalueType=\"boolean\"/>");

        }

    }

    /**
     * A span of at most 10 becomes an enumeration, otherwise a text field. E.g. low 0 and high 3
     * give the empty entry plus values 0 to 3, while 0 to 255 gives a text field. Math.abs lets
     * reversed bounds take the enumeration path, where the loop then writes no values.
     */
    private void addRange(String command, String defaultVal, int min, int max, boolean isRequired) {
        if (Math.abs(max - min) <= 10) {
            addRangeEnum(command, min, max, defaultVal, isRequired);
        }
        else {
            addRangeString(command, defaultVal, min, max);
        }
    }

    /**
     * Writes the empty entry, then one value per integer from min to max inclusive, each mapped
     * from "command=k" and from alias + k.
     */
    private void addRangeEnum(String command, int min, int max, String defaultVal, boolean isRequired) {

        gen("<option");
        gen("\tid=\"" + this.id + "\"");
        gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + "\"");
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }
        gen("\tvalueType=\"enumerated\">");

        {
            String alias = getAlias();
            if (alias != null) {
                this.generator.getOptionCommandMap(this.toolGenerator.id)
                    .put(OP_UNSET + alias, this.tag + "." + ENTRY_NONE);
            }
        }

        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(OP_UNSET + command, this.tag + "." + ENTRY_NONE);
        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(this.tag + "." + ENTRY_NONE);

        gen("\t<enumeratedOptionValue");
        gen("\t\tid=\"" + this.id + "." + ENTRY_NONE + "\"");
        gen("\t\tname=\"\"");
        gen("\t\tcommand=\"\"/>");

        for (int k = min; k <= max; ++k) {

            {
                String alias = getAlias();
                if (alias != null) {
                    this.generator.getOptionCommandMap(this.toolGenerator.id)
                        .put(alias + k, this.tag + "." + k);
                }
            }
            this.generator.getOptionCommandMap(this.toolGenerator.id)
                .put(command + "=" + k, this.tag + "." + k);
            this.generator.getOptionListing(this.toolGenerator.tag)
                .add(this.tag + "." + k);

            gen("\t<enumeratedOptionValue");
            gen("\t\tid=\"" + this.id + "." + k + "\"");
            gen("\t\tname=\"" + k + "\"");
            gen("\t\tcommand=\"" + command + "=" + k + "\"/>");
        }

        gen("</option>");
    }

    /**
     * Maps only the bare command and alias to the tag, as the value is typed freely, and shows the
     * bounds in the label, e.g. "[0-255]".
     */
    private void addRangeString(
            final String command,
            final String defaultVal,
            int min, int max) {
        {
            // The alias key holds no value, like the command key below it.
            String alias = getAlias();
            if (alias != null) {
                this.generator.getOptionCommandMap(this.toolGenerator.id)
                    .put(alias, this.tag);
            }
        }
        this.generator.getOptionCommandMap(this.toolGenerator.id)
            .put(command, this.tag);
        this.generator.getOptionListing(this.toolGenerator.tag)
            .add(this.tag);

        gen("<option");
        gen("\tid=\"" + this.id + "\"");
        gen("\tname=\"" + this.displayName + " (" + generateAliasList(command, getAlias()) + ")" + " [" + min + "-"
                + max + "]" + "\"");
        gen("\ttip=\"" + generateTooltipText(command, getAlias(), this.displayName, this.description) + "\"");
        gen("\tcategory=\"" + this.categoryGenerator.id + "\"");
        if (this.applicabilityCalculator != null) {
            gen("\tapplicabilityCalculator=\"" + this.applicabilityCalculator + "\"");
        }
        if (this.resourceFilter != null) {
            gen("\tresourceFilter=\"" + this.resourceFilter + "\"");
        }
        // Command ends in "=" so the typed number is appended directly.
        gen("\tcommand=\"" + command + "=" + "\"");
        gen("\tvalueType=\"string\"/>");
    }

    /**
     * Static so it also serves the child OPTION nodes of a mutex; returns null without a TOOLTIP
     * child.
     */
    private static String extractDisplayName(Node node) {
        Node n = OptionGeneratorDelegate.findChildNode(node, "TOOLTIP");
        if (n == null)
            return null;
        return getText(n);
    }

    /**
     * Returns the ODESC text or null; used for this node and for each mutex child.
     */
    private static String extractDescription(Node node) {
        Node n = OptionGeneratorDelegate.findChildNode(node, "ODESC");
        if (n == null)
            return null;
        return getText(n);
    }

    /**
     * Gives "command" alone or "command, alias" when an alias exists.
     */
    private static String generateAliasList(String command, String alias) {
        StringBuilder sb = new StringBuilder(command);
        if (alias != null) {
            sb.append(", " + alias);
        }
        return sb.toString();
    }

    private static String generateTooltipText(String command, String alias, String name, String description) {
        // The escaped "&lt;BODY&gt;" lets the attribute hold a literal "<BODY>" after XML parsing,
        // separating the alias line from the body. The description is preferred, and the display
        // name is used only when there is none.
        StringBuilder sb = new StringBuilder("Aliases: " + generateAliasList(command, alias) + "&lt;BODY&gt;");
        if (description != null) {
            sb.append(description);
        }
        else {
            sb.append(name);
        }
        return sb.toString();
    }

}
