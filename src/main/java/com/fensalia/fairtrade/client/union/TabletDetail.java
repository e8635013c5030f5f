/*
 * Lays out and draws the tablet's detail view from one journal payload, then answers cursor and
 * scroll questions about that same layout. layOut works out the chart's geometry from the board
 * rectangle and builds the page, and the constructor clamps the scroll. It then draws the chart
 * and the list into the caller's sketch. The instance keeps that geometry fixed, so pointAt,
 * lineAt and scrollTo work on exactly what was drawn. highlight and bubble each return a fresh
 * sketch for one entry, using one index shared by the journal entries, their payload texts and the
 * chart points' entry().
 */
package com.fensalia.fairtrade.client.union;

import com.fensalia.fairtrade.network.UnionJournalPayload;
import com.fensalia.fairtrade.union.AttitudeChart;
import com.fensalia.fairtrade.union.ChalkIcons;
import com.fensalia.fairtrade.union.ChalkMath;
import com.fensalia.fairtrade.union.ChalkTally;
import com.fensalia.fairtrade.union.JournalPage;
import com.fensalia.fairtrade.union.JournalWords;
import com.fensalia.fairtrade.union.UnionJournal;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * The tablet's detail view: the attitude chart on top, the scrollable journal list below it, and
 * the hover highlights and bubbles for single entries. Laid out from one journal payload.
 */
final class TabletDetail {

    /**
     * Horizontal inset in pixels from the board's edges to the chart and the list.
     */
    private static final int PAD = 10;
    /**
     * Height of one list row, and also the line step inside bubbles.
     */
    private static final int LINE = 10;
    private static final int ENTRY_ICON = 9;
    /**
     * Width kept free right of the plot for the trend arrow (4 px gap plus 11 px shaft) and its
     * word.
     */
    private static final int TREND_ROOM = 48;
    /**
     * Cursor distance within which pointAt counts a chart point as hit; highlight draws its ring
     * at this same 5 px.
     */
    private static final double POINT_RADIUS = 5.0;
    /**
     * Wrap width for the entry text inside a bubble.
     */
    private static final int BUBBLE_TEXT = 150;
    private static final int TALLY_H = 7;

    /**
     * Colours are plain 0xRRGGBB values with no alpha byte.
     */
    private static final int CHALK = 0xEEEEE4;
    private static final int RED = 0xE2685A;
    private static final int GREEN = 0x8CD47E;

    private final Font font;
    private final UnionJournalPayload journal;
    private final List<UnionJournal.Entry> entries;
    private final AttitudeChart.Layout chart;
    private final List<JournalPage.Line> lines;
    /**
     * Board rectangle as {x, y, width, height}, kept for placing bubbles.
     */
    private final int[] board;
    private final int listX;
    private final int listTop;
    private final int listWidth;
    /**
     * Number of list rows that fit, never less than one.
     */
    private final int visible;
    /**
     * Index of the first list line shown, held between 0 and maxScroll().
     */
    private final int scroll;

    private TabletDetail(Font font, UnionJournalPayload journal, AttitudeChart.Layout chart,
            int[] board, int listTop, int listBottom, int scroll) {
        this.font = font;
        this.journal = journal;
        this.entries = journal.journal();
        this.chart = chart;
        this.lines = JournalPage.lines(entries);
        this.board = board;
        // The list's width leaves PAD on both sides plus an 8 px strip for the scroll arrows,
        // which list() draws at right + 3.
        this.listX = board[0] + PAD;
        this.listTop = listTop;
        this.listWidth = board[2] - PAD * 2 - 8;
        // For example, listTop 120 and listBottom 205 give 85 / 10 = 8 rows; the floor of one
        // keeps maxScroll and the loops sensible when the area is empty or inverted.
        this.visible = Math.max(1, (listBottom - listTop) / LINE);
        // The stored scroll is clamped here, so a stale value from the caller cannot scroll past
        // the end.
        this.scroll = Math.clamp(scroll, 0, JournalPage.maxScroll(lines, visible));
    }

    /**
     * Text width in pixels as the font measures it, used for fitting, wrapping and centring.
     */
    private int width(String text) {
        return font.width(Component.literal(text));
    }

    private String fit(String text, int width) {
        return ChalkMath.fit(text, width, this::width);
    }

    /**
     * The switch has no default, so adding a constant to Change fails to compile until a colour is
     * chosen for it.
     */
    private static int rgb(AttitudeChart.Change change) {
        return switch (change) {
            case WORSE -> RED;
            case BETTER -> GREEN;
            case LEVEL -> CHALK;
        };
    }

    /** Lays out the detail view over the board and draws the chart and list into {@code sketch}. */
    static TabletDetail layOut(ChalkSketch sketch, Font font, int[] board,
            UnionJournalPayload journal, int scroll, int listBottom) {
        // Exact mode widens the left margin to 20 px so the numeric tick labels fit left of the
        // axis.
        boolean exact = journal.exact();
        int x = board[0];
        int top = board[1] + 30;
        int left = x + PAD + (exact ? 20 : 6);
        int right = x + board[2] - PAD - TREND_ROOM;
        // Half of what is left after the fixed margins, held to 44–160 px; for example, a board
        // 240 tall gives (240 − 76) / 2 = 82.
        int chartHeight = Math.clamp((board[3] - 30 - 30 - 16) / 2, 44, 160);
        var chart = AttitudeChart.layout(journal.journal(), journal.points(), journal.rally(),
                journal.today(), journal.tick(), left, top, right - left, chartHeight);
        var page = new TabletDetail(
                font, journal, chart, board, chart.bottom() + 4 + LINE + 6, listBottom, scroll);
        // Drawn only after the constructor has clamped scroll, so the list draws the same rows
        // that lineAt reports.
        page.chart(sketch);
        page.list(sketch);
        return page;
    }

    /** Draws the axes, ticks, labels, guides, the attitude line and the trend arrow. */
    private void chart(ChalkSketch sketch) {
        boolean exact = journal.exact();
        var c = chart;
        int left = c.left();
        int right = c.right();
        int bottom = c.bottom();
        int top = c.top();
        int chalk = CHALK;

        // The vertical axis runs 4 px above the plot's top, and the two short strokes make its
        // arrowhead; the horizontal axis does the same past the right edge.
        sketch.stroke(left, bottom, left, top - 4, chalk);
        sketch.stroke(left - 2, top - 1, left, top - 4, chalk);
        sketch.stroke(left + 2, top - 1, left, top - 4, chalk);
        sketch.stroke(left, bottom, right + 4, bottom, chalk);
        sketch.stroke(right + 1, bottom - 3, right + 4, bottom, chalk);
        sketch.stroke(right + 1, bottom + 3, right + 4, bottom, chalk);

        for (int value : AttitudeChart.ticks(c, journal.murmur(), journal.rally(), LINE)) {
            int y = c.y(value);
            sketch.stroke(left - 3, y, left, y, chalk);
            if (exact) {
                String number = Integer.toString(value);
                // Right-aligned 4 px left of the axis and raised 4 px so the number sits across
                // its tick.
                sketch.text(number, left - 4 - width(number), y - 4, chalk);
            }
        }

        // Day ticks are always drawn; the labels count back from today when exact, otherwise
        // only two fixed landmarks are shown.
        long today = journal.today();
        long first = UnionJournal.firstDay(today);
        // Going to today + 1 also marks the right edge of today's column, so every day has ticks
        // at both of its edges.
        for (long day = first; day <= today + 1; day++) {
            int dayX = c.dayX(day);
            sketch.stroke(dayX, bottom, dayX, bottom + 2, chalk);
        }
        if (exact) {
            int last = Integer.MIN_VALUE;
            for (long day = first; day <= today; day++) {
                String label = Long.toString(day - today);
                // Each label is centred on the middle of its day's column.
                int from = (c.dayX(day) + c.dayX(day + 1)) / 2;
                int labelX = from - width(label) / 2;
                // A label is skipped unless it starts more than 3 px past the end of the last
                // drawn one; if the previous label ends at 50, one starting at 52 is dropped.
                if (labelX > last + 3) {
                    sketch.text(label, labelX, bottom + 4, chalk);
                    last = labelX + width(label);
                }
            }
        } else {
            String ago = Component.translatable("fairtrade.tablet.chart.two_weeks_ago").getString();
            String now = Component.translatable("fairtrade.tablet.chart.today").getString();
            sketch.text(ago, left, bottom + 4, chalk);
            int from = (c.dayX(today) + c.dayX(today + 1)) / 2;
            // Today's label is centred on its column but pulled left so it never runs past the
            // plot's right edge.
            sketch.text(now, Math.min(from - width(now) / 2, right - width(now)), bottom + 4, chalk);
        }

        // The rally guide is always drawn at attitude 0. The murmur guide appears only when the
        // murmur value is below the rally value, at the attitude computed from both.
        int rallyY = c.y(0);
        int concern = RED;
        if (journal.murmur() < journal.rally()) {
            int murmurY = c.y(AttitudeChart.attitude(journal.rally(), journal.murmur()));
            sketch.dashed(left + 1, murmurY, right + 2, murmurY, concern);
            // The label sits above the guide unless that would reach the top of the plot.
            int labelY = murmurY - 9 > top ? murmurY - 9 : murmurY + 2;
            sketch.text(Component.translatable("fairtrade.tablet.chart.murmur").getString(),
                    left + 3, labelY, concern);
        }
        sketch.dashed(left + 1, rallyY, right + 2, rallyY, concern);
        sketch.text(Component.translatable("fairtrade.tablet.chart.rally").getString(),
                left + 3, rallyY + 2, concern);

        List<AttitudeChart.Point> points = c.points();
        List<AttitudeChart.Change> segments = c.segments();
        // Segment i − 1 joins points i − 1 and i and takes its own colour. Only points from index
        // 1 on can get an event dot, because the first point is never checked.
        for (int i = 1; i < points.size(); i++) {
            var from = points.get(i - 1);
            var to = points.get(i);
            sketch.stroke(from.x(), from.y(), to.x(), to.y(), rgb(segments.get(i - 1)));
            if (to.event()) {
                sketch.picture(ChalkPictures.DOT, to.x() - 1, to.y() - 1, chalk);
            }
        }
        // The chart must hold at least one point, since getLast on an empty list throws.
        trend(sketch, points.getLast());
    }

    /** A short arrow off the last point with its word beside it, in the trend's colour. */
    private void trend(ChalkSketch sketch, AttitudeChart.Point last) {
        AttitudeChart.Change trend =
                AttitudeChart.trend(entries, journal.points(), journal.today(), journal.tick());
        int rgb = rgb(trend);
        int x0 = last.x() + 4;
        int y0 = last.y();
        int x1 = x0 + 11;
        // Screen y grows downward, so WORSE slopes the shaft down 7 px and BETTER up 7 px.
        int y1 = y0 + switch (trend) {
            case WORSE -> 7;
            case BETTER -> -7;
            case LEVEL -> 0;
        };
        sketch.stroke(x0, y0, x1, y1, rgb);
        double angle = Math.atan2(y1 - y0, x1 - x0);
        // Each barb is 4 px long, pointing back from the tip at ±0.6 rad around the shaft. For a
        // LEVEL arrow this rounds to ends at (x1 − 3, y1 ± 2).
        for (double side : new double[]{-0.6, 0.6}) {
            sketch.stroke(
                    x1 - (int) Math.round(Math.cos(angle + side) * 4),
                    y1 - (int) Math.round(Math.sin(angle + side) * 4),
                    x1, y1, rgb);
        }
        // The word's translation key is built from the trend's own key.
        sketch.text(Component.translatable("fairtrade.tablet.trend." + trend.key()).getString(),
                x1 + 3, y1 - 4, rgb);
    }

    /** The scrollable list: a heading per day, each entry with its icon, and the scroll arrows. */
    private void list(ChalkSketch sketch) {
        int chalk = CHALK;
        int right = listX + listWidth;
        // An empty journal shows only the message, with no rows and no arrows.
        if (lines.isEmpty()) {
            sketch.text(Component.translatable("fairtrade.tablet.detail.empty").getString(),
                    listX, listTop, chalk);
            return;
        }
        List<UnionJournalPayload.Line> texts = journal.entries();
        for (int i = scroll; i < Math.min(lines.size(), scroll + visible); i++) {
            var line = lines.get(i);
            int y = listTop + (i - scroll) * LINE;
            if (line.heading()) {
                String day = Component.translatable("fairtrade.journal.day", line.day()).getString();
                sketch.text(day, listX, y, chalk);
                // The dashed rule starts 4 px after the day text and runs at mid-row to the list's
                // right edge.
                sketch.dashed(listX + width(day) + 4, y + 4, right, y + 4, chalk);
            } else {
                var entry = entries.get(line.entry());
                // The icon's colour comes from this entry's own change, not from the chart segment
                // around it.
                sketch.icon(ChalkIcons.of(entry.kind()), listX + 4, y, ENTRY_ICON,
                        rgb(AttitudeChart.of(entry)));
                String text = texts.get(line.entry()).text().getString()
                        + JournalWords.times(entry.count());
                // The space left after the 4 px indent, the icon and a 5 px gap.
                String shown = fit(text, right - listX - ENTRY_ICON - 5);
                sketch.text(shown, listX + ENTRY_ICON + 5, y, chalk);
                // A hover hint covering the whole row carries the full text, but only when fitting
                // has cut it.
                if (!shown.equals(text)) {
                    sketch.hint(listX, y, listWidth, LINE, List.of(Component.literal(text)));
                }
            }
        }
        int arrowX = right + 3;
        if (scroll > 0) {
            sketch.picture(ChalkPictures.UP, arrowX, listTop + 1, chalk);
        }
        // The down arrow sits on the last visible row whenever lines remain below it.
        if (scroll < JournalPage.maxScroll(lines, visible)) {
            sketch.picture(ChalkPictures.DOWN, arrowX, listTop + visible * LINE - 5, chalk);
        }
    }

    // --- scrolling & geometry ---------------------------------------------------------------

    int maxScroll() {
        return JournalPage.maxScroll(lines, visible);
    }

    int scroll() {
        return scroll;
    }

    /** {@code scroll} moved just enough to bring {@code entry}'s line into view. */
    int scrollTo(int entry) {
        // Returns a new scroll value and leaves the stored one unchanged; an entry with no line
        // keeps the current scroll.
        int line = JournalPage.lineOf(lines, entry);
        if (line < 0) {
            return scroll;
        }
        int moved = line < scroll ? line - 1 : line >= scroll + visible ? line - visible + 1 : scroll;
        return Math.clamp(moved, 0, maxScroll());
    }

    /** The number of journal entries. */
    int entries() {
        return entries.size();
    }

    /** The entry whose chart point sits under the cursor, or {@code -1}. */
    int pointAt(double mouseX, double mouseY) {
        int point = AttitudeChart.pointAt(chart.points(), mouseX, mouseY, POINT_RADIUS);
        // Turns the chart point's index into the entry index the point carries.
        return point < 0 ? -1 : chart.points().get(point).entry();
    }

    /** The entry on the visible line under the cursor, or {@code -1}. */
    int lineAt(double mouseX, double mouseY) {
        if (mouseX < listX || mouseX >= listX + listWidth || mouseY < listTop) {
            return -1;
        }
        // mouseY is at least listTop here, so the cast rounds down. The index < scroll + visible
        // check stands in for a bottom bound, which is why none is tested above.
        int index = scroll + (int) ((mouseY - listTop) / LINE);
        return index < lines.size() && index < scroll + visible ? lines.get(index).entry() : -1;
    }

    /** The chart point of {@code entry}, or {@code null}. */
    int @Nullable [] point(int entry) {
        int index = chart.pointOf(entry);
        // Returns a new {x, y} array on every call.
        return index < 0 ? null
                : new int[]{chart.points().get(index).x(), chart.points().get(index).y()};
    }

    /** A ring at the entry's point and a chalked pointer beside its line. */
    ChalkSketch highlight(int entry) {
        var sketch = new ChalkSketch(4 + entry);
        int[] point = point(entry);
        if (point != null) {
            sketch.ring(point[0], point[1], 5, CHALK);
        }
        // When the entry has no line, lineOf's −1 is below scroll (never negative), so no pointer
        // is drawn; the same holds when the line is scrolled out of view.
        int line = JournalPage.lineOf(lines, entry);
        if (line >= scroll && line < scroll + visible) {
            int y = listTop + (line - scroll) * LINE;
            // A five-row triangle drawn 6 px left of the list, pointing at the row.
            sketch.picture(new String[]{"#  ", "## ", "###", "## ", "#  "}, listX - 6, y + 1,
                    CHALK);
        }
        return sketch;
    }

    /** A bubble's box ({@code x, y, width, height}) and its drawing. */
    record Bubble(int[] box, ChalkSketch sketch) {}

    /**
     * The bubble over the chart point of {@code entry}, or {@code null} when the entry is not on
     * the chart. The box is fitted around the text and the delta; its two strokes run to the point.
     */
    @Nullable Bubble bubble(int entry) {
        int[] point = point(entry);
        if (point == null) {
            return null;
        }
        var journalEntry = entries.get(entry);
        String text = journal.entries().get(entry).text().getString()
                + JournalWords.times(journalEntry.count());
        List<String> lines = ChalkMath.wrap(text, BUBBLE_TEXT, this::width);
        int textWidth = 0;
        for (String line : lines) {
            textWidth = Math.max(textWidth, width(line));
        }
        int delta = journalEntry.delta();
        boolean exact = journal.exact();
        String number = JournalWords.signed(delta);
        int count = Math.abs(delta);
        // With no delta there is no points row. In exact mode the row is the signed number's
        // width; otherwise it is 6 px for a minus stroke when negative, plus the tally, plus 10 px
        // for a trailing "..".
        int pointsWidth = delta == 0 ? 0 : exact ? width(number)
                : (delta < 0 ? 6 : 0) + ChalkTally.width(count) + (ChalkTally.more(count) ? 10 : 0);
        // PAD gives 5 px on each side, matching the text's x + 5 inset.
        int width = Math.max(textWidth, pointsWidth) + PAD;
        // For example, two wrapped lines and a non-zero delta give 2 · 10 + 12 + 6 = 38 px.
        int height = lines.size() * LINE + (delta != 0 ? LINE + 2 : 0) + 6;
        // The bubble is placed inside the board inset by 2 px, starting 22 px below the board's
        // top; the returned place also gives the base and tip of its pointer.
        var place = AttitudeChart.bubble(point[0], point[1], width, height,
                board[0] + 2, board[1] + 22,
                board[0] + board[2] - 2, board[1] + board[3] - 2);

        var sketch = new ChalkSketch(8 + entry);
        int chalk = CHALK;
        sketch.box(place.x(), place.y(), place.width(), place.height(), chalk);
        // Two strokes from 3 px either side of the base meet at the tip, forming a wedge toward
        // the point.
        sketch.stroke(place.baseX() - 3, place.baseY(), place.tipX(), place.tipY(), chalk);
        sketch.stroke(place.baseX() + 3, place.baseY(), place.tipX(), place.tipY(), chalk);
        int y = place.y() + 4;
        for (String line : lines) {
            sketch.text(line, place.x() + 5, y, chalk);
            // After the loop y is the row under the last text line, where the delta is drawn.
            y += LINE;
        }
        if (delta != 0) {
            // Exact: the signed number. Otherwise a tally, led by a short stroke when negative.
            int x = place.x() + 5;
            // Gains draw red and losses green; tally strokes stay chalk-coloured, and only the
            // minus stroke or exact number take the colour.
            int rgb = delta > 0 ? RED : GREEN;
            if (exact) {
                sketch.text(number, x, y, rgb);
            } else {
                if (delta < 0) {
                    sketch.stroke(x, y + 3, x + 3, y + 3, rgb);
                    x += 6;
                }
                for (int[] stroke : ChalkTally.strokes(count, x, y, TALLY_H)) {
                    sketch.stroke(stroke[0], stroke[1], stroke[2], stroke[3], chalk);
                }
                if (ChalkTally.more(count)) {
                    sketch.text("..", x + ChalkTally.width(count) + 2, y, chalk);
                }
            }
        }
        return new Bubble(new int[]{place.x(), place.y(), place.width(), place.height()}, sketch);
    }
}
