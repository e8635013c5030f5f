package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.crafting.WorkAnimation;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.ConfinementCheck;

import it.unimi.dsi.fastutil.longs.LongIterator;
import it.unimi.dsi.fastutil.longs.LongSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.DoorBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/** Breaks prisoners out of confinement blocks. */
public final class Breakout {
    /** Ticks after the job starts before the breakout begins. */
    private static final int PICKET_TICKS = 30 * 20;
    /** Blows needed to break the targets. */
    private static final int BREAK_SECONDS = 6;
    /** How close the breaker must stand to hit the block. */
    private static final double REACH = 2.5;
    /** After walking this long, the breaker may strike from up to {@link #FAR_REACH}. */
    private static final int APPROACH_TICKS = 20 * 20;
    /** The farthest a breaker may strike from once the approach has run long. */
    private static final double FAR_REACH = 8.0;
    /** Freed: the walk to the bell, then stand-down. */
    private static final int WALK_TICKS = 30 * 20;
    private static final double AT_BELL = 3.0;
    /** Cell limit for the breach flood. */
    private static final int CELL_LIMIT = 256;
    /** Damage dealt to a vehicle by the final blow. */
    private static final float VEHICLE_BLOW = 100f;

    /** An active breakout job, keyed by bell in {@link #JOBS}. */
    private record Job(
            UUID prisoner,
            /** Game time the job started — the picket wait is counted from it. */
            long since,
            /** Blocks to break; empty for a vehicle, or once given up or freed. */
            List<BlockPos> targets,
            /** The picked breaker walking in; null while still aiming. */
            @Nullable UUID breaker,
            /** Game time the breaker was picked; {@code 0} until then. */
            long sent,
            /** Blows landed on the current target. */
            int blows,
            /** Game time freed; {@code 0} while still going to break out. */
            long freedAt,
            /** No breach was found — don't search again. */
            boolean gaveUp) {

        /**
         * The targets list is copied into an immutable list. Later changes to the list passed in
         * cannot alter a stored job.
         */
        Job {
            targets = List.copyOf(targets);
        }

        static Job start(
                final UUID prisoner,
                final long since) {
            return new Job(
                    prisoner,
                    since,
                    List.of(),
                    null,
                    0,
                    0,
                    0,
                    false);
        }

        Job aiming(
                final List<BlockPos> targets) {
            return new Job(
                    prisoner,
                    since,
                    targets,
                    null,
                    0,
                    0,
                    0,
                    false);
        }

        Job sending(
                final UUID breaker,
                final long now) {
            return new Job(
                    prisoner,
                    since,
                    targets,
                    breaker,
                    now,
                    0,
                    0,
                    false);
        }

        Job hit(
                final int blows) {
            return new Job(
                    prisoner,
                    since,
                    targets,
                    breaker,
                    sent,
                    blows,
                    0,
                    false);
        }

        Job givenUp() {
            return new Job(
                    prisoner,
                    since,
                    List.of(),
                    null,
                    0,
                    0,
                    0,
                    true);
        }

        Job freed(
                final long now) {
            return new Job(
                    prisoner,
                    since,
                    List.of(),
                    null,
                    0,
                    0,
                    now,
                    false);
        }
    };

    /**
     * JOBS is keyed by dimension and bell position, so bells at the same coordinates in different
     * dimensions keep separate jobs.
     */
    private static final Map<GlobalPos,
            Job> JOBS = new HashMap<>();

    private Breakout() {}

    static void clear() {
        JOBS.clear();
    }

    /** Drops the job at this bell and clears its cracks. */
    static void end(
            final ServerLevel level,
            final BlockPos bell) {
        final Job job = JOBS.remove(GlobalPos.of(level.dimension(), bell));
        if (job != null && job.breaker() != null && level.getEntity(job.breaker()) instanceof Villager breaker) {
            uncrack(level, breaker, job.targets());
        }
    }

    // --- Block-breaking cracks --------------------------------------------------------------

    /**
     * Cracks ride on an entity id, and each damaged position keeps one alive.
     * Two blocks need two ids or each send would overwrite the other's crack:
     * index 0 uses the breaker's own id, the second block a negative id no
     * entity has.
     */
    private static int crackId(
            final Villager breaker,
            final int index) {
        // Index 0 uses the breaker's own id and the second target uses -1 - id. For id 42 that
        // gives 42 and -43, which never collide. For any id of zero or more the second id is
        // negative, so it cannot match a live entity.
        return index == 0 ? breaker.getId() : -1 - breaker.getId();
    }

    private static void uncrack(
            final ServerLevel level,
            final Villager breaker,
            final List<BlockPos> targets) {
        for (int i = 0; i < targets.size(); i++) {
            level.destroyBlockProgress(crackId(breaker, i), targets.get(i), -1);
        }
    }

    /** Whether the mob-griefing game rule is on. */
    static boolean mobGriefing(
            final ServerLevel level) {
        return level.getGameRules().get(GameRules.MOB_GRIEFING);
    }

    // --- Queries ----------------------------------------------------------------------------

    /** The blocks being broken at this bell, if any. */
    public static List<BlockPos> targets(
            final ServerLevel level,
            final BlockPos bell) {
        final Job job = JOBS.get(GlobalPos.of(level.dimension(), bell));

        return job != null ? job.targets() : List.of();
    }

    /** Whether the prisoner at this bell has been freed. */
    public static boolean freeing(
            final ServerLevel level,
            final BlockPos bell) {
        final Job job = JOBS.get(GlobalPos.of(level.dimension(), bell));

        return job != null && job.freedAt() > 0;
    }

    // --- The step ---------------------------------------------------------------------------

    /** Where the villager should walk: the freed prisoner to the bell, the breaker to the first target or else to the prisoner. */
    static @Nullable BlockPos walkTo(
            final ServerLevel level,
            final BlockPos bell,
            final Villager villager) {
        final Job job = JOBS.get(GlobalPos.of(level.dimension(), bell));

        if (job == null) {
            return null;
        }

        // Once freed, the breaker has nowhere to go, and only the prisoner is steered.
        if (job.freedAt() > 0) {
            // Only the freed prisoner walks back to the bell.
            return villager.getUUID().equals(job.prisoner()) ? bell : null;
        }

        if (!villager.getUUID().equals(job.breaker())) {
            return null;
        }

        if (!job.targets().isEmpty()) {
            return job.targets().getFirst();
        }

        // No blocks to break (a vehicle): head for the prisoner.
        return level.getEntity(
                job.prisoner())instanceof Villager prisoner ? prisoner.blockPosition() : null;
    }

    /** The non-living vehicle the prisoner rides, if any. */
    private static @Nullable Entity vehicle(
            final Villager prisoner) {
        final Entity vehicle = prisoner.getVehicle();

        return vehicle != null && !(vehicle instanceof LivingEntity) ? vehicle : null;
    }

    /** Smashes the prisoner's vehicle. */
    private static void breakVehicle(
            final ServerLevel level,
            final Entity vehicle,
            final Villager prisoner,
            final Villager breaker) {
        // The blow is done as a mob attack from the breaker. Any vehicle that survives it is
        // turned into its pick item and removed, so the prisoner still gets free.
        vehicle.hurtServer(level, level.damageSources().mobAttack(breaker), VEHICLE_BLOW);

        if (vehicle.isAlive()) {
            // Survived the blow: drop it as an item and remove it.
            final ItemStack drop = vehicle.getPickResult();

            prisoner.stopRiding();

            if (drop != null && !drop.isEmpty()) {
                vehicle.spawnAtLocation(level, drop);
            }

            vehicle.discard();
        }

        // stopRiding runs again when the vehicle died from the blow. It also covers the case where
        // the blow left the prisoner seated.
        if (prisoner.isPassenger()) {
            // Make sure the prisoner is off.
            prisoner.stopRiding();
        }
    }

    /** Advances the breakout at this bell; returns true once the freed prisoner's walk is over. */
    static boolean step(
            final ServerLevel level,
            final BlockPos bell,
            final UnionState.Rally rally,
            final Villager prisoner,
            final List<Villager> picketers) {
        final GlobalPos key = GlobalPos.of(level.dimension(), bell);
        final long now = level.getGameTime();
        Job job = JOBS.get(key);

        // A job belongs to one prisoner per bell. A different prisoner at the same bell discards
        // the old job and its cracks, and the picket wait starts over.
        if (job == null || !job.prisoner().equals(prisoner.getUUID())) {
            // A new prisoner: the old job is moot.
            end(level, bell);
            JOBS.put(key, Job.start(prisoner.getUUID(), now));

            return false;
        }

        if (job.freedAt() > 0) {
            // Done once the freed prisoner reaches the bell or the walk times out.
            return prisoner.position().closerThan(Vec3.atCenterOf(bell), AT_BELL) || now - job.freedAt() > WALK_TICKS;
        }

        // gaveUp stays set until the prisoner changes or the job is ended. No new breach search
        // runs for that prisoner in the meantime.
        if (job.gaveUp() || now - job.since() < PICKET_TICKS) {
            // Gave up, or still picketing: wait.
            return false;
        }

        final Entity vehicle = vehicle(prisoner);

        // This re-aims when the job has no targets yet, or when every target has already been
        // opened by some other means. end runs first so that cracks left on the old targets are
        // cleared before the new list replaces them.
        if (vehicle == null
                && (job.targets().isEmpty() || job.targets().stream().allMatch(target -> open(level, target)))) {
            // Nothing left to break: look for a breach.
            end(level, bell);
            final List<BlockPos> targets = breach(level, bell, prisoner);
            job = targets.isEmpty() ? job.givenUp() : job.aiming(targets);
            JOBS.put(key, job);

            if (targets.isEmpty()) {
                return false;
            }
        } else if (vehicle != null && !job.targets().isEmpty()) {
            // Now riding: drop the block targets and go for the vehicle.
            end(level, bell);
            job = job.aiming(List.of());
            JOBS.put(key, job);
        }

        final Vec3 at = vehicle != null
                ? vehicle.position()
                : Vec3.atCenterOf(
                        job.targets().getFirst());
        // A breaker that has left the picketers or unloaded loses the job. Another picketer is
        // then chosen, and sending resets blows to 0, so partial progress is not carried over to
        // the new breaker.
        final Villager candidate = job.breaker() != null && level.getEntity(
                job.breaker())instanceof Villager entity && picketers.contains(entity)
                        ? entity
                        : null;

        // Pick (or re-pick after a loss) the closest picketer.
        if (candidate == null) {
            Villager breaker = null;

            for (final Villager villager : picketers) {
                if (breaker == null || villager.distanceToSqr(at) < breaker.distanceToSqr(at)) {
                    breaker = villager;
                }
            }

            if (breaker == null) {
                return false;
            }

            // The chat warning goes out only on the first pick. A re-pick after a loss already has
            // a breaker UUID, so it stays silent.
            if (job.breaker() == null) {
                Union.tell(
                        level,
                        bell,
                        rally.culprit(),
                        ServerText
                                .tr(
                                        "fairtrade.union.breaking",
                                        bell.getX(),
                                        bell.getZ())
                                .withStyle(
                                        ChatFormatting.RED));
            }

            // The approach clock starts now.
            JOBS.put(key, job.sending(breaker.getUUID(), now));

            return false;
        }

        // Too far to strike: wait, unless the approach has run long and the breaker is within FAR_REACH.
        final double distance = candidate.position().distanceTo(at);

        // Strikes from within REACH + 1, so 3.5 blocks with REACH at 2.5. Past that the breaker
        // waits until APPROACH_TICKS have passed since it was sent, and then strikes only from
        // within FAR_REACH. With the walk stuck 5 blocks off, it strikes once the 20-second
        // approach has run; at 9 blocks it keeps waiting.
        if (distance > REACH + 1 && (now - job.sent() < APPROACH_TICKS || distance > FAR_REACH)) {
            return false;
        }

        // Close enough: strike a blow.
        final int blows = job.blows() + 1;
        candidate.getLookControl().setLookAt(at);
        WorkAnimation.swing(level, candidate);

        if (vehicle != null) {
            level.playSound(null, vehicle.blockPosition(), SoundEvents.WOOD_HIT, SoundSource.NEUTRAL, 1f, 0.8f);
        } else {
            // Crack every target at once.
            for (int i = 0; i < job.targets().size(); i++) {
                final BlockPos target = job.targets().get(i);
                final SoundType sound = level.getBlockState(
                        target)
                        .getSoundType();

                level.playSound(null, target, sound.getHitSound(), SoundSource.BLOCKS, sound.getVolume(), sound.getPitch() * 0.8f);
                level.destroyBlockProgress(crackId(candidate, i), target, UnionMath.cracks(blows, BREAK_SECONDS));
            }
        }

        // BREAK_SECONDS blows finish the job, one blow per step in which the breaker is in range.
        // With 6 blows, the sixth one breaks the targets.
        if (blows < BREAK_SECONDS) {
            JOBS.put(key, job.hit(blows));

            return false;
        }

        if (vehicle != null) {
            breakVehicle(level, vehicle, prisoner, candidate);
        } else {
            // The cracks are cleared before the blocks are destroyed, so no crack stays on the
            // emptied positions.
            uncrack(level, candidate, job.targets());

            for (final BlockPos target : job.targets()) {
                final BlockState state = level.getBlockState(target);

                // The block is checked again at the moment of breaking, because it may have been
                // replaced since it was targeted. Only blocks still soft are destroyed.
                if (!soft(level, target, state)) {
                    // No longer breakable: leave it be.
                    continue;
                }

                // Drop the block itself rather than its loot.
                final ItemStack drop = new ItemStack(state.getBlock());

                // destroyBlock with false drops no loot, so exactly one item of the block is
                // popped. That item appears only if the destroy actually took place.
                if (level.destroyBlock(target, false, candidate) && !drop.isEmpty()) {
                    Block.popResource(level, target, drop);
                }
            }
        }

        candidate.playSound(SoundEvents.VILLAGER_CELEBRATE, 1f, 1f);

        final FairTradeConfig.Detection detection = ConfigManager.get().detection;

        // Still confined after the break: search for another breach right away.
        if (vehicle(prisoner) == null
                && ConfinementCheck.isConfined(
                        prisoner,
                        detection.minFreeArea,
                        detection.floodFillLimit)) {
            // Restarting with since set PICKET_TICKS in the past skips the picket wait, so the
            // very next step searches for a new breach. A fresh start with now would make the
            // picketers wait another 30 seconds.
            JOBS.put(
                    key,
                    Job.start(
                            prisoner.getUUID(),
                            now - PICKET_TICKS));

            return false;
        }

        // Setting freedAt starts the walk back to the bell. From then on the step returns true
        // only through the freedAt branch, on a later call.
        JOBS.put(key, job.freed(now));

        return false;
    }

    /** Debug text describing where the breakout stands. */
    static Component status(
            final ServerLevel level,
            final BlockPos bell,
            final UnionState state) {
        final FairTradeConfig.Rallies config = ConfigManager.get().rallies;
        final UnionMath.BreakoutBlock block = UnionMath.breakoutBlock(state, config, freeing(level, bell) || mobGriefing(level));
        final String key = "fairtrade.union.debug.breakout.";

        if (block == UnionMath.BreakoutBlock.TOO_FEW_IGNORED) {
            final UnionState.Rally rally = state.activeRally().orElseThrow();

            return ServerText
                    .tr(
                            key + "too_few_ignored",
                            rally.culpritName(),
                            state.grievance(
                                    rally.culprit()).ignored(),
                            Math.max(1, config.jailbreakAfter));
        }

        if (block != UnionMath.BreakoutBlock.READY) {
            return ServerText
                    .tr(
                            key + block.name().toLowerCase(java.util.Locale.ROOT));
        }

        final UUID prisonerId = state.activeRally().orElseThrow().prisoner().orElseThrow();
        final Job job = JOBS.get(GlobalPos.of(level.dimension(), bell));

        if (level.getEntity(
                prisonerId)instanceof Villager prisoner && prisoner.isAlive()) {
            if (job == null || !job.prisoner().equals(prisonerId)) {
                return ServerText.tr(key + "starting");
            }

            final long now = level.getGameTime();

            if (job.freedAt() > 0) {
                return ServerText.tr(key + "freed", prisoner.getDisplayName());
            }

            if (job.gaveUp()) {
                return ServerText.tr(key + "gave_up", prisoner.getDisplayName());
            }

            if (now - job.since() < PICKET_TICKS) {
                // The remaining ticks are rounded up to whole seconds. With 21 ticks left it shows
                // 2, and it never shows 0 while waiting.
                return ServerText.tr(key + "waiting", (PICKET_TICKS - (now - job.since()) + 19) / 20);
            }

            final Villager breaker = job.breaker() != null && level.getEntity(
                    job.breaker())instanceof Villager picketer
                            ? picketer
                            : null;
            final Entity vehicle = vehicle(prisoner);

            if (breaker == null) {
                return ServerText.tr(key + "no_breaker");
            }

            final Vec3 at = vehicle != null
                    ? vehicle.position()
                    : job.targets().isEmpty()
                            ? prisoner.position()
                            : Vec3.atCenterOf(
                                    job.targets().getFirst());

            if (job.blows() == 0) {
                return ServerText.tr(
                        key + "walking",
                        breaker.getDisplayName(),
                        String.format(java.util.Locale.ROOT, "%.1f", breaker.position().distanceTo(at)));
            }

            if (vehicle != null || job.targets().isEmpty()) {
                return ServerText.tr(key + "breaking_boat", breaker.getDisplayName(), job.blows(), BREAK_SECONDS);
            }

            final BlockPos first = job.targets().getFirst();

            return ServerText.tr(
                    key + "breaking",
                    breaker.getDisplayName(),
                    level.getBlockState(
                            first)
                            .getBlock()
                            .getName(),
                    first.getX(),
                    first.getY(),
                    first.getZ(),
                    job.targets().size(),
                    job.blows(),
                    BREAK_SECONDS);
        }

        // The prisoner is gone.
        return ServerText.tr(key + "prisoner_gone");
    }

    // --- Breach search ----------------------------------------------------------------------

    private static boolean open(
            final ServerLevel level,
            final BlockPos pos) {
        return cell(level, pos) == UnionMath.Cell.OPEN;
    }

    /** The blocks to break for a way out of the prisoner's cell, walls nearest the bell first; empty if none. */
    private static List<BlockPos> breach(
            final ServerLevel level,
            final BlockPos bell,
            final Villager prisoner) {
        final FairTradeConfig.Detection detection = ConfigManager.get().detection;
        final LongSet cells = ConfinementCheck.standableCells(prisoner, CELL_LIMIT, detection.floodFillLimit);
        // Each entry holds the wall block and the cell one step further out in the same direction.
        // That outer cell is used to tell whether breaking the wall leads somewhere the prisoner
        // can stand.
        final List<BlockPos[]> walls = new ArrayList<>(); // [0] = wall, [1] = the cell beyond the wall
        final LongIterator iterator = cells.iterator();

        while (iterator.hasNext()) {
            final long packed = iterator.next();
            final BlockPos cell = BlockPos.of(packed);

            for (final Direction direction : Direction.Plane.HORIZONTAL) {
                final BlockPos wall = cell.relative(direction);

                // A side counts as a wall only if no standable cell lies there, level or one up or down.
                if (!cells.contains(wall.asLong())
                        && !cells.contains(
                                wall.above()
                                        .asLong())
                        && !cells.contains(
                                wall.below()
                                        .asLong())) {
                    walls.add(new BlockPos[] {
                            wall,
                            wall.relative(direction)
                    });
                }
            }
        }

        // Prefer the walls closest to the bell.
        walls.sort(Comparator.comparingDouble(wall -> wall[0].distSqr(bell)));

        final List<UnionMath.Side> sides = new ArrayList<>();

        for (final BlockPos[] wall : walls) {
            final BlockPos beyond = wall[1];

            sides.add(
                    new UnionMath.Side(
                            cell(level, wall[0]),
                            cell(level, wall[0].above()),
                            // Standable beyond the wall, level or one lower.
                            ConfinementCheck.isStandable(prisoner, beyond) || ConfinementCheck.isStandable(prisoner, beyond.below())));
        }

        final Optional<UnionMath.Breach> breach = UnionMath.breach(sides);

        if (breach.isEmpty()) {
            return List.of();
        }

        // The side index refers to the sorted walls list. sides is built in that same order, one
        // entry per wall.
        final BlockPos feet = walls.get(breach.get().side())[0];
        final List<BlockPos> targets = new ArrayList<>();

        // Only the blocks the breach needs broken.
        if (breach.get().feet()) {
            targets.add(feet);
        }

        if (breach.get().head()) {
            targets.add(feet.above());
        }

        return targets;
    }

    private static UnionMath.Cell cell(
            final ServerLevel level,
            final BlockPos pos) {
        final BlockState state = level.getBlockState(pos);

        // Anything without a collision shape is open, whatever its hardness. This includes open
        // doors and plants.
        if (state.getCollisionShape(level, pos).isEmpty()) {
            return UnionMath.Cell.OPEN;
        }

        if (!soft(level, pos, state)) {
            return UnionMath.Cell.HARD;
        }

        return state.getBlock() instanceof DoorBlock ? UnionMath.Cell.DOOR : UnionMath.Cell.SOFT;
    }

    /** Whether picketers may break this block: never block entities or unbreakable blocks, otherwise wooden, glass and impermeable ones. */
    private static boolean soft(
            final ServerLevel level,
            final BlockPos pos,
            final BlockState state) {
        // A negative destroy speed marks an unbreakable block, such as bedrock. Block entities are
        // excluded so that containers and their contents are never destroyed.
        return !state.hasBlockEntity()
                && !(state.getDestroySpeed(level, pos) < 0)
                && (state.is(BlockTags.LOGS)
                        || state.is(BlockTags.PLANKS)
                        || state.is(BlockTags.WOODEN_FENCES)
                        || state.is(BlockTags.FENCE_GATES)
                        || state.is(BlockTags.WOODEN_DOORS)
                        || state.is(BlockTags.WOODEN_TRAPDOORS)
                        || state.is(BlockTags.IMPERMEABLE)
                        || state.getSoundType() == SoundType.WOOD
                        || state.getSoundType() == SoundType.GLASS
                        || state.getSoundType() == SoundType.BAMBOO_WOOD
                        || state.getSoundType() == SoundType.CHERRY_WOOD
                        || state.getSoundType() == SoundType.NETHER_WOOD);
    }
}
