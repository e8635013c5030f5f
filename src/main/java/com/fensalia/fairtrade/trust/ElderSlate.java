/*
 * Routes a shift-use on an elder: a held item goes to penance if the player owes it there,
 * otherwise to the gift path, and an empty hand opens the slate. Opening builds one payload from
 * the village market, gift allowance, keeper, penance, scar days and the reader's standing. That
 * payload goes to the client as a screen when it can receive it, or else is rendered into chat
 * lines by lines(). deedsWord and grievanceWord turn numbers into rough words for those chat
 * lines.
 */
package com.fensalia.fairtrade.trust;

import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.AffinityMath;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.Ownership;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.market.MarketView;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.network.ElderSlatePayload;
import com.fensalia.fairtrade.network.PlayerCooldown;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Union;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/**
 * The elder's slate: shift-using an elder with an empty hand shows what the village
 * needs, who keeps it, and where the reader stands with it; with an item in hand the
 * item is offered as penance or as a gift instead.
 */
public final class ElderSlate {
    private ElderSlate() {}

    /** Anti-spam per player. */
    private static final PlayerCooldown OPENED = new PlayerCooldown(10);

    /**
     * SUCCESS marks the use as handled; PASS leaves it to other handlers and the default use.
     */
    public static InteractionResult onUseEntity(
        Player player,
        Level level,
        InteractionHand hand,
        Entity entity,
        @Nullable EntityHitResult hit
    ) {
        // Shift-use with the main hand on an elder: empty hand opens the slate,
        // a held item is offered to the elder.
        if (hand == InteractionHand.MAIN_HAND && player.isShiftKeyDown() && !player.isSpectator()
            && entity instanceof Villager villager && level instanceof ServerLevel serverLevel
            && Elders.isElder(villager, serverLevel)) {
            ItemStack held = player.getMainHandItem();
            if (!held.isEmpty()) {
                BlockPos bell = Laws.bellOf(villager, serverLevel);
                // An elder with no bell, or a player that is not a ServerPlayer, falls through
                // with PASS so the held item is used as normal.
                if (bell == null || !(player instanceof ServerPlayer give)) {
                    return InteractionResult.PASS;
                }
                // A player owing penance here offers the held item toward it.
                if (Outcasts.penance(serverLevel, bell, player) != null) {
                    // Penance comes before gifts: a player owing penance never reaches
                    // ElderGifts.give, and the use counts as handled whatever Outcasts.give does
                    // with the item.
                    Outcasts.give(give, serverLevel, villager, held);
                    return InteractionResult.SUCCESS;
                }
                // ElderGifts.give returns false when the item is not a needed good or gifts are
                // not taken here, so the use passes on.
                return ElderGifts.give(give, serverLevel, villager, bell, held)
                    ? InteractionResult.SUCCESS
                    : InteractionResult.PASS;
            }
            if (player instanceof ServerPlayer opener) {
                open(opener, serverLevel, villager);
            }
            // Empty-hand shift-use is consumed even when no slate opens, for example during the
            // cooldown.
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.PASS;
    }

    public static void open(ServerPlayer player, ServerLevel level, Villager elder) {
        BlockPos bell = Laws.bellOf(elder, level);
        // Without a bell there is no village to describe; the OPENED cooldown stops a held
        // shift-use from sending the slate repeatedly.
        if (bell == null || OPENED.busy(player)) {
            return;
        }
        elder.getLookControl().setLookAt(player);
        // Built once, so the screen and the chat fallback show the same data.
        ElderSlatePayload slate = slate(level, bell, elder, player);
        // Clients that can receive the payload get the slate screen; others get chat lines.
        if (Platform.INSTANCE.canSend(player, ElderSlatePayload.TYPE)) {
            Platform.INSTANCE.send(player, slate);
        } else {
            lines(slate).forEach(player::sendSystemMessage);
        }
    }

    /** The slate of this elder at this village for this reader. */
    public static ElderSlatePayload slate(ServerLevel level, BlockPos bell, Villager elder, ServerPlayer reader) {
        FairTradeConfig cfg = ConfigManager.get();
        // Creative readers see exact trust numbers.
        boolean exact = reader.isCreative();
        MarketView book = Markets.viewAt(level, bell, cfg);
        // With gifts left today, each need carries the parcel size as its count.
        int gifts = ElderGifts.left(level, bell, reader);
        List<ItemStack> needs = new ArrayList<>();
        if (book != null) {
            // The count is the parcel size only while gifts are left today; parcel returns 0 for a
            // good it does not take, so Math.max keeps every stack at 1 or more. With NOT_TAKEN
            // (-1), FULL (-2) or 0 each count is 1.
            book.needs().forEach(good -> needs.add(
                good.item().copyWithCount(gifts > 0 ? Math.max(1, ElderGifts.parcel(level, bell, good.item())) : 1)
            ));
        }
        // The keeper's name; empty in solo worlds or without an owner.
        VillageLaws laws = Ownership.isSolo(level.getServer()) ? null : Ownership.current(level, bell);
        // An empty component means "no keeper"; lines() tests exactly that with
        // getString().isEmpty().
        Component keeper = laws != null && laws.owner().isPresent() ? Component.literal(laws.ownerName()) : Component.empty();
        // What is still missing from the reader's penance, if any.
        TrustMath.Penance penance = Outcasts.penance(level, bell, reader);
        // gifts is passed raw, including the NOT_TAKEN and FULL values, so lines() can choose the
        // matching message.
        return new ElderSlatePayload(
            ServerText.tr("fairtrade.tablet.village", bell.getX(), bell.getZ()),
            Elders.title(elder),
            exact,
            keeper,
            needs,
            book != null ? book.demand() : java.util.List.of(),
            you(level, bell, reader, exact, cfg),
            penance != null ? Outcasts.missing(penance) : java.util.List.of(),
            (int) Outcasts.scarDaysLeft(level, bell, reader.getUUID()),
            gifts
        );
    }

    /** The reader's standing with the village for the slate's "you" section. */
    private static ElderSlatePayload.You you(
        ServerLevel level,
        BlockPos bell,
        ServerPlayer reader,
        boolean exact,
        FairTradeConfig cfg
    ) {
        VillageTrust.View view = VillageTrust.view(level, bell, reader);
        TrustMath m = cfg.trust.math();
        int friends = 0;
        int adults = 0;
        // Babies are not counted at all; adults count as friends only with affinity on and a band
        // at or past FRIEND in the enum's order.
        for (Villager v : Union.villagersOf(level, bell)) {
            if (!v.isBaby()) {
                adults++;
                if (Affinity.enabled() && Affinity.band(v, reader.getUUID()).ordinal() >= AffinityMath.Band.FRIEND.ordinal()) {
                    friends++;
                }
            }
        }
        // The "of" total is the adult count clamped to the configured range. The inner Math.max
        // keeps the upper bound from falling below friendsMin, where Math.clamp would throw. With
        // friendsMin 3 and friendsMax 8, 12 adults give 8 and 1 adult gives 3.
        int of = Math.clamp(adults, cfg.trust.friendsMin, Math.max(cfg.trust.friendsMin, cfg.trust.friendsMax));
        if (view == null) {
            // A village with no view of the reader yields an empty step, which lines() uses to
            // hide the whole standing section; the caps are still filled in.
            return new ElderSlatePayload.You("", 0, 0, 0, friends, of, 0, (int) cfg.trust.deedsCap, 0, cfg.rallies.threshold, false);
        }
        // At KEEPER there is no next step, so the next threshold is sent as 0, as it is for
        // non-creative readers. Progress is a fraction scaled to a percent, so 0.456 becomes 46.
        boolean top = view.step() == TrustMath.Step.KEEPER;
        return new ElderSlatePayload.You(
            view.step().key(),
            (int) Math.round(view.progress() * 100),
            exact ? (int) Math.floor(view.trust()) : 0,
            exact && !top ? (int) Math.ceil(m.threshold(view.step().next())) : 0,
            friends,
            of,
            // rounded rather than truncated, so faded deeds are not cut off.
            (int) Math.round(view.standing().deeds()),
            (int) cfg.trust.deedsCap,
            view.grievance(),
            cfg.rallies.threshold,
            view.standing().floor() >= 1
        );
    }

    /** Deeds as a rough word instead of a number, measured against the cap. */
    public static String deedsWord(int deeds, int cap) {
        if (deeds < 0) {
            return "bad";
        }
        // With cap 40: 5 deeds is 0.125, "little"; 20 is 0.5, "some"; 30 is 0.75, "lot". A cap of
        // 0 or less makes the fraction 0, so any positive deeds read "little".
        double frac = cap <= 0 ? 0 : (double) deeds / cap;
        return deeds == 0 ? "none" : frac < 0.25 ? "little" : frac < 0.6 ? "some" : "lot";
    }

    /** Grievance as a rough word, measured against the threshold. */
    public static String grievanceWord(int grievance, int threshold) {
        // "little" means under half the threshold: with threshold 10, grievance 4 is "little" and
        // 5 is "lot".
        return grievance <= 0 ? "nothing" : grievance * 2 < threshold ? "little" : "lot";
    }

    /** The slate as chat lines. */
    static List<Component> lines(ElderSlatePayload slate) {
        List<Component> out = new ArrayList<>();
        out.add(ServerText.tr("fairtrade.elder.slate.chat", slate.elder(), slate.where()).withStyle(ChatFormatting.GOLD));
        if (!slate.keeper().getString().isEmpty()) {
            out.add(ServerText.tr("fairtrade.elder.slate.keeper", slate.keeper()));
        }
        MutableComponent needs = ServerText.tr("fairtrade.elder.slate.needs");
        if (slate.needs().isEmpty()) {
            needs.append(ServerText.tr("fairtrade.elder.slate.needs.none"));
        }
        for (int i = 0; i < slate.needs().size(); i++) {
            // Names are comma-joined with no separator before the first.
            needs.append(i == 0 ? Component.empty() : Component.literal(", "))
                .append(slate.needs().get(i).getHoverName());
        }
        out.add(needs);
        // Counts are listed only while gifts are left. Otherwise FULL shows the full message and 0
        // shows the day-done message, while NOT_TAKEN adds no line.
        if (!slate.needs().isEmpty() && slate.gifts() > 0) {
            MutableComponent offer = ServerText.tr("fairtrade.elder.slate.gifts", slate.gifts());
            for (int i = 0; i < slate.needs().size(); i++) {
                ItemStack n = slate.needs().get(i);
                offer.append(i == 0 ? Component.literal(" ") : Component.literal(", "))
                    .append(n.getCount() + " ")
                    .append(n.getHoverName());
            }
            out.add(offer.withStyle(ChatFormatting.GRAY));
        } else if (!slate.needs().isEmpty() && slate.gifts() != ElderGifts.NOT_TAKEN) {
            out.add(ServerText.tr(slate.gifts() == ElderGifts.FULL ? "fairtrade.gift.full" : "fairtrade.gift.day_done").withStyle(ChatFormatting.GRAY));
        }
        // The reader's standing, shown only when the village remembers them.
        ElderSlatePayload.You you = slate.you();
        // Shown only when the village remembers the reader, as marked by a non-empty step.
        if (!you.step().isEmpty()) {
            out.add(ServerText.tr("fairtrade.elder.slate.you", ServerText.tr("fairtrade.trust.step." + you.step()), you.progress() + "%").withStyle(ChatFormatting.AQUA));
            out.add(ServerText.tr("fairtrade.elder.slate.friends", you.friends(), you.of()));
            // rough levels, no numbers.
            out.add(ServerText.tr("fairtrade.elder.slate.deeds", ServerText.tr("fairtrade.elder.slate.deeds." + ElderSlate.deedsWord(you.deeds(), you.deedsCap()))));
            out.add(ServerText.tr("fairtrade.elder.slate.grievance", ServerText.tr("fairtrade.elder.slate.grievance." + ElderSlate.grievanceWord(you.grievance(), you.threshold()))));
            if (you.remembered()) {
                out.add(ServerText.tr("fairtrade.elder.slate.remembered"));
            }
        }
        if (!slate.penance().isEmpty()) {
            MutableComponent penance = ServerText.tr("fairtrade.elder.slate.penance");
            for (int i = 0; i < slate.penance().size(); i++) {
                ItemStack p = slate.penance().get(i);
                // Each missing penance item is written as its count followed by its name.
                penance.append(i == 0 ? Component.literal(" ") : Component.literal(", "))
                    .append(p.getCount() + " ")
                    .append(p.getHoverName());
            }
            out.add(penance.withStyle(ChatFormatting.RED));
        }
        // Scar days appear only while some remain.
        if (slate.scarDays() > 0) {
            out.add(ServerText.tr("fairtrade.elder.slate.scar", slate.scarDays()).withStyle(ChatFormatting.GRAY));
        }
        return out;
    }
}
