package com.fensalia.fairtrade.speech;

import java.util.HashMap;
import java.util.Map;
import java.util.function.IntUnaryOperator;

/**
 * Chooses among a family's variants without ever repeating the one chosen last time.
 */
public final class LinePicker {

    /**
     * The last variant chosen, per family key, kept across calls until clear.
     */
    private final Map<String, Integer> last = new HashMap<>();

    /** @param random a bounded random: {@code applyAsInt(bound)} returns [0, bound) */
    public int pick(final String key, final int variants, final IntUnaryOperator random) {
        // With one variant or fewer there is no choice; variant 1 is returned and recorded without
        // drawing a random number.
        if (variants <= 1) {
            last.put(key, 1);
            return 1;
        }
        final Integer previous = last.get(key);
        int choice;
        // No usable previous pick, such as a first call or a variant count that has shrunk, means
        // all variants are open.
        if (previous == null || previous < 1 || previous > variants) {
            choice = 1 + random.applyAsInt(variants);
        } else {
            // Uniform over every variant except the previous one, so immediate repeats are impossible.
            choice = 1 + random.applyAsInt(variants - 1);
            // Shifting up past the previous slot: with 4 variants and previous 2, draws 1, 2, 3
            // become 1, 3, 4.
            if (choice >= previous) {
                choice++;
            }
        }
        last.put(key, choice);
        return choice;
    }

    public void clear() {
        last.clear();
    }
}
