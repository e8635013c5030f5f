// Stand-in for Minecraft's CriterionProgress.
package net.minecraft.advancements;

public class CriterionProgress {
    private boolean done;

    public boolean isDone() {
        return done;
    }

    /**
     * Records no grant time.
     */
    public void grant() {
        done = true;
    }
}
