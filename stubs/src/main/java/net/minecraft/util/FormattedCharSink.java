// Stand-in for Minecraft's FormattedCharSink.
package net.minecraft.util;

import net.minecraft.network.chat.Style;

/** Takes styled characters one code point at a time; false stops. */
@FunctionalInterface
public interface FormattedCharSink {
    boolean accept(int position, Style style, int codePoint);
}
