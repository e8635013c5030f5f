// Stand-in for Minecraft's AbstractSelectionList.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;
import org.jspecify.annotations.Nullable;

/** A scrolling column of entries, each with its own height, centred in the list's width. */
public abstract class AbstractSelectionList<E extends AbstractSelectionList.Entry<E>> extends AbstractWidget {
    protected final int defaultEntryHeight;
    private final List<E> children = new ArrayList<>();
    private double scrollAmount;
    private @Nullable E focusedEntry;

    protected AbstractSelectionList(Minecraft minecraft, int width, int height, int y, int defaultEntryHeight) {
        // The minecraft argument is ignored, while Minecraft's list keeps it in a field.
        super(0, y, width, height, Component.empty());
        this.defaultEntryHeight = defaultEntryHeight;
    }

    public List<E> children() {
        return children;
    }

    protected int addEntry(E entry) {
        return addEntry(entry, defaultEntryHeight);
    }

    protected int addEntry(E entry, int height) {
        entry.setHeight(height);
        children.add(entry);
        return children.size() - 1;
    }

    protected void clearEntries() {
        children.clear();
        focusedEntry = null;
        scrollAmount = 0;
    }

    public int getRowWidth() {
        return 220;
    }

    public int getRowLeft() {
        return x + width / 2 - getRowWidth() / 2;
    }

    public void setScrollAmount(double amount) {
        scrollAmount = Math.max(0, Math.min(amount, maxScrollAmount()));
        int top = y + 4 - (int) scrollAmount;
        for (E entry : children) {
            entry.setX(getRowLeft());
            entry.setY(top);
            entry.setWidth(getRowWidth());
            top += entry.getHeight();
        }
    }

    public int maxScrollAmount() {
        int total = 8;
        for (E entry : children) total += entry.getHeight();
        return Math.max(0, total - height);
    }

    protected @Nullable E getEntryAtPosition(double mouseX, double mouseY) {
        if (!isMouseOver(mouseX, mouseY)) return null;
        for (E entry : children) if (entry.isMouseOver(mouseX, mouseY)) return entry;
        return null;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        setScrollAmount(scrollAmount);
        E hovered = getEntryAtPosition(mouseX, mouseY);
        // Only the entries inside the scissor are drawn. Minecraft's list also draws a scrollbar,
        // its background and separators, and a highlight on the selected entry.
        graphics.enableScissor(x, y, x + width, y + height);
        for (E entry : children) {
            if (entry.getY() + entry.getHeight() < y || entry.getY() > y + height) continue;
            entry.extractContent(graphics, mouseX, mouseY, entry == hovered, partialTick);
        }
        graphics.disableScissor();
    }

    @Override
    public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
        setScrollAmount(scrollAmount);
        // Clicks only reach entries. Dragging the scrollbar, which Minecraft's list supports, is
        // not handled.
        E entry = getEntryAtPosition(event.x(), event.y());
        if (entry == null || !entry.mouseClicked(event, doubleClick)) return false;
        setFocusedEntry(entry);
        return true;
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double scrollX, double scrollY) {
        setScrollAmount(scrollAmount - scrollY * defaultEntryHeight / 2.0);
        return true;
    }

    @Override
    public boolean mouseReleased(MouseButtonEvent event) {
        return focusedEntry != null && focusedEntry.mouseReleased(event);
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        return focusedEntry != null && focusedEntry.keyPressed(event);
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        return focusedEntry != null && focusedEntry.charTyped(event);
    }

    @Override
    public void setFocused(boolean focused) {
        super.setFocused(focused);
        if (!focused) setFocusedEntry(null);
    }

    protected void setFocusedEntry(@Nullable E entry) {
        if (focusedEntry != null && focusedEntry != entry) focusedEntry.setFocused(false);
        focusedEntry = entry;
        if (entry != null) entry.setFocused(true);
    }

    /** One row of a list; the list places it each frame. */
    public abstract static class Entry<E extends Entry<E>> implements GuiEventListener {
        private static final int CONTENT_PADDING = 2;
        private int x;
        private int y;
        private int width;
        private int height;
        private boolean focused;

        public abstract void extractContent(GuiGraphicsExtractor graphics, int mouseX, int mouseY, boolean hovered,
                                            float partialTick);

        @Override
        public boolean isMouseOver(double mouseX, double mouseY) {
            return mouseX >= x && mouseY >= y && mouseX < x + width && mouseY < y + height;
        }

        @Override
        public void setFocused(boolean focused) {
            this.focused = focused;
        }

        @Override
        public boolean isFocused() {
            return focused;
        }

        public int getY() {
            return y;
        }

        public int getHeight() {
            return height;
        }

        public void setX(int x) {
            this.x = x;
        }

        public void setY(int y) {
            this.y = y;
        }

        public void setWidth(int width) {
            this.width = width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public int getContentX() {
            return x + CONTENT_PADDING;
        }

        public int getContentY() {
            return y + CONTENT_PADDING;
        }

        public int getContentWidth() {
            return width - 2 * CONTENT_PADDING;
        }

        public int getContentHeight() {
            return height - 2 * CONTENT_PADDING;
        }

        public int getContentRight() {
            return getContentX() + getContentWidth();
        }

        public int getContentBottom() {
            return getContentY() + getContentHeight();
        }

        public int getContentXMiddle() {
            return getContentX() + getContentWidth() / 2;
        }

        public int getContentYMiddle() {
            return getContentY() + getContentHeight() / 2;
        }
    }
}
