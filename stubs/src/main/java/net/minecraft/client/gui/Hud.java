// Stand-in for Minecraft's Hud.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/** The in-game overlay: the action bar message (shown for three seconds) and the chat. */
public class Hud {
    private static final int OVERLAY_TICKS = 60;
    private final ChatComponent chat = new ChatComponent();
    private @Nullable Component overlayMessage;
    private int overlayTime;

    public void setOverlayMessage(Component message, boolean animateColor) {
        overlayMessage = message;
        overlayTime = OVERLAY_TICKS;
        System.out.println("[actionbar] " + message.getString());
    }

    public ChatComponent getChat() {
        return chat;
    }

    public void tick() {
        if (overlayTime > 0) overlayTime--;
    }

    /** The action bar message above the hotbar while it lasts. */
    public void extractRenderState(GuiGraphicsExtractor graphics, Font font) {
        if (overlayMessage == null || overlayTime <= 0) return;
        graphics.centeredText(font, overlayMessage, graphics.guiWidth() / 2, graphics.guiHeight() - 68, 0xFFFFFFFF);
    }
}
