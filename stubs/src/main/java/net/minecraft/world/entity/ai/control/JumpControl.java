// Stand-in for Minecraft's JumpControl.
package net.minecraft.world.entity.ai.control;

import net.minecraft.world.entity.Mob;

/** Asks a mob to jump on its next tick (there is no physics; the wish is just used up). */
public class JumpControl {
    private final Mob mob;
    private boolean jump;

    public JumpControl(Mob mob) { this.mob = mob; }

    public void jump() { jump = true; }

    public void tick() { jump = false; }
}
