// Stand-in for Minecraft's TextColor.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/** An RGB text colour. */
public final class TextColor {
    private final int value;

    private TextColor(int value) {
        this.value = value & 0xFFFFFF;
    }

    public static TextColor fromRgb(int rgb) {
        return new TextColor(rgb);
    }

    public static TextColor fromLegacyFormat(ChatFormatting format) {
        return format.isColor() ? fromRgb(format.getColor()) : null;
    }

    public int getValue() { return value; }

    @Override
    public boolean equals(Object o) { return o instanceof TextColor c && c.value == value; }

    @Override
    public int hashCode() { return Integer.hashCode(value); }

    /**
     * No format name is kept, so this always prints hex, while Minecraft's legacy colours print
     * their name.
     */
    @Override
    public String toString() { return String.format("#%06X", value); }
}
