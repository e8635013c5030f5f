// Stand-in for Minecraft's EntityTracker.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/** Follows an entity; for looking, at its eyes. */
public class EntityTracker implements PositionTracker {
    private final Entity entity;
    private final boolean trackEyeHeight;

    public EntityTracker(Entity entity, boolean trackEyeHeight) {
        this.entity = entity;
        this.trackEyeHeight = trackEyeHeight;
    }

    public Entity getEntity() { return entity; }

    @Override
    public Vec3 currentPosition() {
        return trackEyeHeight ? new Vec3(entity.getX(), entity.getEyeY(), entity.getZ()) : entity.position();
    }

    @Override public BlockPos currentBlockPosition() { return entity.blockPosition(); }
    /**
     * Visibility here is a line-of-sight test; Minecraft's version instead looks for the target in
     * the viewer's nearest-visible-entities memory.
     */
    @Override public boolean isVisibleBy(LivingEntity viewer) { return entity.isAlive() && viewer.hasLineOfSight(entity); }
}
