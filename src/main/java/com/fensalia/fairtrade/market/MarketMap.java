package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.shop.ShopRegistry;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.MapItem;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.level.saveddata.maps.MapDecorationType;
import net.minecraft.world.level.saveddata.maps.MapItemSavedData;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The Market Map: a vanilla map item centered on the village bell (or the board
 * when there is none), decorated at every stationed shopkeeper's job site with
 * an icon for its profession's trade, with a legend counting the shops.
 */
public final class MarketMap {

    private MarketMap() {
    }

    /**
     * Make a market map from the item in the given hand (consumed unless in
     * creative). Returns false when the map is disabled or the level is not a
     * server level.
     */
    public static boolean make(ServerPlayer player, BlockPos board, InteractionHand hand, FairTradeConfig config) {
        if (!(player.level() instanceof ServerLevel level) || !config.marketBoard.map) {
            return false;
        }
        BlockPos bell = Markets.nearestBell(level, board, config.marketBoard.bellRadius);
        // Boards near the same bell produce maps with the same center.
        BlockPos center = bell != null ? bell : board;
        ItemStack map = MapItem.create(level, center.getX(), center.getZ(), (byte) config.marketBoard.mapScale, true, false);
        // Insertion order is kept, so the legend lists professions in the order they were first
        // found.
        Map<Holder<net.minecraft.world.entity.npc.villager.VillagerProfession>, Integer> shops = new LinkedHashMap<>();
        int marked = 0;
        // This is a square box around the board. The horizontal job-site check below decides who
        // appears on the map.
        for (Villager villager : level.getEntitiesOfClass(Villager.class,
                new AABB(board).inflate(config.marketBoard.radius), MarketBoard::isTrader)) {
            Optional<GlobalPos> site = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
            // The job site, not the villager, must be in this dimension and within the horizontal
            // radius of the board.
            if (site.isEmpty() || !site.get().dimension().equals(level.dimension())
                    || horizontalDistanceSqr(Vec3.atCenterOf(site.get().pos()), Vec3.atCenterOf(board))
                    > (double) config.marketBoard.radius * config.marketBoard.radius) {
                continue; // stationed elsewhere — theirs is another town's map
            }
            Holder<net.minecraft.world.entity.npc.villager.VillagerProfession> profession = villager.getVillagerData().profession();
            int tier = ShopRegistry.INSTANCE.get(level, site.get().pos(), profession, false).tier();
            if (tier < 1) {
                continue; // a job site is not a shop — only analyzed workstations get flagged
            }
            // A shop whose trade has no icon gets no flag but still counts in the legend.
            Holder<MapDecorationType> icon = FairTradeContent.mapIcon(trade(profession));
            if (icon != null) {
                // Ids are numbered only as flags are placed, giving fairtrade_shop_0,
                // fairtrade_shop_1 and so on. A repeated id would replace the earlier flag.
                MapItemSavedData.addTargetDecoration(map, site.get().pos(), "fairtrade_shop_" + marked++, icon);
            }
            shops.merge(profession, 1, Integer::sum);
        }
        // The legend: what the flags mean in this particular village.
        List<Component> legend = new ArrayList<>();
        legend.add((shops.isEmpty()
                ? Component.translatable("fairtrade.map.no_shops")
                : Component.translatable("fairtrade.map.legend")).withStyle(ChatFormatting.GRAY));
        shops.forEach((profession, count) -> legend.add(Component.translatable(
                "fairtrade.map.flag", profession.value().name(), count).withStyle(ChatFormatting.GRAY)));
        map.set(DataComponents.LORE, new ItemLore(legend));
        map.set(DataComponents.ITEM_NAME, Component.translatable("fairtrade.map.name"));
        ItemStack empty = player.getItemInHand(hand);
        // Creative players keep the item. Their hand is then not empty, so the map goes to the
        // inventory.
        if (!player.getAbilities().instabuild) {
            empty.shrink(1);
        }
        if (empty.isEmpty()) {
            player.setItemInHand(hand, map);
        } else if (!player.getInventory().add(map) && !map.isEmpty()) {
            player.spawnAtLocation(level, map);
        }
        level.playSound(null, board, SoundEvents.UI_CARTOGRAPHY_TABLE_TAKE_RESULT, SoundSource.BLOCKS, 1f, 1f);
        return true;
    }

    private static String trade(Holder<net.minecraft.world.entity.npc.villager.VillagerProfession> profession) {
        // Only the path is kept and the namespace is dropped, so minecraft:librarian gives
        // librarian.
        return profession.unwrapKey().map(key -> key.identifier().getPath()).orElse("");
    }

    private static double horizontalDistanceSqr(Vec3 a, Vec3 b) {
        double dx = a.x - b.x;
        double dz = a.z - b.z;
        return dx * dx + dz * dz;
    }
}
