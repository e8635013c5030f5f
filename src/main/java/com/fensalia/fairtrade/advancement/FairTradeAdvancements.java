/*
 * Holds the identifiers of the mod's advancements and grants them to server players. Each id is
 * looked up in the server's advancement registry, and any id the server lacks is skipped without
 * error. Both granting paths, award and awardNext, grant the root's criterion after a successful
 * grant. shopTier turns a numeric tier into cumulative grants, and isDone reports completion.
 */
package com.fensalia.fairtrade.advancement;

import com.fensalia.fairtrade.FairTrade;

import java.util.List;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;

import org.jspecify.annotations.Nullable;

public final class FairTradeAdvancements {
    /**
     * ROOT is left out of ALL and is never passed to award here; awardRoot grants it after every
     * successful grant.
     */
    public static final Identifier ROOT = FairTrade.id("root");

    public static final Identifier EXPLOITER = FairTrade.id("exploiter");
    public static final Identifier HONEST_BUSINESS = FairTrade.id("honest_business");
    public static final Identifier UNION_APPROVES = FairTrade.id("union_approves");
    public static final Identifier WHERE_IS_MY_LIBRARIAN = FairTrade.id("where_is_my_librarian");

    public static final Identifier OPEN_STALL = FairTrade.id("open_stall");
    public static final Identifier PROPER_SHOP = FairTrade.id("proper_shop");

    public static final Identifier HIRED_HAND = FairTrade.id("hired_hand");
    public static final Identifier SPECIAL_ORDER = FairTrade.id("special_order");
    public static final Identifier MASTERPIECE = FairTrade.id("masterpiece");

    public static final Identifier FIRST_RALLY = FairTrade.id("first_rally");
    public static final Identifier PAID_OFF = FairTrade.id("paid_off");
    public static final Identifier DEMANDS_MET = FairTrade.id("demands_met");

    public static final Identifier KEPT_WORD = FairTrade.id("kept_word");
    public static final Identifier BROKEN_PROMISE = FairTrade.id("broken_promise");
    public static final Identifier BOYCOTT = FairTrade.id("boycott");
    public static final Identifier GOLEM_LESSON = FairTrade.id("golem_lesson");
    public static final Identifier JAILBREAK = FairTrade.id("jailbreak");

    public static final Identifier THANKED = FairTrade.id("thanked");
    public static final Identifier THREE_THANKS = FairTrade.id("three_thanks");
    public static final Identifier UNION_TABLET = FairTrade.id("union_tablet");
    public static final Identifier FINE_PRINT = FairTrade.id("fine_print");

    public static final Identifier BELL_LAW = FairTrade.id("bell_law");
    public static final Identifier COUNCIL = FairTrade.id("council");

    public static final Identifier BY_THE_BLUEPRINT = FairTrade.id("by_the_blueprint");
    public static final Identifier QUIET_WEEK = FairTrade.id("quiet_week");
    public static final Identifier GENEROUS = FairTrade.id("generous");
    public static final Identifier LUNCH_BREAK = FairTrade.id("lunch_break");
    public static final Identifier IN_DEMAND = FairTrade.id("in_demand");

    public static final Identifier FIRST_FRIEND = FairTrade.id("first_friend");
    public static final Identifier CLOSE_FRIEND = FairTrade.id("close_friend");
    public static final Identifier ACQUAINTANCE = FairTrade.id("acquaintance");
    public static final Identifier REGULAR = FairTrade.id("regular");
    public static final Identifier ONE_OF_US = FairTrade.id("one_of_us");
    public static final Identifier KEEPER = FairTrade.id("keeper");
    public static final Identifier TWO_VILLAGES = FairTrade.id("two_villages");
    public static final Identifier BELL_GIVEN = FairTrade.id("bell_given");
    public static final Identifier OUTCAST = FairTrade.id("outcast");
    public static final Identifier REDEEMED = FairTrade.id("redeemed");

    /** Every advancement of the mod except the root. */
    public static final List<Identifier> ALL = List.of(
        EXPLOITER, HONEST_BUSINESS, UNION_APPROVES, WHERE_IS_MY_LIBRARIAN,
        OPEN_STALL, PROPER_SHOP, HIRED_HAND, SPECIAL_ORDER, MASTERPIECE,
        FIRST_RALLY, PAID_OFF, DEMANDS_MET,
        KEPT_WORD, BROKEN_PROMISE, BOYCOTT, GOLEM_LESSON, JAILBREAK,
        THANKED, THREE_THANKS, UNION_TABLET, FINE_PRINT,
        BELL_LAW, COUNCIL,
        BY_THE_BLUEPRINT, QUIET_WEEK, GENEROUS, LUNCH_BREAK, IN_DEMAND,
        FIRST_FRIEND, CLOSE_FRIEND, ACQUAINTANCE, REGULAR, ONE_OF_US,
        KEEPER, TWO_VILLAGES, BELL_GIVEN, OUTCAST, REDEEMED
    );

    /**
     * Name of the one criterion that award and awardRoot grant. awardNext instead picks criterion
     * names from the advancement's own requirements.
     */
    private static final String CRITERION = "fairtrade";

    /**
     * Only static members, so no instances are made.
     */
    private FairTradeAdvancements() {}

    /** Grants an advancement through its primary criterion. Missing advancements are skipped. */
    public static void award(ServerPlayer player, Identifier id) {
        AdvancementHolder advancement = find(player, id);
        if (advancement != null) {
            // The root is granted only after the target was found and granted, so an unknown id
            // leaves the root untouched too.
            player.getAdvancements().award(advancement, CRITERION);
            awardRoot(player);
        }
    }

    /** Grants the next unfinished criterion of a progressive advancement. */
    public static void awardNext(ServerPlayer player, Identifier id) {
        AdvancementHolder advancement = find(player, id);
        if (advancement == null) {
            return;
        }
        // getOrStartProgress gives a progress record even when the player has none yet, so the
        // checks below always have one to read.
        AdvancementProgress progress = player.getAdvancements().getOrStartProgress(advancement);
        // Requirements and their criteria are walked in declared order, and the first criterion
        // not yet done is granted before returning. For example, with criteria a, b and c where
        // only a is done, one call grants b and the next grants c. Once all are done, a call
        // grants nothing, and the root is not granted either.
        for (List<String> requirement : advancement.value().requirements().requirements()) {
            for (String criterion : requirement) {
                // A criterion name the progress does not track gives null and is passed over.
                if (progress.getCriterion(criterion) != null && !progress.getCriterion(criterion).isDone()) {
                    player.getAdvancements().award(advancement, criterion);
                    awardRoot(player);
                    return;
                }
            }
        }
    }

    /** Grants every shop advancement up to and including the given tier. */
    public static void shopTier(ServerPlayer player, int tier) {
        // Tiers are cumulative. Tier 2 grants OPEN_STALL and then PROPER_SHOP, tier 3 adds
        // HONEST_BUSINESS, zero or a negative tier grants nothing, and any tier above 3 acts like
        // 3. Lower tiers are granted again on each call.
        if (tier >= 1) {
            award(player, OPEN_STALL);
        }
        if (tier >= 2) {
            award(player, PROPER_SHOP);
        }
        if (tier >= 3) {
            award(player, HONEST_BUSINESS);
        }
    }

    /**
     * Returns false when the server has no advancement with this id. Otherwise the check may start
     * a progress record for the player as a side effect.
     */
    public static boolean isDone(ServerPlayer player, Identifier id) {
        AdvancementHolder advancement = find(player, id);
        return advancement != null && player.getAdvancements().getOrStartProgress(advancement).isDone();
    }

    private static @Nullable AdvancementHolder find(ServerPlayer player, Identifier id) {
        // Returns null when the server's registry holds no advancement under this id; every caller
        // checks for that.
        return player.level().getServer().getAdvancements().get(id);
    }

    private static void awardRoot(ServerPlayer player) {
        // A missing root is skipped the same way as a missing target.
        AdvancementHolder root = find(player, ROOT);
        if (root != null) {
            player.getAdvancements().award(root, CRITERION);
        }
    }
}
