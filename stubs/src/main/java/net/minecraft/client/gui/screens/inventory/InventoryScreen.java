// Stand-in for Minecraft's InventoryScreen.
package net.minecraft.client.gui.screens.inventory;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.world.entity.LivingEntity;

/** Only the entity picture helper: the stand-in draws no models, so the entity shows as a labelled frame. */
public final class InventoryScreen {
    private InventoryScreen() {
    }

    public static void extractEntityInInventoryFollowsMouse(GuiGraphicsExtractor graphics, int x0, int y0, int x1, int y1,
                                                            int size, float offsetY, float mouseX, float mouseY,
                                                            LivingEntity entity) {
        graphics.enableScissor(x0, y0, x1, y1);
        graphics.outline(x0, y0, x1 - x0, y1 - y0, 0xFF606060);
        var font = Minecraft.getInstance().font;
        graphics.centeredText(font, entity.getName(), (x0 + x1) / 2, (y0 + y1) / 2 - 4, 0xFF303030);
        graphics.disableScissor();
    }
}
