// Stand-in for Minecraft's vanilla villager trades: a few plain trade sets per profession level, so villagers have offers.
package net.minecraft.world.item.trading;

import java.util.List;
import java.util.Optional;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

public final class VillagerTrades {
    private VillagerTrades() {}

    /** Level 1: the villager buys its trade goods for an emerald; levels 2 to 5: it sells its wares; and the wandering trader's set. */
    public static void bootstrap() {
        set("armorer", Items.IRON_INGOT, 4, Items.IRON_CHESTPLATE, 9);
        set("butcher", Items.CHICKEN, 14, Items.COOKED_PORKCHOP, 1);
        set("cartographer", Items.PAPER, 24, Items.MAP, 7);
        set("cleric", Items.REDSTONE, 2, Items.LANTERN, 1);
        set("farmer", Items.WHEAT, 20, Items.BREAD, 1);
        set("fisherman", Items.COD, 15, Items.COOKED_COD, 1);
        set("fletcher", Items.STICK, 32, Items.ARROW, 1);
        set("leatherworker", Items.LEATHER, 6, Items.LEATHER_CHESTPLATE, 7);
        set("librarian", Items.PAPER, 24, Items.BOOKSHELF, 9);
        set("mason", Items.CLAY_BALL, 10, Items.BRICK, 1);
        set("shepherd", Items.WHEAT, 18, Items.PAINTING, 2);
        set("toolsmith", Items.IRON_INGOT, 4, Items.IRON_PICKAXE, 7);
        set("weaponsmith", Items.IRON_INGOT, 4, Items.IRON_SWORD, 5);
        // The wandering trader sells a few odd goods.
        register("wandering_trader/common", new VillagerTrade(new ItemCost(Items.EMERALD, 4), Optional.empty(), new ItemStack(Items.POINTED_DRIPSTONE, 2), 8, 1, 0.05F));
    }

    private static void set(String profession, Item buys, int buyCount, Item sells, int price) {
        register(profession + "/level_1", new VillagerTrade(new ItemCost(buys, buyCount), Optional.empty(), new ItemStack(Items.EMERALD), 16, 2, 0.05F));
        register(profession + "/level_2", new VillagerTrade(new ItemCost(Items.EMERALD, price), Optional.empty(), new ItemStack(sells), 12, 5, 0.05F));
        // Levels 3 to 5 sell the same wares for more experience, so a villager can be traded up to master.
        register(profession + "/level_3", new VillagerTrade(new ItemCost(Items.EMERALD, price + 1), Optional.empty(), new ItemStack(sells), 12, 20, 0.05F));
        register(profession + "/level_4", new VillagerTrade(new ItemCost(Items.EMERALD, price + 2), Optional.empty(), new ItemStack(sells), 12, 30, 0.05F));
        register(profession + "/level_5", new VillagerTrade(new ItemCost(Items.EMERALD, price + 3), Optional.empty(), new ItemStack(sells), 12, 30, 0.05F));
    }

    private static void register(String path, VillagerTrade trade) {
        ResourceKey<TradeSet> key = ResourceKey.create(Registries.TRADE_SET, Identifier.withDefaultNamespace(path));
        Registry.register(BuiltInRegistries.TRADE_SET, key, new TradeSet(HolderSet.direct(List.of(Holder.direct(trade))), 1, Optional.empty()));
    }
}
