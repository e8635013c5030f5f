// Stand-in for Minecraft's MapItemSavedData.
package net.minecraft.world.level.saveddata.maps;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

/** What a map shows; here only the target markers put on map stacks. */
public class MapItemSavedData {
    private static final Map<ItemStack, Map<String, Decoration>> DECORATIONS = Collections.synchronizedMap(new WeakHashMap<>());

    public record Decoration(Holder<MapDecorationType> type, BlockPos pos) {}

    /** Marks {@code pos} on the map stack under {@code id}; a repeated id replaces the earlier marker. */
    public static void addTargetDecoration(ItemStack map, BlockPos pos, String id, Holder<MapDecorationType> type) {
        DECORATIONS.computeIfAbsent(map, stack -> new LinkedHashMap<>()).put(id, new Decoration(type, pos));
    }

    /** The markers put on this stack, by id. */
    public static Map<String, Decoration> decorations(ItemStack map) {
        return DECORATIONS.getOrDefault(map, Map.of());
    }
}
