/*
 * Holds the latest price breakdown payload. When a merchant screen draws, it maps the mouse onto a
 * trade row and shows that row's breakdown as a tooltip. The payload is used only when its
 * container id matches the open menu. The mouse position is made relative to the trade row strip,
 * and any point over an item icon is skipped. The row index adds the screen's scroll offset and
 * must fall inside both the breakdown list and the offer list.
 */
package com.fensalia.fairtrade.client;

import com.fensalia.fairtrade.client.mixin.AbstractContainerScreenAccessor;
import com.fensalia.fairtrade.client.mixin.MerchantScreenAccessor;
import com.fensalia.fairtrade.core.PriceFloor;
import com.fensalia.fairtrade.network.PriceBreakdownPayload;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

/**
 * Hover an offer and see why it costs what it costs: what the goods are worth, and what was added
 * and taken away on the way.
 */
public final class PriceTooltip {

    /** Trade row geometry, relative to the screen's top-left corner. */
    private static final int ROW_X = 5;
    private static final int ROW_Y = 18;
    private static final int ROW_WIDTH = 88;
    private static final int ROW_HEIGHT = 20;
    /**
     * Seven visible rows of 20 pixels give a strip 140 pixels high.
     */
    private static final int ROWS = 7;

    /**
     * Row-relative x offsets of the item icons, each 16 pixels wide.
     */
    private static final int[] ITEMS = {5, 35, 68};
    private static final int ITEM_SIZE = 16;

    /**
     * Replaced whole by each received payload; a payload for another container stays here but is
     * ignored.
     */
    private static @Nullable PriceBreakdownPayload current;

    private PriceTooltip() {
    }

    static void receive(PriceBreakdownPayload payload) {
        current = payload;
    }

    public static void draw(MerchantScreen screen, GuiGraphicsExtractor graphics, int mouseX, int mouseY) {
        PriceBreakdownPayload price = current;
        if (price == null || price.containerId() != screen.getMenu().containerId) {
            return;
        }

        AbstractContainerScreenAccessor bounds = (AbstractContainerScreenAccessor) screen;
        int x = mouseX - bounds.fairtrade$getLeftPos() - ROW_X;
        int y = mouseY - bounds.fairtrade$getTopPos() - ROW_Y;
        // Mouse coordinates are moved into the strip, so x and y start at zero on its top-left
        // corner.
        if (x < 0 || x >= ROW_WIDTH || y < 0 || y >= ROW_HEIGHT * ROWS || hitsItem(x)) {
            return;
        }

        // A row-relative y of 47 gives row 2; with a scroll offset of 3 the index is 5.
        int index = ((MerchantScreenAccessor) screen).fairtrade$getScrollOff() + y / ROW_HEIGHT;
        List<PriceFloor.Breakdown> breakdowns = price.breakdowns();
        MerchantOffers offers = screen.getMenu().getOffers();
        if (index >= breakdowns.size() || index >= offers.size()) {
            return;
        }

        graphics.setComponentTooltipForNextFrame(Minecraft.getInstance().font,
            PriceLines.lines(breakdowns.get(index), offers.get(index).getCostA().getCount()), mouseX, mouseY);
    }

    /** Whether the row-relative x falls on one of the row's item icons. */
    private static boolean hitsItem(int x) {
        for (int item : ITEMS) {
            if (x >= item && x < item + ITEM_SIZE) {
                return true;
            }
        }
        return false;
    }
}
