// Stand-in for Minecraft's Gui.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import org.jspecify.annotations.Nullable;

/** The client's GUI: the HUD and the one open screen. */
public class Gui {
    public final Hud hud = new Hud();
    private final Minecraft minecraft;
    private @Nullable Screen screen;

    public Gui(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    public @Nullable Screen screen() {
        return screen;
    }

    /** Opens a screen (laid out for the window's GUI size), or closes the open one with null. */
    public void setScreen(@Nullable Screen next) {
        Screen previous = screen;
        if (previous != null) previous.removed();
        screen = next;
        if (next == null) {
            if (previous != null) System.out.println("[screen] closed");
            return;
        }
        System.out.println("[screen] " + next.getTitle().getString());
        next.init(minecraft.getWindow().getGuiScaledWidth(), minecraft.getWindow().getGuiScaledHeight());
    }
}
