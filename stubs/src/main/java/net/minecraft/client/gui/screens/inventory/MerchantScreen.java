// Stand-in for Minecraft's MerchantScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

/** The trading screen: up to seven offer rows on the left, scrolled by scrollOff. */
public class MerchantScreen extends AbstractContainerScreen<MerchantMenu> {
    private static final int ROWS = 7;
    private int scrollOff;

    public MerchantScreen(MerchantMenu menu, Inventory playerInventory, Component title) {
        super(menu, playerInventory, title);
        imageWidth = 276;
        titleLabelX = 107;
    }

    @Override
    protected void init() {
        // No trade buttons are added, so an offer row cannot be clicked to pick it, unlike
        // Minecraft's screen, which adds one per visible row.
        super.init();
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        int offers = menu.getOffers().size();
        if (offers <= ROWS) return false;
        scrollOff = Math.max(0, Math.min(offers - ROWS, scrollOff - (int) Math.signum(scrollY)));
        return true;
    }

    @Override
    protected void extractContents(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        super.extractContents(graphics, mouseX, mouseY, partialTick);
        MerchantOffers offers = menu.getOffers();
        int rowTop = topPos + 16 + 1;
        for (int i = scrollOff; i < offers.size() && i < scrollOff + ROWS; i++) {
            MerchantOffer offer = offers.get(i);
            int itemY = rowTop + 2;
            graphics.fill(leftPos + 5, rowTop, leftPos + 5 + 88, rowTop + 20, 0xFF8B8B8B);
            graphics.outline(leftPos + 5, rowTop, 88, 20, 0xFF373737);
            graphics.item(offer.getCostA(), leftPos + 5 + 5, itemY);
            graphics.itemDecorations(font, offer.getCostA(), leftPos + 5 + 5, itemY);
            if (!offer.getCostB().isEmpty()) {
                graphics.item(offer.getCostB(), leftPos + 5 + 35, itemY);
                graphics.itemDecorations(font, offer.getCostB(), leftPos + 5 + 35, itemY);
            }
            extractButtonArrows(graphics, offer, leftPos, itemY);
            graphics.item(offer.getResult(), leftPos + 5 + 68, itemY);
            graphics.itemDecorations(font, offer.getResult(), leftPos + 5 + 68, itemY);
            rowTop += 20;
        }
    }

    /** The arrow between costs and result; crossed out when the offer is sold out. */
    private void extractButtonArrows(GuiGraphicsExtractor graphics, MerchantOffer offer, int xo, int decorHeight) {
        // The arrow is drawn as text, where Minecraft draws sprites.
        int colour = offer.isOutOfStock() ? 0xFFB02020 : 0xFF404040;
        graphics.text(font, offer.isOutOfStock() ? "x" : "->", xo + 5 + 35 + 20, decorHeight + 4, colour, false);
    }
}
