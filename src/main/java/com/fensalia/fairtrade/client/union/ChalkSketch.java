package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.union.ChalkIcons;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

/**
 * One page's marks, in the order they were added.
 *
 * <p>Each mark carries its own seed, made from a constant, the page and its
 * position in the list, so the same page always draws the same way.
 */
final class ChalkSketch {

    /** Weight of one letter of text. */
    static final int LETTER = 5;

    /**
     * Seeds come only from the page and the mark count, so redrawing a page repeats every wobble
     * exactly.
     */
    private static final long SEED = 0x000000_7AB1E7C4A1L;

    private final long page;
    private final List<Mark> marks = new ArrayList<>();
    private final List<Hint> hints = new ArrayList<>();

    ChalkSketch(long page) {
        this.page = page;
    }

    /** A drawn mark; {@code progress} 0..1 cuts it off in drawing order. */
    @FunctionalInterface
    interface Draw {
        void draw(Chalk chalk, double progress);
    }

    /**
     * The weight is the mark's share of the page's drawing time, in pixels or letters times
     * LETTER.
     */
    record Mark(int weight, Draw draw) {
    }

    /** A hover area and the tooltip lines it shows. */
    record Hint(int x, int y, int width, int height, List<Component> lines) {

        boolean over(double mouseX, double mouseY) {
            // Half-open: the right and bottom edges are outside.
            return mouseX >= x && mouseX < x + width && mouseY >= y && mouseY < y + height;
        }
    }

    List<Mark> marks() {
        // Copies, so callers cannot change the page's order or seeds.
        return List.copyOf(marks);
    }

    List<Hint> hints() {
        return List.copyOf(hints);
    }

    /** One weight per mark, in order. */
    List<Integer> weights() {
        return marks.stream().map(Mark::weight).toList();
    }

    private long seed() {
        // Mark count is part of the seed, so each mark must get its seed before it is added.
        return SEED ^ page * 0x9E3779B97F4A7C15L ^ marks.size() * 0xC2B2AE3D27D4EB4FL;
    }

    void stroke(int x0, int y0, int x1, int y1, int rgb) {
        long seed = seed();
        List<int[]> pixels = Chalk.stroke(seed, x0, y0, x1, y1);
        marks.add(new Mark(pixels.size(),
            (chalk, progress) -> chalk.pixels(pixels, rgb, seed, progress, false)));
    }

    /** A steady line drawn dashed. */
    void dashed(int x0, int y0, int x1, int y1, int rgb) {
        long seed = seed();
        List<int[]> pixels = Chalk.steady(seed, x0, y0, x1, y1);
        marks.add(new Mark(pixels.size(),
            (chalk, progress) -> chalk.pixels(pixels, rgb, seed, progress, true)));
    }

    void hatch(int x, int y, int width, int height, double filled, int rgb) {
        long seed = seed();
        List<int[]> pixels = Chalk.hatch(seed, x, y, width, height, filled);
        if (!pixels.isEmpty()) { // nothing filled, no mark
            // Hatching weighs half its pixel count, so it fills in faster than a line of the same
            // size.
            marks.add(new Mark(pixels.size() / 2,
                (chalk, progress) -> chalk.pixels(pixels, rgb, seed, progress, false)));
        }
    }

    void text(String text, int x, int y, int rgb) {
        // Empty text adds no mark, so it neither takes time nor shifts the following seeds.
        if (text.isEmpty()) {
            return;
        }
        long seed = seed();
        marks.add(new Mark(Chalk.letters(text) * LETTER,
            (chalk, progress) -> chalk.text(text, x, y, rgb, seed, progress)));
    }

    void picture(String[] rows, int x, int y, int rgb) {
        long seed = seed();
        marks.add(new Mark(Chalk.dots(rows),
            (chalk, progress) -> chalk.picture(rows, x, y, rgb, seed, progress)));
    }

    /** An icon's strokes scaled to {@code size}; see {@link ChalkIcons}. */
    void icon(List<ChalkIcons.Stroke> strokes, int x, int y, int size, int rgb) {
        for (ChalkIcons.Stroke stroke : strokes) {
            line(x + ChalkIcons.scale(stroke.x0(), size), y + ChalkIcons.scale(stroke.y0(), size),
                x + ChalkIcons.scale(stroke.x1(), size), y + ChalkIcons.scale(stroke.y1(), size), rgb);
        }
    }

    /** A steady line, used for frames and icons. */
    void line(int x0, int y0, int x1, int y1, int rgb) {
        long seed = seed();
        List<int[]> pixels = Chalk.steady(seed, x0, y0, x1, y1);
        marks.add(new Mark(pixels.size(),
            (chalk, progress) -> chalk.pixels(pixels, rgb, seed, progress, false)));
    }

    void box(int x, int y, int width, int height, int rgb) {
        // Each side stops a pixel short of the corner, leaving the corners open like hand-drawn
        // lines.
        line(x + 1, y, x + width - 2, y, rgb);
        line(x + width - 1, y + 1, x + width - 1, y + height - 2, rgb);
        line(x + width - 2, y + height - 1, x + 1, y + height - 1, rgb);
        line(x, y + height - 2, x, y + 1, rgb);
    }

    /** A circle from eight chords of wobbly strokes. */
    void ring(int x, int y, int radius, int rgb) {
        int[][] corners = new int[8][];
        for (int i = 0; i < 8; i++) {
            double angle = 2 * Math.PI * i / 8;
            corners[i] = new int[] {
                x + (int) Math.round(Math.cos(angle) * radius),
                y + (int) Math.round(Math.sin(angle) * radius)};
        }
        for (int i = 0; i < 8; i++) {
            int[] from = corners[i];
            // Index 8 wraps to 0, closing the ring.
            int[] to = corners[(i + 1) % 8];
            stroke(from[0], from[1], to[0], to[1], rgb);
        }
    }

    void hint(int x, int y, int width, int height, List<Component> lines) {
        // The lines are copied, so later changes by the caller do not reach the tooltip.
        hints.add(new Hint(x, y, width, height, List.copyOf(lines)));
    }
}
