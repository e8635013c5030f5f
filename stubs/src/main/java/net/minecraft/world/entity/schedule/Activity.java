// Stand-in for Minecraft's Activity.
package net.minecraft.world.entity.schedule;

/** What a brain is busy with; each activity has its own behaviours. */
public final class Activity {
    public static final Activity CORE = new Activity("core");
    public static final Activity IDLE = new Activity("idle");
    public static final Activity WORK = new Activity("work");
    public static final Activity MEET = new Activity("meet");
    public static final Activity REST = new Activity("rest");

    private final String name;

    public Activity(String name) { this.name = name; }

    public String getName() { return name; }

    @Override
    public String toString() { return name; }
}
