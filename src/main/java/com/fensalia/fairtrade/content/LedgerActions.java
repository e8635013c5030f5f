/*
 * Routes right-clicks made while holding the ledger. Each handler first calls isUsable and returns
 * PASS when it fails, which leaves the click to other handlers. On a trader, sneaking binds a
 * Villager when binding is enabled. Otherwise a Villager opens the ledger book at its page if the
 * client can receive the payload, and any other case reports the inspection in chat. On an
 * acquirable job-site block, sneaking selects it for binding, otherwise the block is inspected. An
 * air click opens the book. Work runs only for a ServerPlayer, but SUCCESS is returned on both
 * sides once the checks pass.
 */
package com.fensalia.fairtrade.content;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.inspect.InspectService;
import com.fensalia.fairtrade.jobsite.LedgerBinding;
import com.fensalia.fairtrade.ledger.LedgerCatalog;
import com.fensalia.fairtrade.network.LedgerBookPayload;
import com.fensalia.fairtrade.platform.Platform;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.AbstractVillager;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/**
 * Server-side interaction routing (stateless): when the player holds a ledger and the feature is
 * enabled in {@link ConfigManager}, traders get a report or the ledger book, and job-site blocks
 * get an inspection or a binding selection.
 */
public final class LedgerActions {
	private LedgerActions() {
	}

	public static InteractionResult onUseEntity(
			Player player,
			Level level,
			InteractionHand hand,
			Entity entity,
			@Nullable EntityHitResult hit
	) {
		if (!isUsable(player, hand) || !(entity instanceof AbstractVillager)) {
			return InteractionResult.PASS;
		}
		if (player instanceof ServerPlayer sp) {
			// Binding applies only to a Villager. A sneaking player on any other trader, or with
			// binding disabled, falls through to the book or the chat report.
			if (player.isShiftKeyDown() && entity instanceof Villager traderBond && LedgerBinding.enabled()) {
				LedgerBinding.bind(sp, traderBond);
			} else if (entity instanceof Villager mapBook && Platform.INSTANCE.canSend(sp, LedgerBookPayload.TYPE)) {
				// Opens the book at this villager's page and pulses their shop highlight.
				InspectService.Result result = InspectService.inspectEntity(mapBook);
				// The book is built for this player with the page selected by the villager's
				// entity id.
				Platform.INSTANCE.send(sp, LedgerCatalog.book(sp, LedgerBookPayload.villagerPage(mapBook.getId())));
				if (result.shop() != null) {
					ShopHighlights.start(sp, result.shop());
				}
				level.playSound(
						null,
						player.blockPosition(),
						SoundEvents.BOOK_PAGE_TURN,
						SoundSource.PLAYERS,
						1.0f,
						1.0f
				);
			} else {
				// Reached for traders that are not a Villager, or when the client lacks the book
				// payload; the inspection goes to chat instead.
				show(sp, InspectService.inspectEntity(entity));
			}
		}
		// SUCCESS is also returned on the client side, where nothing else runs.
		return InteractionResult.SUCCESS;
	}

	public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		if (!isUsable(player, hand)) {
			return InteractionResult.PASS;
		}
		// A block counts only if its state maps to a POI type tagged as an acquirable job site;
		// any other block gets PASS, so its normal use proceeds.
		boolean workstation = PoiTypes.forState(level.getBlockState(hit.getBlockPos()))
				.map(type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE))
				.orElse(false);
		if (!workstation) {
			return InteractionResult.PASS;
		}
		if (player instanceof ServerPlayer sp && level instanceof ServerLevel serverLevel) {
			if (player.isShiftKeyDown() && LedgerBinding.enabled()) {
				LedgerBinding.select(sp, serverLevel, hit.getBlockPos());
			} else {
				show(sp, InspectService.inspectBlock(serverLevel, hit.getBlockPos()));
			}
		}
		return InteractionResult.SUCCESS;
	}

	/** Air right-click opens the ledger book. */
	public static InteractionResult onUseItem(Player player, Level level, InteractionHand hand) {
		if (!isUsable(player, hand)) {
			return InteractionResult.PASS;
		}
		if (player instanceof ServerPlayer sp && level instanceof ServerLevel serverLevel) {
			// Unlike onUseEntity, which falls back to a chat report, an air click does nothing for
			// such a client.
			if (!Platform.INSTANCE.canSend(sp, LedgerBookPayload.TYPE)) {
				// The client cannot receive the book payload.
				return InteractionResult.PASS;
			}
			Platform.INSTANCE.send(sp, LedgerCatalog.book(sp, ""));
			level.playSound(null, player.blockPosition(), SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0f, 1.0f);
		}
		return InteractionResult.SUCCESS;
	}

	/**
	 * All three conditions are needed: not a spectator, the ledger feature on in config, and a
	 * ledger in the hand that was used.
	 */
	private static boolean isUsable(Player player, InteractionHand hand) {
		return !player.isSpectator()
				&& ConfigManager.get().features.ledger
				&& FairTradeContent.isLedger(player.getItemInHand(hand));
	}

	/**
	 * Sends every inspection line as a system message. The highlight and page-turn sound then
	 * follow even when the result has no lines.
	 */
	private static void show(ServerPlayer player, InspectService.Result result) {
		for (var line : result.lines()) {
			player.sendSystemMessage(line);
		}
		// Pulse the shop highlight once when the target belongs to a shop.
		if (result.shop() != null) {
			ShopHighlights.start(player, result.shop());
		}
		player.level().playSound(
				null,
				player.blockPosition(),
				SoundEvents.BOOK_PAGE_TURN,
				SoundSource.PLAYERS,
				1.0f,
				1.0f
		);
	}
}
