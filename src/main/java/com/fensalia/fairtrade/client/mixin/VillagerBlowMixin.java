package com.fensalia.fairtrade.client.mixin;

import com.fensalia.fairtrade.client.crafting.WorkBlows;

import net.minecraft.world.entity.npc.villager.Villager;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Entity event 101 plays a work blow on the client instead of reaching the vanilla handler.
 */
@Mixin(Villager.class)
public abstract class VillagerBlowMixin {
    @Inject(method = "handleEntityEvent", at = @At("HEAD"), cancellable = true)
    private void fairtrade$blow(byte id, CallbackInfo callback) {
        // Event 101 is consumed here; cancelling keeps the vanilla handler from seeing an id it
        // does not know.
        if (id == 101) {
            WorkBlows.blow((Villager)(Object)this);
            callback.cancel();
        }
    }
}
