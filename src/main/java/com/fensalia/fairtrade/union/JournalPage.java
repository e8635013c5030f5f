package com.fensalia.fairtrade.union;

import java.util.ArrayList;
import java.util.List;

/** The rows of the journal page: a heading for each day, newest day first, followed by that day's
 *  entries. Pure logic, without a screen. */
public final class JournalPage {
    private JournalPage() {}

    /** One row: {@code entry} is the index of the entry in the journal's list, or -1 for a day heading. */
    public record Line(long day, int entry) {
        public boolean heading() {
            return entry < 0;
        }
    }

    /** The rows for the journal's entries, given oldest first. */
    public static List<Line> lines(List<UnionJournal.Entry> entries) {
        List<Line> lines = new ArrayList<>();
        long day = Long.MIN_VALUE;
        // A heading is added whenever the day changes, so a day whose entries are not contiguous
        // gets a heading for each run.
        for (int i = entries.size() - 1; i >= 0; i--) { // newest entries first
            UnionJournal.Entry entry = entries.get(i);
            if (entry.day() != day) {
                day = entry.day();
                lines.add(new Line(day, -1));
            }
            // The index refers to the given list, not to the reversed order.
            lines.add(new Line(day, i));
        }
        return lines;
    }

    /** The furthest the page scrolls with {@code visible} rows shown; never negative. */
    public static int maxScroll(List<Line> lines, int visible) {
        // A visible count below one counts as one; e.g. 10 rows with 4 visible scroll at most 6.
        return Math.max(0, lines.size() - Math.max(1, visible));
    }

    /** The row showing {@code entry}, or -1 when there is none. */
    public static int lineOf(List<Line> lines, int entry) {
        for (int i = 0; i < lines.size(); i++) {
            // Passing -1 returns the first heading row.
            if (lines.get(i).entry() == entry) return i;
        }
        return -1;
    }
}
