// Stand-in for Minecraft's DataFixers.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;

/**
 * The game's data fixer. This stand-in has no schemas or fix rules, so data of any version passes through
 * unchanged.
 */
public final class DataFixers {
    private static final DataFixer FIXER = new DataFixer() {
        @Override
        public <T> Dynamic<T> update(DSL.TypeReference type, Dynamic<T> input, int version, int newVersion) {
            return input;
        }
    };

    private DataFixers() {}

    public static DataFixer getDataFixer() {
        return FIXER;
    }
}
