// Stand-in for Minecraft's Enchantments.
package net.minecraft.world.item.enchantment;

import java.util.Set;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;

public final class Enchantments {
    public static final ResourceKey<Enchantment> MENDING = key("mending");
    public static final ResourceKey<Enchantment> UNBREAKING = key("unbreaking");
    public static final ResourceKey<Enchantment> EFFICIENCY = key("efficiency");
    public static final ResourceKey<Enchantment> SILK_TOUCH = key("silk_touch");
    public static final ResourceKey<Enchantment> FORTUNE = key("fortune");
    public static final ResourceKey<Enchantment> SHARPNESS = key("sharpness");
    public static final ResourceKey<Enchantment> PROTECTION = key("protection");
    public static final ResourceKey<Enchantment> POWER = key("power");
    public static final ResourceKey<Enchantment> QUICK_CHARGE = key("quick_charge");
    public static final ResourceKey<Enchantment> LUCK_OF_THE_SEA = key("luck_of_the_sea");

    static {
        // Everything registers into BuiltInRegistries here at class load, with a few hand-picked
        // items each, so bootstrap() only forces loading; Minecraft's enchantments come from data
        // in a dynamic registry and take whole item tags.
        Set<Item> tools = Set.of(Items.DIAMOND_PICKAXE, Items.DIAMOND_AXE, Items.DIAMOND_SHOVEL, Items.DIAMOND_HOE, Items.IRON_PICKAXE);
        Set<Item> swords = Set.of(Items.DIAMOND_SWORD, Items.IRON_SWORD, Items.DIAMOND_AXE);
        Set<Item> armor = Set.of(Items.DIAMOND_HELMET, Items.DIAMOND_CHESTPLATE, Items.DIAMOND_LEGGINGS, Items.DIAMOND_BOOTS,
                Items.IRON_CHESTPLATE, Items.LEATHER_CHESTPLATE);
        Set<Item> damageable = new java.util.HashSet<>(tools);
        damageable.addAll(swords);
        damageable.addAll(armor);
        damageable.addAll(Set.of(Items.BOW, Items.CROSSBOW, Items.FISHING_ROD));
        add(MENDING, damageable, 1);
        add(UNBREAKING, damageable, 3);
        add(EFFICIENCY, tools, 5);
        add(SILK_TOUCH, tools, 1, FORTUNE);
        add(FORTUNE, tools, 3, SILK_TOUCH);
        add(SHARPNESS, swords, 5);
        add(PROTECTION, armor, 4);
        add(POWER, Set.of(Items.BOW), 5);
        add(QUICK_CHARGE, Set.of(Items.CROSSBOW), 3);
        add(LUCK_OF_THE_SEA, Set.of(Items.FISHING_ROD), 3);
    }

    private Enchantments() {}

    /** Makes sure the enchantments are in BuiltInRegistries.ENCHANTMENT (they register when this class loads). */
    public static void bootstrap() {}

    @SafeVarargs
    private static void add(ResourceKey<Enchantment> key, Set<Item> items, int maxLevel, ResourceKey<Enchantment>... exclusive) {
        Component name = Component.translatable(key.identifier().toLanguageKey("enchantment"));
        Registry.register(BuiltInRegistries.ENCHANTMENT, key, new Enchantment(name, Set.copyOf(items), maxLevel, Set.of(exclusive)));
    }

    private static ResourceKey<Enchantment> key(String path) {
        return ResourceKey.create(Registries.ENCHANTMENT, Identifier.withDefaultNamespace(path));
    }
}
