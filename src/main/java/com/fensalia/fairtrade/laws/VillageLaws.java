package com.fensalia.fairtrade.laws;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;
import com.fensalia.fairtrade.core.WorkSchedule;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * The laws of one village (bell): ownership, a council, the work schedule, and whether the
 * village keeps the calendar (market days and days off). Immutable; the {@code withXxx}
 * methods build the successor.
 */
public record VillageLaws(WorkSchedule schedule, Optional<UUID> owner, String ownerName,
                          List<Member> council, boolean calendar) {

  /** Council capacity cap. */
  public static final int MAX_COUNCIL = 16;

  /** A council member: UUID + cached name. */
  public record Member(UUID id, String name) {
    /**
     * A missing name decodes as the empty string, so members saved with only an id still load.
     */
    public static final Codec<Member> CODEC = RecordCodecBuilder.create(i -> i.group(
        UUIDUtil.CODEC.fieldOf("id").forGetter(Member::id),
        Codec.STRING.optionalFieldOf("name", "").forGetter(Member::name)
    ).apply(i, Member::new));
  }

  public VillageLaws {
    // Copies the council into an unmodifiable list, so later changes to the caller's list never
    // reach this record and the withXxx methods must rebuild a list.
    council = List.copyOf(council);
  }

  /** Four-field constructor; the village keeps the calendar. */
  public VillageLaws(WorkSchedule schedule, Optional<UUID> owner, String ownerName,
                     List<Member> council) {
    this(schedule, owner, ownerName, council, true);
  }

  /** Three-field constructor with an empty council. */
  public VillageLaws(WorkSchedule schedule, Optional<UUID> owner, String ownerName) {
    // The owner is passed through as given, so a village can be built already owned but with
    // nobody on the council.
    this(schedule, owner, ownerName, List.of());
  }

  // The leading data-format field is read but not kept.
  public static final Codec<VillageLaws> CODEC = RecordCodecBuilder.create(i -> i.group(
      DataFormat.field(),
      WorkSchedule.CODEC.fieldOf("schedule").forGetter(VillageLaws::schedule),
      UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(VillageLaws::owner),
      Codec.STRING.optionalFieldOf("owner_name", "").forGetter(VillageLaws::ownerName),
      Member.CODEC.listOf().optionalFieldOf("council", List.of()).forGetter(VillageLaws::council),
      Codec.BOOL.optionalFieldOf("calendar", true).forGetter(VillageLaws::calendar)
  ).apply(i, (format, schedule, owner, ownerName, council, calendar) -> new VillageLaws(schedule, owner, ownerName, council, calendar)));

  public boolean isOwned() {
    return owner.isPresent();
  }

  public boolean isOwner(UUID player) {
    // A player counts as owner only when an owner is present and equal; an unowned village answers
    // false for every player.
    return owner.map(player::equals).orElse(false);
  }

  public boolean isCouncil(UUID player) {
    // Matches by id only; the cached name plays no part, so a renamed player still counts.
    return council.stream().anyMatch(m -> m.id().equals(player));
  }

  public VillageLaws withSchedule(WorkSchedule newSchedule) {
    return new VillageLaws(newSchedule, owner, ownerName, council, calendar);
  }

  /** Add, or refresh the name of, one council member: the latest entry wins (dedupe by id). */
  public VillageLaws withCouncilMember(Member member) {
    List<Member> next = new ArrayList<>(council);
    // Removing before adding keeps ids unique and moves a refreshed member to the end of the list.
    // Nothing here checks MAX_COUNCIL.
    next.removeIf(m -> m.id().equals(member.id()));
    next.add(member);
    return new VillageLaws(schedule, owner, ownerName, next, calendar);
  }

  public VillageLaws withoutCouncilMember(UUID id) {
    List<Member> next = new ArrayList<>(council);
    // Removing an id that is not on the council returns an equal copy rather than failing.
    next.removeIf(m -> m.id().equals(id));
    return new VillageLaws(schedule, owner, ownerName, next, calendar);
  }

  /**
   * Transfer the deed: hands over to the new owner, with the former owner stepping down into the
   * council — only when someone held it before.
   */
  public VillageLaws transferTo(Member newOwner) {
    List<Member> next = new ArrayList<>(council);
    // The new owner leaves the council, so nobody is both owner and council member.
    next.removeIf(m -> m.id().equals(newOwner.id()));
    // The former owner joins under the name cached at the time they held the deed; without a
    // previous owner the council only loses the new owner's entry.
    owner.ifPresent(old -> next.add(new Member(old, ownerName)));
    return new VillageLaws(schedule, Optional.of(newOwner.id()), newOwner.name(), next, calendar);
  }

  /** Release the deed and the council together. */
  public VillageLaws released() {
    // The schedule and the calendar survive the release; owner, name and council are all cleared.
    return new VillageLaws(schedule, Optional.empty(), "", List.of(), calendar);
  }
}
