package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jspecify.annotations.Nullable;

/**
 * A village's standing toward players.
 *
 * <p>Three terms feed the trust a village has in a player:</p>
 * <ul>
 *   <li><b>bonds</b> — what the village's most-trusted neighbours think of the player, averaged
 *       over a depth set by the number of adults; missing opinions count as zero.</li>
 *   <li><b>deeds</b> — a per-player score, clamped to {@code [DEEDS_FLOOR, deedsCap]}.</li>
 *   <li><b>grievance</b> — points weighed against the player.</li>
 * </ul>
 *
 * <p>Trust cannot fall below a player's {@link Standing#floor()}, less any negative deeds.
 * Deeds and floor cool toward zero while a player stays away beyond a grace period.</p>
 *
 * <p>Trust maps onto discrete {@link Step}s with hysteresis: a step rises as soon as its
 * threshold is cleared and falls only once trust drops below the held step's threshold minus
 * {@code hysteresis} ({@link #step(double, Step, double, int)}).</p>
 *
 * <p>Everything here is a pure function of its inputs and of value types.</p>
 */
public record TrustMath(
        double bondWeight,
        double grievanceWeight,
        int friendsMin,
        int friendsMax,
        double deedsCap,
        double strangerAt,
        double acquaintanceAt,
        double regularAt,
        double oneOfUsAt,
        double keeperAt,
        double hysteresis,
        int awayGraceDays,
        double deedsCoolingPerDay,
        int patronTradesPerDeed,
        double patronDeedsCap) {

    /** The lowest value deeds are clamped to. */
    public static final double DEEDS_FLOOR = -100.0;

    /**
     * The most players a village keeps in mind. Beyond it the standing with the least weight
     * is forgotten first, so strong grudges and strong friendships are the last to go.
     */
    public static final int MAX_PLAYERS = 128;

    /**
     * The standings, lowest first.
     */
    public enum Step {
        /**
         * Declaration order is the rank order: step(double) and the hysteresis walk move by
         * ordinal, so new steps must be inserted in place.
         */
        OUTCAST, STRANGER, ACQUAINTANCE, REGULAR, ONE_OF_US, KEEPER;

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        public static Step byKey(final String key) {
            for (final Step step : values()) {
                if (step.key().equals(key)) {
                    return step;
                }
            }
            // An unknown or misspelt saved key loads as Stranger rather than failing.
            return STRANGER;
        }

        /** One step up; {@link #KEEPER} stays Keeper. */
        public Step next() {
            return this == KEEPER ? this : values()[ordinal() + 1];
        }
    }

    /**
     * What a village knows of one player. {@link #deeds} is the player's deed score, negative
     * in the hole. {@link #floor} is the least trust the player keeps. {@link #name} is kept so
     * the standing can be shown by name.
     */
    public record Standing(
            String name,
            double deeds,
            double bonds,
            long bondsDay,
            Step step,
            long lastVisitDay,
            double floor) {

        /**
         * A last visit of -1 marks a player never seen, which faded() leaves untouched; NONE also
         * counts as empty, so with() never stores it.
         */
        public static final Standing NONE =
                new Standing("", 0, 0, -1, Step.STRANGER, -1, 0.0);

        public static final Codec<Standing> CODEC = RecordCodecBuilder.create(i -> i.group(
                DataFormat.field(),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Standing::name),
                Codec.DOUBLE.optionalFieldOf("deeds", 0.0).forGetter(Standing::deeds),
                Codec.DOUBLE.optionalFieldOf("bonds", 0.0).forGetter(Standing::bonds),
                Codec.LONG.optionalFieldOf("bonds_day", -1L).forGetter(Standing::bondsDay),
                Codec.STRING.optionalFieldOf("step", Step.STRANGER.key()).forGetter(s -> s.step().key()),
                Codec.LONG.optionalFieldOf("last_visit_day", -1L).forGetter(Standing::lastVisitDay),
                Codec.DOUBLE.optionalFieldOf("floor", 0.0).forGetter(Standing::floor)
        ).apply(i, (format, name, deeds, bonds, bondsDay, step, lastVisit, floor) ->
                new Standing(name, deeds, bonds, bondsDay, Step.byKey(step), lastVisit, floor)));

        public Standing(
                final String name,
                final double deeds,
                final double bonds,
                final long bondsDay,
                final Step step,
                final long lastVisitDay) {
            this(name, deeds, bonds, bondsDay, step, lastVisitDay, 0.0);
        }

        /** True when nothing worth remembering is known — a player to forget. */
        public boolean isEmpty() {
            // Name, bondsDay and lastVisitDay are ignored, so a standing that only carries a name
            // is forgotten.
            return deeds == 0.0 && bonds <= 0.0 && step == Step.STRANGER && floor <= 0.0;
        }

        public Standing withName(final String name) {
            // An empty name never overwrites a known one, and an unchanged name returns this same
            // instance.
            return name.isEmpty() || name.equals(this.name)
                    ? this : new Standing(name, deeds, bonds, bondsDay, step, lastVisitDay, floor);
        }

        public Standing withDeeds(final double deeds) {
            return new Standing(name, deeds, bonds, bondsDay, step, lastVisitDay, floor);
        }

        public Standing withBonds(final double bonds, final long bondsDay) {
            return new Standing(name, deeds, bonds, bondsDay, step, lastVisitDay, floor);
        }

        public Standing withStep(final Step step) {
            return step == this.step ? this
                    : new Standing(name, deeds, bonds, bondsDay, step, lastVisitDay, floor);
        }

        public Standing withFloor(final double floor, final long today) {
            // A never-visited player gets today as last visit, since faded() only cools a floor
            // once a visit day is set.
            return new Standing(name, deeds, bonds, bondsDay, step,
                    lastVisitDay < 0 ? today : lastVisitDay, floor);
        }
    }

    /**
     * A per-village ledger of trust, keyed by player.
     */
    public record Village(boolean seeded, int adults, Map<String, Standing> players,
                          // Day since which the village has been gone; -1 when not gone.
                          long goneDay,
                          // What each player still owes the village.
                          Map<String, Penance> penances,
                          // Day until which each player is scarred.
                          Map<String, Long> scars,
                          // Parcels given to each player, by day.
                          Map<String, Given> gifts) {

        public static final Village NEW = new Village(false, 0, Map.of());

        public static final Codec<Village> CODEC = RecordCodecBuilder.create(i -> i.group(
                DataFormat.field(),
                Codec.BOOL.optionalFieldOf("seeded", false).forGetter(Village::seeded),
                Codec.INT.optionalFieldOf("adults", 0).forGetter(Village::adults),
                Codec.unboundedMap(Codec.STRING, Standing.CODEC)
                        .optionalFieldOf("players", Map.of())
                        .forGetter(Village::players),
                Codec.LONG.optionalFieldOf("gone_day", -1L).forGetter(Village::goneDay),
                Codec.unboundedMap(Codec.STRING, Penance.CODEC)
                        .optionalFieldOf("penances", Map.of())
                        .forGetter(Village::penances),
                Codec.unboundedMap(Codec.STRING, Codec.LONG)
                        .optionalFieldOf("scars", Map.of())
                        .forGetter(Village::scars),
                Codec.unboundedMap(Codec.STRING, Given.CODEC)
                        .optionalFieldOf("gifts", Map.of())
                        .forGetter(Village::gifts)
        ).apply(i, (format, seeded, adults, players, goneDay, penances, scars, gifts) ->
                new Village(seeded, adults, players, goneDay, penances, scars, gifts)));

        public Village {
            // The copies are unmodifiable, so every change goes through a with-method; null keys
            // or values throw here.
            players = Map.copyOf(players);
            penances = Map.copyOf(penances);
            scars = Map.copyOf(scars);
            gifts = Map.copyOf(gifts);
        }

        public Village(final boolean seeded, final int adults,
                       final Map<String, Standing> players) {
            this(seeded, adults, players, -1, Map.of(), Map.of(), Map.of());
        }

        public Village withPlayers(final Map<String, Standing> players) {
            return new Village(seeded, adults, players, goneDay, penances, scars, gifts);
        }

        public Village goneSince(final long day) {
            return day == goneDay ? this
                    : new Village(seeded, adults, players, day, penances, scars, gifts);
        }

        /** With {@code player} owing {@code penance} (null: cleared). */
        public Village withPenance(final String player, @Nullable final Penance penance) {
            final Map<String, Penance> updated = new HashMap<>(penances);
            if (penance == null) {
                updated.remove(player);
            } else {
                updated.put(player, penance);
            }
            return new Village(seeded, adults, players, goneDay, updated, scars, gifts);
        }

        /** With {@code player} scarred until {@code until} (negative: the scar is gone). */
        public Village withScar(final String player, final long until) {
            final Map<String, Long> updated = new HashMap<>(scars);
            if (until < 0) {
                updated.remove(player);
            } else {
                updated.put(player, until);
            }
            return new Village(seeded, adults, players, goneDay, penances, updated, gifts);
        }

        /** Parcels given to {@code player} on {@code day}. */
        public int giftsOn(final String player, final long day) {
            final Given given = gifts.get(player);
            return given != null && given.day() == day ? given.parcels() : 0;
        }

        /**
         * With {@code player}'s floor raised to {@code floor}. The floor only ever rises, so
         * applying the same value twice changes nothing the second time.
         */
        public Village withRegard(final String player, final String name, final double floor,
                                  final long today) {
            final Standing standing = standing(player);
            // An equal or lower floor leaves the village, and the stored name, as they are.
            if (floor <= standing.floor()) {
                return this;
            }
            return with(player, standing.withName(name).withFloor(floor, today));
        }

        /**
         * With one more parcel on {@code player}'s counter for {@code day}. Entries from any
         * other day are dropped.
         */
        public Village withGift(final String player, final long day) {
            final Map<String, Given> updated = new HashMap<>(gifts);
            // Only the given day's counters survive. giftsOn() still reads the old map, so a
            // player's counter from an earlier day restarts at 1.
            updated.values().removeIf(given -> given.day() != day);
            updated.put(player, new Given(day, giftsOn(player, day) + 1));
            return new Village(seeded, adults, players, goneDay, penances, scars, updated);
        }

        /** Whether {@code player} is still scarred at {@code today}. */
        public boolean scarred(final String player, final long today) {
            final Long until = scars.get(player);
            // The scar ends on day until itself: scarred on until - 1, not on until.
            return until != null && today < until;
        }

        public Standing standing(final String player) {
            return players.getOrDefault(player, Standing.NONE);
        }

        /** With {@code player}'s standing replaced (empties are forgotten). */
        public Village with(final String player, final Standing standing) {
            final Map<String, Standing> updated = new HashMap<>(players);
            // Empty standings are removed rather than stored, so NONE is what an unknown player
            // reads as.
            if (standing.isEmpty()) {
                updated.remove(player);
            } else {
                updated.put(player, standing);
            }
            // Keep within the cap, never evicting the player just updated.
            trim(updated, player);
            return withPlayers(updated);
        }

        /** Drops the lightest standings, except {@code keep}'s, until at most MAX_PLAYERS remain. */
        private static void trim(final Map<String, Standing> players, @Nullable final String keep) {
            // Each pass removes one entry; more than MAX_PLAYERS entries means at least
            // MAX_PLAYERS besides keep, so least is never null.
            while (players.size() > MAX_PLAYERS) {
                String least = null;
                for (final Map.Entry<String, Standing> entry : players.entrySet()) {
                    // With keep null nobody is exempt. Among equal weights the one removed depends
                    // on map iteration order.
                    if (!entry.getKey().equals(keep)
                            && (least == null || weight(entry.getValue()) < weight(players.get(least)))) {
                        least = entry.getKey();
                    }
                }
                players.remove(least);
            }
        }

        /** How much one player counts when the cap has to choose between players. */
        private static double weight(final Standing s) {
            // Grudges weigh like friendships: deeds -40, bonds 10, floor 0 weigh 50.
            return Math.abs(s.deeds()) + s.bonds() + s.floor();
        }

        public Village counted(final int population, final boolean forced) {
            // An unforced count only ever raises adults; forced sets it outright. With adults 6
            // and population 4, unforced keeps 6, forced gives 4.
            final int counted = forced ? population : Math.max(adults, population);
            return counted == adults ? this
                    : new Village(seeded, counted, players, goneDay, penances, scars, gifts);
        }

        public Village lost() {
            // Never drops below zero.
            return adults <= 0 ? this
                    : new Village(seeded, adults - 1, players, goneDay, penances, scars, gifts);
        }
    }

    /**
     * Parcels handed to one player on one day ({@code -1}: nothing given).
     */
    public record Given(long day, int parcels) {

        public static final Codec<Given> CODEC = RecordCodecBuilder.create(i -> i.group(
                DataFormat.field(),
                Codec.LONG.optionalFieldOf("day", -1L).forGetter(Given::day),
                Codec.INT.optionalFieldOf("parcels", 0).forGetter(Given::parcels)
        ).apply(i, (format, day, parcels) -> new Given(day, parcels)));

        private static Given merged(final Given a, final Given b) {
            if (a.day() != b.day()) {
                // The later day wins; on the same day the larger count, and a on a tie.
                return a.day() > b.day() ? a : b;
            }
            return a.parcels() >= b.parcels() ? a : b;
        }
    }

    /**
     * What a player owes the village after an offence, by item, and what has been brought
     * against it so far.
     */
    public record Penance(Map<String, Integer> need, Map<String, Integer> given) {

        public static final Codec<Penance> CODEC = RecordCodecBuilder.create(i -> i.group(
                DataFormat.field(),
                Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("need", Map.of())
                        .forGetter(Penance::need),
                Codec.unboundedMap(Codec.STRING, Codec.INT).optionalFieldOf("given", Map.of())
                        .forGetter(Penance::given)
        ).apply(i, (format, need, given) -> new Penance(need, given)));

        public Penance {
            need = Map.copyOf(need);
            given = Map.copyOf(given);
        }

        /** Items still owed of {@code item}. */
        public int missing(final String item) {
            // Never negative; an item not asked for is missing 0.
            return Math.max(0, need.getOrDefault(item, 0) - given.getOrDefault(item, 0));
        }

        /** Whether the whole of what was asked for has been brought. */
        public boolean done() {
            // An empty need counts as done.
            return need.keySet().stream().allMatch(item -> missing(item) == 0);
        }

        /** With {@code count} of {@code item} paid in (never more than still owed). */
        public Penance brought(final String item, final int count) {
            // Overpayment is cut to what is owed; a zero or negative count changes nothing.
            final int accepted = Math.min(count, missing(item));
            if (accepted <= 0) {
                return this;
            }
            final Map<String, Integer> updated = new HashMap<>(given);
            updated.merge(item, accepted, Integer::sum);
            return new Penance(need, updated);
        }
    }

    /**
     * The price of a pardon: {@code count} times {@code perItem} (at least 1), split as evenly
     * as possible over the first three of {@code lacking}, or asked in {@code emerald} when
     * nothing is lacking.
     */
    public static Penance penance(
            final List<String> lacking, final int count, final int perItem, final String emerald) {
        // A zero or negative count still asks for 1; a perItem below 1 counts as 1.
        final int total = Math.max(1, count * Math.max(1, perItem));
        final List<String> items = lacking.isEmpty()
                ? List.of(emerald) : lacking.subList(0, Math.min(3, lacking.size()));
        final Map<String, Integer> need = new HashMap<>();
        for (int i = 0; i < items.size(); i++) {
            // The remainder goes to the earliest items: 14 over three items is 5, 5, 4. A repeated
            // item keeps only its last share.
            need.put(items.get(i), total / items.size() + (i < total % items.size() ? 1 : 0));
        }
        return new Penance(need, Map.of());
    }

    /**
     * Fold two registries of the same village together.
     *
     * <p>Each side's standings are faded to {@code today} first, then combined per player by
     * {@link #merged(Standing, Standing)}. Penances of {@code into} win over {@code from}; scars
     * keep the later day; gifts keep the later day, or the larger count on the same day. The
     * result is not gone.</p>
     */
    public Village merge(final Village into, final Village from, final long today) {
        final Map<String, Standing> combined = new HashMap<>();
        // into is faded in first, so merged() gets into's standing as a and from's as b.
        into.players().forEach((id, value) -> combined.put(id, faded(value, today)));
        from.players().forEach((id, value) -> combined.merge(id, faded(value, today), TrustMath::merged));
        // No player is exempt from the cap after a merge.
        Village.trim(combined, null);
        final Map<String, Penance> owed = new HashMap<>(from.penances());
        // into overwrites from where both hold a penance.
        owed.putAll(into.penances());
        // Scars keep the later horizon.
        final Map<String, Long> closed = new HashMap<>(from.scars());
        into.scars().forEach((id, until) -> closed.merge(id, until, Math::max));
        final Map<String, Given> given = new HashMap<>(from.gifts());
        into.gifts().forEach((id, done) -> given.merge(id, done, Given::merged));
        // Seeded if either side was, the larger adult count, and a gone day of -1.
        return new Village(into.seeded() || from.seeded(),
                Math.max(into.adults(), from.adults()), combined, -1, owed, closed, given);
    }

    /** Read {@code a} and {@code b} of one player as one. */
    private static Standing merged(final Standing a, final Standing b) {
        // On equal visit days a counts as the fresher one.
        final Standing fresher = b.lastVisitDay() > a.lastVisitDay() ? b : a;
        final Standing older = fresher == a ? b : a;
        // A negative score wins as the worse one; otherwise the better one is kept. The step
        // follows the same side: the lower step with a grudge, the higher without.
        final double worse = Math.min(a.deeds(), b.deeds());
        // a = 30, b = -10 gives -10; a = 30, b = 10 gives 30.
        final double deeds = worse < 0 ? worse : Math.max(a.deeds(), b.deeds());
        final boolean aKinder = a.step().ordinal() >= b.step().ordinal();
        // Without a grudge, a wins when its step is at least b's; with one, a wins only when its
        // step is lower.
        final Step step = aKinder == (worse >= 0) ? a.step() : b.step();
        return new Standing(fresher.name().isEmpty() ? older.name() : fresher.name(),
                deeds, Math.max(a.bonds(), b.bonds()), Math.max(a.bondsDay(), b.bondsDay()),
                step, fresher.lastVisitDay(), Math.max(a.floor(), b.floor()));
    }

    /**
     * The bonds term: the sum of the highest {@code opinions}, each clamped to {@code [0, 100]},
     * divided by a depth of {@code adults} clamped between {@code friendsMin} and
     * {@code friendsMax}. Opinions missing from that depth count as zero.
     */
    public double bonds(final List<Double> opinions, final int adults) {
        // Math.max keeps the upper bound from falling below friendsMin, so an inverted range
        // yields friendsMin instead of throwing.
        final int depth = Math.clamp(adults, friendsMin, Math.max(friendsMin, friendsMax));
        final List<Double> sorted = new ArrayList<>(opinions);
        sorted.sort(Comparator.reverseOrder());
        double sum = 0;
        for (int i = 0; i < Math.min(depth, sorted.size()); i++) {
            // With opinions 120, 90, 40, 10 and a depth of 3, the sum is 100 + 90 + 40 = 230 and
            // bonds about 76.7.
            sum += Math.clamp(sorted.get(i), 0, 100);
        }
        // Dividing by depth rather than by the number of opinions lets few opinions pull the term
        // down.
        return sum / depth;
    }

    /**
     * The trust a village has in one player. Deeds are clamped below as well as above.
     */
    public double trust(final double bonds, final double deeds, final int grievance) {
        // A negative grievance counts as zero.
        return bondWeight * bonds + Math.clamp(deeds, DEEDS_FLOOR, deedsCap) - grievanceWeight * Math.max(0, grievance);
    }

    /**
     * As {@link #trust(double, double, int)}, but never below {@link Standing#floor()} plus
     * any negative deeds, before grievances are taken off.
     */
    public double trust(final Standing standing, final int grievance) {
        // Grievance is left out here so the floor is compared before grievances are taken off.
        double trust = trust(standing.bonds(), standing.deeds(), 0);
        // Floor 50, deeds -20, bond term 10: raw trust -10, floor path 30, so 30 before grievance.
        // Positive deeds add nothing to the floor path.
        if (standing.floor() > 0) {
            // Only negative deeds count against the floor.
            trust = Math.max(trust,
                    standing.floor() + Math.clamp(standing.deeds(), DEEDS_FLOOR, 0));
        }
        return trust - grievanceWeight * Math.max(0, grievance);
    }

    /** The entry threshold of each standing (hysteresis excluded). */
    public double threshold(final Step step) {
        return switch (step) {
            // Outcast is cleared by any trust, so step(double) never falls below it.
            case OUTCAST -> Double.NEGATIVE_INFINITY;
            case STRANGER -> strangerAt;
            case ACQUAINTANCE -> acquaintanceAt;
            case REGULAR -> regularAt;
            case ONE_OF_US -> oneOfUsAt;
            case KEEPER -> keeperAt;
        };
    }

    /** The highest standing whose threshold the trust clears. */
    public Step step(final double trust) {
        Step step = Step.OUTCAST;
        // No early exit: the highest ordinal whose threshold is cleared wins, whatever the order
        // of the thresholds.
        for (final Step candidate : Step.values()) {
            if (trust >= threshold(candidate)) {
                step = candidate;
            }
        }
        return step;
    }

    /**
     * The standing with memory: it climbs as soon as a higher threshold is cleared, but falls
     * from a held step only while trust is below that step's threshold minus
     * {@code hysteresis}.
     *
     * <p>A player of at least {@link Step#ACQUAINTANCE} with no grievance and no negative
     * deeds does not fall below {@link Step#ACQUAINTANCE}.</p>
     */
    public Step step(
            final double trust, final Step current, final double deeds, final int grievance) {
        final Step ceiling = step(trust);
        // Rising or holding level takes effect at once; only falls are held back.
        if (ceiling.ordinal() >= current.ordinal()) {
            return ceiling;
        }
        Step held = current;
        // One step at a time, never below the ceiling. With regularAt 40 and hysteresis 5, a
        // Regular stays Regular at trust 37 and falls at 34.
        while (held.ordinal() > ceiling.ordinal() && trust < threshold(held) - hysteresis) {
            held = Step.values()[held.ordinal() - 1];
        }
        // With no ill known of this player, cooling alone does not fall past acquaintance.
        final boolean noIllKnown = grievance <= 0 && deeds >= 0;
        // Tested on the step held before the fall, not on held.
        if (noIllKnown && current.ordinal() >= Step.ACQUAINTANCE.ordinal()
                && held.ordinal() < Step.ACQUAINTANCE.ordinal()) {
            return Step.ACQUAINTANCE;
        }
        return held;
    }

    /** Progress {@code [0..1]} toward the step above {@code step}, from {@code trust}. */
    public double progress(final double trust, final Step step) {
        if (step == Step.KEEPER) {
            return 1;
        }
        // An Outcast's span is the stranger step's width mirrored below the stranger threshold.
        final double from = switch (step) {
            // With strangerAt 0 and acquaintanceAt 20 an Outcast counts from -20.
            case OUTCAST -> strangerAt - (acquaintanceAt - strangerAt);
            // When acquaintanceAt is not positive the span is empty and progress reads 1.
            case STRANGER -> Math.min(0, acquaintanceAt);
            default -> threshold(step);
        };
        final double to = threshold(step.next());
        // An empty or inverted span reads as full progress, never dividing by zero.
        return to <= from ? 1 : Math.clamp((trust - from) / (to - from), 0, 1);
    }

    /**
     * Bring a player's deeds and floor up to date with the calendar: for each day past
     * {@code awayGraceDays} since the last visit, both move toward zero by
     * {@code deedsCoolingPerDay}, without crossing it. The last visit day is then moved so the
     * same days are not cooled twice.
     */
    public Standing faded(final Standing standing, final long today) {
        // No cooling rate, nothing to cool, or no known visit all leave the standing as it is.
        if (deedsCoolingPerDay <= 0 || (standing.deeds() == 0 && standing.floor() <= 0)
                || standing.lastVisitDay() < 0) {
            return standing;
        }
        // Last visit 10, grace 3, today 20, cooling 2: away 7, cooled 14, so deeds 20 become 6,
        // deeds -20 become -6, floor 10 becomes 0.
        final long away = today - standing.lastVisitDay() - awayGraceDays;
        if (away <= 0) {
            return standing;
        }
        final double cooled = away * deedsCoolingPerDay;
        final double deeds = standing.deeds() > 0
                ? Math.max(0, standing.deeds() - cooled) : Math.min(0, standing.deeds() + cooled);
        // The floor fades as the deeds do.
        return new Standing(standing.name(), deeds, standing.bonds(), standing.bondsDay(),
                standing.step(),
                today - awayGraceDays, Math.max(0, standing.floor() - cooled));
    }

    /**
     * The standing faded to today and marked as visited today.
     */
    public Standing visited(final Standing standing, final long today) {
        final Standing aged = faded(standing, today);
        // Returns the same instance when nothing changed.
        return aged.lastVisitDay() == today ? aged
                : new Standing(aged.name(), aged.deeds(), aged.bonds(), aged.bondsDay(),
                        aged.step(), today, aged.floor());
    }

    /**
     * One deed added, clamped to {@code [DEEDS_FLOOR, deedsCap]}.
     */
    public Standing deed(final Standing standing, final double amount) {
        // The clamp applies to the sum, so a deed can take back an earlier one only within the
        // range.
        return standing.withDeeds(Math.clamp(standing.deeds() + amount, DEEDS_FLOOR, deedsCap));
    }

    /** One deed per {@code patronTradesPerDeed} trades, capped at {@code patronDeedsCap}. */
    public double patronDeeds(final int trades) {
        // A zero or negative trade count per deed earns nothing and avoids a division by zero.
        return patronTradesPerDeed <= 0 ? 0
                : Math.min(patronDeedsCap, Math.floor((double) Math.max(0, trades) / patronTradesPerDeed));
    }
}
