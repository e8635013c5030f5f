/*
 * Keeps a two-corner box per player, picked by right-clicking blocks with a stick, and tells that
 * player's client where to draw it. onUseBlock filters the click, then on the server pick stores
 * the new corner in a map keyed by player UUID. It then sends an overlay message with the box
 * size, or the limit the box breaks, and a frame payload colored by whether the box fits the
 * configured maximum. area hands out only finished boxes, while clear, left and clear() remove
 * entries.
 */
package com.fensalia.fairtrade.blueprint;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.network.SelectionFramePayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;

import org.jspecify.annotations.Nullable;

/** The two corners a builder clicks with a stick, and the frame drawn around
 them so the builder sees the box. */
public final class BlueprintSelection {
	/**
	 * At most one selection per player UUID; an entry with a null second corner is a box still
	 * waiting for its second click.
	 */
	private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();
	/** Frame color of a box that fits, unless the config sets one. */
	private static final int FITS_COLOR = 0xFF55FF55;
	/** Frame color of a box too big to store, unless the config sets one. */
	private static final int TOO_BIG_COLOR = 0xFFFF5555;

	/**
	 * second is null between the first and second click; dimension ties both corners to one level,
	 * so a click in another level starts a new box.
	 */
	public record Selection(ResourceKey<Level> dimension, BlockPos first, @Nullable BlockPos second) {
	}

	private BlueprintSelection() {
	}

	/**
	 * All three switches must be on: the global one, blueprints, and stick selection.
	 */
	public static boolean enabled() {
		FairTradeConfig config = ConfigManager.get();
		return config.enabled && config.blueprints.enabled && config.blueprints.stickSelection;
	}

	/**
	 * Only players holding the gamemaster command permission may select.
	 */
	public static boolean mayUse(Player player) {
		return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
	}

	/** Both corners included, so two blocks next to each other are a 2 wide box. */
	public static Vec3i size(BlockPos from, BlockPos to) {
		return new Vec3i(
				Math.abs(to.getX() - from.getX()) + 1,
				Math.abs(to.getY() - from.getY()) + 1,
				Math.abs(to.getZ() - from.getZ()) + 1
		);
	}

	/**
	 * Each axis is checked on its own against limit, inclusive, so with limit 32 a 32 by 1 by 32
	 * box fits and a 33 wide one does not.
	 */
	public static boolean fits(Vec3i size, int limit) {
		return size.getX() <= limit && size.getY() <= limit && size.getZ() <= limit;
	}

	/**
	 * Any click that is not a main-hand stick click by a permitted non-spectator while the feature
	 * is on returns PASS, so normal block use goes ahead.
	 */
	public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		if (hand != InteractionHand.MAIN_HAND || player.isSpectator()
				|| !player.getMainHandItem().is(Items.STICK) || !enabled() || !mayUse(player)) {
			return InteractionResult.PASS;
		}
		// the click is used up by the selection on both sides, only the
		// server keeps the corners
		if (player instanceof ServerPlayer holder && level instanceof ServerLevel serverLevel) {
			pick(holder, serverLevel, hit.getBlockPos());
		}
		return InteractionResult.SUCCESS;
	}

	/** Sets one corner. The first click after a finished box starts over. */
	public static void pick(ServerPlayer player, ServerLevel level, BlockPos pos) {
		Selection old = SELECTIONS.get(player.getUUID());
		boolean sameLevel = old != null && old.dimension().equals(level.dimension());
		// Clicking the latest corner again does nothing, so a repeated click neither makes a
		// one-block box nor restarts a finished one.
		if (sameLevel && pos.equals(old.second() != null ? old.second() : old.first())) {
			return;
		}
		// A second corner is added only to an open box in the same level; otherwise, including
		// after a level change, pos becomes a new first corner. immutable() keeps a mutable
		// position from changing the stored one.
		Selection now = sameLevel && old.second() == null
				? new Selection(level.dimension(), old.first(), pos.immutable())
				: new Selection(level.dimension(), pos.immutable(), null);
		SELECTIONS.put(player.getUUID(), now);

		if (now.second() == null) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.selection.first", pos.getX(), pos.getY(), pos.getZ())
					.withStyle(ChatFormatting.YELLOW));
		} else {
			// Corners (0,64,0) and (4,60,9) give a size of 5 by 5 by 10.
			Vec3i size = size(now.first(), now.second());
			int limit = ConfigManager.get().blueprints.maxSize;
			player.sendOverlayMessage(fits(size, limit)
					? ServerText.tr("fairtrade.selection.second",
							pos.getX(), pos.getY(), pos.getZ(), size.getX(), size.getY(), size.getZ())
							.withStyle(ChatFormatting.GREEN)
					: ServerText.tr("fairtrade.selection.too_big",
							size.getX(), size.getY(), size.getZ(), limit)
							.withStyle(ChatFormatting.RED));
		}
		sendFrame(player, now);
	}

	/**
	 * Empty while only one corner is set, so callers see only finished boxes.
	 */
	public static Optional<Selection> area(ServerPlayer player) {
		return Optional.ofNullable(SELECTIONS.get(player.getUUID()))
				.filter(selection -> selection.second() != null);
	}

	/** Clears the selection and takes the frame down. */
	public static boolean clear(ServerPlayer player) {
		// false means there was nothing to clear, and no hide payload is sent.
		if (SELECTIONS.remove(player.getUUID()) == null) {
			return false;
		}
		// Only clients that accept the frame payload get the hide payload.
		if (Platform.INSTANCE.canSend(player, SelectionFramePayload.TYPE)) {
			Platform.INSTANCE.send(player, SelectionFramePayload.HIDDEN);
		}
		return true;
	}

	public static void left(UUID player) {
		SELECTIONS.remove(player);
	}

	/**
	 * Empties every player's selection without hiding any frame.
	 */
	public static void clear() {
		SELECTIONS.clear();
	}

	private static void sendFrame(ServerPlayer player, Selection selection) {
		if (!Platform.INSTANCE.canSend(player, SelectionFramePayload.TYPE)) {
			return;
		}
		FairTradeConfig.Blueprints config = ConfigManager.get().blueprints;
		// An open box is drawn as the single block of its first corner, so it measures 1 by 1 by
		// 1.
		BlockPos second = selection.second() != null ? selection.second() : selection.first();
		int color = fits(size(selection.first(), second), config.maxSize)
				? color(config.selectionColor, FITS_COLOR)
				: color(config.selectionTooBigColor, TOO_BIG_COLOR);
		Platform.INSTANCE.send(player, new SelectionFramePayload(
				true, selection.dimension().identifier(), selection.first(), second, color));
	}

	/** A `#RRGGBB`, fully opaque. Anything else gives the fallback. */
	public static int color(@Nullable String text, int fallback) {
		if (text == null) {
			return fallback;
		}
		String hex = text.trim().toLowerCase(Locale.ROOT);
		// One leading # is optional, and case and surrounding spaces do not matter: " #55FF55 "
		// gives 0xFF55FF55.
		hex = hex.startsWith("#") ? hex.substring(1) : hex;
		if (!hex.matches("[0-9a-f]{6}")) {
			return fallback;
		}
		// Six hex digits fill only the lower 24 bits, so alpha is forced to full here.
		return 0xFF000000 | Integer.parseInt(hex, 16);
	}
}
