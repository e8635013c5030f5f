package com.fensalia.fairtrade.mixin;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.pathfinder.NodeEvaluator;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Exposes {@link NodeEvaluator}'s private {@code mob} field so the gate mixin can reach the mob being guided. */
@Mixin(NodeEvaluator.class)
public interface NodeEvaluatorAccessor {
    /**
     * Returns the mob the evaluator was prepared for; which mob that is depends on the evaluator's
     * current setup.
     */
    @Accessor("mob")
    Mob fairtrade$getMob();
}
