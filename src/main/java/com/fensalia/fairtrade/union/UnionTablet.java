package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.laws.FatigueState;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.network.UnionJournalPayload;
import com.fensalia.fairtrade.network.UnionJournalRequestPayload;
import com.fensalia.fairtrade.network.UnionTabletPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.trading.ItemCost;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;

/**
 * The union tablet: cartographers sell it, and using it near a meeting bell shows the union's view of the
 * player and the village's residents. Creative players see exact figures, everyone else sees words.
 *
 * <p>Clients that can receive {@link UnionTabletPayload} get the card as data; others get chat lines.
 */
public final class UnionTablet {
    /** Player -> game time of the last answered journal request. */
    private static final java.util.Map<UUID, Long> JOURNAL_ASKED = new java.util.HashMap<>();

    /** Minimum ticks between two journal requests of one player. */
    private static final long JOURNAL_COOLDOWN = 20;

    /**
     * Forgets every player's last journal request, so the next request of each player is answered
     * at once.
     */
    static void clear() {
        JOURNAL_ASKED.clear();
    }

    private UnionTablet() {
    }

    /* The cartographer's trade: minimum villager level, max uses, villager XP and price multiplier. */
    private static final int SELLER_LEVEL = 2;
    private static final int USES = 12;
    private static final int XP = 5;
    private static final float PRICE_MULTIPLIER = 0.05f;

    /** How far from the player a meeting bell is looked for. */
    private static final int BELL_RADIUS = 64;

    /** Is the tablet part of the game at all? The item, the union, and the config switch. */
    public static boolean enabled() {
        // All three must hold: the item exists, the union is enabled, and the config switch is on.
        return FairTradeContent.unionTablet() != null
                && Union.enabled()
                && ConfigManager.get().rallies.tablet;
    }

    private static boolean isOffer(MerchantOffer offer) {
        return FairTradeContent.isUnionTablet(offer.getResult());
    }

    /**
     * Keeps the cartographer's tablet trade in line with the config: offered at the configured price while
     * the tablet is enabled and the cartographer is at least {@link #SELLER_LEVEL}, removed otherwise.
     */
    public static void offer(Villager villager) {
        Item tablet = FairTradeContent.unionTablet();
        if (tablet == null) {
            return;
        }
        var config = ConfigManager.get().rallies;
        MerchantOffers offers = villager.getOffers();
        boolean sells = enabled()
                && villager.getVillagerData().profession().is(VillagerProfession.CARTOGRAPHER)
                && villager.getVillagerData().level() >= SELLER_LEVEL;
        if (!sells) {
            // Non-cartographers, cartographers below the seller level and disabled configs all
            // lose any tablet trade they have.
            offers.removeIf(UnionTablet::isOffer);
            return;
        }
        /* Already offered at the right price? Leave the offers alone. */
        for (MerchantOffer offer : offers) {
            // A tablet trade already at the configured price is kept as it is, so its uses and
            // price state survive; any other price causes it to be replaced below.
            if (isOffer(offer) && offer.getBaseCostA().getCount() == config.tabletPrice) {
                return;
            }
        }
        // Removing before adding keeps exactly one tablet trade, even if several were present or
        // the price changed.
        offers.removeIf(UnionTablet::isOffer);
        offers.add(new MerchantOffer(
                new ItemCost(Items.EMERALD, config.tabletPrice),
                new ItemStack(tablet), USES, XP, PRICE_MULTIPLIER));
    }

    /* === Using === */

    public static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        if (!FairTradeContent.isUnionTablet(stack) || player.isSpectator()) {
            return InteractionResult.PASS;
        }
        // On the client side nothing is opened, but SUCCESS is still returned so both sides agree
        // the use was handled.
        if (player instanceof ServerPlayer serverPlayer && level instanceof ServerLevel serverLevel) {
            open(serverPlayer, serverLevel);
        }
        return InteractionResult.SUCCESS;
    }

    /** Shows the card of the nearest village; exact figures in creative. */
    public static void open(ServerPlayer player, ServerLevel level) {
        if (!enabled()) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.tablet.off").withStyle(ChatFormatting.GRAY));
            return;
        }
        FairTradeAdvancements.award(player, FairTradeAdvancements.UNION_TABLET);
        Optional<BlockPos> found = level.getPoiManager()
                .findClosest(type -> type.is(PoiTypes.MEETING), player.blockPosition(),
                        BELL_RADIUS, PoiManager.Occupancy.ANY);
        // Union.at may find no union for the bell, so a nearby bell alone is not enough to open
        // the card.
        UnionState state = found.map(bell -> Union.at(level, bell)).orElse(null);
        if (found.isEmpty() || state == null) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.tablet.no_bell", BELL_RADIUS)
                    .withStyle(ChatFormatting.GRAY));
            return;
        }
        BlockPos bell = found.get();
        boolean exact = player.isCreative();
        Component village = ServerText.tr("fairtrade.tablet.village", bell.getX(), bell.getZ());

        // Clients that can take the payload get the card as data and nothing in chat; the rest get
        // the chat lines below.
        if (Platform.INSTANCE.canSend(player, UnionTabletPayload.TYPE)) {
            Platform.INSTANCE.send(player, payload(level, bell, state, player, village, exact));
            return;
        }
        /* Clients without the payload get the same card as chat lines. */
        player.sendSystemMessage(village.copy().withStyle(ChatFormatting.GOLD));
        affairs(state, player, exact, true).forEach(player::sendSystemMessage);
        villagers(level, bell, exact).forEach(player::sendSystemMessage);
    }

    /* === The card, as data === */

    /**
     * Everything on the card: the player's weekly history, the points per cause, the personal lines and
     * the residents nearest the bell.
     */
    static UnionTabletPayload payload(ServerLevel level, BlockPos bell, UnionState state,
            ServerPlayer player, Component village, boolean exact) {
        var config = ConfigManager.get().rallies;
        UnionState.Grievance g = state.grievance(player.getUUID());
        // The week is built from the day and current points, so today's entry reflects the live
        // total.
        List<Integer> history = state.historyOf(player.getUUID()).week(state.day(), g.points());
        /* Every cause, in enum order, followed by the points no cause accounts for. */
        java.util.Map<UnionState.Cause, Integer> shares = UnionMath.causePoints(g);
        List<Integer> causes = new java.util.ArrayList<>();
        int counted = 0;
        for (UnionState.Cause cause : UnionState.Cause.values()) {
            int points = shares.getOrDefault(cause, 0);
            causes.add(points);
            counted += points;
        }
        // The last entry holds the points no cause accounts for, clamped at zero so the causes
        // summing to more than the total never gives a negative share.
        causes.add(Math.max(0, g.points() - counted));
        List<Component> affairs = affairs(state, player, exact, false);
        List<UnionTabletPayload.Resident> residents = residents(level, bell);
        return new UnionTabletPayload(bell, village, exact,
                history, List.of(TabletWords.murmurAt(config.threshold), config.threshold), causes, affairs, residents);
    }

    /* === The journal, on request === */

    /**
     * Answers a client's journal request. The bell must be near the player, requests are limited to one
     * per {@link #JOURNAL_COOLDOWN} ticks, and only a loaded village answers.
     */
    public static void sendJournal(ServerPlayer player, UnionJournalRequestPayload request) {
        ServerLevel level = player.level();
        BlockPos bell = request.bell();
        // A fixed 128-block limit, twice the bell search radius, so a bell the client learned from
        // an open card stays in range if the player moves a little.
        if (!enabled()
                || !bell.closerThan(player.blockPosition(), 128)
                || !Platform.INSTANCE.canSend(player, UnionJournalPayload.TYPE)) {
            return;
        }
        long now = level.getGameTime();
        Long asked = JOURNAL_ASKED.get(player.getUUID());
        // The cooldown only applies when the stored time is not ahead of now; if the game time
        // went backwards (a stored time later than now), the request is answered and the stored
        // time is reset.
        if (asked != null && now >= asked && now - asked < JOURNAL_COOLDOWN) {
            return;
        }
        // The time is recorded before the village lookup, so a request for an unloaded village
        // still uses up the cooldown.
        JOURNAL_ASKED.put(player.getUUID(), now);

        UnionState state = Union.atLoaded(level, bell);
        if (state != null) {
            Platform.INSTANCE.send(player,
                    journal(state, player.getUUID(), player.isCreative(), Union.tick(level)));
            // The advancement is granted only when a loaded village answered.
            FairTradeAdvancements.award(player, FairTradeAdvancements.FINE_PRINT);
        }
    }

    /** Builds the player's journal payload with every entry worded. */
    static UnionJournalPayload journal(UnionState state, UUID player, boolean exact, int tick) {
        var config = ConfigManager.get().rallies;
        java.util.List<UnionJournalPayload.Line> lines = new java.util.ArrayList<>();
        // Only entries since the current day are sent.
        for (UnionJournal.Entry entry : state.journalOf(player).since(state.day()).entries()) {
            lines.add(UnionJournalPayload.Line.of(entry, line(entry)));
        }
        return new UnionJournalPayload(exact, state.day(), tick, state.grievance(player).points(),
                List.of(TabletWords.murmurAt(config.threshold), config.threshold), lines);
    }

    /**
     * Words one journal entry. The subject is either its own translation key or the generic form filled
     * with the profession's translated name.
     */
    static Component line(UnionJournal.Entry entry) {
        JournalWords.Form form = JournalWords.form(entry.kind());
        String key = JournalWords.key(entry.kind());
        // NONE-form entries have no subject and use the key alone.
        if (form == JournalWords.Form.NONE) {
            return ServerText.tr(key);
        }
        String whoKey = JournalWords.whoKey(entry.who(), form);
        // Without a dedicated subject key, the generic form is filled with the profession's
        // translated name.
        Component who = whoKey != null
                ? ServerText.tr(whoKey)
                : ServerText.tr(JournalWords.otherKey(form),
                        Component.translatable(JournalWords.professionKey(entry.who())));
        return ServerText.tr(key, who);
    }

    /* === Villagers === */

    /**
     * The residents as card data, nearest the bell first and at most 64 of them: name, union word,
     * fatigue, and whether each is a child, locked up or in a boat.
     */
    static List<UnionTabletPayload.Resident> residents(ServerLevel level, BlockPos bell) {
        FairTradeConfig config = ConfigManager.get();
        List<Villager> villagers = new java.util.ArrayList<>(Union.villagersOf(level, bell));
        // Sorting by squared distance gives the same order as by distance, without a square root.
        villagers.sort(java.util.Comparator.comparingDouble(v -> v.blockPosition().distSqr(bell)));
        List<UnionTabletPayload.Resident> residents = new java.util.ArrayList<>();
        for (Villager villager : villagers) {
            // At most 64 residents go into the payload, the 64 nearest the bell.
            if (residents.size() >= 64) {
                break;
            }
            FatigueState fatigue = Laws.fatigue(villager);
            /* Fatigue is only shown for adults the fatigue law applies to; the rest get -1 and FRESH. */
            boolean tires = !villager.isBaby() && Laws.fatigueApplies(villager);
            // Tiredness is worked out for every villager, but is only used when the villager
            // tires.
            TabletWords.Tiredness tiredness = TabletWords.tiredness(fatigue.value(), config.laws.tiredAt,
                    config.laws.exhaustedAt, fatigue.collapsed());
            boolean boat = villager.isPassenger();
            // A villager in a boat is reported as in a boat and not as locked up, even if also
            // held.
            boolean locked = !boat && (Union.isPrisoner(villager, config) || Union.isLockedUpChild(villager, config));
            residents.add(UnionTabletPayload.Resident.of(who(villager), Union.who(villager),
                    tires ? TabletWords.fatiguePercent(fatigue.value(), config.laws.exhaustedAt) : -1,
                    tires ? tiredness : TabletWords.Tiredness.FRESH,
                    villager.isBaby(), locked, boat, tires && fatigue.collapsed()));
        }
        return residents;
    }

    /**
     * How the card names a villager: "child" or the plain profession name, together with the custom name
     * if the villager has one.
     */
    private static MutableComponent who(Villager villager) {
        MutableComponent who = villager.isBaby()
                ? ServerText.tr("fairtrade.tablet.child")
                : villager.getVillagerData().profession().value().name().copy();
        return villager.hasCustomName()
                ? ServerText.tr("fairtrade.tablet.named", villager.getDisplayName(), who)
                : who;
    }

    /* === The sentences, for clients without the payload === */

    /**
     * The player's standing, worded: mood or points, the share of each {@link UnionState.Cause} when
     * {@code withCauses}, what is left before a rally, the rally and its petition, ignored rallies and a
     * boycott. Exact figures when {@code exact}, words otherwise.
     */
    static List<Component> affairs(UnionState state, ServerPlayer player, boolean exact, boolean withCauses) {
        var config = ConfigManager.get().rallies;
        UnionState.Grievance g = state.grievance(player.getUUID());
        Optional<UnionState.Rally> rally = state.rally().filter(r -> r.culprit().equals(player.getUUID()));
        long today = state.day();
        boolean boycott = g.boycotted(today);
        boolean active = rally.filter(UnionState.Rally::active).isPresent();

        List<Component> lines = new java.util.ArrayList<>();
        // With no points and no rally the player is clean and gets that line alone.
        if (g.isEmpty() && rally.isEmpty()) {
            lines.add(ServerText.tr("fairtrade.tablet.clean").withStyle(ChatFormatting.GREEN));
            return lines;
        }

        TabletWords.Mood mood = TabletWords.mood(g.points(), config.threshold,
                rally.isPresent(), active, boycott);
        lines.add(exact
                ? ServerText.tr("fairtrade.tablet.points", g.points(), config.threshold)
                : ServerText.tr("fairtrade.tablet.mood", word(mood.key()))
                        .withStyle(mood == TabletWords.Mood.CALM ? ChatFormatting.GREEN : ChatFormatting.GOLD));

        java.util.Map<UnionState.Cause, Integer> causes = withCauses ? UnionMath.causePoints(g) : java.util.Map.of();
        // Without causes, counted starts at the full total, so the loop adds nothing and the
        // "earlier" line below is never shown; with causes it starts at zero.
        int counted = withCauses ? 0 : g.points();
        for (UnionState.Cause cause : UnionState.Cause.values()) {
            int points = causes.getOrDefault(cause, 0);
            counted += points;
            if (points > 0) {
                lines.add(cause(ServerText.tr("fairtrade.tablet.cause." + cause.key()),
                        points, config.threshold, exact));
            }
        }
        /* Points no cause accounts for are shown as earlier ones. */
        if (g.points() - counted > 0) {
            lines.add(cause(ServerText.tr("fairtrade.tablet.cause.earlier"),
                    g.points() - counted, config.threshold, exact));
        }
        // The distance to a rally only matters before one exists and outside a boycott.
        if (rally.isEmpty() && !boycott) {
            lines.add(exact
                    ? ServerText.tr("fairtrade.tablet.left_exact",
                            Math.max(0, config.threshold - g.points()),
                            TabletWords.offencesLeft(g.points(), config.threshold, config.prisonerPoints))
                    : ServerText.tr("fairtrade.tablet.left",
                            word(TabletWords.left(g.points(), config.threshold, config.prisonerPoints).key())));
        }

        // A signed rally counts down to its petition's deadline, an unsigned one to its own day;
        // with no rally the day is today, so the countdown is zero.
        long day = rally.map(r -> r.signed()
                        ? r.petition().orElseThrow().deadline()
                        : r.day())
                .orElse(today);
        TabletWords.When when = TabletWords.when(rally.isPresent(), active, today, day);
        // The rally line is skipped only when nothing is planned during a boycott; otherwise it is
        // shown, even as "not planned".
        if (when != TabletWords.When.NOT_PLANNED || !boycott) {
            // Exact days are shown only for a rally that is not yet active; an active rally always
            // gets the word, in red.
            lines.add(exact && rally.isPresent() && !active
                    ? ServerText.tr("fairtrade.tablet.rally_exact", Math.max(0, day - today))
                    : ServerText.tr("fairtrade.tablet.rally", word(when.key()))
                            .withStyle(active ? ChatFormatting.RED : ChatFormatting.WHITE));
        }

        rally.flatMap(UnionState.Rally::petition).ifPresent(petition -> lines.add(exact
                ? ServerText.tr("fairtrade.tablet.petition." + petition.status().key() + "_exact",
                        Math.max(0, petition.deadline() - today))
                : ServerText.tr("fairtrade.tablet.petition." + petition.status().key())));

        // Ignored rallies are hidden during a boycott, which the boycott line covers.
        if (g.ignored() > 0 && !boycott) {
            lines.add(exact
                    ? ServerText.tr("fairtrade.tablet.ignored_exact", g.ignored(), config.boycottAfter)
                    : ServerText.tr(config.boycottAfter - g.ignored() <= 1
                            ? "fairtrade.tablet.ignored_last" : "fairtrade.tablet.ignored"));
        }
        if (boycott) {
            // Boycott days left are counted from today.
            long left = UnionMath.boycottDaysLeft(state, player.getUUID(), today);
            lines.add((exact
                    ? ServerText.tr("fairtrade.tablet.boycott_exact", left)
                    : ServerText.tr("fairtrade.tablet.boycott", word(TabletWords.days(left).key())))
                    .withStyle(ChatFormatting.DARK_RED));
        }
        return lines;
    }

    /** One worded cause: its points when exact, otherwise a word for the amount. */
    private static Component cause(Component name, int points, int threshold, boolean exact) {
        return exact
                ? ServerText.tr("fairtrade.tablet.cause_exact", name, points)
                : ServerText.tr("fairtrade.tablet.cause", name, word(TabletWords.amount(points, threshold).key()));
    }

    /**
     * The residents as chat lines, nearest the bell first and at most 64 of them: name, fatigue, in a
     * boat or locked up, and the level when exact.
     */
    static List<Component> villagers(ServerLevel level, BlockPos bell, boolean exact) {
        FairTradeConfig config = ConfigManager.get();
        List<Villager> villagers = new java.util.ArrayList<>(Union.villagersOf(level, bell));
        villagers.sort(java.util.Comparator.comparingDouble(v -> v.blockPosition().distSqr(bell)));
        List<Component> lines = new java.util.ArrayList<>();
        for (Villager villager : villagers) {
            // At most 64 lines, the 64 nearest residents, matching the payload limit.
            if (lines.size() >= 64) {
                break;
            }
            MutableComponent who = who(villager);
            List<Component> facts = new java.util.ArrayList<>();
            FatigueState fatigue = Laws.fatigue(villager);
            if (!villager.isBaby() && Laws.fatigueApplies(villager)) {
                TabletWords.Tiredness tiredness = TabletWords.tiredness(fatigue.value(), config.laws.tiredAt,
                        config.laws.exhaustedAt, fatigue.collapsed());
                // A collapsed villager always gets the word, even when exact, since a percentage
                // would not show the collapse.
                facts.add(exact && !fatigue.collapsed()
                        ? ServerText.tr("fairtrade.tablet.fatigue_exact",
                                TabletWords.fatiguePercent(fatigue.value(), config.laws.exhaustedAt))
                        : word(tiredness.key()));
            }
            // Being in a boat takes precedence over being locked up, as in the payload.
            if (villager.isPassenger()) {
                facts.add(ServerText.tr("fairtrade.tablet.in_boat").withStyle(ChatFormatting.RED));
            } else if (Union.isPrisoner(villager, config) || Union.isLockedUpChild(villager, config)) {
                facts.add(ServerText.tr("fairtrade.tablet.locked_up").withStyle(ChatFormatting.RED));
            }
            if (exact) {
                facts.add(ServerText.tr("fairtrade.tablet.level", villager.getVillagerData().level()));
            }
            MutableComponent line = Component.empty().append(who.withStyle(ChatFormatting.WHITE));
            for (Component fact : facts) {
                line.append(Component.literal(", ").withStyle(ChatFormatting.GRAY)).append(fact);
            }
            lines.add(line);
        }
        // An empty village still gets one line saying so, so the chat card never ends at the
        // village name.
        if (lines.isEmpty()) {
            lines.add(ServerText.tr("fairtrade.tablet.no_villagers").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /** One word of the card's vocabulary. */
    private static MutableComponent word(String key) {
        return ServerText.tr("fairtrade.tablet." + "word." + key);
    }
}
