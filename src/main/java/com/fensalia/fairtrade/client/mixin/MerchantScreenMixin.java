/*
 * Hooks the tail of three merchant screen methods. After init it adds the special order button.
 * After the contents are drawn it draws the status badge, updates the button and draws the price
 * tooltip. After each offer's arrows are drawn it draws that offer's stock.
 */
package com.fensalia.fairtrade.client.mixin;

import com.fensalia.fairtrade.client.PriceTooltip;
import com.fensalia.fairtrade.client.SpecialOrderButton;
import com.fensalia.fairtrade.client.TradeStatusBadge;
import com.fensalia.fairtrade.client.TradeStock;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.item.trading.MerchantOffer;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Adds the special order button to the merchant screen and draws the status badge, price tooltip and per-offer stock.
 */
@Mixin(MerchantScreen.class)
abstract class MerchantScreenMixin {
    @Inject(method = "init", at = @At("TAIL"))
    private void fairtrade$addOrderButton(CallbackInfo callback) {
        // The cast through Object is needed because the mixin class is not a MerchantScreen at
        // compile time, while at runtime this is the screen.
        SpecialOrderButton.add((MerchantScreen) (Object) this);
    }

    @Inject(method = "extractContents", at = @At("TAIL"))
    private void fairtrade$drawBadge(
            GuiGraphicsExtractor graphics,
            int mouseX,
            int mouseY,
            float partialTick,
            CallbackInfo callback
    ) {
        MerchantScreen screen = (MerchantScreen) (Object) this;
        TradeStatusBadge.draw(screen, graphics);
        // The update runs on every contents pass, after the badge and before the tooltip, so the
        // tooltip is drawn last over both.
        SpecialOrderButton.update(screen);
        PriceTooltip.draw(screen, graphics, mouseX, mouseY);
    }

    @Inject(method = "extractButtonArrows", at = @At("TAIL"))
    private void fairtrade$drawStock(GuiGraphicsExtractor graphics, MerchantOffer offer, int xo, int decorHeight, CallbackInfo callback) {
        // xo and decorHeight are passed on unchanged, so the stock is placed from the same
        // coordinates the vanilla arrows used for this offer.
        TradeStock.draw(graphics, offer, xo, decorHeight);
    }
}
