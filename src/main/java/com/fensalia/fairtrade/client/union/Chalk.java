package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.union.ChalkMath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;

/**
 * Lines that look chalked, in pixels so the same rules serve every screen
 * scale.
 *
 * <p>The math comes from {@link ChalkMath}. This class draws: every pixel of a
 * line gets its own {@link GuiGraphicsExtractor#fill}.
 */
final class Chalk {

    static final int WHITE = 0xEEEEE4;
    static final int RED = 0xE2685A;
    static final int GREEN = 0x8CD47E;

    private static final double HAND = 1.2;
    private static final int TEXT_ALPHA = 0xD8;
    private static final int TEXT_UNEVEN = 0x24;
    private static final double TEXT_DRIFT = 5;
    private static final int PICTURE_ALPHA = 0xA0;

    private final GuiGraphicsExtractor graphics;
    private final Font font;

    Chalk(GuiGraphicsExtractor graphics, Font font) {
        this.graphics = graphics;
        this.font = font;
    }

    /** A wobbly stroke; {@code seed} varies the hand from line to line. */
    static List<int[]> stroke(long seed, int x0, int y0, int x1, int y1) {
        return ChalkMath.stroke(seed, x0, y0, x1, y1, HAND);
    }

    /** A steadier stroke, with half the hand's wobble. */
    static List<int[]> steady(long seed, int x, int y, int x2, int y2) {
        return ChalkMath.stroke(seed, x, y, x2, y2, 0.6);
    }

    /** Short slanted strokes every second pixel, over the filled fraction of the width. */
    static List<int[]> hatch(long seed, int x, int y, int width, int height, double filled) {
        // The fill is clamped to 0..1, so 0.5 over 40 pixels draws 20 columns, hatched at 10 of
        // them.
        int drawn = (int) Math.round(Math.clamp(filled, 0d, 1d) * width);
        List<int[]> pixels = new ArrayList<>();
        for (int sx = x; sx < x + drawn; sx += 2) {
            // From the bottom edge up to the top, leaning right.
            pixels.addAll(ChalkMath.stroke(seed + sx, sx, y + height - 1,
                sx + Math.min(height - 1, 2), y, 0.6));
        }
        return pixels;
    }

    void pixels(List<int[]> pixels, int rgb, long seed, double progress, boolean dashed) {
        // Progress picks a prefix of the pixels, so a stroke appears from its start to its end.
        int shown = ChalkMath.shown(pixels.size(), progress);
        for (int i = 0; i < shown; i++) {
            // In dashed mode only the pixels ChalkMath.dash accepts for period 3 are drawn.
            if (dashed && !ChalkMath.dash(i, 3)) {
                continue;
            }
            // The roughness is in the alpha, never the position.
            int alpha = ChalkMath.alpha(seed, i);
            if (alpha <= 0) {
                continue;
            }
            int[] p = pixels.get(i);
            graphics.fill(p[0], p[1], p[0] + 1, p[1] + 1, ChalkMath.argb(rgb, alpha));
        }
    }

    /**
     * Code points, not chars, so a letter outside the basic plane counts once and matches text().
     */
    static int letters(String text) {
        return text.codePointCount(0, text.length());
    }

    /** Text drawn letter by letter, each with its own small drift and alpha. */
    void text(String text, int x, int y, int rgb, long seed, double progress) {
        int shown = ChalkMath.shown(letters(text), progress);
        int at = x;
        // i moves by chars while drawn counts letters, so surrogate pairs stay whole.
        for (int i = 0, drawn = 0; i < text.length() && drawn < shown; drawn++) {
            int codePoint = text.codePointAt(i);
            i += Character.charCount(codePoint);
            Component letter = Component.literal(Character.toString(codePoint));
            int dy = (int) Math.round(ChalkMath.wobble(seed, drawn, TEXT_DRIFT) * 0.7);
            // Alpha varies around TEXT_ALPHA by up to TEXT_UNEVEN either way, from a seed apart
            // from the drift.
            int alpha = TEXT_ALPHA + (int) Math.round(
                ChalkMath.noise(seed ^ 0x2545F491L, drawn) * TEXT_UNEVEN);
            graphics.text(font, letter, at, y + dy, ChalkMath.argb(rgb, alpha), false);
            at += font.width(letter);
        }
    }

    /** The number of '#' dots in a picture. */
    static int dots(String[] rows) {
        int count = 0;
        for (String row : rows) {
            count += (int) row.chars().filter(c -> c == '#').count();
        }
        return count;
    }

    /** Draws the '#' dots row by row, as many as the progress allows. */
    void picture(String[] rows, int x, int y, int rgb, long seed, double progress) {
        int shown = ChalkMath.shown(dots(rows), progress);
        for (int row = 0, drawn = 0; row < rows.length && drawn < shown; row++) {
            for (int column = 0; column < rows[row].length() && drawn < shown; column++) {
                if (rows[row].charAt(column) != '#') {
                    continue;
                }
                // A floor on alpha keeps every dot of a picture visible, unlike line pixels.
                int alpha = Math.max(PICTURE_ALPHA, ChalkMath.alpha(seed, drawn));
                graphics.fill(x + column, y + row, x + column + 1, y + row + 1,
                    ChalkMath.argb(rgb, alpha));
                drawn++;
            }
        }
    }
}
