package com.fensalia.fairtrade.union;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.util.StringRepresentable;

/**
 * A town's ledger, one line per thing that moved the number.
 *
 * Two weeks of lines, capped in count as well. Consecutive lines of the
 * same day, kind and subject merge into one line with a count.
 */
public record UnionJournal(List<Entry> entries) {

  public static final int DAYS = 14;
  public static final int MAX_ENTRIES = 64;
  public static final int DAY_TICKS = 24_000;
  public static final UnionJournal EMPTY = new UnionJournal(List.of());

  public static final Codec<UnionJournal> CODEC = RecordCodecBuilder.create((i) -> i
    .group(
      DataFormat.field(),
      Entry.CODEC.listOf().optionalFieldOf("entries", List.of())
        .forGetter(UnionJournal::entries)
    )
    .apply(i, (format, entries) -> new UnionJournal(entries))
  );

  /** Keeps only the newest {@link #MAX_ENTRIES} lines */
  public UnionJournal {
    // Trims from the front, so the oldest lines go first; 70 lines keep the last 64. The copy also
    // makes the list unmodifiable.
    entries = List.copyOf(entries.size() > MAX_ENTRIES
      ? entries.subList(entries.size() - MAX_ENTRIES, entries.size())
      : entries);
  }

  /**
   * One line.
   * {@code count} is how many times the line happened, {@code delta} is what
   * the number changed by across all of them, {@code after} is the number at
   * the last of them.
   */
  public record Entry(
    long day, int tick, Kind kind, String who, int count, int delta, int after
  ) {

    public static final String CHILD = "child";

    public static final Codec<Entry> CODEC = RecordCodecBuilder.create((i) -> i
      .group(
        Codec.LONG.fieldOf("day").forGetter(Entry::day),
        Codec.INT.optionalFieldOf("tick", 0).forGetter(Entry::tick),
        Kind.CODEC.fieldOf("kind").forGetter(Entry::kind),
        Codec.STRING.optionalFieldOf("who", "").forGetter(Entry::who),
        Codec.INT.optionalFieldOf("count", 1).forGetter(Entry::count),
        Codec.INT.optionalFieldOf("delta", 0).forGetter(Entry::delta),
        Codec.INT.optionalFieldOf("after", 0).forGetter(Entry::after)
      )
      .apply(i, Entry::new)
    );

    public Entry {
      // Tick of day is kept in 0 to 23999.
      tick = Math.clamp(tick, 0, DAY_TICKS - 1);
      // Count is at least one and after is never negative, so decoded or merged lines stay within
      // these bounds.
      count = Math.max(1, count);
      after = Math.max(0, after);
    }

    /** One fresh line with a count of one */
    public static Entry of(
      long day, int tick, Kind kind, String who, int delta, int after
    ) {
      return new Entry(day, tick, kind, who, 1, delta, after);
    }

    /** The absolute tick of this line, from its day and tick of day */
    public long time() {
      // Example: day 3, tick 500 gives 3 * 24000 + 500 = 72500.
      return day * (long) DAY_TICKS + tick;
    }

    /** The number before this line, worked back from {@code after} and {@code delta} */
    public int before() {
      // Clamped at zero, so a line whose delta exceeds after reports zero before.
      return Math.max(0, after - delta);
    }

    /** Same day, same kind, same subject: such lines merge */
    public boolean sameAs(Entry other) {
      // Tick, count, delta and after do not matter for merging.
      return day == other.day && kind == other.kind && who.equals(other.who);
    }
  }

  /** What moved the number */
  public enum Kind implements StringRepresentable {
    CELLS("cells"),
    BOATS("boats"),
    OVERWORK("overwork"),
    KILLING("killing"),
    CHILDREN("children"),
    HIT("hit"),
    HOMES("homes"),
    DECAY("decay"),
    RALLY_STARTED("rally_started"),
    RALLY_MET("rally_met"),
    RALLY_FREED("rally_freed"),
    RALLY_PAID("rally_paid"),
    RALLY_IGNORED("rally_ignored"),
    PROMISE_KEPT("promise_kept"),
    PROMISE_BROKEN("promise_broken"),
    PETITION_HANDED("petition_handed"),
    PETITION_SIGNED("petition_signed"),
    PETITION_REFUSED("petition_refused"),
    BOYCOTT_STARTED("boycott_started"),
    BOYCOTT_ENDED("boycott_ended"),
    FORGIVEN("forgiven") ;

    public static final Codec<Kind> CODEC = StringRepresentable.fromEnum(Kind::values);

    private final String key;

    Kind(String key) {
      this.key = key;
    }

    /** The serialized key of this kind */
    public String key() {
      return key;
    }

    @Override
    public String getSerializedName() {
      return key;
    }

    /** Whether this kind is an offence, {@code CELLS} through {@code HOMES} */
    public boolean offence() {
      // Relies on declaration order: the offence kinds must stay first and contiguous, ending at
      // HOMES.
      return ordinal() <= HOMES.ordinal();
    }

    /** The offence line behind one strike cause */
    public static Kind of(UnionState.Cause cause) {
      return switch (cause) {
        case CELLS -> CELLS ;
        case BOATS -> BOATS ;
        case OVERWORK -> OVERWORK ;
        case KILLING -> KILLING ;
        case CHILDREN -> CHILDREN ;
        case HIT -> HIT ;
        case HOMES -> HOMES ;
      } ;
    }
  }

  public boolean isEmpty() {
    return entries.isEmpty();
  }

  /** The newest line */
  public Entry last() {
    return entries.getLast();
  }

  /** One line appended or merged into the last, the cap drops the oldest */
  public UnionJournal add(Entry entry) {
    List<Entry> entries = new ArrayList<>(this.entries);
    // Only the newest line can absorb a new one; a same-subject line separated by any other line
    // starts a new line.
    if (!entries.isEmpty() && entries.getLast().sameAs(entry)) {
      Entry last = entries.removeLast();
      // The merged line takes the new entry's tick and after while counts and deltas add, so
      // before() spans the whole run.
      entries.add(new Entry(
        entry.day(), entry.tick(), entry.kind(), entry.who(),
        last.count() + entry.count(), last.delta() + entry.delta(), entry.after()
      ));
    } else {
      entries.add(entry);
    }
    // Going through the constructor reapplies the cap.
    return new UnionJournal(entries);
  }

  /** The fortnight back from {@code today}, older lines fall away */
  public UnionJournal since(long today) {
    long first = firstDay(today);
    // Lines are appended in time order, so if the first line is recent enough every line is, and
    // this is returned unchanged.
    if (entries.isEmpty() || entries.getFirst().day() >= first) return this;
    return new UnionJournal(entries.stream()
      .filter((entry) -> entry.day() >= first)
      .toList());
  }

  /** The oldest day that still counts, {@link #DAYS} days back, today included */
  public static long firstDay(long today) {
    // Example: today 20 gives 7, so days 7 through 20 make fourteen days.
    return today - DAYS + 1;
  }
}
