package com.fensalia.fairtrade.client.blueprint;

import com.fensalia.fairtrade.blueprint.BlueprintMaterials;

import java.util.List;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * The HUD list of what your own ghost still needs on the shown floors, and how much of each you
 * carry. Toggled with the materials key; the list is worked out again every few ticks, and at
 * once when the ghost or its floors change.
 */
public final class MaterialsPanel {

    /** Work the list out again every this many ticks. */
    private static final int REFRESH_TICKS = 10;
    /** Rows shown; the rest is summed up in one line. */
    private static final int ROWS = 8;
    private static final int ROW = 18;
    private static final int WIDTH = 96;
    private static final int MARGIN = 4;

    private static boolean shown;
    private static List<BlueprintMaterials.Material> needed = List.of();
    /** {@link BlueprintGhost#panelKey()} of the list above. */
    private static String key = "";
    private static int ticks;

    private MaterialsPanel() {
    }

    public static void toggle() {
        shown = !shown;
        restart();
    }

    /** The list is worked out again on the next tick. */
    public static void restart() {
        ticks = 0;
    }

    public static void tick(Minecraft minecraft) {
        BlueprintGhost ghost = BlueprintGhost.current();
        if (!shown || ghost == null) {
            needed = List.of();
            key = "";
            return;
        }
        if (!ghost.panelKey().equals(key)) {
            key = ghost.panelKey();
            restart();
        }
        if (ticks++ % REFRESH_TICKS == 0) {
            needed = ghost.stillNeeded();
        }
    }

    /** The HUD layer: a column at the right edge, largest need first. */
    public static void draw(GuiGraphicsExtractor graphics, DeltaTracker delta) {
        Minecraft minecraft = Minecraft.getInstance();
        BlueprintGhost ghost = BlueprintGhost.current();
        if (!shown || ghost == null || needed.isEmpty() || minecraft.player == null) return;

        int rows = Math.min(needed.size(), ROWS);
        boolean more = needed.size() > ROWS;
        int x = graphics.guiWidth() - WIDTH - MARGIN;
        int y = MARGIN;
        int height = 12 + rows * ROW + (more ? 10 : 0);
        graphics.fill(x - 2, y - 2, x + WIDTH + 2, y + height, 0x90000000);
        graphics.text(minecraft.font, Component.translatable("fairtrade.ledger.blueprint.materials"), x, y, 0xFFFFFFFF);
        y += 12;
        Inventory inventory = minecraft.player.getInventory();
        for (int i = 0; i < rows; i++) {
            BlueprintMaterials.Material material = needed.get(i);
            graphics.item(new ItemStack(material.item()), x, y);
            int have = carried(inventory, material.item());
            // Green once you carry enough.
            graphics.text(minecraft.font, have + "/" + material.count(), x + 20, y + 4,
                    have >= material.count() ? 0xFF80E080 : 0xFFE08080);
            y += ROW;
        }
        if (more) {
            graphics.text(minecraft.font, "+" + (needed.size() - ROWS), x, y, 0xFFA0A0A0);
        }
    }

    private static int carried(Inventory inventory, Item item) {
        int count = 0;
        for (int slot = 0; slot < inventory.getContainerSize(); slot++) {
            ItemStack stack = inventory.getItem(slot);
            if (stack.is(item)) count += stack.getCount();
        }
        return count;
    }
}
