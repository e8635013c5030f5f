// Stand-in for Minecraft's PrimedTnt: explodes with power 4 when its fuse runs out.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.level.Level;

public class PrimedTnt extends Entity {
    private int fuse = 80;

    public PrimedTnt(EntityType<? extends PrimedTnt> type, Level level) {
        super(type, level);
    }

    public PrimedTnt(Level level, double x, double y, double z) {
        this(EntityTypes.TNT, level);
        setPos(x, y, z);
    }

    @Override
    public void tick() {
        super.tick();
        if (--fuse > 0) return;
        // Explodes on either side here; Minecraft explodes primed TNT only on the server.
        discard();
        level().explode(this, getX(), getY() + 0.0625, getZ(), 4.0F);
    }
}
