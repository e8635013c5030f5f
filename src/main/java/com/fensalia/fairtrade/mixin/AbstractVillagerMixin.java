package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.trader.FairTradeMerchant;
import com.fensalia.fairtrade.trader.TradeController;
import com.fensalia.fairtrade.trader.TradeSession;

import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.trading.MerchantOffer;

import org.jspecify.annotations.Nullable;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hangs a trade session on every merchant villager, wandering traders included.
 *
 * <ul>
 *   <li>{@code notifyTrade} reports each completed trade;</li>
 *   <li>{@code setTradingPlayer} with {@code null} means the exchange is over, whether a
 *       transaction actually took place or not.</li>
 * </ul>
 */
@Mixin(AbstractVillager.class)
public abstract class AbstractVillagerMixin implements FairTradeMerchant {

    /**
     * Null until a session is attached; the field lives on each villager instance and is not saved
     * with the entity.
     */
    @Unique
    private @Nullable TradeSession fairtrade$session;

    @Override
    public @Nullable TradeSession fairtrade$getSession() {
        return fairtrade$session;
    }

    @Override
    public void fairtrade$setSession(@Nullable TradeSession session) {
        this.fairtrade$session = session;
    }

    /**
     * Injected at the tail, so the controller sees the trade after vanilla has finished its own
     * handling of it.
     */
    @Inject(method = "notifyTrade", at = @At("TAIL"))
    private void fairtrade$tradeCompleted(MerchantOffer offer, CallbackInfo ci) {
        TradeController.onTradeCompleted((AbstractVillager) (Object) this, offer);
    }

    /**
     * Only a null player ends the session; handing the villager to a new player does not call
     * onTradeEnd.
     */
    @Inject(method = "setTradingPlayer", at = @At("TAIL"))
    private void fairtrade$endSession(@Nullable Player player, CallbackInfo ci) {
        if (player == null) {
            TradeController.onTradeEnd((AbstractVillager) (Object) this);
        }
    }
}
