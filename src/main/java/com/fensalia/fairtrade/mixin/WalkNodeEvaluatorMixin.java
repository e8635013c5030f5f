package com.fensalia.fairtrade.mixin;

import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;
import com.fensalia.fairtrade.ai.Gates;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.crafting.WorkSteps;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.PathfindingContext;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Teaches the pathfinder what a gate is.
 *
 * <p>A {@link PathType#FENCE} position holding a gate the mob may pass is reported as
 * {@link PathType#DOOR_WOOD_CLOSED} instead. Villagers also treat positions standing on a work
 * block as {@link PathType#BLOCKED} while the mod is enabled. Everything else keeps vanilla's
 * classification.
 */
@Mixin(WalkNodeEvaluator.class)
public abstract class WalkNodeEvaluatorMixin {

    /**
     * Ordinal 0 wraps only the first getPathType call in getPathTypeWithinMobBB.
     */
    @WrapOperation(
            method = "getPathTypeWithinMobBB",
            at = @At(
                    value = "INVOKE",
                    target = "Lnet/minecraft/world/level/pathfinder/WalkNodeEvaluator;getPathType(Lnet/minecraft/world/level/pathfinder/PathfindingContext;III)Lnet/minecraft/world/level/pathfinder/PathType;",
                    ordinal = 0))
    private PathType fairtrade$gateAsDoor(WalkNodeEvaluator instance, PathfindingContext context, int x, int y, int z,
            Operation<PathType> original) {
        PathType type = (PathType) original.call(instance, context, x, y, z);
        // Read through the accessor because the field is private to NodeEvaluator.
        Mob mob = ((NodeEvaluatorAccessor) instance).fairtrade$getMob();

        // A gate this mob may pass reads as a closed wooden door.
        if (type == PathType.FENCE && Gates.passable(mob, context.level(), new BlockPos(x, y, z))) {
            // Reported as a closed door, so the pathfinder routes through gates the way it does
            // through doors.
            return PathType.DOOR_WOOD_CLOSED;
        }
        // Villagers don't path on top of work blocks.
        if (mob instanceof Villager && type != PathType.BLOCKED && ConfigManager.get().enabled
                && WorkSteps.workBlock(context.getBlockState(new BlockPos(x, y - 1, z)))) {
            return PathType.BLOCKED;
        }
        return type;
    }
}
