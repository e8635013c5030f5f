package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.union.ChalkMath;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;

import org.jspecify.annotations.Nullable;

/**
 * The slate itself: a wooden frame with a face of dark slate,
 * dust and smudge across it, and two sticks of chalk on the bottom
 * rail. Everything here is direct fills - the slate is the floor the
 * marks are drawn onto, so it must never wobble the way the marks do.
 *
 * Its grain is seeded: two slates of the same size carry the same
 * smudges, so they never pop.
 */
final class ChalkBoard {

    // Slate-and-wood vocabulary, local to the slate.
    static final int FRAME = 6;

    private static final int BASE_W = 300;
    private static final int BASE_H = 210;

    private static final int WOOD = 0xFF6B4423;
    private static final int WOOD_LIGHT = 0xFF8E5F35;
    private static final int WOOD_DARK = 0xFF4A2E17;
    private static final int WOOD_GRAIN = 0xFF5A3A1C;

    static final int SLATE = 0xFF1E3B33;
    private static final int SLATE_LIGHT = 0xFF2E5E4E;

    private static final int SHADOW = 0x66000000;
    private static final int DUST = 0x10FFFFFF;

    // Texture seed: same size draws the same smudges.
    static final long SEED = 0x7AB1E7C4A1L;

    // The smudge field is drawn once per size and kept: the slate is a
    // static backdrop, the chalk on it is what moves.
    private int @Nullable [] size;
    private List<int[]> grain = List.of();
    private List<int[]> smudges = List.of();

    void draw(GuiGraphicsExtractor graphics, int x, int y, int w, int h) {
        int f = FRAME;

        // The frame: board wood, lit along the top and left.
        graphics.fill(x - f + 3, y - f + 3, x + w + f + 3, y + h + f + 3, SHADOW);
        // Drawn back to front: a shadow offset 3 px down and right, a dark edge, wood inset 1 px,
        // then a 1 px lit top and left rail over the wood.
        graphics.fill(x - f, y - f, x + w + f, y + h + f, WOOD_DARK);
        graphics.fill(x - f + 1, y - f + 1, x + w + f - 1, y + h + f - 1, WOOD);
        graphics.fill(x - f + 1, y - f + 1, x + w + f - 1, y - f + 2, WOOD_LIGHT);
        graphics.fill(x - f + 1, y - f + 1, x - f + 2, y + h + f - 1, WOOD_LIGHT);
        // This must run before the grain loop so the streaks match this size; it rebuilds only
        // when the size changes.
        texture(w, h);
        for (int[] seam : grain) {
            graphics.fill(x + seam[0], y + seam[1], x + seam[0] + seam[2], y + seam[1] + seam[3], WOOD_GRAIN);
        }

        // The face: a thin dark bezel, the stone, dust across it, a
        // smudge or two.
        graphics.fill(x - 1, y - 1, x + w + 1, y + h + 1, WOOD_DARK);
        graphics.fill(x, y, x + w, y + h, SLATE);
        graphics.fill(x, y, x + w, y + 1, SLATE_LIGHT);
        for (int[] smudge : smudges) {
            graphics.fill(x + smudge[0], y + smudge[1], x + smudge[0] + smudge[2], y + smudge[1] + smudge[3], DUST);
        }

        // Chalk, set on the rail: one white stick, one almost spent.
        graphics.fill(x + w - 52, y + h + 2, x + w - 38, y + h + 4, 0xFFEEEEE4);
        graphics.fill(x + w - 32, y + h + 2, x + w - 22, y + h + 4, 0xFFE2685A);
    }

    private void texture(int width, int height) {
        // The cache is keyed on width and height. It is null before the first draw, so the first
        // call always builds.
        if (size != null && size[0] == width && size[1] == height) {
            return;
        }
        size = new int[] {width, height};
        grain = grain(width, height);
        smudges = smudges(width, height);
    }

    /** Rough grain along the frame's four rails, seeded. */
    private static List<int[]> grain(int width, int height) {
        List<int[]> streaks = new ArrayList<>();
        long seed = 527675826886L;
        // The streak count scales with the perimeter. At 300x210 it is 28, and every 20 px of
        // extra width plus height adds one: 340x210 gives 30. Smaller boards get fewer, and a
        // count at or below zero draws none.
        int count = 28 + (width + height - BASE_W - BASE_H) / 20;
        for (int i = 0; i < count; i++) {
            // Each streak uses three noise indices, 3i, 3i+1 and 3i+2, so its position, length and
            // offset never share a draw.
            double along = (ChalkMath.noise(seed, i * 3L) + 1.0) / 2.0;
            int length = 8 + (int) Math.round((ChalkMath.noise(seed, i * 3L + 1) + 1.0) * 14.0);
            int across = (int) Math.round(ChalkMath.noise(seed, i * 3L + 2) + 1.0);
            // Streaks cycle top, bottom, left and right rails, so each rail gets about a quarter
            // of them.
            switch (i % 4) {
                case 0 -> streaks.add(new int[] {-4 + (int) (along * (width + FRAME * 2 - 4 - length)), -4 + across, length, 1});
                case 1 -> streaks.add(new int[] {-4 + (int) (along * (width + FRAME * 2 - 4 - length)), height + 1 + across, length, 1});
                case 2 -> streaks.add(new int[] {-4 + across, (int) (along * (height - length)), 1, length});
                default -> streaks.add(new int[] {width + 1 + across, (int) (along * (height - length)), 1, length});
            }
        }
        // The cached list is fixed, so nothing can change it between size checks.
        return List.copyOf(streaks);
    }

    /** Smudges: one-pixel rows wobbled into chalk dust, seeded. */
    private static List<int[]> smudges(int width, int height) {
        List<int[]> streaks = new ArrayList<>();
        long seed = 524162198052L;
        // The smudge count scales with area: 9 at 300x210, and 2 at 150x105 (9*15750/63000,
        // truncated).
        int count = 9 * width * height / (BASE_W * BASE_H);
        for (int i = 0; i < count; i++) {
            int length = 24 + (int) Math.round((ChalkMath.noise(seed, i * 4L) + 1.0) * 20.0);
            int thick = 4 + (int) Math.round((ChalkMath.noise(seed, i * 4L + 1) + 1.0) * 3.0);
            // This keeps the smudge start 6 px in from the slate edge, leaving room for its
            // length.
            int slantX = 6 + (int) (((ChalkMath.noise(seed, i * 4L + 2) + 1.0) / 2.0) * (width - 24 - length));
            int slantY = 6 + (int) (((ChalkMath.noise(seed, i * 4L + 3) + 1.0) / 2.0) * (height - 12 - thick));
            for (int line = 0; line < thick; line++) {
                // Each row gets its own noise index as long as a smudge has fewer than 64 rows.
                long t = i * 64L + line;
                // The left and right trims use differently seeded noise, so the two ends of a row
                // vary independently.
                int left = (int) Math.round((ChalkMath.noise(seed ^ 0x3C6EF372L, t) + 1.0) * 5.0);
                int right = length - (int) Math.round((ChalkMath.noise(seed ^ 0xA54FF53AL, t) + 1.0) * 7.0);
                // Each row shifts 2 px right of the one above, which slants the smudge.
                int slant = line * 2;
                // Rows trimmed to nothing or less are dropped.
                if (right > left) {
                    streaks.add(new int[] {slantX + left + slant, slantY + line, right - left, 1});
                }
            }
        }
        return List.copyOf(streaks);
    }
}
