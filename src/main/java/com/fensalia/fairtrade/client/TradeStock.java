package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.config.ConfigManager;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.item.trading.MerchantOffer;

/**
 * How many more times an offer can be used, drawn small on its trade row. Nothing is drawn for an
 * offer that is used up, or when the option is off.
 */
public final class TradeStock {

    private static final int WHITE = 0xFFffffff;

    /** Gold, for an offer with a single use left. */
    private static final int GOLD = 0xFFffc040;

    /** Draw scale of the count. */
    private static final float SCALE = 0.75F;

    private TradeStock() {
    }

    public static void draw(GuiGraphicsExtractor graphics, MerchantOffer offer, int xo, int decorHeight) {
        // Uses left; an offer with more uses than its maximum gives zero or less and draws
        // nothing.
        int left = offer.getMaxUses() - offer.getUses();
        if (left <= 0 || !ConfigManager.get().client.showStock) {
            return;
        }

        graphics.pose().pushMatrix();
        // Placed at the same offset on every row, past the cost items; translate comes before
        // scale so the offset is in unscaled pixels.
        graphics.pose().translate(xo + 65, decorHeight + 12);
        graphics.pose().scale(SCALE, SCALE);
        graphics.centeredText(Minecraft.getInstance().font, String.valueOf(left), 0, 0,
            left == 1 ? GOLD : WHITE);
        // Popped so the scale does not carry over into the rest of the row.
        graphics.pose().popMatrix();
    }
}
