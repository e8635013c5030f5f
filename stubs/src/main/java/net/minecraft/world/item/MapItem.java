// Stand-in for Minecraft's MapItem.
package net.minecraft.world.item;

import net.minecraft.server.level.ServerLevel;

public class MapItem extends Item {
    public MapItem(Item.Properties properties) { super(properties); }

    /** A new filled map; the stand-in keeps no map picture. */
    public static ItemStack create(ServerLevel level, int x, int z, byte scale, boolean trackPosition, boolean unlimitedTracking) {
        return new ItemStack(Items.FILLED_MAP);
    }

    /** Paints the biome preview onto the map's picture; nothing to paint here. */
    public static void renderBiomePreviewMap(ServerLevel level, ItemStack stack) {}
}
