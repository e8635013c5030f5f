// Stand-in for Minecraft's DataFixTypes.
package net.minecraft.util.datafix;

import com.mojang.datafixers.DSL;
import com.mojang.datafixers.DataFixer;
import com.mojang.serialization.Dynamic;
import net.minecraft.SharedConstants;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.fixes.References;

/** Kinds of saved data, each updated by the fixer under its type name. */
public enum DataFixTypes {
    STRUCTURE(References.STRUCTURE);

    private final DSL.TypeReference type;

    DataFixTypes(DSL.TypeReference type) {
        this.type = type;
    }

    public CompoundTag updateToCurrentVersion(DataFixer fixer, CompoundTag tag, int version) {
        int current = SharedConstants.getCurrentVersion().dataVersion().version();
        Tag updated = fixer.update(type, new Dynamic<Tag>(NbtOps.INSTANCE, tag), version, current).getValue();
        // Minecraft casts this result; here a non-compound result falls back to the input tag.
        return updated instanceof CompoundTag c ? c : tag;
    }
}
