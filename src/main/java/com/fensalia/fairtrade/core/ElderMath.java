package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.UUIDUtil;

/**
 * A settlement's elder: the adult villager with the highest level, then experience, ties
 * going to the smallest id. An elder unseen for too long lapses.
 */
public final class ElderMath {
    private ElderMath() {
    }

    /** One adult villager, for the vote. */
    public record Candidate(UUID id, int level, int experience) {
    }

    /** The stored elder: who they are, their name, when they took the post, when last seen. */
    public record Elder(UUID id, String name, long since, long seen) {
        public static final Codec<Elder> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                DataFormat.field(),
                UUIDUtil.CODEC.fieldOf("id").forGetter(Elder::id),
                Codec.STRING.optionalFieldOf("name", "").forGetter(Elder::name),
                Codec.LONG.optionalFieldOf("since", 0L).forGetter(Elder::since),
                Codec.LONG.optionalFieldOf("seen", 0L).forGetter(Elder::seen))
                .apply(instance, (format, id, name, since, seen) -> new Elder(id, name, since, seen)));

        /** Same record except for when and under which name the elder was last sighted. */
        public Elder seenOn(long day, String name) {
            // An unchanged sighting returns this same instance rather than a copy.
            return day == seen && name.equals(this.name) ? this : new Elder(id, name, since, day);
        }
    }

    /** The most experienced candidate, or empty for no adults at all. */
    public static Optional<UUID> choose(List<Candidate> candidates) {
        return candidates.stream()
                .max(Comparator.comparingInt(Candidate::level)
                        .thenComparingInt(Candidate::experience)
                        .thenComparing(Candidate::id, Comparator.reverseOrder()))
                .map(Candidate::id);
    }

    /** Has an elder been unseen long enough for the post to be up for election? */
    public static boolean lapsed(Elder elder, long today, int absentDays) {
        // absentDays below 1 count as 1. Example: seen 10, today 13, absentDays 3 means the elder
        // has lapsed.
        return today - elder.seen() >= Math.max(1, absentDays);
    }
}
