package com.fensalia.fairtrade.trust;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.market.MarketView;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Union;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

import org.jspecify.annotations.Nullable;

/**
 * Outcast and penance: how a village acts on a player whose standing at its bell is outcast, and what
 * brings them back.
 *
 * <p>An outcast may be refused trade. Bringing the penance goods to the elder takes the player back as
 * a stranger, but leaves a <b>scar</b> for {@link FairTradeConfig.Outcast#scarDays} days, during which
 * prices are multiplied by {@link FairTradeConfig.Outcast#scarPrice} and the step is capped.</p>
 */
public final class Outcasts {
    private Outcasts() {
    }

    private static FairTradeConfig.Outcast config() {
        return ConfigManager.get().outcast;
    }

    /**
     * Is this player an outcast in the village at this bell? Online players have their view refreshed
     * first.
     */
    public static boolean outcast(ServerLevel level, @Nullable BlockPos bell, Player player) {
        // Without a bell, or with village trust off, nobody is an outcast.
        if (bell == null || !VillageTrust.enabled()) {
            return false;
        }
        // Online players get their view recomputed, while others are read as stored.
        VillageTrust.View view = player instanceof ServerPlayer online
                ? VillageTrust.refresh(level, bell, online.getUUID(), online, null)
                : VillageTrust.view(level, bell, player);
        return view != null && view.step() == TrustMath.Step.OUTCAST;
    }

    /** Whether the player is an outcast in the villager's village; babies never count. */
    public static boolean outcast(Villager villager, ServerLevel level, Player player) {
        return !villager.isBaby() && outcast(level, Laws.bellOf(villager, level), player);
    }

    /**
     * Is this player <b>scarred</b> at this bell — taken back, with the scar still running today?
     */
    public static boolean scarred(ServerLevel level, @Nullable BlockPos bell, UUID player) {
        if (bell == null || !VillageTrust.enabled()) {
            return false;
        }
        TrustMath.Village village = VillageTrust.memory(level, bell);
        // Scars are keyed by the player's UUID string and checked against today's day.
        return village != null && village.scarred(player.toString(), Days.today(level));
    }

    /** Whether the player is scarred in the villager's village. */
    public static boolean scarred(Villager villager, ServerLevel level, UUID player) {
        return scarred(level, Laws.bellOf(villager, level), player);
    }

    /** Days left on the scar at this bell, {@code 0} when there is none. */
    public static long scarDaysLeft(ServerLevel level, BlockPos bell, UUID player) {
        TrustMath.Village village = VillageTrust.memory(level, bell);
        Long until = village == null ? null : village.scars().get(player.toString());
        // An expired scar clamps to 0. With the scar until day 12, day 10 gives 2 and day 15 gives
        // 0.
        return until == null ? 0L : Math.max(0L, until - Days.today(level));
    }

    /** The price multiplier of the scar — {@code 1.0} without scar. */
    public static double priceMultiplier(Villager villager, ServerLevel level, Player player) {
        return scarred(villager, level, player.getUUID()) ? config().scarPrice : 1.0;
    }

    /**
     * When refusing trade is configured and the player is an outcast, the villager turns away and the
     * player is told so. Returns whether the trade may not open.
     */
    public static boolean refuses(Villager villager, ServerLevel level, ServerPlayer player) {
        // With refuseTrade off, outcasts trade as normal, though they may still pay the scar
        // price.
        if (!config().refuseTrade || !outcast(villager, level, player)) {
            return false;
        }
        turnAway(villager, level);
        player.sendOverlayMessage(ServerText.tr("fairtrade.outcast.refused").withStyle(ChatFormatting.RED));
        return true;
    }

    /** The silent turn-away: a head shake, a no sound and a puff of smoke. */
    public static void turnAway(Villager villager, ServerLevel level) {
        // 40 ticks of head shaking, about two seconds.
        villager.setUnhappyCounter(40);
        villager.makeSound(SoundEvents.VILLAGER_NO);
        level.sendParticles(ParticleTypes.SMOKE, villager.getX(), villager.getEyeY() + 0.3, villager.getZ(),
                3, 0.15, 0.1, 0.15, 0.0);
    }

    /**
     * The penance of an outcast at this bell — kept once set, otherwise drawn from the market's current
     * needs, with emeralds as the fallback good. A player already scarred here is asked the repeat factor
     * more. {@code null} when the player is not an outcast or the village has no memory.
     */
    public static TrustMath.@Nullable Penance penance(ServerLevel level, BlockPos bell, Player player) {
        // This check also refreshes an online player's view.
        if (!outcast(level, bell, player)) {
            return null;
        }
        TrustMath.Village village = VillageTrust.memory(level, bell);
        if (village == null) {
            return null;
        }
        String key = player.getUUID().toString();
        TrustMath.Penance kept = village.penances().get(key);
        // Once kept, a penance stays fixed even when the market's needs change.
        if (kept != null) {
            return kept;
        }
        List<String> lacking = new ArrayList<>();
        MarketView market = Markets.viewAt(level, bell, ConfigManager.get());
        if (market != null) {
            for (MarketView.Good good : market.needs()) {
                // Goods are kept as item id strings, matching the keys of the penance.
                lacking.add(BuiltInRegistries.ITEM.getKey(good.item().getItem()).toString());
            }
        }
        long today = Days.today(level);
        // Still being scarred when falling to outcast again multiplies the penance by
        // repeatFactor.
        int factor = village.scarred(key, today) ? config().repeatFactor : 1;
        TrustMath.Penance penance = TrustMath.penance(
                lacking,
                config().penanceGoods,
                factor,
                BuiltInRegistries.ITEM.getKey(Items.EMERALD).toString());
        // Stored right away so later calls return this same penance.
        VillageTrust.keep(level, bell, village.withPenance(key, penance));
        FairTrade.debug("{} is an outcast at {}: the penance is {}",
                player.getScoreboardName(), bell, penance.need());
        return penance;
    }

    /** The goods still missing from the penance, sorted by item id; empty when complete. */
    public static List<ItemStack> missing(TrustMath.Penance penance) {
        List<ItemStack> goods = new ArrayList<>();
        penance.need().keySet().stream().sorted().forEach(id -> {
            int missing = penance.missing(id);
            Item item = net.minecraft.core.registries.BuiltInRegistries.ITEM
                    .getOptional(net.minecraft.resources.Identifier.parse(id))
                    .orElse(Items.AIR);
            // Ids that no longer resolve to an item come back as AIR and are left out, along with
            // goods already complete.
            if (missing > 0 && item != Items.AIR) {
                goods.add(new ItemStack(item, missing));
            }
        });
        return goods;
    }

    /**
     * Accept a gift to the elder as a penance contribution: the asked amount is taken (not in creative),
     * goods other than emeralds are delivered to the market, and once the penance is complete the player
     * is taken back. Returns whether the gift was handled as penance.
     */
    public static boolean give(ServerPlayer player, ServerLevel level, Villager elder, ItemStack stack) {
        BlockPos bell = Laws.bellOf(elder, level);
        TrustMath.Penance penance = bell == null ? null : penance(level, bell, player);
        // Only outcasts, with a penance, bringing a non-empty stack reach the handling below;
        // everything else is left to the normal gift path.
        if (penance == null || stack.isEmpty()) {
            return false;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(stack.getItem());
        // Never more than is still missing is taken. From a stack of 64 with 10 missing, 10 are
        // taken and 54 stay.
        int taken = Math.min(stack.getCount(), penance.missing(id.toString()));
        if (taken <= 0) {
            // Nothing of this is asked for: nothing is taken.
            turnAway(elder, level);
            player.sendOverlayMessage(ServerText.tr("fairtrade.outcast.not_asked", stack.getHoverName())
                    .withStyle(ChatFormatting.GRAY));
            // Returns true so the gift counts as handled even though nothing was taken.
            return true;
        }
        // The name is read before shrinking, because a stack shrunk to nothing reads as empty.
        Component name = stack.getHoverName();
        // Creative players keep their items, but the contribution still counts.
        if (!player.getAbilities().instabuild) {
            stack.shrink(taken);
        }
        // Emeralds count toward the penance but are not delivered to the market.
        if (!id.equals(BuiltInRegistries.ITEM.getKey(Items.EMERALD))) {
            Markets.deliver(level, bell, id, taken);
        }
        TrustMath.Penance after = penance.brought(id.toString(), taken);
        TrustMath.Village village = VillageTrust.memory(level, bell);
        if (village == null) {
            return true;
        }
        String key = player.getUUID().toString();
        elder.getLookControl().setLookAt(player);
        if (!after.done()) {
            VillageTrust.keep(level, bell, village.withPenance(key, after));
            elder.makeSound(SoundEvents.VILLAGER_TRADE);
            player.sendOverlayMessage(ServerText.tr("fairtrade.outcast.brought",
                            taken, name)
                    .withStyle(ChatFormatting.GRAY));
            return true;
        }
        // A completed penance is cleared from the record, and the cleared village is passed on so
        // takeBack builds on it.
        takeBack(level, bell, player, village.withPenance(key, null));
        elder.makeSound(SoundEvents.VILLAGER_YES);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, elder.getX(), elder.getEyeY() + 0.5,
                elder.getZ(), 8, 0.4, 0.3, 0.4, 0.0);
        return true;
    }

    /**
     * The taking back: the player becomes a stranger with non-negative deeds and kept bonds, and is
     * scarred for the configured number of days.
     */
    private static void takeBack(ServerLevel level, BlockPos bell, ServerPlayer player,
            TrustMath.Village village) {
        String key = player.getUUID().toString();
        // Scar days count from today. With scarDays 7 on day 30, the scar runs until day 37.
        long until = Days.today(level) + config().scarDays;
        TrustMath.Standing standing = village.standing(key);
        TrustMath.Standing back = new TrustMath.Standing(player.getScoreboardName(),
                Math.max(0.0, standing.deeds()), standing.bonds(), standing.bondsDay(),
                TrustMath.Step.STRANGER, Days.today(level));
        // Standing and scar are written in one keep, so neither is stored without the other.
        VillageTrust.keep(level, bell, village.with(key, back).withScar(key, until));
        Union.forgive(level, bell, player.getUUID());
        // The refresh runs after the keep, so the view is rebuilt from the stranger standing.
        VillageTrust.refresh(level, bell, player.getUUID(), player, null);
        FairTradeAdvancements.award(player, FairTradeAdvancements.REDEEMED);
        player.sendSystemMessage(ServerText.tr("fairtrade.outcast.taken_back", config().scarDays)
                .withStyle(ChatFormatting.GREEN));
        FairTrade.debug("The village at {} took {} back, scarred till day {}",
                bell, player.getScoreboardName(), until);
    }

    /** Caps a step at the configured scar step cap. */
    public static TrustMath.Step cap(TrustMath.Step step) {
        TrustMath.Step cap = config().scarStepCap;
        // This relies on the declaration order of Step, and any step later than the cap is lowered
        // to the cap.
        return step.ordinal() > cap.ordinal() ? cap : step;
    }

}
