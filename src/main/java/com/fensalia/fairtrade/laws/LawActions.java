package com.fensalia.fairtrade.laws;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.network.CouncilPayload;
import com.fensalia.fairtrade.network.ElderAskPayload;
import com.fensalia.fairtrade.network.LawsScreenPayload;
import com.fensalia.fairtrade.network.SaveLawsPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trust.ElderCall;
import com.fensalia.fairtrade.trust.ElderSlate;
import com.fensalia.fairtrade.trust.Elders;

import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Server-side handling of the laws actions: opening the laws screen, saving laws, managing the
 * council and protecting owned bells from being broken.
 */
public final class LawActions {
	/** Reach for bell and villager actions. */
	private static final double REACH = 8.0;

	private LawActions() {}

	/** Sneak + right-click a bell with empty hands opens the laws of that village. */
	public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
		// Only the main hand is handled, so the off hand call passes through and the bell is not
		// used twice.
		if (hand != InteractionHand.MAIN_HAND || player.isSpectator() || !player.isSecondaryUseActive()
				|| !player.getMainHandItem().isEmpty() || !level.getBlockState(hit.getBlockPos()).is(Blocks.BELL)) {
			return InteractionResult.PASS;
		}
		// On the client this passes, leaving the real decision to the server call.
		if (!(player instanceof ServerPlayer sp)) return InteractionResult.PASS;
		// PASS on failure lets the normal bell use happen instead, for instance when the client
		// lacks the mod.
		return openBell(sp, hit.getBlockPos()) ? InteractionResult.SUCCESS : InteractionResult.PASS;
	}

	/**
	 * Right-clicking a villager with a work schedule in hand opens that villager's laws screen.
	 * Always consumes the interaction once the combination matches.
	 */
	public static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand, Entity target,
											@Nullable EntityHitResult hit) {
		// Either hand may hold the schedule, unlike the bell action.
		if (player.isSpectator() || !(target instanceof Villager villager)
				|| !FairTradeContent.isWorkSchedule(player.getItemInHand(hand))) {
			return InteractionResult.PASS;
		}
		// SUCCESS is returned on the client too, so the client swings and does not also trade with
		// the villager.
		if (player instanceof ServerPlayer sp) openVillager(sp, villager);
		return InteractionResult.SUCCESS;
	}

	// -- opening --

	/**
	 * Opens the village laws of the bell for this player. Returns false when the feature is off
	 * or the player's client cannot receive the screen.
	 */
	public static boolean openBell(ServerPlayer player, BlockPos bell) {
		FairTradeConfig config = ConfigManager.get();
		// Checked before anything is sent so a client without the mod never gets a payload it
		// cannot read.
		if (!config.laws.enabled || !Platform.INSTANCE.canSend(player, LawsScreenPayload.TYPE)) return false;

		VillageLaws laws = Ownership.current(player.level(), bell);
		// The same schedule is passed twice: once as the one in effect and once as the village
		// default.
		WorkSchedule schedule = laws != null ? laws.schedule() : WorkSchedule.VANILLA;
		// An entity id of -1 marks a bell screen; save relies on a negative id to route back to
		// saveBell.
		Platform.INSTANCE.send(player, new LawsScreenPayload(bell, -1,
				Component.translatable("fairtrade.laws.bell_title"),
				schedule, // the editor starts from what applies — the law, or vanilla
				schedule, (laws != null ? Laws.Source.VILLAGE : Laws.Source.DEFAULT).ordinal(),
				rights(player, laws, Ownership.canEdit(player, laws),
				laws != null && laws.isOwned() ? laws.ownerName() : ""),
				LawsScreenPayload.Fatigue.NONE, config.laws.fatigue()));
		return true;
	}

	public static void openVillager(ServerPlayer player, Villager villager) {
		FairTradeConfig config = ConfigManager.get();
		if (!config.laws.enabled) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.disabled"));
			return;
		}
		if (!Laws.appliesTo(villager)) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.not_a_worker", villager.getDisplayName()));
			return;
		}
		if (!Platform.INSTANCE.canSend(player, LawsScreenPayload.TYPE)) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.needs_client_mod"));
			return;
		}

		ServerLevel level = player.level();
		Laws.Governing governing = Laws.governing(villager, level);
		// Village laws are looked up only when a governing bell exists; otherwise the village
		// default is vanilla.
		VillageLaws village = governing.bell() != null ? Ownership.current(level, governing.bell()) : null;

		FatigueState fatigue = Laws.fatigue(villager);
		// BlockPos.ZERO stands in for no bell because the payload needs a position.
		Platform.INSTANCE.send(player, new LawsScreenPayload(
				governing.bell() != null ? governing.bell() : BlockPos.ZERO, villager.getId(),
				villager.getDisplayName(), governing.schedule(),
				village != null ? village.schedule() : WorkSchedule.VANILLA, governing.source().ordinal(),
				rights(player, village,
						Ownership.canSchedule(player, villager, village), Ownership.rulerName(village, villager)),
				new LawsScreenPayload.Fatigue((int) Math.round(fatigue.value()),
						Laws.level(villager).ordinal(), (int) Math.ceil(fatigue.sickHoursLeft()),
						fatigue.collapsed() && Laws.hasCleric(villager, level, config.laws)),
				config.laws.fatigue()));
	}

	private static LawsScreenPayload.Rights rights(ServerPlayer player, @Nullable VillageLaws laws,
												   boolean canEdit, String ruler) {
		return new LawsScreenPayload.Rights(ruler,
				laws != null ? laws.council().stream().map(VillageLaws.Member::name).toList() : List.of(),
				canEdit, Ownership.canManage(player, laws), Ownership.isSolo(player.level().getServer()));
	}

	// -- saving --

	/**
	 * One save from the laws screen — village laws ({@link SaveLawsPayload#entityId()} < 0) or a
	 * personal schedule for the villager. Distance and permissions are checked here.
	 */
	public static void save(ServerPlayer player, SaveLawsPayload payload) {
		if (!ConfigManager.get().laws.enabled) return;
		// A villager reset sends no schedule that matters, so every other save must be valid.
		if ((!payload.reset() || payload.entityId() < 0) && !payload.schedule().isValid()) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.invalid").withStyle(ChatFormatting.RED));
			return;
		}
		if (payload.entityId() < 0) {
			saveBell(player, payload.bell(), payload.schedule());
		} else if (player.level().getEntity(payload.entityId()) instanceof Villager villager) {
			saveVillager(player, villager, payload);
		}
	}

	/** Whether the player is within reach of a bell at this position. */
	private static boolean nearBell(ServerPlayer player, BlockPos bell) {
		// Squared distance avoids a square root; with a reach of 8 the limit is 64.
		return player.distanceToSqr(Vec3.atCenterOf(bell)) <= REACH * REACH
				&& player.level().getBlockEntity(bell) instanceof BellBlockEntity;
	}

	private static void saveBell(ServerPlayer player, BlockPos bell, WorkSchedule schedule) {
		ServerLevel level = player.level();
		if (!nearBell(player, bell)) return;

		VillageLaws old = Ownership.current(level, bell);
		// canEdit must be false for a null or unowned old value, since the message reads
		// old.ownerName().
		if (!Ownership.canEdit(player, old)) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.not_owner", old.ownerName())
					.withStyle(ChatFormatting.RED));
			return;
		}

		// Saving an unowned bell claims it for the saver, keeping any council left behind by a
		// release.
		boolean claims = old == null || !old.isOwned();
		VillageLaws laws = claims
				? new VillageLaws(schedule, Optional.of(player.getUUID()), player.getScoreboardName(),
						old != null ? old.council() : List.of())
				: old.withSchedule(schedule);
		Laws.setVillageLaws(level, bell, laws);
		FairTradeAdvancements.award(player, FairTradeAdvancements.BELL_LAW);

		FairTrade.debug("{} set the laws of the bell at {}: {}", player.getScoreboardName(), bell, schedule);
		level.playSound(null, bell, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0f, 1.0f);
		// The claim notice is skipped in single player, where ownership means nothing to others.
		if (claims && !Ownership.isSolo(level.getServer())) {
			player.sendSystemMessage(ServerText.tr("fairtrade.laws.claimed").withStyle(ChatFormatting.GREEN));
		}
		player.sendOverlayMessage(ServerText.tr("fairtrade.laws.saved").withStyle(ChatFormatting.GREEN));
	}

	private static void saveVillager(ServerPlayer player, Villager villager, SaveLawsPayload payload) {
		// The schedule item is checked again here in either hand, as the screen may have stayed
		// open after it was put away.
		if (!Laws.appliesTo(villager) || player.distanceTo(villager) > REACH
				|| (!FairTradeContent.isWorkSchedule(player.getMainHandItem())
						&& !FairTradeContent.isWorkSchedule(player.getOffhandItem()))) {
			return;
		}

		Laws.Governing governing = Laws.governing(villager, player.level());
		VillageLaws village = governing.bell() != null ? Ownership.current(player.level(), governing.bell()) : null;
		if (!Ownership.canSchedule(player, villager, village)) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.not_owner",
					Ownership.rulerName(village, villager)).withStyle(ChatFormatting.RED));
			return;
		}

		PersonalSchedule old = Laws.PERSONAL_SCHEDULE.get(villager);
		// Reset stores null, so the villager falls back to the village laws.
		PersonalSchedule personal = payload.reset() ? null
				: old != null && old.setBy().isPresent()
						? new PersonalSchedule(payload.schedule(), old.setBy(), old.setByName()) // overwriting keeps the original setter
						: new PersonalSchedule(payload.schedule(), Optional.of(player.getUUID()), player.getScoreboardName());
		Laws.PERSONAL_SCHEDULE.set(villager, personal);

		FairTrade.debug("{} set the schedule of {}: {}", player.getScoreboardName(), villager,
				payload.reset() ? "village laws" : payload.schedule());
		player.sendOverlayMessage(ServerText.tr(payload.reset() ? "fairtrade.laws.follows_village"
				: "fairtrade.laws.saved_villager", villager.getDisplayName()).withStyle(ChatFormatting.GREEN));
	}

	// -- council --

	/**
	 * Adds and removes council members, transfers ownership of a village's laws or releases it.
	 * Permissions and distance are checked again on the server.
	 */
	public static void council(ServerPlayer player, CouncilPayload payload) {
		ServerLevel level = player.level();
		BlockPos bell = payload.bell();
		// Distance and bell existence are checked first, so a payload for a far or gone bell does
		// nothing.
		if (!ConfigManager.get().laws.enabled || !nearBell(player, bell)) return;

		VillageLaws laws = Ownership.current(level, bell);
		// canManage passing implies laws is non-null, which the switch below depends on.
		if (!Ownership.canManage(player, laws)) {
			player.sendOverlayMessage(ServerText.tr("fairtrade.laws.not_owner",
					laws != null ? laws.ownerName() : "?").withStyle(ChatFormatting.RED));
			return;
		}

		// Every branch that yields null changes nothing and skips the save, log and reply.
		VillageLaws next = switch (payload.councilAction()) {
			case ADD -> {
				// Only online players can be added, since the UUID comes from the live player
				// list.
				ServerPlayer added = level.getServer().getPlayerList().getPlayerByName(payload.name());
				if (added == null) {
					player.sendOverlayMessage(ServerText.tr("fairtrade.council.not_online", payload.name())
							.withStyle(ChatFormatting.RED));
					yield null;
				}
				if (laws.isOwner(added.getUUID()) || laws.isCouncil(added.getUUID())) {
					yield null; // a quiet no-op
				}
				// The council holds at most 16 members; the same number goes into the message.
				if (laws.council().size() >= 16) {
					player.sendOverlayMessage(ServerText.tr("fairtrade.council.full", 16)
							.withStyle(ChatFormatting.RED));
					yield null;
				}
				added.sendSystemMessage(ServerText.tr("fairtrade.council.joined", laws.ownerName())
						.withStyle(ChatFormatting.GREEN));
				FairTradeAdvancements.award(player, FairTradeAdvancements.COUNCIL);
				yield laws.withCouncilMember(new VillageLaws.Member(added.getUUID(), added.getScoreboardName()));
			}
			// Removal matches the stored name ignoring case, so an offline member can still be
			// removed.
			case REMOVE -> laws.council().stream()
					.filter(m -> m.name().equalsIgnoreCase(payload.name()))
					.findFirst()
					.map(m -> laws.withoutCouncilMember(m.id()))
					.orElse(null);
			case TRANSFER -> {
				ServerPlayer successor = level.getServer().getPlayerList().getPlayerByName(payload.name());
				if (successor == null) {
					player.sendOverlayMessage(ServerText.tr("fairtrade.council.not_online", payload.name())
							.withStyle(ChatFormatting.RED));
					yield null;
				}
				// Transferring to the current owner is a quiet no-op.
				if (laws.isOwner(successor.getUUID())) yield null;
				successor.sendSystemMessage(ServerText.tr("fairtrade.council.received", laws.ownerName())
						.withStyle(ChatFormatting.GREEN));
				yield laws.transferTo(new VillageLaws.Member(successor.getUUID(), successor.getScoreboardName()));
			}
			case RELEASE -> laws.released();
		};
		if (next == null) return;

		Laws.setVillageLaws(level, bell, next);
		FairTrade.debug("{} {} {} at the bell {}", player.getScoreboardName(), payload.councilAction(), payload.name(), bell);
		player.sendOverlayMessage(ServerText.tr("fairtrade.council.done."
				+ payload.councilAction().name().toLowerCase(Locale.ROOT), payload.name()).withStyle(ChatFormatting.GREEN));
		// The screen reopens with the new rights, except after release, when the player may no
		// longer manage anything.
		if (payload.councilAction() != CouncilPayload.Action.RELEASE) openBell(player, bell);
	}

	// -- the elder --

	/**
	 * One request to the elder from beside the bell: {@link ElderAskPayload.Action#SLATE} reads
	 * the elder's slate, {@link ElderAskPayload.Action#CALL} calls the elder to the bell.
	 */
	public static void elder(ServerPlayer player, ElderAskPayload payload) {
		BlockPos bell = payload.bell();
		// The payload names the bell, so the player must still stand near one there.
		if (!nearBell(player, bell)) return;
		switch (payload.elderAction()) {
			case SLATE -> {
				// Only a loaded elder can show the slate.
				Villager elder = Elders.loaded(player.level(), bell);
				if (elder != null) ElderSlate.open(player, player.level(), elder);
			}
			case CALL -> ElderCall.call(player, bell);
		}
	}

	/**
	 * The elder hands the bell over: the laws of an unowned village pass to the player. Nothing
	 * changes when the laws are off, the bell is gone or someone already owns it.
	 */
	public static void handBell(ServerPlayer player, BlockPos bell) {
		ServerLevel level = player.level();
		if (!ConfigManager.get().laws.enabled || !(level.getBlockEntity(bell) instanceof BellBlockEntity)) return;

		VillageLaws old = Ownership.current(level, bell);
		if (old != null && old.isOwned()) return;
		VillageLaws.Member owner = new VillageLaws.Member(player.getUUID(), player.getScoreboardName());
		// Laws left by a release keep their schedule and council; a bell without laws starts from
		// the vanilla day.
		VillageLaws laws = old != null ? old.transferTo(owner)
				: new VillageLaws(WorkSchedule.VANILLA, Optional.of(owner.id()), owner.name());
		Laws.setVillageLaws(level, bell, laws);
		FairTradeAdvancements.award(player, FairTradeAdvancements.BELL_GIVEN);

		FairTrade.debug("The elder handed the bell at {} to {}", bell, player.getScoreboardName());
		// The claim notice is skipped in single player, as in saveBell.
		if (!Ownership.isSolo(level.getServer())) {
			player.sendSystemMessage(ServerText.tr("fairtrade.laws.claimed").withStyle(ChatFormatting.GREEN));
		}
	}

	// -- protection --

	/**
	 * Block-break check: an owned bell, and blocks directly next to one, may only be mined by
	 * those allowed to edit its laws.
	 */
	public static boolean canBreak(Level level, Player player, BlockPos pos, BlockState state,
			@Nullable BlockEntity blockEntity) {
		// Client-side calls and disabled protection always allow the break.
		if (!ConfigManager.get().laws.enabled || !ConfigManager.get().laws.protectOwnedBells
				|| !(player instanceof ServerPlayer sp)) return true;

		// A bell block entity counts as the belfry even if unowned; canEdit then decides.
		BlockPos belfry = blockEntity instanceof BellBlockEntity ? pos : BellProtection.ownedBellAround(level, pos);
		if (belfry == null) return true;

		VillageLaws owner = Ownership.current(sp.level(), belfry);
		// An owner, a council member or an unowned bell allows the break, so owner below is
		// non-null.
		if (Ownership.canEdit(sp, owner)) return true;

		sp.sendOverlayMessage(ServerText.tr("fairtrade.laws.bell_protected", owner.ownerName())
				.withStyle(ChatFormatting.RED));
		return false;
	}
}
