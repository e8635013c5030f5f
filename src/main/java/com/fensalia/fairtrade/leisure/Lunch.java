package com.fensalia.fairtrade.leisure;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.union.Union;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;

import org.jspecify.annotations.Nullable;

/**
 * The lunch break: while the laws put a villager on break, it walks to a nearby campfire (or the
 * village bell) and eats a tagged loaf held in its main hand, with eating sounds and crumbs.
 *
 * The loaf is stamped with a custom data tag so ordinary bread in a villager's hand is never
 * taken for it, and it is removed again as soon as the break ends.
 */
public final class Lunch {

    /**
     * Key that marks a loaf as ours. isBread tests only for its presence, so a renamed key would
     * leave loaves already in villagers' hands unrecognised and never taken back.
     */
    private static final String MARK = "fairtrade_lunch";
    private static final Attachment<Spot> SPOT =
            Platform.INSTANCE.attachment(FairTrade.id("lunch_spot"), null);

    private static final double EAT_DISTANCE = 3.0D; // blocks from the lunch spot close enough to eat
    private static final int BITE_EVERY = 3; // seconds between nibble sounds while eating
    private Lunch() {}
    public static void init() {} // class init (attachment)

    /** Where they eat, confirmed for a day+hour so we don't re-scan the world every tick. */
    private record Spot(long day, int hour, @Nullable BlockPos pos) {}
    /** One tick of the lunch break for {@code villager}. */
    public static void tick(Villager villager, ServerLevel level) {
        FairTradeConfig config = ConfigManager.get();
        int hour = clockHour(level);
        // Every condition that fails routes to stop(), which forgets the cached spot and takes
        // back the loaf. A villager holding anything except our loaf never goes on break.
        boolean onBreak = config.enabled && config.laws.lunch && Laws.appliesTo(villager)
                && !villager.isSleeping() && villager.getTradingPlayer() == null
                && Union.rallying(villager) == null
                && !Contracts.isHired(villager)
                && Laws.level(villager) != FatigueMath.Level.COLLAPSED
                && handFree(villager)
                && Laws.onBreak(villager, level);
        if (!onBreak) {
            stop(villager);
            return;
        }
        // 24000 ticks per day, so clock 50000 is day 2. Day and hour key the cached spot, so
        // find() scans at most once per clock hour for each villager.
        long day = level.getOverworldClockTime() / 24000L;
        Spot spot = SPOT.get(villager);
        // A null position is cached as well, so a villager with neither campfire nor bell does not
        // rescan every tick.
        if (spot == null || spot.day() != day || spot.hour() != hour) {
            spot = new Spot(day, hour, find(villager, level, config.laws.lunchRadius));
            SPOT.set(villager, spot);
        }
        BlockPos pos = spot.pos();
        // Squared distance to the block centre: EAT_DISTANCE 3 means within 9. With no spot at
        // all, the villager eats where it stands.
        if (pos != null && pos.distToCenterSqr(villager.position()) > EAT_DISTANCE * EAT_DISTANCE) {
            villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
                    new WalkTarget(pos, 0.5F, 2));
            return;
        }
        eat(villager, level, pos);
    }

    /**
     * Hand the villager a loaf in mainhand (if their hand is free) and play an eating sound with
     * bread particles about every {@link #BITE_EVERY} seconds, so the break is seen and not merely
     * asserted.
     */
    private static void eat(Villager villager, ServerLevel level, @Nullable BlockPos pos) {
        ItemStack held = villager.getItemBySlot(EquipmentSlot.MAINHAND);
        if (held.isEmpty()) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, bread());
            // A zero drop chance keeps the marked loaf from ever being dropped as loot.
            villager.setDropChance(EquipmentSlot.MAINHAND, 0.0F);
            // The break has begun: the owner of the village's laws, when online, gave it.
            VillageLaws laws = Laws.governing(villager, level).village();
            ServerPlayer owner = laws == null ? null : laws.owner().map(level.getServer().getPlayerList()::getPlayer).orElse(null);
            if (owner != null) FairTradeAdvancements.award(owner, FairTradeAdvancements.LUNCH_BREAK);
        } else if (!isBread(held)) {
            return; // a product or someone else's stack belongs in our hand
        }
        if (pos != null) {
            villager.getLookControl().setLookAt(pos.getX() + 0.5D, pos.getY() + 0.5D, pos.getZ() + 0.5D);
        }
        // Offset by entity id so villagers eating together don't bite in unison.
        if ((villager.tickCount + villager.getId() * 20) % (BITE_EVERY * 20) == 0) {
            level.playSound(null, villager.getX(), villager.getY(), villager.getZ(),
                    SoundEvents.FOX_EAT, SoundSource.NEUTRAL, 0.5F, 0.9F + level.getRandom().nextFloat() * 0.2F);
            level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, Items.BREAD),
                    villager.getX(), villager.getEyeY() - 0.1D, villager.getZ(),
                    4, 0.1D, 0.05D, 0.1D, 0.02D);
        }
    }

    /** Off break: forget the spot and drop a loaf we're holding. */
    public static void stop(Villager villager) {
        if (SPOT.has(villager)) SPOT.remove(villager);
        // Only our marked loaf is removed. Ordinary bread or a product stays in the hand.
        if (isBread(villager.getItemBySlot(EquipmentSlot.MAINHAND))) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }


    private static boolean handFree(Villager villager) {
        ItemStack held = villager.getItemBySlot(EquipmentSlot.MAINHAND);
        return held.isEmpty() || isBread(held);
    }

    /** The nearest campfire around the villager's job site to eat beside, else the village bell. */
    private static @Nullable BlockPos find(Villager villager, ServerLevel level, int radius) {
        Optional<GlobalPos> site = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
        BlockPos center = site.filter(s -> s.dimension().equals(level.dimension()))
                .map(GlobalPos::pos).orElse(villager.blockPosition());
        BlockPos fire = null;
        double nearest = Double.MAX_VALUE;
        // Scans a (2r+1) × 5 × (2r+1) box, so radius 8 means 17 × 5 × 17 = 1445 positions. This
        // cost is why the result is cached per hour.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-radius, -2, -radius),
                center.offset(radius, 2, radius))) {
            // Unloaded positions are skipped rather than read.
            if (level.isLoaded(pos) && level.getBlockState(pos).is(BlockTags.CAMPFIRES)
                    && pos.distSqr(center) < nearest) {
                nearest = pos.distSqr(center);
                // betweenClosed hands out one reused mutable position, so the nearest one must be
                // copied before the loop moves it.
                fire = pos.immutable();
            }
        }
        // The bell fallback may itself be null, meaning eat in place.
        return fire != null ? fire : Laws.bellOf(villager, level);
    }

    /** A loaf stamped with our marker tag. */
    private static ItemStack bread() {
        ItemStack stack = new ItemStack(Items.BREAD);
        CompoundTag tag = new CompoundTag();
        tag.putBoolean(MARK, true);
        stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        return stack;
    }
    /** True for one of our loaves only, not ordinary bread. */
    public static boolean isBread(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return stack.is(Items.BREAD) && data != null && data.copyTag().contains(MARK);
    }

    private static int clockHour(ServerLevel level) {
        // Tick 0 of the day is 06:00.
        long ticks = Math.floorMod(level.getOverworldClockTime(), 24000L);
        // Clock tick 19000 gives 19 + 6 = 25, which wraps to hour 1. floorMod keeps a negative
        // clock within 0..23999.
        return (int) ((ticks / 1000L + 6L) % 24L);
    }
}
