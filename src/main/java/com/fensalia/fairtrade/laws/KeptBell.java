package com.fensalia.fairtrade.laws;

/**
 * A bell that exposes its keepers.
 */
public interface KeptBell {

    /**
     * Unlike CrackedBell, this interface offers no setter for keepers.
     */
    String fairtrade$keepers();
}
