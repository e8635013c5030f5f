// Stand-in for Minecraft's MapColor.
package net.minecraft.world.level.material;

/** The colour a block shows on maps. */
public final class MapColor {
    public static final MapColor NONE = new MapColor(0);
    public static final MapColor GRASS = new MapColor(0x7FB238);
    public static final MapColor WOOL = new MapColor(0xC7C7C7);
    public static final MapColor FIRE = new MapColor(0xFF0000);
    public static final MapColor ICE = new MapColor(0xA0A0FF);
    public static final MapColor METAL = new MapColor(0xA7A7A7);
    public static final MapColor PLANT = new MapColor(0x007C00);
    public static final MapColor SNOW = new MapColor(0xFFFFFF);
    public static final MapColor DIRT = new MapColor(0x976D4D);
    public static final MapColor STONE = new MapColor(0x707070);
    public static final MapColor WATER = new MapColor(0x4040FF);
    public static final MapColor WOOD = new MapColor(0x8F7748);
    public static final MapColor QUARTZ = new MapColor(0xFFFCF5);
    public static final MapColor COLOR_ORANGE = new MapColor(0xD87F33);
    public static final MapColor PODZOL = new MapColor(0x815631);
    public static final MapColor DEEPSLATE = new MapColor(0x646464);

    /**
     * Minecraft's MapColor also keeps an id and gives shaded colours; this stub keeps only the
     * base colour.
     */
    public final int col;

    private MapColor(int col) {
        this.col = col;
    }
}
