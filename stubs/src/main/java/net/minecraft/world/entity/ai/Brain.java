// Stand-in for Minecraft's Brain.
package net.minecraft.world.entity.ai;

import com.google.common.collect.ImmutableList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.phys.Vec3;

/**
 * A mob's memories (only registered kinds are kept, some with a time to live) and its activities,
 * each with behaviours by priority. Each tick the behaviours of the core and the current activity
 * are tried in priority order, and the running ones are ticked.
 */
public class Brain<E extends LivingEntity> {
    private final Map<MemoryModuleType<?>, Optional<Memory>> memories = new LinkedHashMap<>();
    private final Map<Activity, TreeMap<Integer, List<BehaviorControl<? super E>>>> behaviours = new HashMap<>();
    private Set<Activity> coreActivities = Set.of();
    private final Set<Activity> activeActivities = new HashSet<>();
    private Activity defaultActivity = Activity.IDLE;

    public Brain() {}

    public Brain(Collection<? extends MemoryModuleType<?>> memoryTypes) {
        for (MemoryModuleType<?> type : memoryTypes) memories.put(type, Optional.empty());
    }

    private static final class Memory {
        final Object value;
        long ttl;

        Memory(Object value, long ttl) {
            this.value = value;
            this.ttl = ttl;
        }
    }

    // Memories
    @SuppressWarnings("unchecked")
    public <U> Optional<U> getMemory(MemoryModuleType<U> type) {
        Optional<Memory> memory = memories.get(type);
        return memory == null ? Optional.empty() : memory.map(m -> (U) m.value);
    }

    public <U> void setMemory(MemoryModuleType<U> type, U value) { setMemoryWithExpiry(type, value, -1L); }

    public <U> void setMemoryWithExpiry(MemoryModuleType<U> type, U value, long ttl) {
        if (!memories.containsKey(type)) return;
        memories.put(type, value == null ? Optional.empty() : Optional.of(new Memory(value, ttl)));
    }

    public <U> void eraseMemory(MemoryModuleType<U> type) {
        if (memories.containsKey(type)) memories.put(type, Optional.empty());
    }

    public boolean hasMemoryValue(MemoryModuleType<?> type) { return getMemory(type).isPresent(); }

    public boolean checkMemory(MemoryModuleType<?> type, MemoryStatus status) {
        Optional<Memory> memory = memories.get(type);
        if (memory == null) return false;
        return switch (status) {
            case REGISTERED -> true;
            case VALUE_PRESENT -> memory.isPresent();
            case VALUE_ABSENT -> memory.isEmpty();
        };
    }

    // Activities
    public void addActivity(Activity activity, int priorityStart, ImmutableList<? extends BehaviorControl<? super E>> list) {
        TreeMap<Integer, List<BehaviorControl<? super E>>> byPriority = behaviours.computeIfAbsent(activity, a -> new TreeMap<>());
        int priority = priorityStart;
        for (BehaviorControl<? super E> behaviour : list) {
            byPriority.computeIfAbsent(priority++, p -> new ArrayList<>()).add(behaviour);
        }
    }

    public void setCoreActivities(Set<Activity> activities) { coreActivities = Set.copyOf(activities); }
    public void setDefaultActivity(Activity activity) { defaultActivity = activity; }
    public void useDefaultActivity() { setActiveActivityIfPossible(defaultActivity); }
    public boolean isActive(Activity activity) { return activeActivities.contains(activity); }

    /**
     * The activity switches whenever it is not already active, because this stub has no
     * per-activity memory requirements. It also erases no memories on leaving an activity, which
     * Minecraft can do.
     */
    public void setActiveActivityIfPossible(Activity activity) {
        if (activity == null || isActive(activity)) return;
        activeActivities.clear();
        activeActivities.addAll(coreActivities);
        activeActivities.add(activity);
    }

    /** Switches to the activity the environment's schedule names for this place and time. */
    public void updateActivityFromSchedule(EnvironmentAttributeSystem attributes, Vec3 pos) {
        Activity scheduled = attributes.getValue(EnvironmentAttributes.VILLAGER_ACTIVITY, pos);
        setActiveActivityIfPossible(scheduled != null ? scheduled : defaultActivity);
    }

    // Ticking
    public void tick(ServerLevel level, E entity) {
        // No sensors run before the behaviours here, unlike Minecraft's brain tick. Memories
        // therefore change only through behaviours and direct calls.
        memories.replaceAll((type, memory) -> memory.filter(m -> m.ttl < 0 || --m.ttl > 0));
        long time = level.getGameTime();
        for (BehaviorControl<? super E> behaviour : behavioursOf(activeActivities)) {
            if (behaviour.getStatus() == Behavior.Status.STOPPED) behaviour.tryStart(level, entity, time);
        }
        for (BehaviorControl<? super E> behaviour : running()) behaviour.tickOrStop(level, entity, time);
    }

    public void stopAll(ServerLevel level, E entity) {
        long time = level.getGameTime();
        for (BehaviorControl<? super E> behaviour : running()) behaviour.doStop(level, entity, time);
    }

    private List<BehaviorControl<? super E>> behavioursOf(Collection<Activity> activities) {
        TreeMap<Integer, List<BehaviorControl<? super E>>> merged = new TreeMap<>();
        for (Activity activity : activities) {
            behaviours.getOrDefault(activity, new TreeMap<>()).forEach((p, list) -> merged.computeIfAbsent(p, k -> new ArrayList<>()).addAll(list));
        }
        List<BehaviorControl<? super E>> all = new ArrayList<>();
        merged.values().forEach(all::addAll);
        return all;
    }

    private List<BehaviorControl<? super E>> running() {
        return behavioursOf(behaviours.keySet()).stream().filter(b -> b.getStatus() == Behavior.Status.RUNNING).toList();
    }

    /** A new brain with the same memories and no behaviours. */
    public Brain<E> copyWithoutBehaviors() {
        Brain<E> copy = new Brain<>();
        copy.memories.putAll(memories);
        return copy;
    }
}
