// Stand-in for Minecraft's VillagerTrade.
package net.minecraft.world.item.trading;

import java.util.Optional;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;

/** A trade template in a trade set: makes a fresh offer each time it is rolled. */
public record VillagerTrade(ItemCost wants, Optional<ItemCost> additionalWants, ItemStack gives, int maxUses, int xp,
                            float priceMultiplier) {
    public MerchantOffer getOffer(LootContext context) {
        return new MerchantOffer(wants, additionalWants, gives.copy(), maxUses, xp, priceMultiplier);
    }
}
