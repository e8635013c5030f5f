package com.fensalia.fairtrade.crafting;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

/**
 * Crafting as pure data.
 *
 * <p>Jobs are not timestamps but progress counters advanced by the entity tick.
 */
public record CraftingState(List<Job> jobs, long day, List<Integer> madeToday, List<Worn> worn) {
    /**
     * The day is required when decoding; the lists default to empty.
     */
    public static final Codec<CraftingState> CODEC = RecordCodecBuilder.create(i -> i.group(
                    DataFormat.field(),
                    Job.CODEC.listOf().optionalFieldOf("jobs", List.of()).forGetter(CraftingState::jobs),
                    Codec.LONG.fieldOf("day").forGetter(CraftingState::day),
                    Codec.INT.listOf().optionalFieldOf("made_today", List.of()).forGetter(CraftingState::madeToday),
                    Worn.CODEC.listOf().optionalFieldOf("worn", List.of()).forGetter(CraftingState::worn))
            .apply(i, (format, jobs, day, made, worn) -> new CraftingState(jobs, day, made, worn)));

    public CraftingState {
        // Copies make the lists immutable, so every change goes through the with-methods.
        jobs = List.copyOf(jobs);
        madeToday = List.copyOf(madeToday);
        worn = List.copyOf(worn);
    }

    public static CraftingState fresh(long day) {
        return new CraftingState(List.of(), day, List.of(), List.of());
    }

    /** The daily counts reset when the game day changes. */
    public CraftingState on(long today) {
        // A new day clears the counts but keeps jobs and worn marks.
        return today == day ? this : new CraftingState(jobs, today, List.of(), worn);
    }

    public boolean making(int offer) {
        return jobs.stream().anyMatch(job -> job.offer() == offer);
    }

    public int madeToday(int offer) {
        // Offers past the end of the list have made nothing today.
        return offer < madeToday.size() ? madeToday.get(offer) : 0;
    }

    public CraftingState withJob(Job job) {
        List<Job> next = new ArrayList<>(jobs);
        next.add(job);
        return new CraftingState(next, day, madeToday, worn);
    }

    public CraftingState withJobs(List<Job> next) {
        return new CraftingState(next, day, madeToday, worn);
    }

    public CraftingState made(int offer) {
        List<Integer> next = new ArrayList<>(madeToday);
        while (next.size() <= offer) next.add(0);
        next.set(offer, next.get(offer) + 1);
        return new CraftingState(jobs, day, next, worn);
    }

    /** The offer's goods as they were before a quality penalty, if one is on them. */
    public Optional<Worn> worn(int offer) {
        return worn.stream().filter(w -> w.offer() == offer).findFirst();
    }

    public CraftingState withWorn(Worn mark) {
        // The first mark holds the unworn goods; a second would save already worn goods.
        if (worn(mark.offer()).isPresent()) return this;
        List<Worn> next = new ArrayList<>(worn);
        next.add(mark);
        return new CraftingState(jobs, day, madeToday, next);
    }

    public CraftingState withoutWorn(int offer) {
        List<Worn> next = new ArrayList<>(worn);
        next.removeIf(w -> w.offer() == offer);
        return new CraftingState(jobs, day, madeToday, next);
    }

    /**
     * Progress counts ticks already worked toward duration; offer is a slot index into the
     * trader's offers.
     */
    public record Job(int offer, int progress, int duration) {
        public static final Codec<Job> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("offer").forGetter(Job::offer),
                Codec.INT.fieldOf("progress").forGetter(Job::progress),
                Codec.INT.fieldOf("duration").forGetter(Job::duration)).apply(i, Job::new));

        public int ticksLeft() {
            // Never negative, since progress moves in steps of 20 and can pass the duration.
            return Math.max(0, duration - progress);
        }
    }

    /**
     * What an offer's goods looked like before a quality penalty.
     *
     * <p>{@code loreLines} is how many lore lines the goods had then, so the flaw lines
     * added after them can be cut off again without touching the earlier ones.
     */
    public record Worn(int offer, int count, int damage, int loreLines) {
        public static final Codec<Worn> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("offer").forGetter(Worn::offer),
                Codec.INT.fieldOf("count").forGetter(Worn::count),
                Codec.INT.fieldOf("damage").forGetter(Worn::damage),
                Codec.INT.fieldOf("lore_lines").forGetter(Worn::loreLines)).apply(i, Worn::new));
    }
}
