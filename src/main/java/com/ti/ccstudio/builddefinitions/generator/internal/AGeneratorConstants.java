/*
 * Holds string markers and three boolean switches, all compile-time constants. Java inlines these
 * into their users, so changing one needs those users rebuilt.
 */
package com.ti.ccstudio.builddefinitions.generator.internal;

public abstract class AGeneratorConstants {
    public static final String NAME_NONE = "";
    public static final String NAME_DEFAULT = "Default";
    public static final String ENTRY_NONE = "_none";
    public static final String OP_UNSET = "!";

    public static final boolean DO__ALWAYS_GENERATE_NONE_ENUM_ENTRY = true;
    public static final boolean DO__GENERATE_DEFAULT_ENUM_ENTRY = false;
    public static final boolean DO__PRESELECT_ENUM_DEFAULTS = false;
}
