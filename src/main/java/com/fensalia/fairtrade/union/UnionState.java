package com.fensalia.fairtrade.union;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.Collections;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;
import net.minecraft.util.StringRepresentable;

/**
 * Persistent union state: the current day, per-player grievances, the rally, patrons,
 * thanks, grievance history and journal. All fields except {@code day} are optional in
 * {@link #CODEC}, so saves missing them still decode. {@link #EMPTY} is the state with
 * nothing recorded.
 */
public record UnionState(long day, Map<UUID, Grievance> grievances, Optional<Rally> rally,
                         long nextRallyDay, Map<UUID, Patron> patrons, Optional<Thanks> thanks,
                         long nextThanksDay, Map<UUID, GrievanceHistory> history,
                         Map<UUID, UnionJournal> journal) {

    /**
     * The decoded data format value is the first lambda argument and is not stored in the record.
     * Every field except day falls back to a default when it is missing.
     */
    public static final Codec<UnionState> CODEC = RecordCodecBuilder.create(i -> i.group(
            DataFormat.field(),
            Codec.LONG.fieldOf("day").forGetter(UnionState::day),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Grievance.CODEC)
                    .optionalFieldOf("grievances", Map.of()).forGetter(UnionState::grievances),
            Rally.CODEC.optionalFieldOf("rally").forGetter(UnionState::rally),
            Codec.LONG.optionalFieldOf("next_rally_day", 0L).forGetter(UnionState::nextRallyDay),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, Patron.CODEC)
                    .optionalFieldOf("patrons", Map.of()).forGetter(UnionState::patrons),
            Thanks.CODEC.optionalFieldOf("thanks").forGetter(UnionState::thanks),
            Codec.LONG.optionalFieldOf("next_thanks_day", 0L).forGetter(UnionState::nextThanksDay),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, GrievanceHistory.CODEC)
                    .optionalFieldOf("history", Map.of()).forGetter(UnionState::history),
            Codec.unboundedMap(UUIDUtil.STRING_CODEC, UnionJournal.CODEC)
                    .optionalFieldOf("journal", Map.of()).forGetter(UnionState::journal)
    ).apply(i, (format, day, grievances, rally, nextRallyDay, patrons, thanks, nextThanksDay,
                history, journal) -> new UnionState(day, grievances, rally, nextRallyDay,
            patrons, thanks, nextThanksDay, history, journal)));

    /** Copies the maps so the state cannot be changed from outside. */
    public UnionState {
        // Each map is copied into a LinkedHashMap, so later changes to the caller's map do not
        // show here and the caller's iteration order is kept. A null map throws here.
        grievances = Collections.unmodifiableMap(new java.util.LinkedHashMap<>(grievances));
        patrons = Collections.unmodifiableMap(new java.util.LinkedHashMap<>(patrons));
        history = Collections.unmodifiableMap(new java.util.LinkedHashMap<>(history));
        journal = Collections.unmodifiableMap(new java.util.LinkedHashMap<>(journal));
    }

    /**
     * The day and nextRallyDay start at 0. The shorter constructor fills the remaining fields with
     * empty maps, no thanks and 0.
     */
    public static final UnionState EMPTY = new UnionState(0, Map.of(), Optional.empty(), 0);

    /** Without patrons, thanks, history or journal. */
    public UnionState(long day, Map<UUID, Grievance> grievances, Optional<Rally> rally,
                      long nextRallyDay) {
        // Patrons, history and journal start empty, there are no thanks, and nextThanksDay is 0.
        this(day, grievances, rally, nextRallyDay, Map.of(), Optional.empty(), 0, Map.of(), Map.of());
    }

    public UnionState(long day, Map<UUID, Grievance> grievances, Optional<Rally> rally,
                      long nextRallyDay, Map<UUID, Patron> patrons,
                      Optional<Thanks> thanks, long nextThanksDay) {
        // History and journal start empty.
        this(day, grievances, rally, nextRallyDay, patrons, thanks, nextThanksDay,
                Map.of(), Map.of());
    }

    public UnionState(long day, Map<UUID, Grievance> grievances, Optional<Rally> rally,
                      long nextRallyDay, Map<UUID, Patron> patrons,
                      Optional<Thanks> thanks, long nextThanksDay,
                      Map<UUID, GrievanceHistory> history) {
        // The journal starts empty.
        this(day, grievances, rally, nextRallyDay, patrons, thanks, nextThanksDay,
                history, Map.of());
    }

    /** The player's grievance, or {@link Grievance#NONE}. */
    public Grievance grievance(UUID player) {
        // A missing player gives NONE instead of null, so callers never need a null check.
        Grievance grievance = grievances.get(player);
        return grievance != null ? grievance : Grievance.NONE;
    }

    /** True when there is nothing worth saving. */
    public boolean isEmpty() {
        // The day field is ignored, so a state holding only the day still counts as empty. A
        // nextRallyDay or nextThanksDay at or below zero also counts as nothing.
        return grievances.isEmpty() && rally.isEmpty() && nextRallyDay <= 0 && patrons.isEmpty()
                && thanks.isEmpty() && nextThanksDay <= 0 && history.isEmpty()
                && journal.isEmpty();
    }

    /** The player's grievance history, or {@link GrievanceHistory#EMPTY}. */
    public GrievanceHistory historyOf(UUID player) {
        GrievanceHistory history = this.history.get(player);
        return history != null ? history : GrievanceHistory.EMPTY;
    }

    /** The player's journal, or {@link UnionJournal#EMPTY}. */
    public UnionJournal journalOf(UUID player) {
        UnionJournal journal = this.journal.get(player);
        return journal != null ? journal : UnionJournal.EMPTY;
    }

    /** The player's patron record, or {@link Patron#NONE}. */
    public Patron patron(UUID player) {
        Patron patron = patrons.get(player);
        return patron != null ? patron : Patron.NONE;
    }

    /** The rally, if it is active. */
    public Optional<Rally> activeRally() {
        // A postponed, inactive rally stays in the rally field but is not returned here.
        return rally.filter(Rally::active);
    }

    /** Same state with the player's grievance replaced; an empty grievance is removed. */
    public UnionState withGrievance(UUID player, Grievance grievance) {
        // The change is made on a copy, so this state is left unchanged.
        var grievances = new java.util.LinkedHashMap<>(this.grievances);
        // An empty grievance is removed rather than stored, so the whole record is dropped,
        // including any reasons, causes, prisoners and wrecked entries it held.
        if (grievance.isEmpty()) {
            grievances.remove(player);
        } else {
            grievances.put(player, grievance);
        }
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /**
     * Passing Optional.empty() removes the rally. The next rally day is left as it was.
     */
    public UnionState withRally(Optional<Rally> rally) {
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /** Day counter, grievances and next rally day. */
    public UnionState withDay(long day, Map<UUID, Grievance> grievances, long nextRallyDay) {
        // The grievances map replaces the current one whole. Rally, patrons, thanks, history and
        // journal are kept.
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /** Same state with new patrons. */
    public UnionState withPatrons(Map<UUID, Patron> patrons) {
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /** Same state with new thanks and next thanks day. */
    public UnionState withThanks(Optional<Thanks> thanks, long nextThanksDay) {
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /** Same state with new grievance history. */
    public UnionState withHistory(Map<UUID, GrievanceHistory> history) {
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /** Same state with a new journal. */
    public UnionState withJournal(Map<UUID, UnionJournal> journal) {
        return new UnionState(day, grievances, rally, nextRallyDay, patrons, thanks,
                nextThanksDay, history, journal);
    }

    /** Adds an entry to the player's journal. */
    public UnionState journaled(UUID player, UnionJournal.Entry entry) {
        var journal = new java.util.LinkedHashMap<>(this.journal);
        // The first entry for a player starts from UnionJournal.EMPTY.
        journal.put(player, journalOf(player).add(entry));
        return withJournal(journal);
    }

    /** A thank-you to a player. */
    public record Thanks(
            UUID player,
            String name,
            long day,
            long until) {

        /**
         * A missing name decodes as an empty string, and a missing until decodes as 0.
         */
        public static final Codec<Thanks> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("player").forGetter(Thanks::player),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Thanks::name),
                Codec.LONG.fieldOf("day").forGetter(Thanks::day),
                Codec.LONG.optionalFieldOf("until", 0L).forGetter(Thanks::until)
        ).apply(i, Thanks::new));
    }

    /** A patron of the village: name, trade count and the day since when ({@code -1} if unknown). */
    public record Patron(String name, int trades, long since) {

        /**
         * The since value of -1 marks an unknown start day. It matches the codec default.
         */
        public static final Patron NONE = new Patron("", 0, -1L);

        public static final Codec<Patron> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("name", "").forGetter(Patron::name),
                Codec.INT.optionalFieldOf("trades", 0).forGetter(Patron::trades),
                Codec.LONG.optionalFieldOf("since", -1L).forGetter(Patron::since)
        ).apply(i, Patron::new));

        /** Without a start day. */
        public Patron(String name, int trades) {
            // The start day is set to -1, which marks it as unknown.
            this(name, trades, -1L);
        }
    }

    /** A player's grievance with the village. */
    public record Grievance(
            /** Display name. */
            String name,
            int points,
            Set<Reason> reasons,
            long lastDay,
            int ignored,
            /** Day until which the player is boycotted. */
            long boycottUntil,
            /** {@code -1} when there is no golem. */
            long golemDay,
            /** How often each cause occurred. */
            Map<Cause, Integer> causes,
            /** The latest {@value #MAX_PRISONERS} prisoners at most. */
            List<UUID> prisoners,
            /** The latest {@value #MAX_PRISONERS} wrecked entries at most. */
            List<Wrecked> wrecked
    ) {

        /** No grievance, no name. */
        public static final Grievance NONE = new Grievance("", 0, Set.of(), 0L, 0, 0L);

        /** Cap on the prisoners and wrecked lists. */
        public static final int MAX_PRISONERS = 16;

        /**
         * Reasons are stored as a list. Duplicates collapse when the list is turned into a set,
         * and the set is written back out in enum declaration order.
         */
        public static final Codec<Grievance> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.STRING.optionalFieldOf("name", "").forGetter(Grievance::name),
                Codec.INT.optionalFieldOf("points", 0).forGetter(Grievance::points),
                Reason.CODEC.listOf().xmap(Set::copyOf, List::copyOf)
                        .optionalFieldOf("reasons", Set.of()).forGetter(Grievance::reasons),
                Codec.LONG.optionalFieldOf("last_day", 0L).forGetter(Grievance::lastDay),
                Codec.INT.optionalFieldOf("ignored", 0).forGetter(Grievance::ignored),
                Codec.LONG.optionalFieldOf("boycott_until", 0L).forGetter(Grievance::boycottUntil),
                Codec.LONG.optionalFieldOf("golem_day", -1L).forGetter(Grievance::golemDay),
                Codec.unboundedMap(Cause.CODEC, Codec.INT)
                        .optionalFieldOf("causes", Map.of()).forGetter(Grievance::causes),
                UUIDUtil.CODEC.listOf().optionalFieldOf("prisoners", List.of())
                        .forGetter(Grievance::prisoners),
                Wrecked.CODEC.listOf().optionalFieldOf("wrecked", List.of())
                        .forGetter(Grievance::wrecked)
        ).apply(i, Grievance::new));

        public Grievance {
            // EnumSet.copyOf throws on an empty collection that is not an EnumSet, so an empty set
            // is replaced by Set.of() before copying. The EnumSet copy also puts the reasons in
            // enum declaration order.
            reasons = reasons.isEmpty() ? Set.of()
                    : java.util.Collections.unmodifiableSet(EnumSet.copyOf(reasons));
            // The same applies to EnumMap: copying an empty plain map throws, so an empty map
            // becomes Map.of(). A non-empty copy iterates causes in enum declaration order.
            causes = causes.isEmpty() ? Map.of()
                    : java.util.Collections.unmodifiableMap(new EnumMap<>(causes));
            // An oversized list is cut from the front, so the latest entries stay.
            prisoners = prisoners.size() <= MAX_PRISONERS ? List.copyOf(prisoners)
                    : List.copyOf(prisoners.subList(prisoners.size() - MAX_PRISONERS, prisoners.size()));
            // With 20 wrecked entries, the copy keeps indices 4 to 19, which are the 16 most
            // recent. The wrecked list shares the MAX_PRISONERS cap.
            wrecked = wrecked.size() <= MAX_PRISONERS ? List.copyOf(wrecked)
                    : List.copyOf(wrecked.subList(wrecked.size() - MAX_PRISONERS, wrecked.size()));
        }

        /** Without wrecked entries. */
        public Grievance(String name, int points, Set<Reason> reasons, long lastDay,
                         int ignored, long boycottUntil, long golemDay, Map<Cause, Integer> causes,
                         List<UUID> prisoners) {
            // Wrecked entries are left empty.
            this(name, points, reasons, lastDay, ignored, boycottUntil, golemDay, causes,
                    prisoners, List.of());
        }

        /** Without prisoners. */
        public Grievance(String name, int points, Set<Reason> reasons, long lastDay,
                         int ignored, long boycottUntil, long golemDay, Map<Cause, Integer> causes) {
            // Wrecked entries start empty.
            this(name, points, reasons, lastDay, ignored, boycottUntil, golemDay, causes, List.of());
        }

        /** No golem, no causes. */
        public Grievance(String name, int points, Set<Reason> reasons, long lastDay,
                         int ignored, long boycottUntil) {
            // A golemDay of -1 means no golem. Causes, prisoners and wrecked entries start empty.
            this(name, points, reasons, lastDay, ignored, boycottUntil, -1L, Map.of());
        }

        /** No causes. */
        public Grievance(String name, int points, Set<Reason> reasons, long lastDay,
                         int ignored, long boycottUntil, long golemDay) {
            // Prisoners and wrecked entries start empty.
            this(name, points, reasons, lastDay, ignored, boycottUntil, golemDay, Map.of());
        }

        public boolean isEmpty() {
            // Only points, ignored and boycottUntil decide emptiness. A grievance whose reasons,
            // causes or lists are filled but whose counters are all zero or negative is still
            // empty.
            return points <= 0 && ignored <= 0 && boycottUntil <= 0;
        }

        /** Whether the player is boycotted on the given day. */
        public boolean boycotted(long day) {
            // The boycottUntil day is exclusive. With boycottUntil 10, day 9 is boycotted and day
            // 10 is not. The default of 0 never boycotts on a day of 0 or later.
            return day < boycottUntil;
        }
    }

    /** The concrete cause behind a {@link Reason}. */
    public enum Cause implements StringRepresentable {
        CELLS("cells"),
        BOATS("boats"),
        OVERWORK("overwork"),
        KILLING("killing"),
        CHILDREN("children"),
        HIT("hit"),
        HOMES("homes");

        /**
         * Decoding an unknown key fails, so renaming a key breaks existing saves.
         */
        public static final Codec<Cause> CODEC = StringRepresentable.fromEnum(Cause::values);

        private final String key;

        Cause(String key) {
            this.key = key;
        }

        /** Serialized key. */
        public String key() {
            return key;
        }

        @Override
        public String getSerializedName() {
            return key;
        }

        /** The cause recorded for a reason. */
        public static Cause of(Reason reason) {
            // The switch has no default, so a new Reason constant will not compile until it is
            // mapped here. PRISONERS maps to CELLS. BOATS and HIT come from no Reason.
            return switch (reason) {
                case PRISONERS -> CELLS;
                case KILLING -> KILLING;
                case OVERWORK -> OVERWORK;
                case CHILDREN -> CHILDREN;
                case HOMES -> HOMES;
            };
        }
    }

    /** A villager the player wrecked, and whether a bed was involved. */
    public record Wrecked(
            UUID villager,
            boolean bed
    ) {
        public static final Codec<Wrecked> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.CODEC.fieldOf("villager").forGetter(Wrecked::villager),
                Codec.BOOL.optionalFieldOf("bed", true).forGetter(Wrecked::bed)
        ).apply(i, Wrecked::new));
    }

    /** A rally against a culprit, with its demands. */
    public record Rally(
            UUID culprit,
            /** The culprit's display name. */
            String culpritName,
            Set<Reason> demands,
            /** Day the rally started or was postponed to. */
            long day,
            boolean active,
            Optional<UUID> prisoner,
            /** The petition handed in, if any. */
            Optional<Petition> petition
    ) {
        public static final Codec<Rally> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("culprit").forGetter(Rally::culprit),
                Codec.STRING.optionalFieldOf("culprit_name", "").forGetter(Rally::culpritName),
                Reason.CODEC.listOf().xmap(Set::copyOf, List::copyOf)
                        .optionalFieldOf("demands", Set.of()).forGetter(Rally::demands),
                Codec.LONG.fieldOf("day").forGetter(Rally::day),
                Codec.BOOL.optionalFieldOf("active", false).forGetter(Rally::active),
                UUIDUtil.STRING_CODEC.optionalFieldOf("prisoner").forGetter(Rally::prisoner),
                Petition.CODEC.optionalFieldOf("petition").forGetter(Rally::petition)
        ).apply(i, Rally::new));

        public Rally {
            demands = demands.isEmpty() ? Set.of()
                    : java.util.Collections.unmodifiableSet(EnumSet.copyOf(demands));
        }

        /**
         * The rally becomes active with its day set to today. The demands and petition are kept.
         */
        public Rally started(long today, Optional<UUID> prisoner) {
            return new Rally(culprit, culpritName, demands, today, true, prisoner, petition);
        }

        public Rally postponed(long day) {
            // A postponed rally is inactive, drops its prisoner and keeps its petition.
            return new Rally(culprit, culpritName, demands, day, false, Optional.empty(), petition);
        }

        /** Same rally with the given petition. */
        public Rally withPetition(Petition petition) {
            return new Rally(culprit, culpritName, demands, day, active, prisoner, Optional.of(petition));
        }

        /** Whether the petition is signed. */
        public boolean signed() {
            // Only SIGNED counts here. HANDED, REFUSED and BROKEN do not.
            return petition.filter(p -> p.status() == Petition.Status.SIGNED).isPresent();
        }

        /** Whether the petition was signed, even if the promise was broken later. */
        public boolean promised() {
            // A BROKEN petition still counts as promised, so a rally stays promised after the
            // promise is broken.
            return petition.filter(p -> p.status() == Petition.Status.SIGNED
                    || p.status() == Petition.Status.BROKEN).isPresent();
        }

        /** An active rally despite a promised petition. */
        public boolean promiseBroken() {
            // This value is derived from the active flag and the petition state, not stored.
            // Restarting a rally whose petition was signed or broken makes it true.
            return active && promised();
        }
    }

    /** A petition handed in during a rally. */
    public record Petition(
            UUID id,
            Status status,
            long deadline
    ) {

        /** State of a petition. */
        public enum Status implements StringRepresentable {
            HANDED("handed"),
            SIGNED("signed"),
            REFUSED("refused"),
            BROKEN("broken");

            public static final Codec<Status> CODEC = StringRepresentable.fromEnum(Status::values);

            private final String key;

            Status(String key) { this.key = key; }

            /** Serialized key. */
            public String key() { return key; }

            @Override
            public String getSerializedName() { return key; }
        }

        public static final Codec<Petition> CODEC = RecordCodecBuilder.create(i -> i.group(
                UUIDUtil.STRING_CODEC.fieldOf("id").forGetter(Petition::id),
                Status.CODEC.optionalFieldOf("status", Status.HANDED).forGetter(Petition::status),
                Codec.LONG.optionalFieldOf("deadline", 0L).forGetter(Petition::deadline)
        ).apply(i, Petition::new));
    }

    /** Why the village holds a grievance. */
    public enum Reason implements StringRepresentable {
        PRISONERS("prisoners"),
        KILLING("killing"),
        OVERWORK("overwork"),
        CHILDREN("children"),
        HOMES("homes");

        public static final Codec<Reason> CODEC = StringRepresentable.fromEnum(Reason::values);

        private final String key;

        Reason(String key) {
            this.key = key;
        }

        /** Serialized key. */
        public String key() {
            return key;
        }

        @Override
        public String getSerializedName() {
            return key;
        }
    }
}
