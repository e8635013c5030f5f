// Stand-in for Minecraft's EnvironmentAttributes.
package net.minecraft.world.attribute;

import net.minecraft.world.entity.schedule.Activity;

public final class EnvironmentAttributes {
    /** The vanilla villager day: idle until 2000, work until 9000, meet until 11000, idle until 12000, then rest. */
    public static final EnvironmentAttribute<Activity> VILLAGER_ACTIVITY = new EnvironmentAttribute<>("villager_activity", (level, pos) -> {
        long time = Math.floorMod(level.getDayTime(), 24000L);
        if (time < 2000) return Activity.IDLE;
        if (time < 9000) return Activity.WORK;
        if (time < 11000) return Activity.MEET;
        if (time < 12000) return Activity.IDLE;
        return Activity.REST;
    });

    private EnvironmentAttributes() {}
}
