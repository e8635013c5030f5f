/*
 * Handles shift-clicks with an emerald on a villager as tips, and answers price questions from the
 * stored tips. onUseEntity filters the click and passes server-side clicks to tip, which asks
 * TipMath whether the tip is accepted, then takes the emerald, rewrites the villager's ledger and
 * triggers affinity, union, advancement and effects. The ledger maps each customer UUID to a
 * TipMath.Tip and lives in the GIVEN attachment. priceMultiplier and given only read it, while tip
 * and setGiven store a fresh copy instead of editing the stored map.
 */
package com.fensalia.fairtrade.tips;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.TipMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trust.Outcasts;
import com.fensalia.fairtrade.union.Union;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Shift-clicking a villager with an emerald in the main hand gives it as a tip. Tips are kept
 * in a per-villager ledger keyed by customer and may grant a price discount.
 */
public final class Tips {

    /** Per-villager tip ledger, keyed by customer. */
    private static final Attachment<Map<UUID, TipMath.Tip>> GIVEN = Platform.INSTANCE.attachment(
        FairTrade.id("tips"), Codec.unboundedMap(UUIDUtil.STRING_CODEC, TipMath.Tip.CODEC));

    private Tips() {}

    /**
     * The body is empty, so calling it only forces class loading, which runs the static
     * initializer that creates the GIVEN attachment.
     */
    public static void init() {}

    public static InteractionResult onUseEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        @Nullable EntityHitResult hitResult
    ) {
        FairTradeConfig config = ConfigManager.get();
        // Only the main hand is handled, and the emerald check further down also looks at that
        // hand.
        if (!config.enabled || !config.tips.enabled || hand != InteractionHand.MAIN_HAND) {
            return InteractionResult.PASS;
        }
        // Shift is the gift gesture; the trade GUI remains unshifted.
        if (!player.isShiftKeyDown() || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        if (!(entity instanceof Villager villager) || villager.isBaby() || !villager.isAlive()) {
            return InteractionResult.PASS;
        }
        if (!player.getItemInHand(hand).is(Items.EMERALD)) {
            return InteractionResult.PASS;
        }
        // Both client and server see the interaction, but only the server may consume items.
        // Returning non-PASS from the client keeps the vanilla trade GUI from opening.
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            tip(serverPlayer, serverLevel, villager, config);
        }
        // SUCCESS is returned on both sides and even when tip later refuses or turns the player
        // away, so an emerald shift-click never opens the trade screen.
        return InteractionResult.SUCCESS;
    }

    private static void tip(ServerPlayer player, ServerLevel level, Villager villager, FairTradeConfig config) {
        FairTradeConfig.Tips tips = config.tips;
        // Outcasts are turned away instead of tipping.
        if (Outcasts.outcast(villager, level, player)) {
            Outcasts.turnAway(villager, level);
            player.sendOverlayMessage(ServerText.tr("fairtrade.outcast.refused").withStyle(ChatFormatting.RED));
            return;
        }
        long day = Days.today(level);
        // A mutable copy is needed because the fallback Map.of() is immutable and the stored map
        // is written back whole through set.
        Map<UUID, TipMath.Tip> given = new HashMap<>(GIVEN.getOrElse(villager, Map.of()));
        TipMath.Tip current = given.getOrDefault(player.getUUID(), TipMath.Tip.NONE);
        // The roll comes from the villager's random in [0, 1). TipMath uses it, together with the
        // current tip, the day and the config limits, to decide acceptance, the new tip, the union
        // points and whether the tip was lucky.
        TipMath.Outcome outcome = TipMath.tip(current, day, tips.emeraldsPerDay, tips.emeraldsPerPoint, tips.discountChance, villager.getRandom().nextDouble());

        // On refusal nothing is consumed or stored; only the sound and the grey message are
        // produced.
        if (!outcome.accepted()) {
            villager.makeSound(SoundEvents.VILLAGER_NO);
            player.sendOverlayMessage(
                ServerText.tr("fairtrade.tips.enough", villager.getDisplayName()).withStyle(ChatFormatting.GRAY)
            );
            return;
        }

        ItemStack held = player.getItemInHand(InteractionHand.MAIN_HAND);
        // Players with instabuild keep their emerald, but the tip is still recorded and rewarded
        // like any other.
        if (!player.getAbilities().instabuild) {
            held.shrink(1);
        }
        given.put(player.getUUID(), outcome.tip());
        // Drop stale entries; an empty ledger is removed entirely.
        given.values().removeIf(t -> t.stale(day));
        // Storing null removes the attachment, so villagers with no live tips carry no ledger.
        GIVEN.set(villager, given.isEmpty() ? null : given);

        // Tipping raises affinity and softens the union at the villager's bell.
        Affinity.onTip(villager, level, player);
        // The union is softened only by positive points and only when the villager has a bell.
        if (outcome.points() > 0) {
            BlockPos bell = Laws.bellOf(villager, level);
            if (bell != null) {
                Union.soften(level, bell, player.getUUID(), outcome.points());
            }
        }
        FairTradeAdvancements.award(player, FairTradeAdvancements.GENEROUS);

        if (outcome.lucky()) {
            level.sendParticles(ParticleTypes.HEART, villager.getX(), villager.getEyeY() + 0.5, villager.getZ(), 3, 0.3, 0.2, 0.3, 0.0);
        }
        villager.makeSound(SoundEvents.VILLAGER_YES);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 1.6, villager.getZ(), 5, 0.3, 0.3, 0.3, 0.0);
        player.sendOverlayMessage(ServerText.tr(
            outcome.lucky() ? "fairtrade.tips.lucky" : "fairtrade.tips.thanks",
            villager.getDisplayName(), outcome.tip().given(), tips.emeraldsPerDay
        ).withStyle(ChatFormatting.GREEN));
    }

    /** The price factor for this customer: discounted while their tip grants a discount today. */
    public static double priceMultiplier(Villager villager, Player player, ServerLevel level, FairTradeConfig config) {
        if (!config.enabled || !config.tips.enabled) {
            return 1;
        }
        TipMath.Tip tip = GIVEN.getOrElse(villager, Map.of()).get(player.getUUID());
        // With discountPercent 15 the factor is 1 - 15 / 100.0 = 0.85. With no entry, or an entry
        // not discounted today, it is 1.
        return tip != null && tip.discounted(Days.today(level)) ? 1 - config.tips.discountPercent / 100.0 : 1;
    }

    /**
     * Customers without an entry get TipMath.Tip.NONE rather than null.
     */
    public static TipMath.Tip given(Villager villager, UUID player) {
        return GIVEN.getOrElse(villager, Map.of()).getOrDefault(player, TipMath.Tip.NONE);
    }

    /**
     * Unlike tip, this writes without pruning stale entries and never stores null, so an emptied
     * ledger cannot result from it.
     */
    public static void setGiven(Villager villager, UUID player, TipMath.Tip tip) {
        Map<UUID, TipMath.Tip> given = new HashMap<>(GIVEN.getOrElse(villager, Map.of()));
        given.put(player, tip);
        GIVEN.set(villager, given);
    }
}
