/*
 * Adds a cracked flag to each bell render state and reads and writes it through the
 * CrackedBellLook getter and setter.
 */
package com.fensalia.fairtrade.client.mixin;

import com.fensalia.fairtrade.client.laws.CrackedBellLook;

import net.minecraft.client.renderer.blockentity.state.BellRenderState;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

// Carries the cracked flag on the bell's render state.
@Mixin(BellRenderState.class)
public abstract class BellRenderStateMixin implements CrackedBellLook {

    /**
     * Starts false, so a state whose flag is never set reads as not cracked.
     */
    @Unique
    private boolean fairtrade$cracked;

    @Override
    public boolean fairtrade$cracked() {
        return fairtrade$cracked;
    }

    @Override
    public void fairtrade$setCracked(boolean cracked) {
        fairtrade$cracked = cracked;
    }
}
