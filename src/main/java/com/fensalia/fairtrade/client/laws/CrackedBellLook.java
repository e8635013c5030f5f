package com.fensalia.fairtrade.client.laws;

/**
 * A bell's render state that knows whether the bell is cracked, so the renderer can draw the
 * cracked look. Implemented on the render state by a mixin.
 */
public interface CrackedBellLook {

    boolean fairtrade$cracked();

    void fairtrade$setCracked(boolean cracked);
}
