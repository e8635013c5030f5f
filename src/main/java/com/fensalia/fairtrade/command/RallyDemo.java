/*
 * Sets up a demo rally around a bell for the fairtrade union feature and counts what would stand
 * in its way. A caller can use obstructions to check the box before calling build. build first
 * discards villagers that earlier runs tagged, then lays a smooth-stone floor and clears the space
 * above it. Next it places the bell and two glass cages, and spawns tagged villagers whose meeting
 * point is that bell. Union.startDemo is called last and gives the result.
 */
package com.fensalia.fairtrade.command;

import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionMath;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Builds a demo rally ground around a bell: two glass cages, a row of protesters with placards and
 * a few children. Every spawned villager carries the {@value #ENTITY_TAG} tag and is removed when
 * the ground is rebuilt.
 */
final class RallyDemo {
	/**
	 * The box spans dx and dz from -9 to 9, so it is 19 by 19 blocks, and dy from 0 to 5, which is
	 * six layers above the floor.
	 */
	static final int RADIUS = 9;
	static final int HEIGHT = 5;
	private static final String ENTITY_TAG = "fairtrade_rally_demo";

	/**
	 * Cage centres relative to the bell, three blocks to either side on x and four blocks toward
	 * negative z.
	 */
	private static final BlockPos CELL = new BlockPos(-3, 0, -4);
	private static final BlockPos NURSERY = new BlockPos(3, 0, -4);

	/** Placard picture of each protester, in the order of {@link #PROFESSIONS}. */
	private static final List<String> PICTURES = List.of("prisoners", "children", "overwork", "killing",
			UnionMath.SLOGANS.get(0), UnionMath.SLOGANS.get(1), "culprit");

	/**
	 * This list is indexed in step with PICTURES, so both lists must keep the same length (seven
	 * each).
	 */
	private static final List<ResourceKey<VillagerProfession>> PROFESSIONS = List.of(
			VillagerProfession.LIBRARIAN, VillagerProfession.ARMORER, VillagerProfession.FARMER,
			VillagerProfession.CLERIC, VillagerProfession.FLETCHER, VillagerProfession.MASON,
			VillagerProfession.CARTOGRAPHER);

	private static final int CHILDREN = 3;

	private RallyDemo() {
	}

	/** Blocks in the build box that hold a block entity or cannot be replaced. */
	static int obstructions(ServerLevel level, BlockPos origin) {
		// Only layers 0 to HEIGHT are checked, not the floor layer at -1 that build overwrites.
		int count = 0;
		for (BlockPos pos : BlockPos.betweenClosed(origin.offset(-RADIUS, 0, -RADIUS),
				origin.offset(RADIUS, HEIGHT, RADIUS))) {
			BlockState state = level.getBlockState(pos);
			if (level.getBlockEntity(pos) != null || !state.canBeReplaced()) {
				count++;
			}
		}
		return count;
	}

	/** Clears the ground, builds the scene, spawns the villagers and starts the demo. */
	static boolean build(ServerLevel level, BlockPos origin, ServerPlayer culprit) {
		// The box reaches down to -1 so that it also covers the floor layer. Only entities
		// carrying the demo tag are discarded, so a rebuild removes the earlier demo villagers and
		// leaves all other entities alone.
		AABB area = AABB.encapsulatingFullBlocks(origin.offset(-RADIUS, -1, -RADIUS),
				origin.offset(RADIUS, HEIGHT, RADIUS));
		for (Entity entity : level.getEntitiesOfClass(Entity.class, area,
				candidate -> candidate.entityTags().contains(ENTITY_TAG))) {
			entity.discard();
		}
		// Clearing has to come before the bell and cages are placed, because the air pass would
		// otherwise overwrite them.
		for (int dx = -RADIUS; dx <= RADIUS; dx++) {
			for (int dz = -RADIUS; dz <= RADIUS; dz++) {
				level.setBlockAndUpdate(origin.offset(dx, -1, dz), Blocks.SMOOTH_STONE.defaultBlockState());
				for (int dy = 0; dy <= HEIGHT; dy++) {
					level.setBlockAndUpdate(origin.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
				}
			}
		}

		// The bell sits at origin, which is also the position stored below as every villager's
		// meeting point.
		level.setBlockAndUpdate(origin, Blocks.BELL.defaultBlockState());
		cage(level, origin.offset(CELL));
		cage(level, origin.offset(NURSERY));

		// An adult weaponsmith goes into the cell and a child into the nursery.
		villager(level, origin, origin.offset(CELL), VillagerProfession.WEAPONSMITH, false);
		villager(level, origin, origin.offset(NURSERY), null, true);

		for (int i = 0; i < PICTURES.size(); i++) {
			// With seven pictures, the x offset is i - 3, so the row runs from -3 to 3, centred on
			// the bell, three blocks along positive z.
			Villager protester = villager(level, origin, origin.offset(i - PICTURES.size() / 2, 0, 3),
					PROFESSIONS.get(i), false);
			Union.PLACARD_PICTURE.set(protester, PICTURES.get(i));
		}
		for (int i = 0; i < CHILDREN; i++) {
			// For three children, x = 2i - 2 gives -2, 0 and 2, in a row five blocks along
			// positive z.
			villager(level, origin, origin.offset(2 * i - CHILDREN + 1, 0, 5), null, true);
		}

		return Union.startDemo(level, origin, culprit);
	}

	/**
	 * Glass goes two high on the four horizontal neighbours with a roof at height 2, so the
	 * villager stands in a one-block column on the floor.
	 */
	private static void cage(ServerLevel level, BlockPos at) {
		for (Direction side : Direction.Plane.HORIZONTAL) {
			level.setBlockAndUpdate(at.relative(side), Blocks.GLASS.defaultBlockState());
			level.setBlockAndUpdate(at.relative(side).above(), Blocks.GLASS.defaultBlockState());
		}
		level.setBlockAndUpdate(at.above(2), Blocks.GLASS.defaultBlockState());
	}

	private static Villager villager(ServerLevel level, BlockPos bell, BlockPos pos,
			@Nullable ResourceKey<VillagerProfession> profession, boolean child) {
		Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
		if (villager == null) {
			// create can return null, so the failure is turned into an exception here instead of
			// spawning nothing.
			throw new IllegalStateException("could not create a villager");
		}
		// The villager is centred on the block and turned to yaw 180.
		villager.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0F, 0.0F);
		if (child) {
			// An age of -24000 makes the villager a baby, and babies get no profession.
			villager.setAge(-24000);
		} else if (profession != null) {
			// Level 1 together with a nonzero xp keeps the profession from being dropped when the
			// villager has no job site.
			villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess(), profession)
					.withLevel(1));
			villager.setVillagerXp(1);
		}
		// The tag is added before spawning so that the next build finds and discards this
		// villager.
		villager.addTag(ENTITY_TAG);
		level.addFreshEntity(villager);
		villager.getBrain().setMemory(MemoryModuleType.MEETING_POINT, GlobalPos.of(level.dimension(), bell));
		return villager;
	}
}
