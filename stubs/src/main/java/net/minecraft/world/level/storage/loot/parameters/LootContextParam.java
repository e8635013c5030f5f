// Stand-in for Minecraft's LootContextParam.
package net.minecraft.world.level.storage.loot.parameters;

import net.minecraft.resources.Identifier;

/** The name and type of one value handed to loot functions. */
public record LootContextParam<T>(Identifier name) {
}
