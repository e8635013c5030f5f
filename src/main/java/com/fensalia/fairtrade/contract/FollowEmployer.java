package com.fensalia.fairtrade.contract;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.debug.ModProfiler;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.ai.behavior.PositionTracker;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

/**
 * Behaviour of a hired villager: follow the employer, teleport when left far behind, and end the
 * contract when a new job site is claimed near the employer.
 *
 * <p>It returns {@code false} for anyone unhired.
 */
public final class FollowEmployer {
    public static final int PRIORITY = 9;

    /** How far from the employer a job site may lie and still be claimed. */
    public static final double CLAIM_RADIUS = 8.0;

    private static final int FOLLOW_INTERVAL = 5;
    private static final double FOLLOW_DISTANCE = 4.0;
    private static final int CLOSE_ENOUGH = 2;

    private FollowEmployer() {}

    public static OneShot<Villager> create(float speedModifier) {
        return BehaviorBuilder.create(instance -> instance.group(
                        instance.registered(MemoryModuleType.WALK_TARGET),
                        instance.registered(MemoryModuleType.LOOK_TARGET),
                        instance.registered(MemoryModuleType.JOB_SITE),
                        instance.registered(MemoryModuleType.POTENTIAL_JOB_SITE))
                .apply(instance, (walkTarget, lookTarget, jobSite, potentialJobSite) -> (level, villager, time) -> ModProfiler.time(ModProfiler.Section.FOLLOW_EMPLOYER, () -> {
                    Employment employment = Contracts.employment(villager);
                    FairTradeConfig config = ConfigManager.get();
                    // Returns false for unhired villagers or when the feature is off, so the
                    // behaviour gives way to the villager's normal activity.
                    if (employment == null || !config.enabled || !config.features.contract) return false;

                    ServerPlayer employer = level.getServer().getPlayerList().getPlayer(employment.employer());
                    // An employer in another dimension, dead, spectating or offline counts as
                    // absent: no following, and any claim is handed back.
                    boolean present = employer != null && employer.level() == level
                            && employer.isAlive() && !employer.isSpectator();

                    // A claimed workstation either fulfils the contract, when it is new and near
                    // the employer, or is given up again.
                    Optional<GlobalPos> claimed = instance.tryGet(jobSite);
                    // Every tick with a claimed job site ends here, whether the contract is
                    // fulfilled or the site given back.
                    if (claimed.isPresent()) {
                        if (present && mayClaim(claimed.get(), employment, employer, level)) {
                            Contracts.fulfil(villager, level, employment);
                        } else {
                            handBack(villager, level, employment);
                        }
                        return true;
                    }

                    Optional<GlobalPos> potential = instance.tryGet(potentialJobSite);
                    if (potential.isPresent() && (!present || !mayClaim(potential.get(), employment, employer, level))) {
                        // Drop a potential job site that may not be claimed, so it does not hold
                        // the villager in place.
                        villager.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
                        villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
                        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                        potential = Optional.empty();
                    }

                    // While a claimable potential site is pending the villager is left to walk to
                    // it rather than pulled toward the employer.
                    if (!present || potential.isPresent()) return false;
                    // Adding the entity id spreads villagers across the five ticks; e.g. at time
                    // 100 only ids 0, 5, 10... run.
                    if ((time + villager.getId()) % FOLLOW_INTERVAL != 0) return false;

                    double distance = villager.distanceTo(employer);
                    if (distance > config.contract.teleportDistance) {
                        // A villager on a lead or riding something stays where it is.
                        if (villager.isPassenger() || villager.isLeashed()) return true;
                        teleportNear(villager, employer);
                    } else if (distance > FOLLOW_DISTANCE && !isFollowing(instance.tryGet(walkTarget), employer)) {
                        walkTarget.set(new WalkTarget(new EntityTracker(employer, false), speedModifier, CLOSE_ENOUGH));
                        lookTarget.set(new EntityTracker(employer, true));
                    }
                    return true;
                })));
    }

    /** A job site is only claimable if it is not the former one and lies near the employer in the same dimension. */
    private static boolean mayClaim(GlobalPos site, Employment employment, ServerPlayer employer, ServerLevel level) {
        // Compared squared to avoid a square root: 8 blocks gives 64. The former site is never
        // claimable, and a contract with no former site accepts any site.
        return site.dimension().equals(level.dimension())
                && employment.formerJobSite().map(former -> !former.equals(site)).orElse(true)
                && site.pos().distToCenterSqr(employer.position()) <= CLAIM_RADIUS * CLAIM_RADIUS;
    }

    /** Forget the claimed job site, and change back to the hired profession if it changed. */
    private static void handBack(Villager villager, ServerLevel level, Employment employment) {
        villager.releasePoi(MemoryModuleType.JOB_SITE);
        villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);

        if (!villager.getVillagerData().profession().is(employment.profession())) {
            // Restoring the profession recorded at hiring undoes a change caused by the rejected
            // claim; refreshing the brain then rebuilds the behaviours for it.
            villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess(), employment.profession()));
            villager.refreshBrain(level);
        }
    }

    private static boolean isFollowing(Optional<WalkTarget> walkTarget, ServerPlayer employer) {
        return walkTarget.map(target -> {
            PositionTracker tracker = target.getTarget();
            return tracker instanceof EntityTracker entityTracker && entityTracker.getEntity() == employer;
        }).orElse(false);
    }

    /**
     * Set them down near their employer, trying a few random spots around them.
     */
    private static void teleportNear(Villager villager, ServerPlayer employer) {
        // A sleeping villager is tied to its bed position, so it is woken first.
        if (villager.isSleeping()) villager.stopSleeping();

        BlockPos center = employer.blockPosition();
        RandomSource random = villager.getRandom();

        // At most ten tries; if none fits the villager stays put and another attempt follows on a
        // later interval.
        for (int attempt = 0; attempt < 10; attempt++) {
            int dx = random.nextIntBetweenInclusive(-3, 3);
            int dz = random.nextIntBetweenInclusive(-3, 3);
            // Rejects offsets inside the 3 by 3 square around the employer, so the villager lands
            // at least two blocks out along one axis.
            if (Math.abs(dx) < CLOSE_ENOUGH && Math.abs(dz) < CLOSE_ENOUGH) continue;

            BlockPos pos = center.offset(dx, random.nextIntBetweenInclusive(-1, 1), dz);
            if (canTeleportTo(villager, pos)) {
                // Half a block is added to centre the villager on the block; navigation and walk
                // target are cleared so no old path drags it back.
                villager.snapTo(pos.getX() + 0.5, pos.getY(), pos.getZ() + 0.5, villager.getYRot(), villager.getXRot());
                villager.getNavigation().stop();
                villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                return;
            }
        }
    }

    /** Walkable, not on leaves, and with room for the villager. */
    private static boolean canTeleportTo(Villager villager, BlockPos pos) {
        if (WalkNodeEvaluator.getPathTypeStatic(villager, pos) != PathType.WALKABLE) return false;

        // Leaves count as walkable but are not a fit floor, so they are refused.
        if (villager.level().getBlockState(pos.below()).getBlock() instanceof LeavesBlock) return false;

        BlockPos delta = pos.subtract(villager.blockPosition());
        // The current box is shifted by the block offset to test room at the target without moving
        // the villager.
        return villager.level().noCollision(villager, villager.getBoundingBox().move(delta));
    }
}
