package com.fensalia.fairtrade.blueprint;

/**
 * The arithmetic of a Litematica region: its corner, and the block ids packed tightly into a long
 * array, where one id may span two longs.
 */
final class LitematicMath {
	private LitematicMath() {
	}

	/**
	 * The lowest corner along one axis; a negative size reaches back from the position.
	 */
	static int min(int position, int size) {
		return size < 0 ? position + size + 1 : position;
	}

	/**
	 * Bits per id for a palette: enough for every entry, and never fewer than two.
	 */
	static int bits(int paletteSize) {
		return Math.max(2, 32 - Integer.numberOfLeadingZeros(Math.max(paletteSize - 1, 0)));
	}

	/**
	 * How many longs hold the given number of cells at the given width, the last one partly filled.
	 */
	static long longs(long cells, int bits) {
		return (cells * bits + 63) / 64;
	}

	/**
	 * A cell's place in the packed array: x runs fastest, then z, then y.
	 */
	static long index(int x, int y, int z, int sizeX, int sizeZ) {
		return ((long) y * sizeZ + z) * sizeX + x;
	}

	/**
	 * The id at the given cell index; its low bits come from one long and, where it crosses the
	 * boundary, its high bits from the next.
	 */
	static int get(long[] data, int bits, long index) {
		long bit = index * bits;
		int start = (int) (bit >>> 6);
		int offset = (int) (bit & 63);
		long mask = (1L << bits) - 1;
		long value = data[start] >>> offset;
		if (offset + bits > 64) value |= data[start + 1] << (64 - offset);
		return (int) (value & mask);
	}
}
