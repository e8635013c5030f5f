/*
 * Keeps at most one highlight per player in a static map keyed by UUID. start computes the marked
 * blocks and both ring radii once and replaces any earlier entry for that player. Each tick call
 * counts every entry down and emits its particles every EMIT_INTERVAL calls. An entry is dropped
 * when its counter reaches zero, when its player is not found in the player list, or when the
 * player's dimension differs from the one recorded at start. clear empties the map outright.
 */
package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.shop.ShopEvaluation;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;

/**
 * The ledger's shop highlight: a short particle pulse, sent only to the requesting player — a
 * green ring at the at-shop radius, a blue ring at the largest condition scan radius, a golden
 * spark above the anchor, and green motes on the blocks matched by passing conditions (up to a
 * cap, near the anchor). Ends after a fixed lifetime, on logout or on a dimension change.
 */
public final class ShopHighlights {
	/**
	 * Counted in tick calls, not wall time.
	 */
	private static final int DURATION_TICKS = 100;

	/** Ticks between particle emissions. */
	private static final int EMIT_INTERVAL = 10;

	/**
	 * Caps the green motes at 64 distinct positions, each strictly closer than 16 blocks to the
	 * anchor.
	 */
	private static final int MAX_MARKED_BLOCKS = 64;

	private static final double MAX_MARK_DISTANCE = 16.0;

	private static final ParticleOptions STAND_RING =
			new DustParticleOptions(0x55FF55, 1.0F);
	private static final ParticleOptions DECOR_RING =
			new DustParticleOptions(0x55AAFF, 1.0F);
	private static final ParticleOptions ANCHOR =
			new DustParticleOptions(0xFFAA00, 1.5F);

	/**
	 * A plain HashMap with no locking, shared by start, tick, isActive and clear.
	 */
	private static final Map<UUID, Highlight> ACTIVE = new HashMap<>();

	private ShopHighlights() {
	}

	/**
	 * ticksLeft is a one-element array so tick can decrement it in place, even though record
	 * components are final.
	 */
	private record Highlight(
			ResourceKey<Level> dimension,
			BlockPos anchor,
			List<BlockPos> counted,
			int decorRadius,
			double standRadius,
			int[] ticksLeft
	) {
	}

	public static void clear() {
		ACTIVE.clear();
	}

	public static void start(ServerPlayer player, ShopEvaluation shop) {
		BlockPos anchor = shop.anchor();
		// Only passing reports contribute matches, required before scored. Duplicates are removed
		// before the limit, so the cap of 64 counts distinct positions.
		List<BlockPos> counted = Stream.concat(shop.required().stream(), shop.scored().stream())
				.filter(ShopEvaluation.Report::passed)
				.flatMap(report -> report.matches().stream())
				.filter(pos -> pos.closerThan(anchor, MAX_MARK_DISTANCE))
				.distinct()
				.limit(MAX_MARKED_BLOCKS)
				.toList();
		// The radius is taken over every report, whether it passed or not; with no reports it is
		// 0, and emit then skips the blue ring.
		int decorRadius = Stream.concat(shop.required().stream(), shop.scored().stream())
				.mapToInt(report -> report.condition().scanRadius())
				.max()
				.orElse(0);
		// put replaces a running highlight for the same player and restarts its full lifetime. The
		// at-shop radius is read from config here, so later config changes do not affect a running
		// highlight.
		ACTIVE.put(
				player.getUUID(),
				new Highlight(player.level().dimension(), anchor, counted, decorRadius,
						ConfigManager.get().detection.atShopRadius, new int[]{DURATION_TICKS})
		);
	}

	public static boolean isActive(ServerPlayer player) {
		return ACTIVE.containsKey(player.getUUID());
	}

	public static void tick(MinecraftServer server) {
		if (ACTIVE.isEmpty()) {
			return;
		}
		Iterator<Map.Entry<UUID, Highlight>> iterator = ACTIVE.entrySet().iterator();
		while (iterator.hasNext()) {
			Map.Entry<UUID, Highlight> entry = iterator.next();
			Highlight highlight = entry.getValue();
			ServerPlayer player = server.getPlayerList().getPlayer(entry.getKey());
			// The decrement comes before the checks. Starting from 100, the first call leaves 99;
			// emissions fall on 90, 80 and so on down to 10, nine pulses; the hundredth call
			// reaches 0 and removes the entry without emitting.
			int left = --highlight.ticksLeft()[0];
			// iterator.remove lets entries be dropped during the loop without a
			// ConcurrentModificationException.
			if (player == null || left <= 0 || !player.level().dimension().equals(highlight.dimension())) {
				iterator.remove();
				continue;
			}
			if (left % EMIT_INTERVAL == 0) {
				emit(player, player.level(), highlight);
			}
		}
	}

	private static void emit(ServerPlayer player, ServerLevel level, Highlight highlight) {
		// Centre of the anchor block, 0.1 above its base, so both rings lie near the floor.
		double cx = highlight.anchor().getX() + 0.5;
		double cy = highlight.anchor().getY() + 0.1;
		double cz = highlight.anchor().getZ() + 0.5;
		ring(player, level, STAND_RING, cx, cy, cz, highlight.standRadius());
		// Ring at the largest scan radius among the shop's conditions.
		if (highlight.decorRadius() > 0) {
			ring(player, level, DECOR_RING, cx, cy, cz, highlight.decorRadius());
		}
		// Four particles 1.3 above the anchor's base, jittered by 0.15 on each axis.
		send(player, level, ANCHOR, cx, highlight.anchor().getY() + 1.3, cz, 4, 0.15);
		// Mark the blocks that satisfied passing conditions.
		for (BlockPos pos : highlight.counted()) {
			send(player, level, ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5, pos.getY() + 0.8, pos.getZ() + 0.5, 2, 0.2);
		}
	}

	private static void ring(
			ServerPlayer player,
			ServerLevel level,
			ParticleOptions particle,
			double cx,
			double cy,
			double cz,
			double radius
	) {
		// About eight points per block of radius, at least 12: radius 3 gives 24 points, while
		// radius 1 rounds to 8 and is raised to 12.
		int points = Math.max(12, (int) Math.round(radius * 8));
		for (int i = 0; i < points; i++) {
			double angle = 2 * Math.PI * i / points;
			send(player, level, particle, cx + Math.cos(angle) * radius, cy, cz + Math.sin(angle) * radius, 1, 0.0);
		}
	}

	private static void send(
			ServerPlayer player,
			ServerLevel level,
			ParticleOptions particle,
			double x,
			double y,
			double z,
			int count,
			double spread
	) {
		// Uses the player-targeted overload, so only this player receives the particles. The
		// spread is applied equally on all three axes, and the speed is 0.
		level.sendParticles(player, particle, true, true, x, y, z, count, spread, spread, spread, 0.0);
	}
}
