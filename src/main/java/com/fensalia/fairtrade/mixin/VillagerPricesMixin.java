package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.trader.TradeController;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * {@code updateSpecialPrices} parteix sempre dels preus reals (es restableixen
 * els preus especials a l'inici) i, en acabar, s'hi aplica l'estat de la
 * sessio de comerc del trader.
 */
@Mixin(Villager.class)
public abstract class VillagerPricesMixin {
    /**
     * Bound to the villager's own method; this body never runs.
     */
    @Shadow
    private void resetSpecialPrices() {
    }

    /**
     * Clearing first keeps discounts from earlier calls from piling up.
     */
    @Inject(method = "updateSpecialPrices", at = @At("HEAD"))
    private void fairtrade$startFromRealPrices(Player player, CallbackInfo ci) {
        this.resetSpecialPrices();
    }

    /**
     * Runs last, so the session state lands on top of the vanilla price adjustments.
     */
    @Inject(method = "updateSpecialPrices", at = @At("TAIL"))
    private void fairtrade$applyTraderState(Player player, CallbackInfo ci) {
        TradeController.applySession((Villager) (Object) this, player);
    }
}
