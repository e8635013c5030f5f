package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.client.mixin.MerchantScreenAccessor;
import com.fensalia.fairtrade.client.version.Gfx;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1728;
import net.minecraft.class_1914;
import net.minecraft.class_1916;
import net.minecraft.class_332;
import net.minecraft.class_492;

/**
 * Draws Fair Trade's info over the vanilla merchant screen, in layers:
 *
 * <ol>
 *   <li>the status badge - drawn first so it sits behind the other layers;
 *   <li>each visible offer row's stock info (see {@link TradeStock});
 *   <li>the hovered-trade price breakdown (see {@link PriceTooltip}).
 * </ol>
 *
 * The layer classes keep their own role; this class only orders them.
 */
@Environment(EnvType.CLIENT)
public final class TradeOverlay {
    private TradeOverlay() {}

    // ----- vanilla merchant-screen geometry -----
    /** Total merchant-panel width in pixels. */
    private static final int IMAGE_W = 276;
    /** Total merchant-panel height in pixels. */
    private static final int IMAGE_H = 166;
    /** Y of the first trade-row's top edge, panel-relative. */
    private static final int FIRST_ROW_Y = 19;
    /** Vertical stride between successive trade rows, in pixels. */
    private static final int ROW_HEIGHT = 20;
    /** Trade rows visible on the panel at once. */
    private static final int ROWS = 7;

    /** Draws every Fair Trade overlay layer for the open merchant screen. */
    public static void draw(class_492 screen, class_332 g, int mouseX, int mouseY) {
        Gfx gfx = new Gfx(g);

        TradeStatusBadge.draw(screen, gfx);

        // Cast through Object because the screen's menu getter is not typed as the merchant menu
        // here; the merchant screen always holds one.
        class_1728 menu = (class_1728) (Object) screen.method_17577();
        class_1916 offers = menu.method_17438();
        // Centers the fixed-size panel on the screen, e.g. a 476-pixel-wide screen gives panelX =
        // (476 - 276) / 2 = 100.
        int panelX = (screen.field_22789 - IMAGE_W) / 2;
        int panelY = (screen.field_22790 - IMAGE_H) / 2;
        int scrollOff = ((MerchantScreenAccessor) screen).fairtrade$getScrollOff();
        // Only the rows the panel can show are drawn, starting at the scrolled-to offer, so offer
        // scrollOff + visible sits in slot visible.
        for (int visible = 0; visible < ROWS; visible++) {
            int offerIdx = scrollOff + visible;
            // Fewer offers than visible rows (including none) end the loop early, keeping get() in
            // range.
            if (offerIdx >= offers.size()) break;
            // Row top = panel top + 19 + visible * 20, e.g. the third slot (visible = 2) starts 59
            // pixels below panelY.
            TradeStock.draw(
                gfx, (class_1914) offers.get(offerIdx), panelX, panelY + FIRST_ROW_Y + visible * ROW_HEIGHT);
        }

        // Drawn after the stock rows so the price breakdown layers above them.
        PriceTooltip.draw(screen, gfx, mouseX, mouseY);

        // Flush the hover tooltip last, so nothing drawn above ends up on top of it.
        gfx.flushTooltip();
    }
}
