// Stand-in for Minecraft's ChatFormatting.
package net.minecraft;

/** The chat colours and text formats the mod uses. */
public enum ChatFormatting {
    DARK_GREEN(0x00AA00),
    DARK_AQUA(0x00AAAA),
    DARK_RED(0xAA0000),
    GOLD(0xFFAA00),
    GRAY(0xAAAAAA),
    DARK_GRAY(0x555555),
    BLUE(0x5555FF),
    GREEN(0x55FF55),
    AQUA(0x55FFFF),
    RED(0xFF5555),
    LIGHT_PURPLE(0xFF55FF),
    YELLOW(0xFFFF55),
    WHITE(0xFFFFFF),
    BOLD(null),
    STRIKETHROUGH(null),
    UNDERLINE(null),
    ITALIC(null);

    private final Integer color;

    ChatFormatting(Integer color) {
        this.color = color;
    }

    /** The RGB colour, or null for formats. */
    public Integer getColor() { return color; }

    public boolean isColor() { return color != null; }
}
