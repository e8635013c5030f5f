package com.fensalia.fairtrade.blueprint;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.network.ShareGhostPayload;
import com.fensalia.fairtrade.network.SharedGhostPayload;
import com.fensalia.fairtrade.platform.Platform;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Remembers who has made a blueprint visible to whom, and hands it on to anyone who joins while it is shown: the
 * payload reaches only the people online at the moment it was sent.
 */
public final class SharedGhosts {
	/** What each player is showing, by owner. */
	private static final Map<UUID, Shared> SHARED = new HashMap<>();
	/** When each player last changed what they are showing, so that toggling cannot become a stream of blocks. */
	private static final Map<UUID, Long> SWITCHED = new HashMap<>();
	/**
	 * In game ticks, compared against game time, so 20 is one second at the normal tick rate.
	 */
	private static final long SWITCH_COOLDOWN = 20;

	private SharedGhosts() {
	}

	private record Shared(String ownerName, ShareGhostPayload ghost, Blueprint blueprint, Identifier dimension,
	                      Set<UUID> seen) {
		boolean shownTo(ServerPlayer player) {
			// Audience 1 reaches everyone, any other non-zero audience only the chosen players; 0
			// means hidden and is handled in share.
			return ghost.audience() == 1 || ghost.chosen().contains(player.getUUID());
		}
	}

	public static boolean enabled() {
		FairTradeConfig config = ConfigManager.get();
		return config.enabled && config.blueprints.enabled && config.blueprints.shareGhosts;
	}

	/** Sends what this player is showing to everyone it should now reach, withdrawing it from those it should not. */
	public static void share(ServerPlayer owner, ShareGhostPayload payload) {
		MinecraftServer server = owner.level().getServer();
		Shared before = SHARED.get(owner.getUUID());
		long now = owner.level().getGameTime();
		// Showing a different blueprint is limited to once per cooldown; hiding is not.
		Long switched = SWITCHED.get(owner.getUUID());
		boolean changing = payload.audience() != 0 && (before == null || !before.blueprint().id().equals(payload.id()));
		// now >= switched lets a game time that went backwards, such as after a reset, pass
		// instead of blocking for good.
		if (changing && switched != null && now >= switched && now - switched < SWITCH_COOLDOWN) return;
		if (changing) SWITCHED.put(owner.getUUID(), now);
		// Removed before the checks so a hidden or unknown blueprint leaves nothing behind to hand
		// to joiners.
		SHARED.remove(owner.getUUID());
		Optional<Blueprint> blueprint = BlueprintManager.INSTANCE.find(payload.id());
		if (!enabled() || payload.audience() == 0 || blueprint.isEmpty()) {
			if (before != null) hideFrom(server, owner.getUUID(), before.seen());
			return;
		}
		// Viewers who already have this blueprint's blocks are sent only the pose.
		boolean same = before != null && before.blueprint().id().equals(payload.id());
		Shared now2 = new Shared(owner.getScoreboardName(), payload, blueprint.get(),
				owner.level().dimension().identifier(), new HashSet<>());
		SHARED.put(owner.getUUID(), now2);
		Set<UUID> still = new HashSet<>();
		for (ServerPlayer player : server.getPlayerList().getPlayers()) {
			if (player == owner || !now2.shownTo(player) || !Platform.INSTANCE.canSend(player, SharedGhostPayload.TYPE))
				continue;
			// Only viewers who had this same blueprint before skip the blocks; everyone else gets
			// the full shape.
			boolean fresh = !(same && before.seen().contains(player.getUUID()));
			send(player, owner.getUUID(), now2, fresh);
			still.add(player.getUUID());
		}
		// Those who saw it before but should no longer are told to remove it.
		if (before != null) {
			Set<UUID> withdraw = new HashSet<>(before.seen());
			withdraw.removeAll(still);
			hideFrom(server, owner.getUUID(), withdraw);
		}
	}

	private static void send(ServerPlayer viewer, UUID owner, Shared ghost, boolean blocks) {
		ShareGhostPayload payload = ghost.ghost();
		Blueprint blueprint = ghost.blueprint();
		Platform.INSTANCE.send(viewer, new SharedGhostPayload(owner, ghost.ownerName(), true,
				blueprint.id(), blueprint.name(), blocks ? Optional.of(blueprint.shape()) : Optional.empty(),
				ghost.dimension(), payload.origin(), payload.rotation(), payload.layers(), payload.layer()));
		// seen records who must be told when the ghost is withdrawn.
		ghost.seen().add(viewer.getUUID());
	}

	private static void hideFrom(MinecraftServer server, UUID owner, Set<UUID> viewers) {
		for (UUID viewer : viewers) {
			ServerPlayer player = server.getPlayerList().getPlayer(viewer);
			// A viewer who went offline or cannot take the payload is skipped.
			if (player != null && Platform.INSTANCE.canSend(player, SharedGhostPayload.TYPE))
				Platform.INSTANCE.send(player, SharedGhostPayload.gone(owner));
		}
	}

	/** Catches up a player who joins with every ghost shown to them. */
	public static void joined(ServerPlayer player) {
		if (!enabled() || !Platform.INSTANCE.canSend(player, SharedGhostPayload.TYPE)) return;
		SHARED.forEach((owner, ghost) -> {
			if (!owner.equals(player.getUUID()) && ghost.shownTo(player)) send(player, owner, ghost, true);
		});
	}

	/** A leaving player's ghost is withdrawn from everyone who saw it. */
	public static void left(MinecraftServer server, UUID player) {
		Shared shared = SHARED.remove(player);
		if (shared != null) {
			// The owner is removed from their own seen set so they are never sent their own
			// withdrawal.
			shared.seen().remove(player);
			hideFrom(server, player, shared.seen());
		}
		// The player is also forgotten as a viewer of every other ghost.
		SHARED.values().forEach(shared2 -> shared2.seen().remove(player));
		SWITCHED.remove(player);
	}

	/** Where a player's shared ghost starts. */
	public static Optional<BlockPos> sharedAt(UUID player) {
		return Optional.ofNullable(SHARED.get(player)).map(shared -> shared.ghost().origin());
	}

	/**
	 * Drops all state, presumably when the server stops, since both maps are static.
	 */
	public static void clear() {
		SHARED.clear();
		SWITCHED.clear();
	}
}
