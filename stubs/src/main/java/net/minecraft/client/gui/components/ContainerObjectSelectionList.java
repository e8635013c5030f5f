// Stand-in for Minecraft's ContainerObjectSelectionList.
package net.minecraft.client.gui.components;

import java.util.List;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.narration.NarratableEntry;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import org.jspecify.annotations.Nullable;

/** A list whose rows hold widgets of their own; clicks, keys and text reach those widgets. */
public abstract class ContainerObjectSelectionList<E extends ContainerObjectSelectionList.Entry<E>> extends AbstractSelectionList<E> {
    protected ContainerObjectSelectionList(Minecraft minecraft, int width, int height, int y, int defaultEntryHeight) {
        super(minecraft, width, height, y, defaultEntryHeight);
    }

    /** A row of widgets; the one last clicked has the focus. */
    public abstract static class Entry<E extends Entry<E>> extends AbstractSelectionList.Entry<E> {
        private @Nullable GuiEventListener focusedChild;

        public abstract List<? extends GuiEventListener> children();

        public abstract List<? extends NarratableEntry> narratables();

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            for (GuiEventListener child : children()) {
                if (child.mouseClicked(event, doubleClick)) {
                    if (focusedChild != null && focusedChild != child) focusedChild.setFocused(false);
                    focusedChild = child;
                    child.setFocused(true);
                    return true;
                }
            }
            return false;
        }

        /**
         * Drags are not passed on to the focused widget here, unlike Minecraft's entries, which
         * forward a left-button drag to it.
         */
        @Override
        public boolean mouseReleased(MouseButtonEvent event) {
            return focusedChild != null && focusedChild.mouseReleased(event);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            return focusedChild != null && focusedChild.keyPressed(event);
        }

        @Override
        public boolean charTyped(CharacterEvent event) {
            return focusedChild != null && focusedChild.charTyped(event);
        }

        @Override
        public void setFocused(boolean focused) {
            super.setFocused(focused);
            if (!focused && focusedChild != null) {
                focusedChild.setFocused(false);
                focusedChild = null;
            }
        }
    }
}
