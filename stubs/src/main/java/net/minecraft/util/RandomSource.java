// Stand-in for Minecraft's RandomSource.
package net.minecraft.util;

import java.util.Random;

/** A source of random numbers. */
public interface RandomSource {
    /** Seeds every new source from one fixed sequence, so a run of the host plays the same way each time. */
    static RandomSource create() {
        synchronized (Seeds.SEEDS) {
            return create(Seeds.SEEDS.nextLong());
        }
    }

    final class Seeds {
        static final Random SEEDS = new Random(0);
    }

    static RandomSource create(long seed) {
        Random random = new Random(seed);
        return new RandomSource() {
            public int nextInt() { return random.nextInt(); }
            public int nextInt(int bound) { return random.nextInt(bound); }
            public long nextLong() { return random.nextLong(); }
            public boolean nextBoolean() { return random.nextBoolean(); }
            public float nextFloat() { return random.nextFloat(); }
            public double nextDouble() { return random.nextDouble(); }
        };
    }

    int nextInt();

    int nextInt(int bound);

    default int nextInt(int min, int maxExclusive) {
        return min + nextInt(maxExclusive - min);
    }

    default int nextIntBetweenInclusive(int min, int max) {
        return min + nextInt(max - min + 1);
    }

    long nextLong();

    boolean nextBoolean();

    float nextFloat();

    double nextDouble();
}
