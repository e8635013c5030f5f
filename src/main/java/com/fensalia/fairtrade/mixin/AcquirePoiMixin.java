package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.jobsite.JobSites;
import com.llamalad7.mixinextras.injector.wrapoperation.Operation;
import com.llamalad7.mixinextras.injector.wrapoperation.WrapOperation;

import java.util.function.BiPredicate;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.behavior.AcquirePoi;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;

/**
 * Where a villager takes a point of interest: a job site (its position test is a
 * {@link JobSites.Filter}) must also pass {@link JobSites#mayAcquire}, so a site bound to another
 * villager, or protected as decor, is skipped.
 */
@Mixin(AcquirePoi.class)
public abstract class AcquirePoiMixin {

    @WrapOperation(method = "trigger(Lnet/minecraft/server/level/ServerLevel;Lnet/minecraft/world/entity/PathfinderMob;J)Z",
            at = @At(value = "INVOKE", target = "Ljava/util/function/BiPredicate;test(Ljava/lang/Object;Ljava/lang/Object;)Z"))
    private boolean fairtrade$mayAcquire(BiPredicate<ServerLevel, BlockPos> test, Object level, Object pos, Operation<Boolean> original,
                                         ServerLevel serverLevel, PathfinderMob mob, long time) {
        return original.call(test, level, pos)
                && (!(test instanceof JobSites.Filter) || JobSites.mayAcquire(serverLevel, mob, (BlockPos) pos));
    }
}
