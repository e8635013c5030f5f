/*
 * Looks up dye-coloured blocks and items by name. Each lookup joins the colour's method_7792 name
 * with a fixed suffix, builds an identifier through class_2960.method_60656, and reads the block
 * registry field_41175 with it.
 */
package com.fensalia.fairtrade.version;

import net.minecraft.class_1767;
import net.minecraft.class_1792;
import net.minecraft.class_2248;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

/** Per-dye-color block and item lookups by vanilla registry name ({@code <color>_<kind>}). */
public final class Colors {
	private Colors() {}

	public static class_2248 wool(class_1767 color) {
		return class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_wool"));
	}

	public static class_2248 carpet(class_1767 color) {
		return class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_carpet"));
	}

	public static class_2248 bed(class_1767 color) {
		return class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_bed"));
	}

	public static class_2248 candle(class_1767 color) {
		return class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_candle"));
	}

	public static class_2248 wallBanner(class_1767 color) {
		return class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_wall_banner"));
	}

	public static class_1792 bannerItem(class_1767 color) {
		// The banner item comes from the banner block's method_8389 rather than from an item
		// registry lookup.
		return class_7923.field_41175.method_10223(class_2960.method_60656(color.method_7792() + "_banner")).method_8389();
	}

	public static class_1792 woolItem(class_1767 color) {
		// Reuses wool and converts that block with method_8389.
		return wool(color).method_8389();
	}
}
