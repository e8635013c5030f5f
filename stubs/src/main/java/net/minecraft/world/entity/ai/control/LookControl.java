// Stand-in for Minecraft's LookControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

/** Turns a mob's head toward a point, on its next tick. */
public class LookControl {
    private final Mob mob;
    private Vec3 wanted;

    public LookControl(Mob mob) { this.mob = mob; }

    public void setLookAt(double x, double y, double z) { wanted = new Vec3(x, y, z); }
    public void setLookAt(Vec3 pos) { wanted = pos; }
    public void setLookAt(Entity entity) { setLookAt(entity.getX(), entity.getEyeY(), entity.getZ()); }

    public void tick() {
        if (wanted == null) return;
        double dx = wanted.x - mob.getX(), dy = wanted.y - mob.getEyeY(), dz = wanted.z - mob.getZ();
        // This snaps at once and sets the body's yaw; Minecraft turns the head yaw and pitch
        // gradually, capped per tick.
        mob.setYRot((float) Math.toDegrees(Math.atan2(dz, dx)) - 90.0F);
        mob.setXRot((float) -Math.toDegrees(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz))));
        wanted = null;
    }
}
