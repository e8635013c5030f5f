package com.fensalia.fairtrade.union;

import java.util.ArrayList;
import java.util.List;

/**
 * The union's attitude as a curve over time, from the journal's first day to today.
 * <p>
 * Pure layout math: no Minecraft types but the journal's records.
 */
public final class AttitudeChart {
	/** Number of days the trend looks back. */
	public static final int TREND_DAYS = 3;
	/** Share of the attitude range added below the lowest point. */
	private static final double FOOTROOM = 0.15;

	private AttitudeChart() {
	}

	/** Direction of a change in attitude. */
	public enum Change {
		BETTER("better"),
		WORSE("worse"),
		/** no change */
		LEVEL("level");

		private final String key;

		Change(String key) {
			this.key = key;
		}

		/**
		 * @return the key of this change
		 */
		public String key() {
			return key;
		}

		/** What happened to the attitude between two values. */
		public static Change of(int before, int after) {
			return after > before ? BETTER : after < before ? WORSE : LEVEL;
		}
	}

	/**
	 * One vertex of the curve: its pixel position, the attitude there, and which journal
	 * entry it belongs to.
	 *
	 * @param entry   index of the journal entry, or {@code -1} for vertices without one
	 */
	public record Point(int x, int y, int attitude, int entry) {
		/**
		 * @return whether this vertex carries a journal entry
		 */
		public boolean event() {
			return entry >= 0;
		}
	}

	/**
	 * The finished chart: pixel area, the range of the attitude axis and the time axis, and
	 * the vertices. Vertex 0 is the starting point, the last one is now.
	 */
	public record Layout(
			int left, int top, int width, int height,
			int low, int high,
			long start, long end,
			List<Point> points
	) {
		/** Pixel x of a time. */
		public int x(long time) {
			// Guards against a zero span; times outside the span are pinned to the edges.
			double share = Math.clamp((double) (time - start) / Math.max(1L, end - start), 0.0, 1.0);
			return left + (int) Math.round(share * width);
		}

		/** Pixel y of an attitude; low is the bottom edge. */
		public int y(int attitude) {
			double share = Math.clamp((double) (attitude - low) / Math.max(1, high - low), 0.0, 1.0);
			// Screen y grows downward, so higher attitude gives a smaller y.
			return top + height - (int) Math.round(share * height);
		}

		/** Pixel x of the start of a day. */
		public int dayX(long day) {
			// A Minecraft day is 24000 ticks; day 2 starts at tick 48000.
			return x(day * 24000L);
		}

		/**
		 * @return the bottom edge, pixel-wise
		 */
		public int bottom() {
			return top + height;
		}

		/**
		 * @return the right edge, pixel-wise
		 */
		public int right() {
			return left + width;
		}

		/** The change between each pair of consecutive vertices. */
		public List<Change> segments() {
			List<Change> steps = new ArrayList<>();
			for (int i = 1; i < points.size(); i++) {
				steps.add(Change.of(points.get(i - 1).attitude(), points.get(i).attitude()));
			}
			return steps;
		}

		/**
		 * Which vertex belongs to this journal entry.
		 * @param entry journal entry index
		 * @return vertex index, or -1 if none
		 */
		public int pointOf(int entry) {
			for (int i = 0; i < points.size(); i++) {
				if (points.get(i).entry() == entry) {
					return i;
				}
			}
			return -1;
		}
	}

	/** What a journal entry did to the attitude: by its delta, or else by its kind. */
	public static Change of(UnionJournal.Entry entry) {
		// A positive delta raises the complaint tally, which lowers the attitude, so it counts as
		// worse.
		return entry.delta() != 0
				? (entry.delta() > 0 ? Change.WORSE : Change.BETTER)
				: switch (entry.kind()) {
				case RALLY_STARTED, RALLY_IGNORED, PROMISE_BROKEN, PETITION_REFUSED, BOYCOTT_STARTED ->
						Change.WORSE;
				case RALLY_MET, RALLY_FREED, RALLY_PAID, PROMISE_KEPT, PETITION_SIGNED,
						BOYCOTT_ENDED, FORGIVEN -> Change.BETTER;
				default -> Change.LEVEL;
			};
	}

	/**
	 * The ticks of the attitude axis: 0, the ceiling, the current attitude and the lowest
	 * point if below 0; each only if within range and not closer than a line height to one
	 * already kept.
	 */
	public static List<Integer> ticks(Layout chart, int murmur, int rally, int sign) {
		int cookie = 0;
		for (Point point : chart.points()) {
			cookie = Math.min(cookie, point.attitude());
		}
		// The current attitude comes from rally minus the murmur tally.
		List<Integer> wanted = new ArrayList<>(List.of(0, chart.high(), attitude(rally, murmur)));
		if (cookie < 0) {
			wanted.add(cookie);
		}
		List<Integer> kept = new ArrayList<>();
		for (int value : wanted) {
			if (value < chart.low() || value > chart.high()) {
				continue;
			}
			// Values listed earlier win a tie, so 0 and the ceiling survive over the current value
			// and the minimum.
			if (kept.stream().noneMatch(other -> Math.abs(chart.y(other) - chart.y(value)) < sign)) {
				kept.add(value);
			}
		}
		kept.sort(Integer::compare);
		return kept;
	}

	/** The attitude built from both tallies. */
	public static int attitude(int rally, int points) {
		return rally - points;
	}

	/**
	 * Lays out the chart. The time span runs from the journal's first day to the end of
	 * today; the attitude range covers all vertices plus some room below.
	 */
	public static Layout layout(List<UnionJournal.Entry> entries, int murmur, int rally, long day, int time, int left, int top, int width, int height) {
		// One line of ticks per day: the span ends at the end of today, not at now.
		long spanStart = UnionJournal.firstDay(day) * 24000L;
		long spanEnd = (day + 1) * 24000L;
		// Time of day is clamped so the "now" vertex never slips into the next day.
		long now = day * 24000L + Math.clamp(time, 0, 23999);

		List<int[]> logical = new ArrayList<>(); // {kind, attitude, journal entry or -1}
		// The first vertex uses the tally before the first entry, or the current one when the
		// journal is empty.
		logical.add(new int[]{0, attitude(rally, entries.isEmpty() ? murmur : entries.getFirst().before()), -1});
		for (int i = 0; i < entries.size(); i++) {
			logical.add(new int[]{1, attitude(rally, entries.get(i).after()), i});
		}
		logical.add(new int[]{2, attitude(rally, murmur), -1});

		// The ceiling is at least 1 so a zero rally still leaves a non-empty range.
		int high = Math.max(rally, 1);
		int low = 0;
		for (int[] point : logical) {
			low = Math.min(low, point[1]);
			high = Math.max(high, point[1]);
		}
		// Room below is 15% of the range, at least 1: range -4..10 becomes low -4-ceil(2.1)=-7.
		low -= Math.max(1, (int) Math.ceil((high - low) * FOOTROOM));

		// A throwaway layout used only to map vertices to pixels before the point list exists.
		Layout box = new Layout(left, top, Math.max(1, width), Math.max(1, height), low, high, spanStart, spanEnd, List.of());

		List<Point> points = new ArrayList<>();
		for (int[] point : logical) {
			long x = point[0] == 0 ? spanStart
					: point[0] == 2 ? Math.max(now, entries.isEmpty() ? spanStart : entries.getLast().time())
					// A journal vertex sits at its entry's time.
					: entries.get(point[2]).time();
			points.add(new Point(box.x(x), box.y(point[1]), point[1], point[2]));
		}

		return new Layout(box.left(), box.top(), box.width(), box.height(), low, high, spanStart, spanEnd, List.copyOf(points));
	}

	/** The points at a given time, from the journal; the current value if it is empty. */
	public static int pointsAt(List<UnionJournal.Entry> entries, long time, int murmur) {
		if (entries.isEmpty()) {
			return murmur;
		}
		int attitude = entries.getFirst().before();
		for (UnionJournal.Entry entry : entries) {
			// Entries are assumed in time order; the scan stops at the first one after the given
			// time.
			if (entry.time() > time) {
				break;
			}
			attitude = entry.after();
		}
		return attitude;
	}

	/** How the attitude changed over the last {@link #TREND_DAYS} days. */
	public static Change trend(List<UnionJournal.Entry> entries, int murmur, long day, int time) {
		long now = day * 24000L + time;
		int past = pointsAt(entries, now - TREND_DAYS * 24000L, murmur);
		// Tallies are negated because attitude falls as points rise; fewer points now reads as
		// better.
		return Change.of(-past, -murmur);
	}

	/**
	 * The journal vertex under the mouse: the nearest one within the radius, or -1.
	 */
	public static int pointAt(List<Point> points, double mouseX, double mouseY, double radius) {
		int best = -1;
		// Starting at radius squared limits hits to the radius; ties go to the later vertex.
		double bestDistance = radius * radius;
		for (int i = 0; i < points.size(); i++) {
			Point point = points.get(i);
			double dx = point.x() + 0.5 - mouseX;
			double dy = point.y() + 0.5 - mouseY;
			double distance = dx * dx + dy * dy;
			// Start and now vertices carry no entry and are never picked.
			if (point.event() && distance <= bestDistance) {
				best = i;
				bestDistance = distance;
			}
		}
		return best;
	}

	/** Position of the hover bubble, with its arrow's tip and base. */
	public record Bubble(int x, int y, int width, int height, int tipX, int tipY, int baseX, int baseY) {
		/**
		 * Whether the bubble sits above the vertex.
		 */
		public boolean above() {
			return baseY == y + height;
		}
	}

	/**
	 * Places the bubble within the given frame: right of the vertex, or left if it does not
	 * fit; above the vertex, or below if there is no room above.
	 */
	public static Bubble bubble(int pointX, int pointY, int width, int height, int left, int top, int right, int bottom) {
		int gap = 8;
		int x = pointX + 4;
		if (x + width > right) {
			x = pointX - 4 - width;
		}
		// Clamped into the frame after flipping, so a bubble wider than the frame sticks to the
		// left edge.
		x = Math.max(left, Math.min(x, right - width));
		int y = pointY - gap - height;
		boolean above = y >= top;
		if (!above) {
			y = Math.min(pointY + gap, bottom - height);
		}
		// The arrow base stays 4 pixels in from the left and 5 from the right edge of the bubble.
		int baseX = Math.clamp(pointX, x + 4, Math.max(x + 4, x + width - 5));
		int baseY = above ? y + height : y;
		// The tip sits 2 pixels off the vertex toward the bubble so it does not cover the dot.
		return new Bubble(x, y, width, height, pointX, pointY + (above ? -2 : 2), baseX, baseY);
	}
}
