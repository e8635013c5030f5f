/*
 * Stops any villager that Contracts reports as hired from mounting a vehicle by deciding canRide
 * at its head, before vanilla's checks run; every other entity falls through to vanilla.
 */
package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.contract.Contracts;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A villager hired under a contract walks: it may not ride anything.
 */
@Mixin(Entity.class)
public abstract class EntityMixin {

    @Inject(method = "canRide", at = @At("HEAD"), cancellable = true)
    private void fairtrade$hiredVillagersWalk(Entity vehicle, CallbackInfoReturnable<Boolean> cir) {
        if ((Object) this instanceof Villager villager && Contracts.isHired(villager)) {
            // Setting the return value cancels the method, so vanilla's own checks are skipped.
            cir.setReturnValue(false);
        }
    }
}
