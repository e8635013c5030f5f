// Stand-in for Minecraft's CreativeModeTabs.
package net.minecraft.world.item;

import net.minecraft.core.Registry;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Defines just three of the game's creative tab keys; the rest, such as combat, are absent.
 */
public final class CreativeModeTabs {
    private static final ResourceKey<Registry<CreativeModeTab>> REGISTRY =
            ResourceKey.createRegistryKey(Identifier.withDefaultNamespace("creative_mode_tab"));
    public static final ResourceKey<CreativeModeTab> FUNCTIONAL_BLOCKS = key("functional_blocks");
    public static final ResourceKey<CreativeModeTab> REDSTONE_BLOCKS = key("redstone_blocks");
    public static final ResourceKey<CreativeModeTab> TOOLS_AND_UTILITIES = key("tools_and_utilities");

    private CreativeModeTabs() {}

    private static ResourceKey<CreativeModeTab> key(String path) {
        return ResourceKey.create(REGISTRY, Identifier.withDefaultNamespace(path));
    }
}
