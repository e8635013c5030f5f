// Stand-in for Minecraft's TradeSet.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.core.HolderSet;
import net.minecraft.resources.Identifier;
import net.minecraft.world.level.storage.loot.LootContext;

/** The trades a profession level can roll from, and how many of them a villager gets. */
public record TradeSet(HolderSet<VillagerTrade> trades, int amount, Optional<Identifier> randomSequence) {
    public int calculateNumberOfTrades(LootContext context) { return amount; }
}
