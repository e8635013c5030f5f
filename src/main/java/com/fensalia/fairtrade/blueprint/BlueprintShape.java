package com.fensalia.fairtrade.blueprint;

import io.netty.buffer.ByteBuf;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * A building as the mod keeps it: a box of blocks plus a palette the cells point into. Structures and Litematica
 * files are both flattened into this one thing the rest of the mod reads the same way.
 */
public final class BlueprintShape {
	/**
	 * A cell value meaning nothing is built there, as opposed to a palette index of an air block.
	 */
	public static final int VOID = -1;

	public static final StreamCodec<RegistryFriendlyByteBuf, BlueprintShape> STREAM_CODEC = StreamCodec.of(
			BlueprintShape::write, BlueprintShape::read);
	private static final StreamCodec<ByteBuf, BlockState> STATE_CODEC = ByteBufCodecs.idMapper(Block.BLOCK_STATE_REGISTRY);

	private final int width;
	private final int height;
	private final int depth;
	private final List<BlockState> palette;
	/**
	 * Cells are laid out y, then z, then x: index (y * depth + z) * width + x, so in a 4 wide, 3
	 * deep shape (1, 2, 3) is cell 45.
	 */
	private final int[] cells;

	private BlueprintShape(int width, int height, int depth, List<BlockState> palette, int[] cells) {
		this.width = width;
		this.height = height;
		this.depth = depth;
		this.palette = List.copyOf(palette);
		// The array is kept as given, not copied; a Builder must not be set after build.
		this.cells = cells;
	}

	public int width() { return width; }
	public int height() { return height; }
	public int depth() { return depth; }
	public Vec3i size() { return new Vec3i(width, height, depth); }

	public boolean contains(int x, int y, int z) {
		return x >= 0 && y >= 0 && z >= 0 && x < width && y < height && z < depth;
	}

	/** The block here, or {@code null} where nothing is built — air and nothing are different things. */
	public @Nullable BlockState get(int x, int y, int z) {
		if (!contains(x, y, z)) return null;
		int id = cells[(y * depth + z) * width + x];
		return id == VOID ? null : palette.get(id);
	}

	/** Cells holding a block other than air. */
	public int blockCount() {
		int count = 0;
		// Void cells and air are both left out of the count.
		for (int id : cells) if (id != VOID && !palette.get(id).isAir()) count++;
		return count;
	}

	/** Every distinct state with how many cells carry it, air left out. */
	public Map<BlockState, Integer> counts() {
		int[] seen = new int[palette.size()];
		for (int id : cells) if (id != VOID) seen[id]++;
		Map<BlockState, Integer> result = new HashMap<>();
		for (int i = 0; i < seen.length; i++) {
			BlockState state = palette.get(i);
			// merge sums in case the palette holds one state twice, which a decoded palette does
			// not rule out.
			if (seen[i] > 0 && !state.isAir()) result.merge(state, seen[i], Integer::sum);
		}
		return result;
	}

	/**
	 * The first cell, in y, z, x order, holding a block the test accepts.
	 */
	public Optional<BlockPos> find(Predicate<BlockState> test) {
		for (int y = 0; y < height; y++) {
			for (int z = 0; z < depth; z++) {
				for (int x = 0; x < width; x++) {
					BlockState state = get(x, y, z);
					if (state != null && test.test(state)) return Optional.of(new BlockPos(x, y, z));
				}
			}
		}
		return Optional.empty();
	}

	public List<BlockState> palette() {
		return palette;
	}

	private static void write(RegistryFriendlyByteBuf buf, BlueprintShape shape) {
		buf.writeVarInt(shape.width);
		buf.writeVarInt(shape.height);
		buf.writeVarInt(shape.depth);
		buf.writeVarInt(shape.palette.size());
		for (BlockState state : shape.palette) STATE_CODEC.encode(buf, state);
		// Run-length encoded: each run is its cell value plus one, then its length.
		int i = 0;
		while (i < shape.cells.length) {
			int id = shape.cells[i];
			int run = 1;
			while (i + run < shape.cells.length && shape.cells[i + run] == id) run++;
			// Plus one so VOID goes as zero and every value is a non-negative varint. Cells
			// 5,5,5,-1 go as 6,3 then 0,1.
			buf.writeVarInt(id + 1);
			buf.writeVarInt(run);
			i += run;
		}
	}

	private static BlueprintShape read(RegistryFriendlyByteBuf buf) {
		int width = buf.readVarInt();
		int height = buf.readVarInt();
		int depth = buf.readVarInt();
		long volume = (long) width * height * depth;
		// Checked before allocating, so a buffer cannot make the client allocate more than
		// MAX_VOLUME cells.
		if (width <= 0 || height <= 0 || depth <= 0 || volume > Builder.MAX_VOLUME)
			throw new IllegalArgumentException("Blueprint of " + width + "x" + height + "x" + depth);
		int paletteSize = buf.readVarInt();
		List<BlockState> palette = new ArrayList<>(paletteSize);
		for (int i = 0; i < paletteSize; i++) palette.add(STATE_CODEC.decode(buf));
		int[] cells = new int[(int) volume];
		int i = 0;
		while (i < cells.length) {
			int id = readCell(buf, paletteSize);
			int run = buf.readVarInt();
			// A zero or negative run would loop forever or go backwards; one past the end would
			// overrun the array.
			if (run <= 0 || i + run > cells.length)
				throw new IllegalArgumentException("Blueprint cells overrun");
			java.util.Arrays.fill(cells, i, i + run, id);
			i += run;
		}
		return new BlueprintShape(width, height, depth, palette, cells);
	}

	/** A cell indexes the palette, or is void — and nothing a buffer tells us may index anywhere it pleases. */
	private static int readCell(FriendlyByteBuf buf, int paletteSize) {
		// Stored plus one, so a void cell goes on the wire as zero.
		int id = buf.readVarInt() - 1;
		if (id < VOID || id >= paletteSize)
			throw new IllegalArgumentException("Blueprint cell " + id + " outside a palette of " + paletteSize);
		return id;
	}

	/** Builds a shape one block at a time. */
	public static final class Builder {
		/**
		 * 262,144 cells, the same limit the decoder applies to what arrives over the network.
		 */
		public static final long MAX_VOLUME = 64L * 64 * 64;

		private final int width;
		private final int height;
		private final int depth;
		private final List<BlockState> palette = new ArrayList<>();
		private final Map<BlockState, Integer> indices = new HashMap<>();
		private final int[] cells;

		public Builder(int width, int height, int depth) {
			if (width <= 0 || height <= 0 || depth <= 0 || (long) width * height * depth > MAX_VOLUME)
				throw new IllegalArgumentException("Blueprint of " + width + "x" + height + "x" + depth);
			this.width = width;
			this.height = height;
			this.depth = depth;
			this.cells = new int[width * height * depth];
			java.util.Arrays.fill(cells, VOID);
		}

		public void set(int x, int y, int z, BlockState state) {
			if (x < 0 || y < 0 || z < 0 || x >= width || y >= height || z >= depth)
				throw new IllegalArgumentException("Block at " + x + "," + y + "," + z + " outside "
						+ width + "x" + height + "x" + depth);
			// Each distinct state gets the next palette index the first time it is set, so the
			// palette holds no duplicates.
			int id = indices.computeIfAbsent(state, s -> {
				palette.add(s);
				return palette.size() - 1;
			});
			cells[(y * depth + z) * width + x] = id;
		}

		/**
		 * No bounds check; callers pass coordinates already inside the shape.
		 */
		public boolean isVoid(int x, int y, int z) {
			return cells[(y * depth + z) * width + x] == VOID;
		}

		public BlueprintShape build() {
			return new BlueprintShape(width, height, depth, palette, cells);
		}
	}
}
