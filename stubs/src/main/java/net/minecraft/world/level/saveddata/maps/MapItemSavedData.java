// Stand-in for Minecraft's MapItemSavedData.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.world.item.ItemStack;

/** What a map shows. Nothing here draws maps, so target markers are not kept. */
public class MapItemSavedData {
    /** Marks {@code pos} on the map stack under {@code id}; no map is drawn here, so the mark is dropped. */
    public static void addTargetDecoration(ItemStack map, BlockPos pos, String id, Holder<MapDecorationType> type) {
    }
}
