// Stand-in for Minecraft's References.
package net.minecraft.util.datafix.fixes;

import com.mojang.datafixers.DSL;

/** The names of the kinds of data the fixer updates. */
public final class References {
    public static final DSL.TypeReference BLOCK_STATE = () -> "block_state";
    public static final DSL.TypeReference STRUCTURE = () -> "structure";

    private References() {}
}
