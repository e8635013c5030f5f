// Stand-in for Minecraft's LootContextParamSet.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

/** The parameters a kind of loot roll must have. */
public record LootContextParamSet(Set<LootContextParam<?>> required) {
}
