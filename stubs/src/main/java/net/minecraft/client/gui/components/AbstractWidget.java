// Stand-in for Minecraft's AbstractWidget.
package net.minecraft.client.gui.components;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/** A widget at a place on screen: drawn while visible, clicked while active, with an optional tooltip. */
public abstract class AbstractWidget implements Renderable, GuiEventListener, NarratableEntry {
    protected int x;
    protected int y;
    protected int width;
    protected int height;
    public boolean active = true;
    public boolean visible = true;
    protected boolean isHovered;
    private Component message;
    private @Nullable Tooltip tooltip;
    private boolean focused;

    protected AbstractWidget(int x, int y, int width, int height, Component message) {
        this.x = x;
        this.y = y;
        this.width = width;
        this.height = height;
        this.message = message;
    }

    @Override
    public final void extractRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        if (!visible) return;
        isHovered = isMouseOver(mouseX, mouseY);
        extractWidgetRenderState(graphics, mouseX, mouseY, partialTick);
        if (isHovered && tooltip != null) {
            var font = Minecraft.getInstance().font;
            graphics.setTooltipForNextFrame(font, font.split(tooltip.message(), 170), mouseX, mouseY);
        }
    }

    protected abstract void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick);

    /** A left click inside an active, visible widget. */
    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        // A valid click runs onClick but plays no sound here, unlike Minecraft's widget, which
        // plays the button click sound first.
        if (!active || !visible || event.button() != 0 || !isMouseOver(event.x(), event.y())) return false;
        onClick(event, doubleClick);
        return true;
    }

    public void onClick(MouseButtonEvent event, boolean doubleClick) {
    }

    @Override
    public boolean isMouseOver(double mouseX, double mouseY) {
        return visible && mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
    }

    public int getWidth() {
        return width;
    }

    public void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public Component getMessage() {
        return message;
    }

    public void setMessage(Component message) {
        this.message = message;
    }

    public void setTooltip(@Nullable Tooltip tooltip) {
        this.tooltip = tooltip;
    }

    @Override
    public void setFocused(boolean focused) {
        this.focused = focused;
    }

    @Override
    public boolean isFocused() {
        return focused;
    }

    /** A button face: lighter when hovered, darker when inactive, with the message centred. */
    protected void extractButtonFace(GuiGraphicsExtractor graphics, Component text) {
        var font = Minecraft.getInstance().font;
        // The face is flat fills and an outline, where Minecraft draws its button sprite.
        int face = !active ? 0xFF2A2A2A : isHovered || isFocused() ? 0xFF7C7C9C : 0xFF5A5A5A;
        graphics.fill(x, y, x + width, y + height, face);
        graphics.outline(x, y, width, height, isHovered && active ? 0xFFFFFFFF : 0xFF000000);
        String label = font.plainSubstrByWidth(text.getString(), width - 6);
        graphics.centeredText(font, label, x + width / 2, y + (height - 8) / 2, active ? 0xFFFFFFFF : 0xFFA0A0A0);
    }
}
