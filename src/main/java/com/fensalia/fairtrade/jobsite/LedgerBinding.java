package com.fensalia.fairtrade.jobsite;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.Workstations;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.EntityEvent;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Binding villagers to workstations by hand.
 *
 * <p>A player first selects a workstation they control, then clicks a villager; this
 * decides whether the villager may take it and, if so, moves them there.
 */
public final class LedgerBinding {
    /// #region Which workstation each player has selected

    /// A selected workstation and the game time until which the selection holds.
    private record Selection(ResourceKey<Level> dimension, BlockPos pos, long until) {
    }

    // Ticks; one minute.
    private static final int SELECTION_TICKS = 1200;

    /**
     * Keyed by player UUID and held in memory only. An entry is removed when it is used, refused
     * as gone, found expired or from another dimension, or when clear() runs.
     */
    private static final Map<UUID, Selection> SELECTIONS = new HashMap<>();

    private LedgerBinding() {
    }

    public static void clear() {
        SELECTIONS.clear();
    }

    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();

        return config.enabled && config.features.ledger && config.shops.ledgerBinding;
    }

    /** {@code player} selects the workstation at {@code pos}, if they control it. */
    public static void select(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (!JobSiteRights.controls(player, level, pos)) {
            refuse(player, ServerText.tr("fairtrade.bind.not_yours", JobSiteRights.ruler(level, pos)));

            return;
        }

        // The position is made immutable so later changes to the caller's position cannot move the
        // selection. Selected at game time 5000, it holds through 6200.
        SELECTIONS.put(player.getUUID(), new Selection(level.dimension(), pos.immutable(), level.getGameTime() + SELECTION_TICKS));

        player.sendOverlayMessage(ServerText.tr("fairtrade.bind.selected", level.getBlockState(pos).getBlock().getName()).withStyle(ChatFormatting.GREEN));

        level.sendParticles(player, ParticleTypes.HAPPY_VILLAGER, true, false, pos.getX() + 0.5D, pos.getY() + 1.1D, pos.getZ() + 0.5D, 12, 0.35D, 0.2D, 0.35D, 0.0D);
        level.playSound(null, pos, SoundEvents.BOOK_PAGE_TURN, SoundSource.PLAYERS, 1.0F, 1.2F);
    }

    /** Binds {@code villager} to the workstation {@code player} has selected. */
    public static void bind(ServerPlayer player, Villager villager) {
        if (!(villager.level() instanceof ServerLevel level)) {
            return;
        }

        Selection selection = SELECTIONS.get(player.getUUID());

        // An expired selection, or one made in another dimension, is discarded so the player has
        // to select again.
        if (selection == null || level.getGameTime() > selection.until() || !selection.dimension().equals(level.dimension())) {
            SELECTIONS.remove(player.getUUID());

            player.sendOverlayMessage(ServerText.tr("fairtrade.bind.select_first").withStyle(ChatFormatting.GRAY));

            return;
        }

        BlockPos pos = selection.pos();
        Component refusal = refusal(player, villager, level, pos);

        if (refusal != null) {
            refuse(player, refusal);

            return;
        }

        PoiManager poiManager = level.getPoiManager();

        // Validated above, so the type is there.
        Holder<PoiType> type = poiManager.getType(pos).orElseThrow();
        Component block = level.getBlockState(pos).getBlock().getName();

        // Compare by dimension as well as position.
        GlobalPos site = GlobalPos.of(level.dimension(), pos);
        Optional<GlobalPos> current = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);

        // Clicking a villager that already works at the selected site toggles its binding instead
        // of moving it.
        if (current.isPresent() && current.get().equals(site)) {
            // Already working here: toggle the binding.
            JobSite record = JobSites.get(level, pos);
            boolean wasBound = record != null && record.isBoundTo(villager.getUUID());

            JobSites.bind(level, pos, wasBound ? null : villager);

            SELECTIONS.remove(player.getUUID());

            player.sendSystemMessage(ServerText.tr(wasBound ? "fairtrade.bind.unbound" : "fairtrade.bind.bound_here", villager.getDisplayName(), block));

            return;
        }

        // Cut whoever works or is headed for this site loose first, potential job sites included.
        for (Villager occupant : occupants(level, site)) {
            if (occupant != villager) {
                leaveJob(occupant);
            }
        }

        leaveJob(villager);

        // Frees the workstation's ticket so the take below can claim it. Its predicate accepts
        // only pos, which with radius 1 claims exactly this workstation.
        poiManager.release(pos);

        if (poiManager.take(t -> true, (t, p) -> p.equals(pos), pos, 1).isEmpty()) {
            FairTrade.LOGGER.warn("Could not claim the workstation at {} for {}", pos, villager);

            refuse(player, ServerText.tr("fairtrade.bind.gone"));

            return;
        }

        // Change profession only if the current one does not already fit this workstation.
        Holder<VillagerProfession> profession = Workstations.professionFor(type).orElseThrow();

        // A profession that already fits this workstation is kept, so its trades stay as they are.
        if (!villager.getVillagerData().profession().value().heldJobSite().test(type)) {
            villager.setVillagerData(villager.getVillagerData().withProfession(profession));

            // JOB_SITE is set only after this brain refresh.
            villager.refreshBrain(level);
        }

        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, site);
        level.debugSynchronizers().updatePoi(pos);

        JobSites.bind(level, pos, villager);

        SELECTIONS.remove(player.getUUID());

        level.broadcastEntityEvent(villager, EntityEvent.VILLAGER_HAPPY);
        villager.makeSound(SoundEvents.VILLAGER_YES);

        player.sendSystemMessage(ServerText.tr("fairtrade.bind.done", villager.getDisplayName(), block));

        FairTrade.debug("{} sent {} to {}", player.getScoreboardName(), villager, pos);
    }

    /// #endregion

    /** Why this villager will not take this workstation - or {@code null} if they will. */
    private static @Nullable Component refusal(ServerPlayer player, Villager villager, ServerLevel level, BlockPos pos) {
        Optional<Holder<PoiType>> type = level.getPoiManager().getType(pos);

        // The position must still be an acquirable job site with a matching profession; bind
        // relies on this for its two orElseThrow calls.
        if (type.isEmpty() || !type.get().is(PoiTypeTags.ACQUIRABLE_JOB_SITE) || Workstations.professionFor(type.get()).isEmpty()) {
            SELECTIONS.remove(player.getUUID());

            return ServerText.tr("fairtrade.bind.gone");
        }

        Component name = villager.getDisplayName();
        Holder<VillagerProfession> profession = villager.getVillagerData().profession();

        if (villager.isBaby() || profession.is(VillagerProfession.NITWIT)) {
            return ServerText.tr("fairtrade.bind.cannot_work", name);
        }

        if (Contracts.employment(villager) != null) {
            return ServerText.tr("fairtrade.bind.hired", name);
        }

        if (Laws.fatigue(villager).collapsed()) {
            return ServerText.tr("fairtrade.bind.sick", name);
        }

        int radius = ConfigManager.get().shops.bindRadius;

        // Squared distances are compared, so with a radius of 8 the limit is 64.
        if (villager.position().distanceToSqr(Vec3.atCenterOf(pos)) > (double) radius * radius) {
            return ServerText.tr("fairtrade.bind.too_far", radius);
        }

        // The player must control the target workstation.
        if (!JobSiteRights.controls(player, level, pos)) {
            return ServerText.tr("fairtrade.bind.not_yours", JobSiteRights.ruler(level, pos));
        }

        // The player must also control the villager's current workstation, if it has another one.
        Optional<GlobalPos> current = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE);
        GlobalPos site = GlobalPos.of(level.dimension(), pos);

        if (current.isPresent() && !current.get().equals(site)) {
            // If that dimension is not loaded, currentLevel is null and the check is skipped.
            ServerLevel currentLevel = level.getServer().getLevel(current.get().dimension());

            if (currentLevel != null && !JobSiteRights.controls(player, currentLevel, current.get().pos())) {
                return ServerText.tr("fairtrade.bind.not_your_villager", JobSiteRights.ruler(currentLevel, current.get().pos()));
            }
        }

        // Never rip a merchant out of their existing shop. A worker who holds a post but
        // has not traded yet is fair game.
        boolean sameJob = profession.value().heldJobSite().test(type.get());

        // A villager with no profession, or one that already fits this workstation, may be moved
        // even after trading.
        if (!sameJob && !profession.is(VillagerProfession.NONE) && hasTraded(villager)) {
            return ServerText.tr("fairtrade.bind.other_trade", name);
        }

        for (Villager occupant : occupants(level, site)) {
            if (occupant != villager && hasTraded(occupant)) {
                return ServerText.tr("fairtrade.bind.taken", occupant.getDisplayName());
            }
        }

        return null;
    }

    private static boolean hasTraded(Villager villager) {
        // Any experience at all, or a level above the first, counts as having traded.
        return villager.getVillagerXp() > 0 || villager.getVillagerData().level() > 1;
    }

    /// #region Who works what

    private static List<? extends Villager> occupants(ServerLevel level, GlobalPos site) {
        // Both memories are matched, so a villager that is only walking toward the site also
        // counts.
        return level.getEntities(EntityTypes.VILLAGER, villager -> villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).map(site::equals).orElse(false) || villager.getBrain()
                .getMemory(MemoryModuleType.POTENTIAL_JOB_SITE).map(site::equals).orElse(false));
    }

    /** Release and forget both the job site and the potential job site. */
    private static void leaveJob(Villager villager) {
        villager.releasePoi(MemoryModuleType.JOB_SITE);
        villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);

        villager.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
        villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
    }

    /// #endregion

    private static void refuse(ServerPlayer player, Component reason) {
        // The reason is copied before styling so the component passed in is left unchanged.
        player.sendSystemMessage(reason.copy().withStyle(ChatFormatting.RED));

        player.level().playSound(null, player.blockPosition(), SoundEvents.VILLAGER_NO, SoundSource.PLAYERS, 0.6F, 1.0F);
    }

    /** The workstation {@code player} currently has selected. */
    public static @Nullable BlockPos selected(ServerPlayer player) {
        Selection selection = SELECTIONS.get(player.getUUID());

        return selection != null ? selection.pos() : null;
    }
}
