package com.fensalia.fairtrade.blueprint;

import com.mojang.serialization.Dynamic;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import net.minecraft.SharedConstants;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.nbt.Tag;
import net.minecraft.util.datafix.DataFixTypes;
import net.minecraft.util.datafix.DataFixers;
import net.minecraft.util.datafix.fixes.References;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/** Turns an uploaded NBT file — a vanilla structure or a Litematica schematic — into a {@link BlueprintShape}. */
public final class BlueprintReader {
	// Keeps a hostile file from ballooning in memory.
	private static final long MAX_BYTES = 64L * 1024 * 1024;
	// Files saved before this data version are run up to date.
	private static final int CURRENT = SharedConstants.getCurrentVersion().dataVersion().version();

	private BlueprintReader() {
	}

	/**
	 * The result of a read; unknown counts palette entries whose block could not be resolved,
	 * summed over every region of a schematic.
	 */
	public record Read(BlueprintShape shape, Optional<String> name, Optional<String> author, int unknown) {
	}

	/** Reads a compressed tag as a Litematica schematic or as a vanilla structure, as the caller says. */
	public static Read read(InputStream in, boolean litematic, int maxSize) throws IOException {
		// The accounter caps the decompressed tag at MAX_BYTES, so an oversized file fails here
		// before any shape is built.
		CompoundTag tag = NbtIo.readCompressed(in, NbtAccounter.create(MAX_BYTES));
		return litematic ? litematic(tag, maxSize) : structure(tag, maxSize);
	}

	/** A vanilla structure: one box of blocks, with the palette and the size saying where each block sits. */
	public static Read structure(CompoundTag tag, int maxSize) {
		// The whole tag is run up to date first, so the palette entries below are passed version
		// -1 and not updated a second time.
		tag = update(tag);
		ListTag size = tag.getListOrEmpty("size");
		int width = size.getIntOr(0, 0);
		int height = size.getIntOr(1, 0);
		int depth = size.getIntOr(2, 0);
		// A missing or short size list reads as zero and is refused here as an empty building.
		checkSize(width, height, depth, maxSize);

		// Most structures write "palette" (one list); some write "palettes" (a list of alternatives), of which the
		// first is taken.
		CompoundTag structure = tag;
		ListTag paletteTag = tag.getList("palette")
				.orElseGet(() -> structure.getListOrEmpty("palettes").getListOrEmpty(0));
		List<@Nullable BlockState> palette = palette(paletteTag, -1);

		BlueprintShape.Builder shape = new BlueprintShape.Builder(width, height, depth);
		ListTag blocks = tag.getListOrEmpty("blocks");
		blocks.compoundStream().forEach(block -> {
			int id = block.getIntOr("state", -1);
			ListTag pos = block.getListOrEmpty("pos");
			int x = pos.getIntOr(0, -1);
			int y = pos.getIntOr(1, -1);
			int z = pos.getIntOr(2, -1);
			// A state outside the palette, or one the palette could not resolve, leaves the cell
			// void.
			@Nullable BlockState state = id >= 0 && id < palette.size() ? palette.get(id) : null;
			// Positions outside the declared size are dropped silently; Builder.set would throw on
			// them.
			if (state != null && x >= 0 && y >= 0 && z >= 0 && x < width && y < height && z < depth) {
				shape.set(x, y, z, state);
			}
		});
		// A structure keeps its creator under "author"; a blank one counts as none.
		return new Read(shape.build(), Optional.empty(), tag.getString("author").filter(a -> !a.isBlank()),
				unknown(palette));
	}

	private record Region(String name, CompoundTag tag, int x, int y, int z, int sizeX, int sizeY, int sizeZ) {
	}

	/** A Litematica schematic: regions of bit-packed blocks, anywhere in the world and either way round. */
	public static Read litematic(CompoundTag root, int maxSize) {
		// A schematic without a data version is taken as current, so its palette is left as
		// written.
		int version = root.getIntOr("MinecraftDataVersion", CURRENT);
		CompoundTag regions = root.getCompoundOrEmpty("Regions");
		List<Region> list = new ArrayList<>();
		for (String key : regions.keySet()) {
			CompoundTag tag = regions.getCompoundOrEmpty(key);
			CompoundTag pos = tag.getCompoundOrEmpty("Position");
			CompoundTag size = tag.getCompoundOrEmpty("Size");
			int sx = size.getIntOr("x", 0);
			int sy = size.getIntOr("y", 0);
			int sz = size.getIntOr("z", 0);
			// A region with a zero side holds no cells and takes no part in the bounds.
			if (sx == 0 || sy == 0 || sz == 0) continue;
			// A size may be negative; the lowest corner is found from the position and the size together.
			list.add(new Region(key, tag, LitematicMath.min(pos.getIntOr("x", 0), sx),
					LitematicMath.min(pos.getIntOr("y", 0), sy), LitematicMath.min(pos.getIntOr("z", 0), sz),
					Math.abs(sx), Math.abs(sy), Math.abs(sz)));
		}
		// Every region was empty or missing; checkSize would otherwise report the same as an empty
		// building.
		if (list.isEmpty()) throw new IllegalArgumentException("The schematic has no regions");

		int minX = list.stream().mapToInt(Region::x).min().orElse(0);
		int minY = list.stream().mapToInt(Region::y).min().orElse(0);
		int minZ = list.stream().mapToInt(Region::z).min().orElse(0);
		// The bounds span every region: regions at x 0 and 10, both 5 wide, give minX 0 and width
		// 15.
		int width = list.stream().mapToInt(r -> r.x() + r.sizeX()).max().orElse(0) - minX;
		int height = list.stream().mapToInt(r -> r.y() + r.sizeY()).max().orElse(0) - minY;
		int depth = list.stream().mapToInt(r -> r.z() + r.sizeZ()).max().orElse(0) - minZ;
		checkSize(width, height, depth, maxSize);

		int unknown = 0;
		BlueprintShape.Builder shape = new BlueprintShape.Builder(width, height, depth);
		for (Region region : list) {
			// Each region numbers its blocks from its own palette.
			List<@Nullable BlockState> palette = palette(region.tag().getListOrEmpty("BlockStatePalette"), version);
			unknown += unknown(palette);
			long[] blocks = region.tag().getLongArray("BlockStates").orElse(new long[0]);
			int bits = LitematicMath.bits(palette.size());
			long cells = (long) region.sizeX() * region.sizeY() * region.sizeZ();
			// Too few longs for the packed cells would make the reads below run off the array.
			if (blocks.length < LitematicMath.longs(cells, bits))
				throw new IllegalArgumentException("Region " + region.name() + " is cut short");
			for (int y = 0; y < region.sizeY(); y++) {
				for (int z = 0; z < region.sizeZ(); z++) {
					for (int x = 0; x < region.sizeX(); x++) {
						int id = LitematicMath.get(blocks, bits,
								LitematicMath.index(x, y, z, region.sizeX(), region.sizeZ()));
						// Packed bits can hold an id past the palette when it is not a power of
						// two; such cells stay void.
						@Nullable BlockState state = id < palette.size() ? palette.get(id) : null;
						if (state == null) continue;
						// Air from one region never overwrites a block another region already placed.
						if (state.isAir() && !shape.isVoid(region.x() - minX + x, region.y() - minY + y,
								region.z() - minZ + z))
							continue;
						// Regions are laid over each other in map order, so where two solid blocks
						// overlap the later region wins.
						shape.set(region.x() - minX + x, region.y() - minY + y, region.z() - minZ + z, state);
					}
				}
			}
		}
		// A blank name or author counts as none.
		CompoundTag metadata = root.getCompoundOrEmpty("Metadata");
		return new Read(shape.build(), metadata.getString("Name").filter(s -> !s.isBlank()),
				metadata.getString("Author").filter(s -> !s.isBlank()), unknown);
	}

	/**
	 * Each side is limited on its own; the Builder further caps the whole volume at MAX_VOLUME.
	 */
	private static void checkSize(int width, int height, int depth, int maxSize) {
		if (width <= 0 || height <= 0 || depth <= 0)
			throw new IllegalArgumentException("The building is empty");
		if (width > maxSize || height > maxSize || depth > maxSize)
			throw new IllegalArgumentException("The building is " + width + "x" + height + "x" + depth
					+ ", the limit is " + maxSize + " each way (blueprints.max_size)");
	}

	private static List<@Nullable BlockState> palette(ListTag entries, int version) {
		List<@Nullable BlockState> palette = new ArrayList<>(entries.size());
		for (int i = 0; i < entries.size(); i++) {
			CompoundTag entry = updated(entries.getCompoundOrEmpty(i), version);
			// Structures call the block "id", schematics "Name".
			BlockState state = NbtUtils.readBlockState(
					BuiltInRegistries.BLOCK, entry);
			// Parsing resolves what it can and leaves the rest as air. Only that unresolved air is unknown, not a
			// block that was genuinely air all along.
			String id = entry.getString("id").or(() -> entry.getString("Name")).orElse("");
			// An entry that parsed to air but is not named as air, an empty name included, becomes
			// null and counts as unknown.
			palette.add(state.isAir() && !id.endsWith("air") ? null : state);
		}
		return palette;
	}

	private static int unknown(List<@Nullable BlockState> palette) {
		return (int) palette.stream().filter(Objects::isNull).count();
	}

	private static CompoundTag update(CompoundTag tag) {
		// A structure with no data version is treated as version 500 and fixed up from there.
		int version = NbtUtils.getDataVersion(tag, 500);
		return version < CURRENT ? DataFixTypes.STRUCTURE.updateToCurrentVersion(DataFixers.getDataFixer(), tag, version) : tag;
	}

	private static CompoundTag updated(CompoundTag tag, int version) {
		// A negative version means the caller already updated the whole tag.
		if (version < 0 || version >= CURRENT) return tag;
		Tag updated = DataFixers.getDataFixer().update(References.BLOCK_STATE,
				new Dynamic<>(NbtOps.INSTANCE, tag), version, CURRENT).getValue();
		// A fixer that returns something other than a compound leaves the entry as it was.
		return updated instanceof CompoundTag u ? u : tag;
	}
}
