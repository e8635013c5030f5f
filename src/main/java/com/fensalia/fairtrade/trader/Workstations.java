package com.fensalia.fairtrade.trader;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** Connections between jobs and their stations. */
public final class Workstations {
	/**
	 * Owners farther than 48 blocks from the station on any axis are not found.
	 */
	private static final double OWNER_SEARCH_RADIUS = 48.0;

	private Workstations() {
	}

	/**
	 * The job whose workstation this is, leaving out the jobless and nitwits.
	 */
	public static Optional<Holder<VillagerProfession>> professionFor(Holder<PoiType> poiType) {
		// First matching profession in registry order wins if several accept the same station
		// type.
		return BuiltInRegistries.VILLAGER_PROFESSION.listElements()
				.filter(profession -> !profession.is(VillagerProfession.NONE) && !profession.is(VillagerProfession.NITWIT))
				.filter(profession -> profession.value().heldJobSite().test(poiType))
				.map(profession -> (Holder<VillagerProfession>) profession)
				.findFirst();
	}

	/** Which villager — if any — holds this station as their workstation? */
	public static @Nullable Villager findOwner(ServerLevel level, BlockPos station) {
		// Only villagers whose job-site memory is exactly this position count.
		GlobalPos claim = GlobalPos.of(level.dimension(), station);
		// The box is only a search bound; the memory must match dimension and position exactly.
		List<Villager> holders = level.getEntitiesOfClass(Villager.class,
				new AABB(station).inflate(OWNER_SEARCH_RADIUS),
				villager -> villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
						.map(claim::equals)
						.orElse(false));
		// Several holders can match; the first returned one is taken without any ordering rule.
		return holders.isEmpty() ? null : holders.getFirst();
	}
}
