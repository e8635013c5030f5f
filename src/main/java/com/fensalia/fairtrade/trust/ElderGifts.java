package com.fensalia.fairtrade.trust;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.market.VillageMarket;
import com.fensalia.fairtrade.text.ServerText;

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
import net.minecraft.world.item.ItemStack;

/**
 * Gifts to the elder: a parcel of a good the village market needs is delivered to the
 * market and earns the giver deeds in the village. Parcels are capped per day, and no
 * more are taken once the giver's deeds reach the cap. Outcasts cannot give.
 */
public final class ElderGifts {
    private ElderGifts() {}

    /** Gifts are not taken here (feature off, outcast, or no village memory). */
    public static final int NOT_TAKEN = -1;

    /** The giver's deeds in this village are at the cap. */
    public static final int FULL = -2;

    public static boolean enabled() {
        FairTradeConfig c = ConfigManager.get();
        return c.gifts.enabled && VillageTrust.enabled() && c.enabled && c.market.enabled;
    }

    /** The parcel size for the held item (0 = not needed): the good's unit times the
     *  configured trades, at least 1, at most one stack. */
    public static int parcel(ServerLevel level, BlockPos bell, ItemStack item) {
        VillageMarket market = enabled() && !item.isEmpty() ? Markets.at(level, bell) : null;
        if (market == null) {
            return 0;
        }
        Identifier id = BuiltInRegistries.ITEM.getKey(item.getItem());
        VillageMarket.Good good = market.needs(id) ? market.goods().get(id) : null;
        if (good == null) {
            return 0;
        }
        // The long product avoids int overflow, and the upper bound is at least 1 so the range
        // never inverts. For example, unit 4 with 8 trades gives 32, while unit 16 gives 128,
        // capped to 64 for a stack of 64.
        return (int) Math.clamp(good.unit() * (long) ConfigManager.get().gifts.parcelTrades, 1L, Math.max(1, item.getMaxStackSize()));
    }

    /**
     * Parcels left today for this player at this bell: NOT_TAKEN when the feature is
     * off, the player is an outcast, or the village has no memory; FULL when the
     * player's deeds have reached the cap.
     */
    public static int left(ServerLevel level, BlockPos bell, ServerPlayer player) {
        if (!enabled() || Outcasts.outcast(level, bell, player)) {
            return NOT_TAKEN;
        }
        TrustMath.Village memory = VillageTrust.memory(level, bell);
        if (memory == null) {
            return NOT_TAKEN;
        }
        FairTradeConfig cfg = ConfigManager.get();
        String key = player.getUUID().toString();
        long today = Days.today(level);
        // Deeds are faded to today before the cap test, and FULL takes precedence over the daily
        // count.
        if (cfg.trust.math().faded(memory.standing(key), today).deeds() >= cfg.trust.deedsCap) {
            return FULL;
        }
        // Never negative, even if the daily allowance was lowered after gifts were given. For
        // example, 3 per day with 2 given leaves 1.
        return Math.max(0, cfg.gifts.parcelsPerDay - memory.giftsOn(key, today));
    }

    /**
     * An item was offered to the elder: true if the offer was handled (taken or
     * refused with a message), false if the elder does not deal with it.
     */
    public static boolean give(ServerPlayer player, ServerLevel level, Villager elder, BlockPos bell, ItemStack item) {
        int parcel = parcel(level, bell, item);
        // An item the market does not need is left to other handling.
        if (parcel <= 0) {
            return false;
        }
        int left = left(level, bell, player);
        if (left == NOT_TAKEN) {
            return false;
        }
        elder.getLookControl().setLookAt(player);
        // Refusals still count as handled, so the use is not passed on.
        if (left == FULL || left == 0) {
            player.sendOverlayMessage(ServerText.tr(left == FULL ? "fairtrade.gift.full" : "fairtrade.gift.day_done").withStyle(ChatFormatting.GRAY));
            return true;
        }
        // Only a full parcel is taken. A smaller stack is refused, not partly used.
        if (item.getCount() < parcel) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.gift.too_few", parcel, item.getHoverName()).withStyle(ChatFormatting.GRAY));
            return true;
        }
        TrustMath.Village memory = VillageTrust.memory(level, bell);
        if (memory == null) {
            return false;
        }
        // Name and id are read before shrinking, because a stack shrunk to nothing reads as empty.
        Component name = item.getHoverName();
        Identifier id = BuiltInRegistries.ITEM.getKey(item.getItem());
        // Creative players keep their items, but the gift still counts.
        if (!player.getAbilities().instabuild) {
            item.shrink(parcel);
        }
        Markets.deliver(level, bell, id, parcel);
        VillageTrust.keep(level, bell, memory.withGift(player.getUUID().toString(), Days.today(level)));
        elder.makeSound(SoundEvents.VILLAGER_YES);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, elder.getX(), elder.getEyeY() + 0.5, elder.getZ(), 6, 0.3, 0.2, 0.3, 0.0);
        player.sendOverlayMessage(ServerText.tr("fairtrade.gift.taken", parcel, name).withStyle(ChatFormatting.GREEN));
        VillageTrust.deed(level, bell, player, ConfigManager.get().gifts.deedsPerParcel);
        FairTrade.debug("{} gave the elder at {} {} of {}", player.getScoreboardName(), bell, parcel, id);
        return true;
    }
}
