package com.fensalia.fairtrade.laws;

import org.jspecify.annotations.Nullable;

/**
 * A bell block entity that can be marked as cracked.
 */
public interface CrackedBell {

    String KEY = "fairtrade_cracked";

    boolean fairtrade$cracked();

    void fairtrade$setCracked(boolean cracked);

    /**
     * Whether {@code blockEntity} is a bell marked as cracked.
     */
    static boolean is(@Nullable Object blockEntity) {
        // Null, or any object not implementing this interface, counts as not cracked.
        return blockEntity instanceof CrackedBell bell && bell.fairtrade$cracked();
    }
}
