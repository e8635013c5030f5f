// Stand-in for Minecraft's Enchantment.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** An enchantment's definition: its name, the items it goes on, its levels and what it excludes. */
public record Enchantment(Component description, Set<Item> supportedItems, int maxLevel,
                          Set<ResourceKey<Enchantment>> exclusiveSet) {

    public static boolean areCompatible(Holder<Enchantment> a, Holder<Enchantment> b) {
        return !a.equals(b) && !excludes(a, b) && !excludes(b, a);
    }

    private static boolean excludes(Holder<Enchantment> a, Holder<Enchantment> b) {
        return a.value().exclusiveSet.stream().anyMatch(b::is);
    }

    /** The name with its level in roman numerals, unless the enchantment has only one level. */
    public static Component getFullname(Holder<Enchantment> enchantment, int level) {
        MutableComponent name = Component.empty().append(enchantment.value().description);
        if (level != 1 || enchantment.value().getMaxLevel() != 1) {
            name.append(Component.literal(" ")).append(Component.translatable("enchantment.level." + level));
        }
        return name;
    }

    public int getMinLevel() { return 1; }

    public int getMaxLevel() { return maxLevel; }

    public boolean isSupportedItem(ItemStack stack) { return supportedItems.contains(stack.getItem()); }
}
