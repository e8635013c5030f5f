// Stand-in for Minecraft's GossipContainer.
package net.minecraft.world.entity.ai.gossip;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;

/** What a villager has heard about each entity, by kind of gossip. */
public class GossipContainer {
    private final Map<UUID, Map<GossipType, Integer>> gossips = new HashMap<>();

    public void add(UUID target, GossipType type, int amount) {
        Map<GossipType, Integer> values = gossips.computeIfAbsent(target, t -> new EnumMap<>(GossipType.class));
        int value = Math.max(0, Math.min(type.max, values.getOrDefault(type, 0) + amount));
        if (value == 0) values.remove(type);
        else values.put(type, value);
    }

    /** Sum of value times weight over the kinds the filter accepts. */
    public int getReputation(UUID target, Predicate<GossipType> filter) {
        int total = 0;
        for (Map.Entry<GossipType, Integer> entry : gossips.getOrDefault(target, Map.of()).entrySet()) {
            if (filter.test(entry.getKey())) total += entry.getValue() * entry.getKey().weight;
        }
        return total;
    }
}
