// Stand-in for Minecraft's PlayerAdvancements.
package net.minecraft.server;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementProgress;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.Level;

/** One player's advancement progress; finishing one prints "[advancement] title". */
public class PlayerAdvancements {
    private final Map<AdvancementHolder, AdvancementProgress> progress = new HashMap<>();

    public AdvancementProgress getOrStartProgress(AdvancementHolder advancement) {
        return progress.computeIfAbsent(advancement, a -> new AdvancementProgress(a.value().requirements()));
    }

    public boolean award(AdvancementHolder advancement, String criterion) {
        AdvancementProgress state = getOrStartProgress(advancement);
        boolean wasDone = state.isDone();
        if (!state.grantProgress(criterion)) {
            return false;
        }
        // Here every finish prints and grants no rewards; the game grants rewards and announces
        // only when the display asks.
        if (!wasDone && state.isDone()) {
            Component title = advancement.value().title();
            Level.announcements.accept("[advancement] " + (title != null ? title.getString() : advancement.id().toString()));
        }
        return true;
    }
}
