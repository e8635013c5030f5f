// Stand-in for Minecraft's set of one entry per dye color (as Items.WOOL, Blocks.WOOL).
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;
import java.util.function.Function;

public final class ColorSet<T> {
    private final Map<DyeColor, T> entries = new EnumMap<>(DyeColor.class);

    public ColorSet(Function<DyeColor, T> factory) {
        for (DyeColor color : DyeColor.values()) entries.put(color, factory.apply(color));
    }

    public T pick(DyeColor color) { return entries.get(color); }

    public T white() { return pick(DyeColor.WHITE); }

    public T red() { return pick(DyeColor.RED); }
}
