package com.fensalia.fairtrade.command;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.PersonalSchedule;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.ConfinementCheck;
import com.fensalia.fairtrade.trust.VillageTrust;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionState;

import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.vehicle.boat.Boat;
import net.minecraft.world.item.DyeColor;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Staged debug scenarios that set up a situation so the mod's real mechanics can be watched in-game.
 */
final class DebugScenes {
    /** Search radius around the player when looking for a villager. */
    private static final double REACH = 16.0;

    /** Tag marking entities spawned by the village scene, so a rebuild can remove them. */
    private static final String ENTITY_TAG = "fairtrade_debug_village";

    /** Half-width of the village square around the bell. */
    static final int RADIUS = 8;

    /** Height of the cleared air above the floor. */
    static final int HEIGHT = 4;

    private record Home(
            ResourceKey<VillagerProfession> profession,
            Block station,
            ResourceKey<PoiType> poi,
            BlockPos at,
            BlockPos bed) {}

    /**
     * Profession, workstation and bed offsets (relative to the bell) for each employed villager;
     * villager {@code i} of the scene gets {@code HOMES.get(i)}.
     */
    private static final List<Home> HOMES = List.of(
            new Home(
                    VillagerProfession.FARMER,
                    Blocks.COMPOSTER,
                    PoiTypes.FARMER,
                    new BlockPos(-5, 0, -5),
                    new BlockPos(-7, 0, -5)),
            new Home(
                    VillagerProfession.LIBRARIAN,
                    Blocks.LECTERN,
                    PoiTypes.LIBRARIAN,
                    new BlockPos(5, 0, -5),
                    new BlockPos(7, 0, -5)),
            new Home(
                    VillagerProfession.ARMORER,
                    Blocks.BLAST_FURNACE,
                    PoiTypes.ARMORER,
                    new BlockPos(-5, 0, 1),
                    new BlockPos(-7, 0, 1)),
            new Home(
                    VillagerProfession.FLETCHER,
                    Blocks.FLETCHING_TABLE,
                    PoiTypes.FLETCHER,
                    new BlockPos(5, 0, 1),
                    new BlockPos(7, 0, 1)));

    private DebugScenes() {}

    /**
     * Clear a square of radius {@link #RADIUS} north of the player and lay out a bell, one workstation
     * and bed per {@link #HOMES} entry with an employed villager claiming both, a baby villager without
     * a profession, and an iron golem. Refuses when the square is obstructed unless {@code force} is set.
     */
    static int village(CommandSourceStack source, boolean force) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // The bell goes five blocks north of the player.
        BlockPos origin = player.blockPosition().north(5);

        // Only the air above the floor is checked, from y 0 to HEIGHT; the floor layer at y -1 is
        // overwritten whatever it holds.
        int occupied = obstructions(level, origin);
        // With force set, the build clears any blocks in the way, block entities included; without
        // it, a single obstruction cancels the whole build.
        if (occupied > 0 && !force) {
            source.sendFailure(
                    ServerText.tr("fairtrade.debug.scene.village_occupied", occupied, 2 * RADIUS + 1));
            return 0;
        }

        // The box runs one block below the floor up to HEIGHT above it, covering the whole square,
        // so tagged entities from an earlier build in the same place are found even if they fell
        // or were lifted.
        AABB area =
                AABB.encapsulatingFullBlocks(
                        origin.offset(-RADIUS, -1, -RADIUS), origin.offset(RADIUS, HEIGHT, RADIUS));
        for (Entity marked :
                level.getEntitiesOfClass(
                        Entity.class, area, entity -> entity.entityTags().contains(ENTITY_TAG))) {
            // Discarding the earlier scene's villagers and golem before rebuilding keeps reruns
            // from stacking up a second set of entities in the square.
            marked.discard();
        }

        // A flat stone floor with cleared air above it, whatever the ground there used to be.
        for (int dx = -RADIUS; dx <= RADIUS; dx++) {
            for (int dz = -RADIUS; dz <= RADIUS; dz++) {
                // The floor sits one block under the bell, so the bell, workstations, beds and
                // spawned entities all stand at y 0 relative to origin.
                level.setBlockAndUpdate(origin.offset(dx, -1, dz), Blocks.SMOOTH_STONE.defaultBlockState());
                for (int dy = 0; dy <= HEIGHT; dy++) {
                    level.setBlockAndUpdate(origin.offset(dx, dy, dz), Blocks.AIR.defaultBlockState());
                }
            }
        }

        level.setBlockAndUpdate(origin, Blocks.BELL.defaultBlockState());
        for (int i = 0; i < HOMES.size(); i++) {
            Home home = HOMES.get(i);
            BlockPos station = origin.offset(home.at());
            BlockPos foot = origin.offset(home.bed());
            // With FACING set to SOUTH, the head half is always the south neighbour of the foot;
            // placing it anywhere else would give a split bed.
            BlockPos head = foot.relative(Direction.SOUTH);

            level.setBlockAndUpdate(station, home.station().defaultBlockState());
            BlockState bed =
                    Blocks.BED.pick(DyeColor.RED).defaultBlockState().setValue(BedBlock.FACING, Direction.SOUTH);
            level.setBlockAndUpdate(foot, bed.setValue(BedBlock.PART, BedPart.FOOT));
            level.setBlockAndUpdate(head, bed.setValue(BedBlock.PART, BedPart.HEAD));

            // Spawn spots run along z = -2 with x = 2*i - 3, so the four villagers stand at x -3,
            // -1, 1 and 3 in front of the bell.
            Villager villager = villager(level, origin, origin.offset(2 * i - 3, 0, -2), home.profession());
            // Each workstation is claimed through the POI manager before it goes into the brain
            // memory, so the villager holds the ticket and another villager cannot take the same
            // site.
            claim(level, villager, home.poi(), station, MemoryModuleType.JOB_SITE);
            // The HOME claim targets the head half of the bed, which is one block south of the
            // foot because the bed faces south.
            claim(level, villager, PoiTypes.HOME, head, MemoryModuleType.HOME);
            // Generate the initial trades now.
            villager.getOffers();
        }
        // The child is spawned with a null profession and no claims, so it stays unemployed and
        // homeless.
        villager(level, origin, origin.offset(0, 0, 2), null);

        IronGolem golem = EntityTypes.IRON_GOLEM.create(level, EntitySpawnReason.COMMAND);
        if (golem != null) {
            // The golem is placed at block z -7 relative to the bell, level with the two rear beds
            // and inside the square.
            golem.snapTo(origin.getX() + 0.5, origin.getY(), origin.getZ() - 6.5);
            golem.addTag(ENTITY_TAG);
            level.addFreshEntity(golem);
        }

        source.sendSuccess(() -> ServerText.tr("fairtrade.debug.scene.village"), true);
        return 1;
    }

    /** Counts positions in the square that hold a block entity or a block that cannot be replaced. */
    private static int obstructions(ServerLevel level, BlockPos origin) {
        int count = 0;
        for (BlockPos pos :
                BlockPos.betweenClosed(
                        origin.offset(-RADIUS, 0, -RADIUS), origin.offset(RADIUS, HEIGHT, RADIUS))) {
            BlockState state = level.getBlockState(pos);
            if (level.getBlockEntity(pos) != null || !state.canBeReplaced()) {
                count++;
            }
        }
        return count;
    }

    /**
     * @param outcast {@code null} to spawn a baby villager without a profession.
     */
    private static Villager villager(
            ServerLevel level,
            BlockPos bell,
            BlockPos pos,
            @Nullable ResourceKey<VillagerProfession> outcast) {
        Villager villager = EntityTypes.VILLAGER.create(level, EntitySpawnReason.COMMAND);
        if (villager == null) {
            throw new IllegalStateException("could not create a villager");
        }

        villager.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, 180.0f, 0.0f);
        if (outcast == null) {
            // An age of -24000 ticks makes the villager a baby that grows up after one full
            // in-game day.
            villager.setAge(-24000);
        } else {
            villager.setVillagerData(
                    villager.getVillagerData()
                            .withProfession(level.registryAccess(), outcast)
                            .withLevel(1));
            // One XP point combined with level 1 keeps the assigned profession from being lost if
            // the villager has no trades yet.
            villager.setVillagerXp(1);
        }
        villager.addTag(ENTITY_TAG);
        level.addFreshEntity(villager);

        // refreshBrain comes after the entity joins the level, and the meeting point is set only
        // after it, because rebuilding the brain would wipe memories written earlier.
        villager.refreshBrain(level);
        villager.getBrain().setMemory(MemoryModuleType.MEETING_POINT, GlobalPos.of(level.dimension(), bell));
        return villager;
    }

    private static void claim(
            ServerLevel level,
            Villager villager,
            ResourceKey<PoiType> type,
            BlockPos pos,
            MemoryModuleType<GlobalPos> memory) {
        // The take call only accepts a POI of the right type exactly at pos, with radius 1; if the
        // block did not register as a free POI, nothing is claimed and only a warning is logged.
        if (level.getPoiManager()
                .take(holder -> holder.is(type), (holder, at) -> at.equals(pos), pos, 1)
                .isPresent()) {
            villager.getBrain().setMemory(memory, GlobalPos.of(level.dimension(), pos));
        } else {
            FairTrade.LOGGER.warn("debug village: {} could not claim {}", villager, pos);
        }
    }

    /**
     * Nearest living adult villager within reach that belongs to a bell and matches the choice;
     * reports a failure when there is none.
     */
    private static Optional<Villager> nearest(
            CommandSourceStack source, ServerPlayer player, Predicate<Villager> choice) {
        ServerLevel level = source.getLevel();
        // Babies and villagers without a bell are excluded, so every villager returned here has a
        // bell for the union report to use.
        Optional<Villager> found =
                level.getEntitiesOfClass(
                                Villager.class,
                                player.getBoundingBox().inflate(REACH),
                                villager ->
                                        villager.isAlive()
                                                && !villager.isBaby()
                                                && Laws.bellOf(villager, level) != null
                                                && choice.test(villager))
                        .stream()
                        .min(Comparator.comparingDouble(player::distanceToSqr));
        if (found.isEmpty()) {
            // REACH is cast to int only for the message text; the search box itself uses the full
            // double.
            source.sendFailure(ServerText.tr("fairtrade.debug.no_villager", (int) REACH));
        }
        return found;
    }

    /**
     * Wall the nearest free villager in with glass and report the confinement to the union through
     * {@link Union#debugOffend}.
     */
    static int cage(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();
        // nearest is not called while the union is off, so only the no_union failure is sent
        // rather than a second no_villager one.
        Optional<Villager> freed =
                Union.enabled()
                        ? nearest(
                                source,
                                player,
                                villager -> !villager.isPassenger() && !isPrisoner(villager))
                        : Optional.empty();
        if (!Union.enabled()) {
            source.sendFailure(ServerText.tr("fairtrade.debug.no_union"));
        }
        if (freed.isEmpty()) {
            return 0;
        }
        Villager villager = freed.get();

        BlockPos at = villager.blockPosition();
        villager.getNavigation().stop();
        // The villager is centred on its block so the glass placed around at cannot overlap it.
        villager.snapTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5);
        // Glass on all four sides at two heights, above the head and under the feet.
        for (Direction side : Direction.Plane.HORIZONTAL) {
            glass(level, at.relative(side));
            glass(level, at.relative(side).above());
        }
        glass(level, at.above(2));
        glass(level, at.below());

        Union.debugOffend(
                level,
                Laws.bellOf(villager, level),
                player,
                UnionState.Reason.PRISONERS,
                UnionState.Cause.CELLS,
                ConfigManager.get().rallies.prisonerPoints,
                villager);

        source.sendSuccess(
                () ->
                        ServerText.tr(
                                "fairtrade.debug.scene.cage", villager.getDisplayName(), at.getX(), at.getY(), at.getZ()),
                false);
        return 1;
    }

    /** Whether the villager already counts as confined under the configured detection settings. */
    private static boolean isPrisoner(Villager villager) {
        return ConfinementCheck.isConfined(
                villager, ConfigManager.get().detection.minFreeArea, ConfigManager.get().detection.floodFillLimit);
    }

    private static void glass(ServerLevel level, BlockPos pos) {
        if (level.getBlockState(pos).canBeReplaced()) {
            level.setBlockAndUpdate(pos, Blocks.GLASS.defaultBlockState());
        }
    }

    /**
     * Seat the nearest free villager in a new oak boat and report it to the union.
     */
    static int boat(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        if (!Union.enabled()) {
            source.sendFailure(ServerText.tr("fairtrade.debug.no_union"));
            return 0;
        }
        // Villagers that are already riding or already confined are skipped, so the union is never
        // charged twice for the same prisoner.
        Optional<Villager> freed = nearest(source, player, villager -> !villager.isPassenger() && !isPrisoner(villager));
        // No boat is created when there is no villager; in that case nearest has already sent the
        // failure message.
        Boat boat = freed.isPresent() ? EntityTypes.OAK_BOAT.create(level, EntitySpawnReason.COMMAND) : null;
        if (boat == null) {
            return 0;
        }

        Villager villager = freed.get();
        villager.getNavigation().stop();
        boat.snapTo(villager.getX(), villager.getY(), villager.getZ());
        level.addFreshEntity(boat);
        // Both flags force the mount, even though the villager would not normally get into the
        // boat on its own.
        villager.startRiding(boat, true, true);

        Union.debugOffend(
                level,
                Laws.bellOf(villager, level),
                player,
                UnionState.Reason.PRISONERS,
                UnionState.Cause.BOATS,
                ConfigManager.get().rallies.prisonerPoints,
                villager);

        source.sendSuccess(
                () -> ServerText.tr("fairtrade.debug.scene.boat", villager.getDisplayName()), false);
        return 1;
    }

    /**
     * Damage the nearest villager as a player attack: one point, or lethally when {@code toTheStump}.
     */
    static int hit(CommandSourceStack source, boolean toTheStump) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        Optional<Villager> target = nearest(source, player, villager -> true);
        if (target.isEmpty()) {
            return 0;
        }
        Villager villager = target.get();
        // The name is read before the hit, because the lethal variant may remove the villager
        // before the message is built.
        Component name = villager.getDisplayName();

        villager.hurtServer(
                level, level.damageSources().playerAttack(player), toTheStump ? Float.MAX_VALUE : 1.0f);

        source.sendSuccess(
                () ->
                        ServerText.tr(
                                toTheStump ? "fairtrade.debug.scene.kill" : "fairtrade.debug.scene.hit", name),
                false);
        return 1;
    }

    /**
     * Collapse the nearest villager that fatigue applies to and who has not collapsed yet, after
     * putting them on their governing schedule as set by the player. See {@link Laws#collapse}.
     */
    static int overwork(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        if (!ConfigManager.get().laws.enabled || !ConfigManager.get().laws.fatigueEnabled) {
            source.sendFailure(ServerText.tr("fairtrade.debug.scene.no_fatigue"));
            return 0;
        }
        Optional<Villager> target =
                nearest(source, player, villager -> Laws.fatigueApplies(villager) && !Laws.fatigue(villager).collapsed());
        if (target.isEmpty()) {
            return 0;
        }
        Villager villager = target.get();

        // Record the player as the one who set this villager's schedule.
        Laws.PERSONAL_SCHEDULE.set(
                villager,
                new PersonalSchedule(
                        Laws.governing(villager, level).schedule(),
                        Optional.of(player.getUUID()),
                        player.getScoreboardName()));

        Laws.collapse(villager, level, ConfigManager.get().laws);
        source.sendSuccess(
                () -> ServerText.tr("fairtrade.debug.scene.overwork", villager.getDisplayName()), false);
        return 1;
    }

    /**
     * Break the bed of the nearest villager whose home is a bed in this dimension, reporting the
     * break to the union as the player's.
     */
    static int bed(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        Optional<Villager> target =
                nearest(
                        source,
                        player,
                        villager -> villager.getBrain().getMemory(MemoryModuleType.HOME)
                                .filter(home ->
                                        home.dimension().equals(level.dimension())
                                        && level.getBlockState(home.pos()).getBlock()
                                                instanceof BedBlock)
                                .isPresent());
        if (target.isEmpty()) {
            return 0;
        }
        Villager villager = target.get();
        // orElseThrow cannot fail here, because the filter in nearest has already required a HOME
        // memory.
        BlockPos home = villager.getBrain().getMemory(MemoryModuleType.HOME).orElseThrow().pos();

        // Order matters: the union reads the block BEFORE it goes.
        Union.onBlockBroken(player, level, home, level.getBlockState(home));
        level.destroyBlock(home, false, player);

        source.sendSuccess(
                () ->
                        ServerText.tr(
                                "fairtrade.debug.scene.bed",
                                villager.getDisplayName(),
                                home.getX(),
                                home.getY(),
                                home.getZ()),
                false);
        return 1;
    }

    /** Finish the order in progress of the nearest villager right away. See {@link Orders#finishNow}. */
    static int finishOrder(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        // Unlike nearest, this search also accepts babies and villagers without a bell, and it
        // sends its own failure message.
        Optional<Villager> occupied =
                level.getEntitiesOfClass(
                                Villager.class,
                                player.getBoundingBox().inflate(REACH),
                                villager -> villager.isAlive() && Orders.inProgress(villager) != null)
                        .stream()
                        .min(Comparator.comparingDouble(player::distanceToSqr));

        // The same failure message covers both cases: no villager with an order in progress, and
        // finishNow returning false.
        if (occupied.isEmpty() || !Orders.finishNow(occupied.get(), level)) {
            source.sendFailure(ServerText.tr("fairtrade.debug.order.none", (int) REACH));
            return 0;
        }
        source.sendSuccess(
                () -> ServerText.tr("fairtrade.debug.order.finished", occupied.get().getDisplayName()),
                false);
        return 1;
    }

    /**
     * Report the player's bond with the nearest villager, after setting it to {@code points} when
     * given. See {@link Affinity#setPoints}.
     */
    static int affinity(CommandSourceStack source, @Nullable Double points) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        if (!Affinity.enabled()) {
            source.sendFailure(ServerText.tr("fairtrade.debug.affinity.off"));
            return 0;
        }
        Optional<Villager> target = nearest(source, player, villager -> true);
        if (target.isEmpty()) {
            return 0;
        }
        Villager villager = target.get();
        if (points != null) {
            Affinity.setPoints(villager, player.getUUID(), points);
        }
        tellAffinity(source, villager, player);
        return 1;
    }

    /**
     * Pretend the player last strengthened the bond with the nearest villager {@code days} ago, and
     * report the cooled bond. See {@link Affinity#age}.
     */
    static int affinityIdle(CommandSourceStack source, int days) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();

        if (!Affinity.enabled()) {
            source.sendFailure(ServerText.tr("fairtrade.debug.affinity.off"));
            return 0;
        }
        Optional<Villager> target = nearest(source, player, villager -> true);
        if (target.isEmpty()) {
            return 0;
        }
        Villager villager = target.get();
        Affinity.age(villager, player.getUUID(), days);
        tellAffinity(source, villager, player);
        return 1;
    }

    private static void tellAffinity(CommandSourceStack source, Villager villager, ServerPlayer player) {
        // Read back after any change, so the cooling folded into points() shows.
        double points = Affinity.points(villager, player.getUUID());
        source.sendSuccess(
                () ->
                        ServerText.tr(
                                "fairtrade.debug.affinity.points",
                                villager.getDisplayName(),
                                String.format(Locale.ROOT, "%.1f", points),
                                Affinity.band(villager, player.getUUID()).key()),
                false);
    }

    /**
     * Report the player's standing with the nearest village, after adding {@code amount} deeds
     * when given. See {@link VillageTrust#deed}.
     */
    static int trust(CommandSourceStack source, @Nullable Double amount) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        Optional<BlockPos> bell = FairTradeCommand.nearestBell(source);
        // Both a missing bell and trust being off end in the same failure message.
        VillageTrust.View view = bell.isEmpty() ? null
                : amount != null ? VillageTrust.deed(level, bell.get(), player, amount)
                : VillageTrust.view(level, bell.get(), player);
        if (view == null) {
            source.sendFailure(ServerText.tr("fairtrade.debug.trust.none"));
            return 0;
        }
        tellTrust(source, view);
        return 1;
    }

    /**
     * Raise the player's floor in the nearest village to the threshold of {@code step}. See
     * {@link VillageTrust#grant}.
     */
    static int grant(CommandSourceStack source, TrustMath.Step step) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        ServerLevel level = source.getLevel();

        Optional<BlockPos> bell = FairTradeCommand.nearestBell(source);
        // The floor is the step's entry threshold, never below zero, so it holds the player at
        // that step.
        double floor = Math.max(0, ConfigManager.get().trust.math().threshold(step));
        VillageTrust.View view = bell.isEmpty() ? null : VillageTrust.grant(level, bell.get(), player, floor);
        if (view == null) {
            source.sendFailure(ServerText.tr("fairtrade.debug.trust.none"));
            return 0;
        }
        tellTrust(source, view);
        return 1;
    }

    private static void tellTrust(CommandSourceStack source, VillageTrust.View view) {
        source.sendSuccess(
                () ->
                        ServerText.tr(
                                "fairtrade.debug.trust.standing",
                                ServerText.tr("fairtrade.trust.step." + view.step().key()),
                                String.format(Locale.ROOT, "%.1f", view.trust()),
                                String.format(Locale.ROOT, "%.1f", view.standing().deeds()),
                                view.grievance()),
                false);
    }
}
