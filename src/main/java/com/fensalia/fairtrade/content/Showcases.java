package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.Workstations;
import com.fensalia.fairtrade.union.Union;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The market board: derived from its workstation, its keeper and working
 * hours; no shop data is stored.
 */
public final class Showcases {

    /** Distance at which the keeper counts as standing in front of the board. */
    private static final double ARRIVED = 1.8;
    /** Walk speed of the keeper's errand. */
    private static final float SPEED = 0.5F;
    /** Update interval in ticks while an errand runs. */
    private static final int ERRAND_TICKS = 10;
    /** Ticks an errand holds the keeper. */
    private static final int ERRAND_HOLD = 40;

    /** A keeper's errand: the board and the hold horizon. */
    private record Errand(BlockPos showcase, long until) {}

    /** Live errands by keeper UUID. */
    private static final Map<UUID, Errand> ERRANDS = new HashMap<>();

    /**
     * Static helpers only.
     */
    private Showcases() {
    }

    static void tick(ServerLevel level, BlockPos pos, BlockState state, ShowcaseBlockEntity showcase) {
        FairTradeConfig config = ConfigManager.get();
        long time = level.getGameTime();
        // Update on the configured cadence, offset by position so boards spread out,
        // and every ERRAND_TICKS while an errand runs.
        boolean due = (time + pos.asLong()) % (config.shops.showcaseUpdateSeconds * 20L) == 0L;
        // Errand updates are not offset by position.
        boolean errand = showcase.errandSince >= 0L && time % ERRAND_TICKS == 0L;
        if (due || errand) {
            update(level, pos, state, showcase, config);
        }
    }

    /** Staffed shop near a board: nearest occupied workstation plus keeper. */
    private record Shop(ShowcaseTrade trade, @Nullable BlockPos station, @Nullable Villager keeper) {}

    private static Shop find(ServerLevel level, BlockPos pos, BlockState state, FairTradeConfig config) {
        ShowcaseTrade trade = state.getValue(ShowcaseBlock.TRADE);
        // When disabled, no station or keeper is found, so the board closes and empties.
        if (!config.enabled || !config.shops.showcase) {
            return new Shop(trade, null, null);
        }
        // Effectively final copy for the lambda, since trade is reassigned below.
        ShowcaseTrade look = trade;
        PoiManager pois = level.getPoiManager();
        Optional<BlockPos> station = pois.findClosest(
                type -> Workstations.professionFor(type).map(Showcases::trade)
                        .filter(shop -> look == ShowcaseTrade.NONE || shop == look)
                        .isPresent(),
                pos, config.shops.showcaseRadius, PoiManager.Occupancy.IS_OCCUPIED);
        if (station.isEmpty()) {
            return new Shop(trade, null, null);
        }
        // The adopted trade is written into the block state by update, so afterwards this board
        // only looks for that trade.
        if (trade == ShowcaseTrade.NONE) {
            trade = pois.getType(station.get()).flatMap(Workstations::professionFor)
                    .map(Showcases::trade).orElse(trade);
        }
        // The keeper can be null when the station is occupied but no villager within
        // showcaseKeeperRadius has it as job site.
        return new Shop(trade, station.get(), keeper(level, station.get(), config).orElse(null));
    }

    /**
     * Right-click identification: glow the keeper for the configured seconds
     * and show keeper, tier and open/closed in the overlay.
     */
    public static void introduce(ServerPlayer player, ServerLevel level, BlockPos pos, BlockState state) {
        FairTradeConfig config = ConfigManager.get();
        Shop shop = find(level, pos, state, config);
        Villager keeper = shop.keeper();
        if (keeper == null || shop.station() == null) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.showcase.nobody")
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        int seconds = config.marketBoard.glowSeconds;
        // Duration in ticks: 10 s gives 200. The two false flags make it non-ambient and hide its
        // particles.
        keeper.addEffect(new MobEffectInstance(MobEffects.GLOWING, seconds * 20, 0, false, false));
        int tier = ShopRegistry.INSTANCE.get(level, shop.station(),
                keeper.getVillagerData().profession(), false).tier();
        player.sendOverlayMessage(ServerText.tr("fairtrade.showcase.owner", keeper.getDisplayName(),
                ServerText.tr("fairtrade.tier." + tier),
                ServerText.tr(working(keeper, level) ? "fairtrade.board.open" : "fairtrade.board.closed"),
                seconds).withStyle(ChatFormatting.GREEN));
    }

    /** Derive one board's view: trade state and the showcased goods. */
    public static void update(ServerLevel level, BlockPos pos, BlockState state,
                              ShowcaseBlockEntity showcase, FairTradeConfig config) {
        Shop shop = find(level, pos, state, config);
        ShowcaseTrade trade = shop.trade();
        Villager keeper = shop.keeper();
        boolean working = keeper != null && working(keeper, level);
        if (!showcase.settled) {
            // First pass after load or placement: settle silently, no errand.
            showcase.open = working;
            showcase.settled = true;
        }
        // Runs before goods are chosen so a flip made here takes effect in this update.
        errand(level, pos, state, showcase, keeper, working, config);
        List<ItemStack> goods = showcase.open && keeper != null
                ? goods(keeper, config.shops.showcaseItems)
                : List.of();
        // Set only on change, since UPDATE_ALL notifies neighbours and clients.
        if (state.getValue(ShowcaseBlock.TRADE) != trade) {
            state = state.setValue(ShowcaseBlock.TRADE, trade);
            level.setBlock(pos, state, Block.UPDATE_ALL);
        }
        // Resync only when a slot changed.
        if (showcase.show(goods)) {
            showcase.setChanged();
            level.sendBlockUpdated(pos, state, state, Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Working-state transitions: when the keeper's working state differs from
     * the board's, the keeper is sent to the block in front; the board flips once
     * the keeper stands there, when the wait runs out, or when the keeper cannot
     * come. The sound plays only when the keeper is there.
     */
    private static void errand(ServerLevel level, BlockPos pos, BlockState state,
                               ShowcaseBlockEntity showcase, @Nullable Villager keeper,
                               boolean working, FairTradeConfig config) {
        if (working == showcase.open) {
            showcase.errandSince = -1L;
            return;
        }
        long time = level.getGameTime();
        // The first mismatch starts the wait; later calls keep the original start.
        if (showcase.errandSince < 0L) {
            showcase.errandSince = time;
        }
        BlockPos front = pos.relative(state.getValue(ShowcaseBlock.FACING));
        boolean comes = keeper != null
                && Union.rallying(keeper) == null // a rallying keeper does not come
                && Laws.level(keeper) != FatigueMath.Level.COLLAPSED; // too tired to walk
        boolean there = comes && keeper.position().closerThan(Vec3.atBottomCenterOf(front), ARRIVED);
        // The wait is showcaseErrandSeconds * 20 ticks, e.g. 15 s gives 300. After that, or if the
        // keeper cannot come, the board flips without the keeper.
        if (comes && !there && time - showcase.errandSince <= config.shops.showcaseErrandSeconds * 20L) {
            Errand other = ERRANDS.get(keeper.getUUID());
            // Another board's live errand is left alone so two boards do not pull the same keeper.
            // The same board may renew its own.
            boolean elsewhere = other != null && time < other.until() && !other.showcase().equals(pos);
            if (!elsewhere && keeper.getTradingPlayer() == null && !WorkRoutine.atWork(keeper)) {
                // Renewed every ERRAND_TICKS (10) while walking, so the 40-tick hold lapses 40
                // ticks after the last renewal.
                ERRANDS.put(keeper.getUUID(), new Errand(pos.immutable(), time + ERRAND_HOLD));
                keeper.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                        new WalkTarget(front, SPEED, 0));
                keeper.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new BlockPosTracker(pos));
            }
            // The board keeps its old state and goods while waiting.
            return;
        }
        showcase.open = working;
        showcase.errandSince = -1L;
        // Only this board's own errand is removed.
        if (keeper != null && ERRANDS.get(keeper.getUUID()) instanceof Errand sent
                && sent.showcase().equals(pos)) {
            ERRANDS.remove(keeper.getUUID());
        }
        // shown still holds the previous goods here, since show runs later in update. A sound
        // plays only if something is added or removed.
        if (there && (working ? !goods(keeper, config.shops.showcaseItems).isEmpty()
                : !showcase.shown().stream().allMatch(ItemStack::isEmpty))) {
            level.playSound(null, pos, working ? SoundEvents.ITEM_FRAME_ADD_ITEM : SoundEvents.ITEM_FRAME_REMOVE_ITEM,
                    SoundSource.NEUTRAL, 0.8F, 1.0F);
        }
    }

    /** Whether this villager is on an errand until its hold horizon. */
    public static boolean onErrand(Villager villager, long time) {
        // Expired entries stay in the map until replaced, removed or cleared.
        Errand errand = ERRANDS.get(villager.getUUID());
        return errand != null && time < errand.until();
    }

    /** Drops all live errands. */
    public static void clear() {
        ERRANDS.clear();
    }

    private static ShowcaseTrade trade(Holder<VillagerProfession> profession) {
        // Only the key path is compared, so professions from any namespace with a matching path
        // map to that trade.
        return profession.unwrapKey()
                .map(key -> ShowcaseTrade.of(key.identifier().getPath()))
                .orElse(ShowcaseTrade.NONE);
    }

    /** On shift: no day off, not collapsed, and work activity or market hours. */
    static boolean working(Villager keeper, ServerLevel level) {
        return !Laws.dayOff(keeper, level)
                && Laws.level(keeper) != FatigueMath.Level.COLLAPSED
                && (Laws.scheduledActivity(keeper, level) == Activity.WORK || Laws.marketHours(keeper, level));
    }

    /** The keeper: the first living villager near the station whose job site is this exact workstation. */
    private static Optional<Villager> keeper(ServerLevel level, BlockPos station, FairTradeConfig config) {
        // The dimension is part of the match, so a station at the same coordinates in another
        // dimension does not count.
        GlobalPos site = GlobalPos.of(level.dimension(), station);
        List<Villager> at = level.getEntitiesOfClass(Villager.class,
                new AABB(station).inflate(config.shops.showcaseKeeperRadius),
                villager -> villager.isAlive()
                        && villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                                .filter(site::equals).isPresent());
        return at.stream().findFirst();
    }

    /** Open offer that sells something other than emeralds. */
    public static boolean sells(MerchantOffer offer) {
        return !offer.isOutOfStock() && !offer.getResult().isEmpty()
                && !offer.getResult().is(Items.EMERALD);
    }

    /**
     * The keeper's board lineup: sold items of open offers first; when none
     * sells, the wanted items of open offers instead.
     */
    public static List<ItemStack> goods(Villager villager, int count) {
        // count must not be negative, or the ArrayList constructor throws. It is capped at SLOTS.
        int slots = Math.min(count, ShowcaseBlockEntity.SLOTS);
        List<ItemStack> goods = new ArrayList<>(slots);
        for (MerchantOffer offer : villager.getOffers()) {
            if (goods.size() < slots && sells(offer)) {
                // One item per slot, whatever the offer's count.
                goods.add(offer.getResult().copyWithCount(1));
            }
        }
        // The fallback uses only the first cost; the second cost is never shown.
        if (goods.isEmpty()) {
            for (MerchantOffer offer : villager.getOffers()) {
                ItemStack wanted = offer.getBaseCostA();
                if (goods.size() < slots && !offer.isOutOfStock()
                        && !wanted.isEmpty() && !wanted.is(Items.EMERALD)) {
                    goods.add(wanted.copyWithCount(1));
                }
            }
        }
        return goods;
    }
}
