/*
 * Builds a share menu whose buttons all read and change state held by GhostSharing, and rebuilds
 * every widget after each click so the [x]/[ ] marks follow that state. Two top buttons pick the
 * audience (0 only me, 1 everyone). Below them each other player from GhostSharing.others gets a
 * toggle, filling the left column first and then the right. Rendering draws the title, the current
 * description and a header, and closing shows the description on the HUD.
 */
package com.fensalia.fairtrade.client.blueprint;

import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.network.chat.Component;

/**
 * Lets the player choose who may see their blueprint ghost: only themselves,
 * everyone, or chosen players from the player list.
 */
public class ShareGhostScreen extends Screen {

    private static final int BUTTON_WIDTH = 140;
    private static final int MAX_ROWS = 8;

    public ShareGhostScreen() {
        super(Component.translatable("fairtrade.ghost.share.title"));
    }

    /**
     * Top edge of a block about 220 pixels tall centred on the screen, but never above 10; for
     * height 240 it gives max(10, 10) = 10.
     */
    private int top() {
        return Math.max(10, height / 2 - 110);
    }

    @Override
    protected void init() {
        int left = width / 2;
        int y = top();
        int audience = GhostSharing.audience();

        addRenderableWidget(Button.builder(mark(Component.translatable("fairtrade.ghost.share.only_me"),
                audience == 0), button -> {
            GhostSharing.onlyMe();
            rebuildWidgets();
        }).bounds(left - BUTTON_WIDTH - 4, y + 24, BUTTON_WIDTH, 20).build());

        addRenderableWidget(Button.builder(mark(Component.translatable("fairtrade.ghost.share.everyone"),
                audience == 1), button -> {
            GhostSharing.everyone();
            rebuildWidgets();
        }).bounds(left + 4, y + 24, BUTTON_WIDTH, 20).build());

        List<PlayerInfo> players = GhostSharing.others(minecraft);
        // Rows per column fit the space from the first player row at y + 64 down to a 36-pixel
        // allowance for Done, at 22 pixels a row, kept within 1..MAX_ROWS. With height 240 and y
        // 10, (240 - 110) / 22 = 5 rows, so at most 10 players show and the rest are left out.
        int maxRows = Math.clamp((height - y - 64 - 36) / 22, 1, MAX_ROWS);
        int shown = Math.min(players.size(), 2 * maxRows);
        for (int i = 0; i < shown; i++) {
            PlayerInfo player = players.get(i);
            // The first maxRows players fill the left column and the rest the right; i % maxRows
            // restarts the row count in the second column.
            int column = i < maxRows ? left - BUTTON_WIDTH - 4 : left + 4;
            int row = y + 64 + i % maxRows * 22;
            boolean chosen = GhostSharing.chosen(player.getProfile().id());
            addRenderableWidget(Button.builder(mark(Component.literal(player.getProfile().name()), chosen), button -> {
                GhostSharing.toggle(player.getProfile().id(), player.getProfile().name());
                rebuildWidgets();
            }).bounds(column, row, BUTTON_WIDTH, 20).build());
        }

        // Done sits 8 pixels below the left column, which is the taller one, or below one empty
        // row when no player is listed.
        addRenderableWidget(Button.builder(CommonComponents.GUI_DONE, button -> onClose())
                .bounds(left - 60, y + 64 + Math.max(1, Math.min(shown, maxRows)) * 22 + 8, 120, 20).build());
    }

    private static Component mark(Component label, boolean chosen) {
        return Component.literal(chosen ? "[x] " : "[ ] ").append(label);
    }

    @Override
    public void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTicks) {
        super.extractRenderState(graphics, mouseX, mouseY, partialTicks);
        int y = top();
        graphics.centeredText(font, title, width / 2, y, WHITE);
        graphics.centeredText(font, GhostSharing.describe(), width / 2, y + 12, GRAY);
        boolean nobody = GhostSharing.others(minecraft).isEmpty();
        // The header sits at y + 50, between the audience buttons (ending at y + 44) and the first
        // player row at y + 64.
        graphics.centeredText(font, Component.translatable(nobody
                ? "fairtrade.ghost.share.nobody_else" : "fairtrade.ghost.share.players"),
                width / 2, y + 50, GRAY);
    }

    @Override
    public void onClose() {
        super.onClose();
        if (minecraft != null) {
            minecraft.gui.hud.setOverlayMessage(GhostSharing.describe(), false);
        }
    }

    @Override
    public boolean isPauseScreen() {
        // Returning false keeps a singleplayer game running while the menu is open.
        return false;
    }

    private static final int WHITE = 0xFFFFFFFF;
    private static final int GRAY = 0xFFA0A0A0;
}
