// Stand-in for Minecraft's EditBox.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;
import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import org.jspecify.annotations.Nullable;
import org.lwjgl.glfw.GLFW;

/** A one-line text field: typed text is added at the end while focused, Backspace removes the last character. */
public class EditBox extends AbstractWidget {
    public static final Style SEARCH_HINT_STYLE = Style.EMPTY.withColor(ChatFormatting.GRAY).withItalic(true);

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private int textColor = 0xFFE0E0E0;
    private @Nullable Component hint;
    private @Nullable Consumer<String> responder;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String text) {
        change(text.length() > maxLength ? text.substring(0, maxLength) : text);
    }

    private void change(String text) {
        if (text.equals(value)) return;
        value = text;
        if (responder != null) responder.accept(text);
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
        if (value.length() > maxLength) change(value.substring(0, maxLength));
    }

    public void setHint(Component hint) {
        this.hint = hint;
    }

    public void setResponder(Consumer<String> responder) {
        this.responder = responder;
    }

    public void setTextColor(int color) {
        this.textColor = color;
    }

    @Override
    public boolean charTyped(CharacterEvent event) {
        // Text is only ever added at the end, unlike Minecraft's box, which inserts at the cursor
        // and replaces any selection.
        if (!active || !isFocused() || event.codepoint() < 32 || event.codepoint() == '§') return false;
        String typed = event.codepointAsString();
        if (value.length() + typed.length() <= maxLength) change(value + typed);
        return true;
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        if (!active || !isFocused()) return false;
        // Backspace is the only key handled; Minecraft's box also takes Delete, the arrow keys,
        // Home, End and the copy, cut, paste and select-all shortcuts.
        if (event.key() == GLFW.GLFW_KEY_BACKSPACE) {
            if (!value.isEmpty()) change(value.substring(0, value.offsetByCodePoints(value.length(), -1)));
            return true;
        }
        return false;
    }

    @Override
    protected void extractWidgetRenderState(GuiGraphicsExtractor graphics, int mouseX, int mouseY, float partialTick) {
        graphics.fill(x, y, x + width, y + height, 0xFF000000);
        graphics.outline(x, y, width, height, isFocused() ? 0xFFFFFFFF : 0xFFA0A0A0);
        int textY = y + (height - 8) / 2;
        if (value.isEmpty() && hint != null && !isFocused()) {
            graphics.text(font, font.plainSubstrByWidth(hint.getString(), width - 8), x + 4, textY, 0xFF808080, false);
            return;
        }
        String shown = value;
        // The end of the text stays in view, as where the cursor is.
        while (font.width(shown + "_") > width - 8 && !shown.isEmpty()) shown = shown.substring(1);
        graphics.text(font, shown + (isFocused() ? "_" : ""), x + 4, textY, textColor, true);
    }
}
