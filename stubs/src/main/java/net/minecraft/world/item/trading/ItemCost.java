// Stand-in for Minecraft's ItemCost.
package net.minecraft.world.item.trading;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

/** What a trade asks for: an item and a count. */
public record ItemCost(Item item, int count) {
    public ItemCost(ItemLike item) { this(item.asItem(), 1); }

    public ItemStack itemStack() { return new ItemStack(item, count); }

    public boolean test(ItemStack stack) { return stack.is(item); }
}
