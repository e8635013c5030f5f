package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.config.FairTradeConfig;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;
import java.util.function.IntUnaryOperator;

import org.jspecify.annotations.Nullable;

/**
 * The villagers' union, kept pure: every operation takes the persisted
 * {@link UnionState} and returns a new one, so grievances, forgiveness, rallies,
 * petitions, boycotts and thanks test without a running Minecraft.
 */
public final class UnionMath {
    private UnionMath() {}

    /** Maximum grievance points a single player can accumulate. */
    public static final int MAX_POINTS = 100;
    /** Days past its planned day that an inactive rally is kept before it lapses. */
    public static final int STALE_DAYS = 2;
    /** Placard motif showing the culprit's own face. */
    public static final String CULPRIT_PICTURE = "culprit";

    /** Slogans a placard can carry besides the demand-reason pictures. */
    public static final List<String> SLOGANS = List.of("emerald", "fist");

    /** Upper bound for a patron's trade count. */
    public static final int MAX_TRADES = 100000;
    /** Days of grievance history kept. */
    public static final int QUIET_WEEK = 7;

    /** How a rally ends. */
    public enum Outcome {
        /** The demands were met: the grievance is cleared. */
        MET,
        /** The signed promise was kept: the grievance is cleared. */
        KEPT,
        /** The culprit paid: the grievance is halved. */
        PAID,
        /** The prisoner was freed: the grievance is cleared. */
        FREED,
        /** The culprit ignored the rally: it counts toward a boycott. */
        IGNORED,
        /** The rally was called off: the grievance stays as it is. */
        CALLED_OFF
    }

    // --- grievances ---

    /** Records an offense whose cause defaults to its reason. */
    public static UnionState offend(UnionState state, UUID player, String name, UnionState.Reason reason,
            int points, long day) {
        return offend(state, player, name, reason, UnionState.Cause.of(reason), points, day);
    }

    /** Records an offense of a specific cause. */
    public static UnionState offend(UnionState state, UUID player, String name, UnionState.Reason reason,
            UnionState.Cause cause, int points, long day) {
        return offend(state, player, name, reason, cause, points, day, 0, "");
    }

    /** Records an offense of a specific cause, with the tick and actor for its journal line. */
    public static UnionState offend(UnionState state, UUID player, String name, UnionState.Reason reason,
            UnionState.Cause cause, int points, long day, int residence, String community) {
        return offend(state, player, name, reason, cause, points, day, residence, community, null);
    }

    /**
     * Records an offense of a specific cause and, if a villager was taken,
     * adds that prisoner to the grievance. Prisoners are kept in the order
     * taken (most recent last), without duplicates.
     */
    public static UnionState offend(UnionState state, UUID player, String name, UnionState.Reason reason,
            UnionState.Cause cause, int points, long day, int residence, String community,
            @Nullable UUID prisoner) {
        // Zero or negative points record nothing at all: no reason, no journal line and no reset
        // of the patron's streak or thanks.
        if (points <= 0) return state;
        UnionState.Grievance old = state.grievance(player);
        Set<UnionState.Reason> reasons = EnumSet.of(reason);
        reasons.addAll(old.reasons());
        Map<UnionState.Cause, Integer> causes = new EnumMap<>(UnionState.Cause.class);
        causes.putAll(old.causes());
        // Each cause is capped at MAX_POINTS on its own, as is the total on the next line; the
        // causes' sum can therefore exceed the total, which causePoints scales back down.
        causes.merge(cause, points, (a, b) -> Math.min(MAX_POINTS, a + b));
        int after = Math.min(MAX_POINTS, old.points() + points);
        List<UUID> prisoners = new java.util.ArrayList<>(old.prisoners());
        if (prisoner != null) {
            // Removing first moves a prisoner taken again to the end, so the list stays free of
            // duplicates with the latest take last.
            prisoners.remove(prisoner);       // dedupe, keeping the latest take as the last
            prisoners.add(prisoner);
        }
        UnionState offended = state.withGrievance(player, new UnionState.Grievance(name, after,
                reasons, day, old.ignored(), old.boycottUntil(), old.golemDay(), causes, prisoners, old.wrecked()));
        offended = note(offended, player, UnionJournal.Kind.of(cause), community, old.points(), after,
                day, residence);
        // An offense restarts a patron's quiet streak; the trade count stays.
        UnionState.Patron patron = offended.patrons().get(player);
        if (patron != null) {
            Map<UUID, UnionState.Patron> patrons = new java.util.LinkedHashMap<>(offended.patrons());
            patrons.put(player, new UnionState.Patron(patron.name(), patron.trades(), day));
            offended = offended.withPatrons(patrons);
        }
        // A pending thanks is withdrawn and the next one waits at least a day.
        if (offended.thanks().isPresent()) {
            offended = offended.withThanks(java.util.Optional.empty(), day + 1);
        }
        // Offending while a signed promise stands breaks it: the rally is
        // postponed and the petition marked broken, with no extra points.
        java.util.Optional<UnionState.Rally> signed = state.rally()
                .filter(r -> r.culprit().equals(player) && !r.active() && r.signed());
        if (signed.isEmpty()) return offended;
        // signed() implies a petition is present, so orElseThrow does not fire here.
        UnionState.Petition petition = signed.get().petition().orElseThrow();
        UnionState.Rally broken = signed.get().postponed(day)
                .withPetition(new UnionState.Petition(petition.id(),
                        UnionState.Petition.Status.BROKEN, petition.deadline()));
        return note(offended.withRally(java.util.Optional.of(broken)), player,
                UnionJournal.Kind.PROMISE_BROKEN, "", after, after, day, residence);
    }

    /**
     * Writes one line into a player's journal, with the change in points and
     * the points they have now.
     */
    public static UnionState note(UnionState state, UUID player, UnionJournal.Kind kind,
            String community, int before, int after, long day, int residence) {
        return state.journaled(player, UnionJournal.Entry.of(day, residence, kind, community,
                after - before, after));
    }

    /**
     * Rolls to a new day: each grievance forgives {@code forgivePerDay} points per
     * quiet day, ended boycotts halve the grievance, emptied entries disappear,
     * and an inactive rally lapses once it is stale or nothing is owed any more.
     */
    public static UnionState newDay(UnionState state, long today, FairTradeConfig.Rallies cfg) {
        if (today <= state.day()) return state;
        Map<UUID, UnionState.Grievance> grievances = new LinkedHashMap<>();
        Map<UUID, UnionJournal> journal = new LinkedHashMap<>(state.journal());
        for (var e : state.grievances().entrySet()) {
            UnionState.Grievance g = e.getValue();
            // Forgiveness counts from whichever is later, the last day already rolled over or the
            // last offense, so a day is never forgiven twice and an offense day is never forgiven.
            long quietFrom = Math.max(state.day(), g.lastDay());
            long elapsed = Math.max(0, today - quietFrom);
            // The subtraction runs in long so that many elapsed days times a large rate cannot
            // overflow an int; the result is clamped at 0 before narrowing back. A negative rate
            // is treated as 0, which means no forgiveness.
            int kept = (int) Math.max(0, (long) g.points() - elapsed * Math.max(0, cfg.forgivePerDay));
            // The journal fades day by day, one line per forgiven day; a
            // boycott's end writes its own line.
            UnionJournal days = faded(state.journalOf(e.getKey()), g.points(), quietFrom, today, cfg);
            int ignored = g.ignored();
            long boycottUntil = g.boycottUntil();
            // A boycott ends on its end day, not the day after. For example, 30 points halve to 15
            // and the line records a change of -15; 7 points halve to 3, a change of -4, because
            // integer division rounds down.
            if (boycottUntil > 0 && today >= boycottUntil) {
                days = days.add(UnionJournal.Entry.of(today, 0, UnionJournal.Kind.BOYCOTT_ENDED,
                        "", kept / 2 - kept, kept / 2));
                kept /= 2; ignored = 0; boycottUntil = 0;
            }
            journal.put(e.getKey(), days);
            // Once the points reach zero the reasons, causes, prisoners and wrecked homes are
            // cleared along with them, so an emptied grievance can drop out of the map on the next
            // line.
            Set<UnionState.Reason> reasons = kept > 0 ? g.reasons() : Set.of();
            UnionState.Grievance faded = new UnionState.Grievance(g.name(), kept, reasons, g.lastDay(),
                    ignored, boycottUntil, g.golemDay(), kept > 0 ? g.causes() : Map.of(),
                    kept > 0 ? g.prisoners() : List.of(), kept > 0 ? g.wrecked() : List.of());
            if (!faded.isEmpty()) grievances.put(e.getKey(), faded);
        }
        // An active rally stays; a planned one stays while it is not stale and
        // is either promised or still owed points.
        Optional<UnionState.Rally> rally = state.rally().filter(r ->
                r.active() || (today <= r.day() + STALE_DAYS
                        && (r.promised() || grievances.getOrDefault(r.culprit(), UnionState.Grievance.NONE).points() > 0)));
        // Trim every journal to the days it still keeps, and drop the empty ones.
        journal.replaceAll((uuid, book) -> book.since(today));
        journal.values().removeIf(UnionJournal::isEmpty);
        // History is computed from the old state, so it records the points before today's
        // forgiveness and boycott changes.
        return state.withRally(rally).withDay(today, grievances, state.nextRallyDay())
                .withHistory(history(state, today, cfg)).withJournal(journal);
    }

    /**
     * Fades a player's journal from its quiet day to today, one decay line per
     * day that still had points to lose, each carrying the points left that day.
     */
    static UnionJournal faded(UnionJournal journal, int points, long quietFrom, long today,
            FairTradeConfig.Rallies cfg) {
        int step = Math.max(0, cfg.forgivePerDay);
        // Days before the journal's first kept day fade without lines.
        long from = Math.max(quietFrom + 1, UnionJournal.firstDay(today));
        // For example, with 20 points, 3 per day, a quiet day of 10 and a first kept day of 13,
        // days 11 and 12 fade silently to 14, and lines start at day 13.
        int remaining = (int) Math.max(0, (long) points - Math.max(0, from - 1 - quietFrom) * step);
        // The loop stops once the points reach 0 or when the step is 0, so it never writes a
        // zero-change decay line.
        for (long d = from; d <= today && remaining > 0 && step > 0; d++) {
            int after = Math.max(0, remaining - step);
            journal = journal.add(UnionJournal.Entry.of(d, 0, UnionJournal.Kind.DECAY, "",
                    after - remaining, after));
            remaining = after;
        }
        return journal;
    }

    /**
     * Records each grievance's points at the end of every day just closed, for
     * at most the last week.
     */
    static Map<UUID, GrievanceHistory> history(UnionState state, long today,
            FairTradeConfig.Rallies cfg) {
        Map<UUID, GrievanceHistory> history = new LinkedHashMap<>(state.history());
        Set<UUID> players = new java.util.LinkedHashSet<>(state.grievances().keySet());
        // Players whose grievance has already gone are included so that their history keeps zeros
        // for the days since, until it is dropped as all zero.
        players.addAll(state.history().keySet());
        // At most QUIET_WEEK closed days are recorded per roll, and a day already covered by an
        // earlier roll (before state.day()) is not recorded again.
        long first = Math.max(state.day(), today - QUIET_WEEK);
        for (UUID player : players) {
            UnionState.Grievance g = state.grievance(player);
            GrievanceHistory week = state.historyOf(player);
            for (long day = first; day < today; day++) {
                week = week.record(day, endOfDay(g, state.day(), day, cfg));
            }
            // A history of nothing but zeros is dropped.
            if (week.allZero()) history.remove(player); else history.put(player, week);
        }
        return history;
    }

    /** What {@link #newDay}'s forgiveness would leave at the close of this day. */
    static int endOfDay(UnionState.Grievance g, long forgivenThrough, long day,
            FairTradeConfig.Rallies cfg) {
        // This uses the same rule as newDay: days are counted from the later of the last rollover
        // and the last offense, so the history matches what forgiveness actually leaves.
        long elapsed = Math.max(0, day - Math.max(forgivenThrough, g.lastDay()));
        return (int) Math.max(0, (long) g.points() - elapsed * Math.max(0, cfg.forgivePerDay));
    }

    // --- the culprit ---

    /** The player with the most grievance points over the threshold and not boycotted, if any. */
    public static Optional<UUID> culprit(UnionState state, long today, FairTradeConfig.Rallies cfg) {
        // No culprit is chosen while any rally exists or the cooldown set by end is still running.
        if (state.rally().isPresent() || today < state.nextRallyDay()) return Optional.empty();
        UUID best = null;
        // Starting at threshold - 1 means only points at or above the threshold win; a threshold
        // under 1 is treated as 1. On a tie, the earlier entry in the map's order wins because the
        // comparison is strict.
        int bestPoints = Math.max(1, cfg.threshold) - 1;
        for (var e : state.grievances().entrySet()) {
            UnionState.Grievance g = e.getValue();
            if (g.points() > bestPoints && !g.boycotted(today)) {
                best = e.getKey();
                bestPoints = g.points();
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * The rally's current demands: the ones it opened with plus the reasons of
     * the culprit's current grievance.
     */
    public static Set<UnionState.Reason> demandsNow(UnionState state, UnionState.Rally rally) {
        Set<UnionState.Reason> demands = EnumSet.noneOf(UnionState.Reason.class);
        demands.addAll(rally.demands());
        demands.addAll(state.grievance(rally.culprit()).reasons());
        return demands;
    }

    // --- the culprit's choice ---

    /** Removes a villager from every grievance's prisoners and wrecked homes, and from the rally. */
    public static UnionState released(UnionState state, UUID villager) {
        for (var e : state.grievances().entrySet()) {
            UnionState.Grievance g = e.getValue();
            boolean inJail = g.prisoners().contains(villager)
                    || g.wrecked().stream().anyMatch(w -> w.villager().equals(villager));
            if (!inJail) continue;
            java.util.List<UUID> left = new java.util.ArrayList<>(g.prisoners());
            left.remove(villager);
            java.util.List<UnionState.Wrecked> homes = g.wrecked().stream()
                    .filter(w -> !w.villager().equals(villager)).toList();
            state = state.withGrievance(e.getKey(), new UnionState.Grievance(g.name(), g.points(),
                    g.reasons(), g.lastDay(), g.ignored(), g.boycottUntil(), g.golemDay(), g.causes(), left, homes));
        }
        java.util.Optional<UnionState.Rally> rally = state.rally();
        if (rally.isPresent() && rally.get().prisoner().filter(villager::equals).isPresent()) {
            UnionState.Rally r = rally.get();
            state = state.withRally(java.util.Optional.of(new UnionState.Rally(r.culprit(),
                    r.culpritName(), r.demands(), r.day(), r.active(), java.util.Optional.empty(), r.petition())));
        }
        return state;
    }

    /** Records a home the player wrecked against their grievance, once. */
    public static UnionState wrecked(UnionState state, UUID player, UnionState.Wrecked home) {
        UnionState.Grievance g = state.grievance(player);
        if (g.isEmpty() || g.wrecked().contains(home)) return state;
        java.util.List<UnionState.Wrecked> homes = new java.util.ArrayList<>(g.wrecked());
        homes.add(home);
        return state.withGrievance(player, new UnionState.Grievance(g.name(), g.points(),
                g.reasons(), g.lastDay(), g.ignored(), g.boycottUntil(), g.golemDay(), g.causes(), g.prisoners(), homes));
    }

    /** Plans a rally against the culprit for the next day. */
    public static UnionState plan(UnionState state, UUID culprit, long today) {
        UnionState.Grievance g = state.grievance(culprit);
        return state.withRally(Optional.of(new UnionState.Rally(culprit, g.name(), g.reasons(),
                today + 1, false, Optional.empty(), Optional.empty())));
    }

    // --- the public promise ---

    /** Hands a petition to the culprit of a planned rally. */
    public static UnionState handPetition(UnionState state, UUID id) {
        return handPetition(state, id, state.day(), 0);
    }

    /** Hands a petition to the culprit of a planned rally and notes it in their journal. */
    public static UnionState handPetition(UnionState state, UUID id, long day, int residence) {
        // Only a planned rally can be handed a petition; a new petition replaces any earlier one
        // on the rally.
        return state.rally().filter(r -> !r.active())
                .map(r -> unchanged(state.withRally(Optional.of(r.withPetition(new UnionState.Petition(
                        id, UnionState.Petition.Status.HANDED, 0)))),
                        r.culprit(), UnionJournal.Kind.PETITION_HANDED, day, residence))
                .orElse(state);
    }

    /** Writes a journal line that leaves the player's points as they are. */
    static UnionState unchanged(UnionState state, UUID player, UnionJournal.Kind kind,
            long day, int residence) {
        int points = state.grievance(player).points();
        return note(state, player, kind, "", points, points, day, residence);
    }

    /** The planned rally whose handed petition with this id this player can answer, if any. */
    public static Optional<UnionState.Rally> answerable(UnionState state, UUID id, UUID player) {
        return state.rally().filter(r -> !r.active() && r.culprit().equals(player)
                && r.petition().filter(p -> p.id().equals(id)
                        && p.status() == UnionState.Petition.Status.HANDED).isPresent());
    }

    /** The culprit signs: the petition gets a deadline and the rally waits at least until then. */
    public static UnionState sign(UnionState state, long today, int cooldownDays) {
        return sign(state, today, 0, cooldownDays);
    }

    public static UnionState sign(UnionState state, long today, int residence, int cooldownDays) {
        return state.rally().flatMap(UnionState.Rally::petition).map(p -> {
            // A cooldown under one day is raised to one, so a deadline is always at least
            // tomorrow, and the rally never moves earlier than its planned day.
            long deadline = today + Math.max(1, cooldownDays);
            var base = state.rally().get();
            var signed = new UnionState.Rally(base.culprit(), base.culpritName(), base.demands(),
                    Math.max(base.day(), deadline), false, Optional.empty(),
                    Optional.of(new UnionState.Petition(p.id(),
                            UnionState.Petition.Status.SIGNED, deadline)));
            return unchanged(state.withRally(Optional.of(signed)), base.culprit(),
                    UnionJournal.Kind.PETITION_SIGNED, today, residence);
        }).orElse(state);
    }

    /** The culprit refuses: the petition is marked refused. */
    public static UnionState refuse(UnionState state) {
        return refuse(state, state.day(), 0);
    }

    public static UnionState refuse(UnionState state, long day, int residence) {
        return state.rally().flatMap(UnionState.Rally::petition).map(p -> {
            var base = state.rally().get();
            return unchanged(state.withRally(Optional.of(base.withPetition(new UnionState.Petition(
                    p.id(), UnionState.Petition.Status.REFUSED, 0)))), base.culprit(),
                    UnionJournal.Kind.PETITION_REFUSED, day, residence);
        }).orElse(state);
    }

    // --- rally lifecycle ---

    /** Starts the given rally and notes it in the culprit's journal. */
    public static UnionState start(UnionState state, UnionState.Rally planned, long meterDay, int residence) {
        return unchanged(state.withRally(Optional.of(planned)),
                planned.culprit(), UnionJournal.Kind.RALLY_STARTED, meterDay, residence);
    }

    /**
     * Whether a signed promise counts as kept: it must be signed and fixed, and
     * a killing demand additionally has to hold until the petition's deadline.
     */
    public static boolean kept(UnionState.Rally rally, boolean fixed, long meterDay) {
        if (!rally.signed() || !fixed) return false;
        // Only a killing demand must hold until the deadline; any other kept promise counts as
        // soon as it is fixed.
        return !rally.demands().contains(UnionState.Reason.KILLING)
                || meterDay >= rally.petition().orElseThrow().deadline();
    }

    /** The payoff a rally asks for; a broken promise doubles it. */
    public static int payoff(UnionState.Rally rally, FairTradeConfig.Rallies cfg) {
        int base = Math.max(0, cfg.payoff);
        return rally.promiseBroken() ? base * 2 : base;
    }

    /** Ends the rally, clearing or trimming the culprit's grievance and resetting the cooldown. */
    public static UnionState end(UnionState state, Outcome outcome, long meterDay, FairTradeConfig.Rallies cfg) {
        return end(state, outcome, meterDay, 0, cfg);
    }

    public static UnionState end(UnionState state, Outcome outcome, long meterDay, int residence,
            FairTradeConfig.Rallies cfg) {
        Optional<UnionState.Rally> rally = state.rally();
        if (rally.isEmpty()) return state;
        UUID culprit = rally.get().culprit();
        UnionState.Grievance g = state.grievance(culprit);
        UnionState.Grievance after;
        switch (outcome) {
            // This shorter constructor leaves the causes, prisoners and wrecked homes to the
            // record's defaults, while the golem day is kept.
            case MET, KEPT, FREED -> after = new UnionState.Grievance(g.name(), 0, Set.of(),
                    g.lastDay(), 0, 0, g.golemDay());
            // Halving rounds down, so a single point clears fully; the reasons and details go only
            // when nothing is left.
            case PAID -> after = new UnionState.Grievance(g.name(), g.points() / 2,
                    g.points() / 2 > 0 ? g.reasons() : Set.of(), g.lastDay(), g.ignored(),
                    g.boycottUntil(), g.golemDay(),
                    g.points() / 2 > 0 ? g.causes() : Map.of(),
                    g.points() / 2 > 0 ? g.prisoners() : List.of(),
                    g.points() / 2 > 0 ? g.wrecked() : List.of());
            case IGNORED -> {
                // A broken promise counts as two ignored rallies toward the boycott.
                int ignored = g.ignored() + (rally.get().promiseBroken() ? 2 : 1);
                boolean dig = ignored >= Math.max(1, cfg.boycottAfter) && cfg.boycottDays > 0;
                after = dig
                        ? new UnionState.Grievance(g.name(), g.points(), g.reasons(), g.lastDay(),
                                ignored, meterDay + 1 + cfg.boycottDays, g.golemDay(), g.causes(), g.prisoners(), g.wrecked())
                        : new UnionState.Grievance(g.name(), g.points(), g.reasons(), g.lastDay(),
                                ignored, g.boycottUntil(), g.golemDay(), g.causes(), g.prisoners(), g.wrecked());
            }
            case CALLED_OFF -> after = g; // the grievance is untouched
            // Every Outcome constant is handled above, so this branch is reached only if the enum
            // gains a constant that is not handled here.
            default -> throw new MatchException(null, null);
        }
        UnionState ended = state.withGrievance(culprit, after).withRally(Optional.empty());
        // No new rally before the cooldown has passed.
        long cooldownEnd = meterDay + Math.max(1, cfg.cooldownDays);
        ended = ended.withDay(ended.day(), ended.grievances(), cooldownEnd);
        UnionJournal.Kind kind = switch (outcome) {
            case MET -> UnionJournal.Kind.RALLY_MET;
            case KEPT -> UnionJournal.Kind.PROMISE_KEPT;
            case PAID -> UnionJournal.Kind.RALLY_PAID;
            case FREED -> UnionJournal.Kind.RALLY_FREED;
            case IGNORED -> UnionJournal.Kind.RALLY_IGNORED;
            case CALLED_OFF -> null;
        };
        // A called-off rally writes no journal line here.
        if (kind == null) return ended;
        // The line is written against the grievance before the outcome, so it records the points
        // the outcome removed.
        ended = note(ended, culprit, kind, "", g.points(), after.points(), meterDay, residence);
        // A boycott that just began gets its own line.
        return after.boycotted(meterDay) && !g.boycotted(meterDay)
                ? unchanged(ended, culprit, UnionJournal.Kind.BOYCOTT_STARTED, meterDay, residence)
                : ended;
    }

    /** Fully forgives a player. */
    public static UnionState forgive(UnionState state, UUID player) {
        return forgive(state, player, UnionJournal.Kind.FORGIVEN, state.day(), 0);
    }

    public static UnionState forgive(UnionState state, UUID player, UnionJournal.Kind kind,
            long day, int residence) {
        UnionState.Grievance g = state.grievance(player);
        // Ignored count and boycott clear together with the points.
        UnionState forgiven = state.withGrievance(player, new UnionState.Grievance(g.name(), 0, Set.of(),
                g.lastDay(), 0, 0, g.golemDay()));
        // An empty grievance writes no line, so forgiving a player with no grievance leaves their
        // journal alone.
        if (!g.isEmpty()) forgiven = note(forgiven, player, kind, "", g.points(), 0, day, residence);
        // Only a planned rally against the player is dropped; an active rally keeps going and must
        // be ended through end.
        return forgiven.rally().filter(r -> r.culprit().equals(player) && !r.active()).isPresent()
                ? forgiven.withRally(Optional.empty()) : forgiven;
    }

    // --- rank-and-file loyalty ---

    /** Records one trade by this player. */
    public static UnionState traded(UnionState state, UUID player, String name) {
        return traded(state, player, name, state.day());
    }

    /**
     * Records one trade by this player, starting their patron account today if
     * it has none yet.
     */
    public static UnionState traded(UnionState state, UUID player, String name, long day) {
        UnionState.Patron patron = state.patron(player);
        Map<UUID, UnionState.Patron> patrons = new LinkedHashMap<>(state.patrons());
        // The count is capped so that repeated trades cannot overflow.
        patrons.put(player, new UnionState.Patron(name, Math.min(MAX_TRADES, patron.trades() + 1),
                patron.since() >= 0 ? patron.since() : day));
        return state.withPatrons(patrons);
    }

    /**
     * Days since the patron's account started or was last reset by an offense;
     * 0 for non-patrons and for players with a grievance.
     */
    public static long quietDays(UnionState state, UUID player, long today) {
        UnionState.Patron patron = state.patrons().get(player);
        if (patron == null || patron.since() < 0
                || !state.grievance(player).isEmpty()) return 0;
        return Math.max(0, today - patron.since());
    }

    /**
     * The patron to thank, if any: only when thanks are enabled, nobody holds a
     * grievance, no rally or thanks is pending and the thanks cooldown is over.
     * The patron with the most trades at or above the minimum wins.
     */
    public static Optional<UUID> patron(UnionState state, long today, FairTradeConfig.Rallies cfg) {
        if (!cfg.thanks || !state.grievances().isEmpty() || state.rally().isPresent()
                || state.thanks().isPresent() || today < state.nextThanksDay()) return Optional.empty();
        UUID best = null;
        // As with culprit, the minimum is inclusive and a tie keeps the earlier patron in map
        // order.
        int bestTrades = Math.max(1, cfg.thanksMinTrades) - 1;
        for (var e : state.patrons().entrySet()) {
            if (e.getValue().trades() > bestTrades) {
                best = e.getKey();
                bestTrades = e.getValue().trades();
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * Whether today is a thanks day: a seeded hash of the world seed and the
     * day, mod 100, against the configured chance, so every read on the same
     * day agrees.
     */
    public static boolean thanksDay(long worldSeed, long day, int chancePercent) {
        // Each day is spread by a large odd constant before the two multiply-xorshift rounds, so
        // consecutive days give unrelated values; floorMod keeps the result in 0..99 even when the
        // mixed value is negative. A chance of 0 never matches and 100 always does.
        long mixed = worldSeed + day * 0x9E3779B97F4A7C15L;
        mixed = (mixed ^ (mixed >>> 30)) * 0xBF58476D1CE4E5B9L;
        mixed = (mixed ^ (mixed >>> 27)) * 0x94D049BB133111EBL;
        mixed ^= mixed >>> 31;
        return Math.floorMod(mixed, 100L) < chancePercent;
    }

    public static UnionState thank(UnionState state, UUID player, String name, long day, long endsDay) {
        // The thanks cooldown day is passed through unchanged; only endThanks and offend move it.
        return state.withThanks(Optional.of(new UnionState.Thanks(player, name, day, endsDay)),
                state.nextThanksDay());
    }

    /**
     * Ends the pending thanks. If it was given, every patron's trade count
     * resets and the full cooldown starts; otherwise the next try waits a day.
     */
    public static UnionState endThanks(UnionState state, boolean given, long day,
            FairTradeConfig.Rallies cfg) {
        if (state.thanks().isEmpty()) return state;
        Map<UUID, UnionState.Patron> patrons = new LinkedHashMap<>();
        // Counts are reset for every patron, but the start days are kept, so quiet streaks survive
        // a thanks.
        state.patrons().forEach((id, p) -> patrons.put(id,
                new UnionState.Patron(p.name(), 0, p.since())));
        return given
                ? state.withPatrons(patrons).withThanks(Optional.empty(),
                        day + Math.max(1, cfg.thanksCooldownDays))
                : state.withThanks(Optional.empty(), day + 1);
    }

    // --- rank-and-file gifts ---

    /** How rare a gift item is; the weight sets its odds. */
    public enum Rarity {
        COMMON(60), UNCOMMON(30), RARE(10);
        private final int weight;
        Rarity(int weight) { this.weight = weight; }
        public int weight() { return weight; }
    }

    /** One item of a gift. */
    public record GiftItem(String id, int count, Rarity rarity) {}

    /** Flowers a gift can include. */
    public static final List<String> FLOWERS = List.of(
            "minecraft:poppy", "minecraft:dandelion", "minecraft:cornflower", "minecraft:oxeye_daisy",
            "minecraft:allium", "minecraft:azure_bluet", "minecraft:blue_orchid",
            "minecraft:lily_of_the_valley", "minecraft:red_tulip", "minecraft:orange_tulip",
            "minecraft:pink_tulip");

    /** The items a gift draws from, grouped by rarity. */
    public static final List<GiftItem> GIFT_POOL = List.of(
            new GiftItem("minecraft:bread", 3, Rarity.COMMON),
            new GiftItem("minecraft:pumpkin_pie", 2, Rarity.COMMON),
            new GiftItem("minecraft:cookie", 6, Rarity.COMMON),
            new GiftItem("minecraft:apple", 4, Rarity.COMMON),
            new GiftItem("minecraft:cooked_cod", 3, Rarity.COMMON),
            new GiftItem("minecraft:baked_potato", 4, Rarity.COMMON),
            new GiftItem("minecraft:honey_bottle", 2, Rarity.COMMON),
            new GiftItem("minecraft:sweet_berries", 8, Rarity.COMMON),
            new GiftItem("minecraft:cake", 1, Rarity.COMMON),
            new GiftItem("minecraft:lantern", 2, Rarity.COMMON),
            new GiftItem("minecraft:golden_carrot", 3, Rarity.UNCOMMON),
            new GiftItem("minecraft:name_tag", 1, Rarity.UNCOMMON),
            new GiftItem("minecraft:experience_bottle", 4, Rarity.UNCOMMON),
            new GiftItem("minecraft:spyglass", 1, Rarity.UNCOMMON),
            new GiftItem("minecraft:lead", 2, Rarity.UNCOMMON),
            new GiftItem("minecraft:honeycomb", 3, Rarity.UNCOMMON),
            new GiftItem("minecraft:golden_apple", 1, Rarity.RARE),
            new GiftItem("minecraft:diamond", 1, Rarity.RARE),
            new GiftItem("minecraft:music_disc_cat", 1, Rarity.RARE));

    /** 1-in-N odds of a second pool item. */
    private static final int SECOND_ITEM_ONE_IN = 3;

    /**
     * Composes a gift: the emeralds (if any), a random flower, one item from the
     * pool, and with 1-in-{@value #SECOND_ITEM_ONE_IN} odds a second, different
     * pool item. Each pool item is drawn by a weighted rarity roll, then
     * uniformly within that rarity.
     *
     * @param emeraldCount emeralds to include
     * @param random       picker returning a value in {@code [0, bound)}
     */
    public static List<GiftItem> gift(int emeraldCount, IntUnaryOperator random) {
        List<GiftItem> gift = new ArrayList<>();
        if (emeraldCount > 0) gift.add(new GiftItem("minecraft:emerald", emeraldCount, Rarity.COMMON));
        gift.add(new GiftItem(FLOWERS.get(random.applyAsInt(FLOWERS.size())), 1, Rarity.COMMON));
        // The pool draws consume the random source in a fixed order: the flower, the first item,
        // the 1-in-3 roll, and then possibly a second item. A scripted picker must answer in that
        // order.
        GiftItem first = pick(random, null);
        gift.add(first);
        if (random.applyAsInt(SECOND_ITEM_ONE_IN) == 0) gift.add(pick(random, first));
        return gift;
    }

    /** One weighted draw of a rarity, then a uniform draw within it, never {@code not}. */
    private static GiftItem pick(IntUnaryOperator random, GiftItem not) {
        int total = 0;
        for (Rarity r : Rarity.values()) total += r.weight();
        int roll = random.applyAsInt(total);
        Rarity level = Rarity.COMMON;
        for (Rarity r : Rarity.values()) {
            // The rarities are walked in declaration order, so a roll of 0 to 59 picks COMMON, 60
            // to 89 UNCOMMON, and 90 to 99 RARE.
            if (roll < r.weight()) { level = r; break; }
            roll -= r.weight();
        }
        List<GiftItem> items = new ArrayList<>();
        for (GiftItem item : GIFT_POOL) {
            // Excluding the first item keeps the second one different. Every rarity holds at least
            // two items, so the filtered list is never empty.
            if (item.rarity() == level && !item.equals(not)) items.add(item);
        }
        return items.get(random.applyAsInt(items.size()));
    }

    /**
     * Writes a gift as {@code id*count} entries joined by {@code ;}, with a
     * trailing {@code !} marking rare entries.
     */
    public static String writeGift(List<GiftItem> gift) {
        StringBuilder text = new StringBuilder();
        for (GiftItem item : gift) {
            if (!text.isEmpty()) text.append(';');
            text.append(item.id()).append('*').append(item.count())
                    .append(item.rarity() == Rarity.RARE ? "!" : "");
        }
        return text.toString();
    }

    /** Reads a gift written by {@link #writeGift}, dropping entries that don't parse. */
    public static List<GiftItem> readGift(String wire) {
        List<GiftItem> gift = new ArrayList<>();
        // An empty string splits into one empty part, which has no star and is skipped, so it
        // reads as an empty gift.
        for (String part : wire.split(";")) {
            boolean rare = part.endsWith("!");
            String bare = rare ? part.substring(0, part.length() - 1) : part;
            // The last star is used so that an id containing a star still parses; a star in first
            // place would leave an empty id, and that entry is skipped.
            int star = bare.lastIndexOf('*');
            if (star <= 0) continue;
            try {
                int count = Integer.parseInt(bare.substring(star + 1));
                if (count > 0) {
                    gift.add(new GiftItem(bare.substring(0, star), count,
                            rare ? Rarity.RARE : Rarity.COMMON));
                }
            } catch (NumberFormatException ignored) {
                // A malformed entry is skipped, not the whole gift.
            }
        }
        return gift;
    }

    // --- jailbreak ---

    /** Why a breakout can't happen right now, checked in declaration order; READY when it can. */
    public enum BreakoutBlock { OFF, NO_RALLY, NOT_A_PICKET, TOO_FEW_IGNORED, NO_MOB_GRIEFING, READY }

    /**
     * Checks every gate to a breakout: the rule is on, a rally is active, it has
     * a prisoner, the culprit has ignored enough rallies, and mob griefing is on.
     */
    public static BreakoutBlock breakoutBlock(UnionState state, FairTradeConfig.Rallies cfg, boolean mobGriefing) {
        // OFF is checked before the rally, so a disabled rule reports OFF even when no rally is
        // active.
        Optional<UnionState.Rally> rally = state.activeRally();
        if (!cfg.jailbreak) return BreakoutBlock.OFF;
        if (rally.isEmpty()) return BreakoutBlock.NO_RALLY;
        if (rally.get().prisoner().isEmpty()) return BreakoutBlock.NOT_A_PICKET;
        if (state.grievance(rally.get().culprit()).ignored() < Math.max(1, cfg.jailbreakAfter)) {
            return BreakoutBlock.TOO_FEW_IGNORED;
        }
        return mobGriefing ? BreakoutBlock.READY : BreakoutBlock.NO_MOB_GRIEFING;
    }

    /** Whether every breakout gate is open. */
    public static boolean breaksOut(UnionState state, FairTradeConfig.Rallies cfg, boolean mobGriefing) {
        return breakoutBlock(state, cfg, mobGriefing) == BreakoutBlock.READY;
    }

    /**
     * What a block in a side of the jail is, so {@link #breach} can work
     * without a world.
     */
    public enum Cell { OPEN, SOFT, DOOR, HARD }
    public record Side(Cell feet, Cell head, boolean roomBeyond) {}

    /**
     * A way through one side and which blocks must be broken.
     *
     * @param side  index into the inspected sides
     * @param feet  the feet-level block must be broken
     * @param head  the head-level block must be broken
     */
    public record Breach(int side, boolean feet, boolean head) {
        public int blocks() { return (feet ? 1 : 0) + (head ? 1 : 0); }
    }

    /**
     * The cheapest way out through a side with room beyond: single-block
     * breaches first, then sides where both blocks are soft.
     */
    public static Optional<Breach> breach(List<Side> sides) {
        for (int i = 0; i < sides.size(); i++) {
            Side side = sides.get(i);
            if (side.roomBeyond()) {
                // A door at the feet with a door or an opening above counts as a one-block way
                // out; an opening at the feet with a soft block above needs only the head broken.
                if ((side.feet() == Cell.DOOR && (side.head() == Cell.DOOR || side.head() == Cell.OPEN))
                        || (side.feet() == Cell.SOFT && side.head() == Cell.OPEN)) {
                    return Optional.of(new Breach(i, true, false));
                }
                if (side.feet() == Cell.OPEN && side.head() == Cell.SOFT) {
                    return Optional.of(new Breach(i, false, true));
                }
            }
        }
        // A side needing two broken blocks is only chosen when no side anywhere offers a one-block
        // breach, and among each kind the lowest index wins. Hard blocks never give a way out.
        for (int i = 0; i < sides.size(); i++) {
            Side side = sides.get(i);
            if (side.roomBeyond() && side.feet() == Cell.SOFT && side.head() == Cell.SOFT) {
                return Optional.of(new Breach(i, true, true));
            }
        }
        return Optional.empty();
    }

    /** The block-cracking stage (0 to 9) for the progress so far, growing linearly. */
    public static int cracks(int ticksIn, int hammerTicks) {
        // For example, 45 ticks of 100 give stage 4. The multiplication runs in long to avoid
        // overflow, and progress past the end stays at 9.
        return Math.clamp(ticksIn * 10L / Math.max(1, hammerTicks), 0, 9);
    }

    // --- the golem's knock ---

    /** Why a golem can't be sent to {@code player} right now, checked in declaration order; DUE when it can. */
    public enum GolemReason { OFF, NO_GRIEVANCE, NOT_YET, DONE_TODAY, DUE }

    /**
     * Checks every gate to a golem warning: the rule is on, the player holds a
     * grievance, they are boycotted or have ignored enough rallies, and no golem
     * has been sent today.
     */
    public static GolemReason golemReason(UnionState state, UUID player, long today, FairTradeConfig.Rallies cfg) {
        if (!cfg.golemWarning) return GolemReason.OFF;
        UnionState.Grievance g = state.grievance(player);
        if (g.isEmpty()) return GolemReason.NO_GRIEVANCE;
        // A boycott alone is enough for a warning whatever the ignored count, and a golem-after
        // below 1 is treated as 1.
        if (!g.boycotted(today) && g.ignored() < Math.max(1, cfg.golemAfter)) return GolemReason.NOT_YET;
        return g.golemDay() == today ? GolemReason.DONE_TODAY : GolemReason.DUE;
    }

    /** Whether a golem should be sent, per {@link #golemReason}. */
    public static boolean golemDue(UnionState state, UUID player, long today, FairTradeConfig.Rallies cfg) {
        return golemReason(state, player, today, cfg) == GolemReason.DUE;
    }

    /** Records that today's golem has been sent. */
    public static UnionState golemSent(UnionState state, UUID player, long today) {
        UnionState.Grievance g = state.grievance(player);
        if (g.isEmpty()) return state;
        return state.withGrievance(player, new UnionState.Grievance(g.name(), g.points(), g.reasons(),
                g.lastDay(), g.ignored(), g.boycottUntil(), today, g.causes(), g.prisoners(), g.wrecked()));
    }

    /** Below this hit the golem does no damage at all. */
    private static final float GOLEM_LEAST_HIT = 1.0f;

    /**
     * The golem's damage: at most {@link #GOLEM_HIT}, never taking health below
     * {@link #GOLEM_FLOOR}, divided by {@code share}; 0 when the hit would be
     * under {@link #GOLEM_LEAST_HIT}.
     */
    public static float golemDamage(float trueHealth, float share) {
        // For example, at 20 health the hit is 6; at 12 it is 4; at 8.5 the hit of 0.5 is below
        // the least hit, so the damage is 0. A share below 1 divides by 1.
        float hit = Math.min(GOLEM_HIT, trueHealth - GOLEM_FLOOR);
        return hit < GOLEM_LEAST_HIT ? 0 : hit / Math.max(1, share);
    }

    public static final float GOLEM_HIT = 6.0F;
    public static final float GOLEM_FLOOR = 8.0F;

    // --- cause breakdown ---

    /**
     * Each cause's share of the grievance's current points, in proportion to
     * the points it added. A grievance with no recorded causes yields nothing.
     */
    public static Map<UnionState.Cause, Integer> causePoints(UnionState.Grievance g) {
        Map<UnionState.Cause, Integer> shares = new EnumMap<>(UnionState.Cause.class);
        int given = 0;
        for (int points : g.causes().values()) given += Math.max(0, points);
        if (given <= 0 || g.points() <= 0) return shares;
        for (var e : g.causes().entrySet()) {
            // The shares are scaled to the lower of the points and the causes' sum, then rounded
            // each on its own, so they may not add up exactly to the points. For example, causes
            // of 60 and 40 with 50 points give 30 and 20.
            int share = (int) Math.round(
                    (double) Math.max(0, e.getValue()) * Math.min(g.points(), given) / given);
            if (share > 0) shares.put(e.getKey(), share);
        }
        return shares;
    }

    /** Days left on the player's boycott; 0 when there is none. */
    public static long boycottDaysLeft(UnionState state, UUID player, long today) {
        long until = state.grievance(player).boycottUntil();
        // A boycott ending today leaves 0 days, matching newDay, which ends it on that day.
        return until > today ? until - today : 0;
    }

    // --- placards ---

    /**
     * The motif a placard carries, seeded by the villager so it never re-rolls.
     * When a face is allowed, a share of placards (larger when angry) shows the
     * culprit; the rest pick from the demand reasons (each counted twice) and
     * the {@link #SLOGANS}.
     */
    public static String placardPicture(UUID writer, Set<UnionState.Reason> demands,
            boolean face, boolean angry) {
        // The writer's two UUID halves are mixed into one hash; the face branch reads bits from 33
        // up and the pool index reads 16 bits from bit 7, so the two choices draw on different
        // bits of the same hash and a villager always gets the same motif.
        long h = writer.getMostSignificantBits() * 0x9E3779B97F4A7C15L ^ writer.getLeastSignificantBits();
        // The shift leaves a non-negative value, so branch is always in 0..99 and compares
        // directly against the face percentages.
        int branch = (int) ((h >>> 33) % 100);
        if (face && branch < (angry ? ANGRY_FACE_PERCENT : FACE_PERCENT)) return CULPRIT_PICTURE;
        List<String> pool = new java.util.ArrayList<>();
        // Each demand reason counted twice, so reasons outweigh slogans.
        for (var reason : UnionState.Reason.values()) {
            // Iterating the enum rather than the set fixes the pool order, so the same demands
            // always map a given hash to the same motif whatever set implementation the caller
            // passes.
            if (demands.contains(reason)) { pool.add(reason.getSerializedName()); pool.add(reason.getSerializedName()); }
        }
        pool.addAll(SLOGANS);
        // The pool is never empty because SLOGANS is always added; the masked value is
        // non-negative, so the modulo lands inside the pool.
        return pool.get((int) ((h >>> 7) & 0xFFFF) % pool.size());
    }

    /** Percent of placards showing the culprit's face, normally and when angry. */
    private static final int FACE_PERCENT = 20;
    private static final int ANGRY_FACE_PERCENT = 40;

}
