package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.trader.TradeController;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.npc.wanderingtrader.WanderingTrader;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Where a player starts trading with a wandering trader: the controller prices its offers, or
 * refuses the trade.
 */
@Mixin(WanderingTrader.class)
public abstract class WanderingTraderMixin {

    /**
     * Runs just before the trader takes the player on, so the prices are set before the offers go
     * out; a true answer from the controller ends the interaction there and no trade screen opens.
     */
    @Inject(method = "mobInteract",
            at = @At(value = "INVOKE", target = "Lnet/minecraft/world/entity/npc/wanderingtrader/WanderingTrader;setTradingPlayer(Lnet/minecraft/world/entity/player/Player;)V"),
            cancellable = true)
    private void fairtrade$assessTrader(Player player, InteractionHand hand, CallbackInfoReturnable<InteractionResult> cir) {
        if (player instanceof ServerPlayer serverPlayer
                && TradeController.onWandererTradeStart((WanderingTrader) (Object) this, serverPlayer)) {
            cir.setReturnValue(InteractionResult.SUCCESS);
        }
    }
}
