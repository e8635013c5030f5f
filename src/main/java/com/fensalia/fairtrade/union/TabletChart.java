/*
 * Computes pixel positions for a line chart of daily points with murmur and rally reference
 * levels. of fixes the frame and the vertical scale, x and y map an index or a point value to
 * pixels, points maps a whole series, and ticks chooses axis labels that do not overlap.
 */
package com.fensalia.fairtrade.union;

import java.util.ArrayList;
import java.util.List;

/**
 * 不満点の推移グラフの寸法計算。
 * 縦軸の上限は最大値の1.2倍にする。
 */
public record TabletChart(int left, int top, int width, int height, int scale) {
	private static final double HEADROOM = 1.2;

	public static TabletChart of(java.util.List<Integer> days, int murmur, int rally,
			int left, int top, int width, int height) {
		// Starting at 1 and including rally and murmur keeps both reference lines on the chart and
		// keeps the scale above zero for the division in y. For example, a maximum of 50 gives a
		// scale of ceil(60) = 60.
		var highest = Math.max(1, Math.max(rally, murmur));
		for (var points : days) {
			highest = Math.max(highest, points);
		}
		return new TabletChart(left, top, Math.max(1, width), Math.max(1, height),
				Math.max(1, (int) Math.ceil(highest * HEADROOM)));
	}

	/** 点の横位置。点が1つなら右端に置く。 */
	public int x(int index, int count) {
		// Indices are spread evenly from left to left + width. For example, with count 5 and width
		// 100, index 2 lands at left + 50.
		return count <= 1 ? left + width : left + (int) Math.round((double) index * width / (count - 1));
	}

	/** 不満点→縦位置（0が下端）。軸の上限より上は全部上端に丸める。 */
	public int y(int points) {
		// Negative points clamp to the bottom edge. For example, with scale 60 and height 120, 30
		// points gives share 0.5 and y = top + 60.
		var share = Math.clamp((double) points / scale, 0.0, 1.0);
		return top + height - (int) Math.round(share * height);
	}

	public int bottom() {
		return top + height;
	}

	/** 描くべき点列（{横,縦}ピクセル）。 */
	public java.util.List<int[]> points(java.util.List<Integer> days) {
		var points = new java.util.ArrayList<int[]>(days.size());
		for (var i = 0; i < days.size(); i++) {
			points.add(new int[] {x(i, days.size()), y(days.get(i))});
		}
		return points;
	}

	/**
	 * 目盛りを置く点数。0・最高値（rallyを超えるときだけ）・rally・murmurのうち，
	 * 既に選んだ目盛りと縦に{@code lineHeight}ピクセル未満しか離れないものは落として，小さい順に返す。
	 */
	public java.util.List<Integer> ticks(java.util.List<Integer> days, int murmur, int rally, int lineHeight) {
		var highest = 0;
		for (var points : days) {
			highest = Math.max(highest, points);
		}
		// Candidates are checked in the order 0, highest (when above rally), rally, murmur, so
		// earlier ones win a conflict. Values outside 0 to scale are skipped, and the survivors
		// are then sorted ascending.
		var wanted = new java.util.ArrayList<>(java.util.List.of(0, rally, murmur));
		if (highest > rally) {
			wanted.add(1, highest);
		}
		var ticks = new java.util.ArrayList<Integer>();
		for (var value : wanted) {
			var clear = value >= 0 && value <= scale
					&& ticks.stream().noneMatch(other -> Math.abs(y(other) - y(value)) < lineHeight);
			if (clear) {
				ticks.add(value);
			}
		}
		ticks.sort(Integer::compare);
		return ticks;
	}
}
