// Stand-in for Minecraft's BehaviorBuilder.
package net.minecraft.world.entity.ai.behavior.declarative;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;

/**
 * Builds a one-shot behaviour from the memories it needs: {@code present}, {@code absent} or just
 * {@code registered}. The behaviour triggers only when every such condition holds on the brain; while
 * its trigger runs, the accessors read and write that brain.
 */
public final class BehaviorBuilder {
    private BehaviorBuilder() {}

    public static <E extends LivingEntity> OneShot<E> create(Function<Instance<E>, ? extends Built<E>> definition) {
        Instance<E> instance = new Instance<>();
        Trigger<E> body = definition.apply(instance).trigger();
        return new OneShot<>() {
            @Override
            public boolean trigger(ServerLevel level, E entity, long time) {
                Brain<?> brain = entity.getBrain();
                for (MemoryAccessor<?> accessor : instance.accessors) {
                    if (!accessor.holds(brain)) return false;
                }
                Brain<?> previous = instance.brain;
                instance.brain = brain;
                try {
                    return body.trigger(level, entity, time);
                } finally {
                    instance.brain = previous;
                }
            }

            @Override
            public Set<MemoryModuleType<?>> getRequiredMemories() {
                Set<MemoryModuleType<?>> types = new LinkedHashSet<>();
                for (MemoryAccessor<?> accessor : instance.accessors) types.add(accessor.type);
                return types;
            }
        };
    }

    /** A finished definition: the trigger to run. */
    public record Built<E extends LivingEntity>(Trigger<E> trigger) {}

    /** What a definition is written with. */
    public static final class Instance<E extends LivingEntity> {
        private final List<MemoryAccessor<?>> accessors = new ArrayList<>();
        private Brain<?> brain;

        Brain<?> brain() {
            if (brain == null) throw new IllegalStateException("memory read outside the behaviour's trigger");
            return brain;
        }

        private <V> MemoryAccessor<V> accessor(MemoryModuleType<V> type, MemoryStatus condition) {
            MemoryAccessor<V> accessor = new MemoryAccessor<>(this, type, condition);
            accessors.add(accessor);
            return accessor;
        }

        public <V> MemoryAccessor<V> present(MemoryModuleType<V> type) { return accessor(type, MemoryStatus.VALUE_PRESENT); }
        public <V> MemoryAccessor<V> absent(MemoryModuleType<V> type) { return accessor(type, MemoryStatus.VALUE_ABSENT); }
        public <V> MemoryAccessor<V> registered(MemoryModuleType<V> type) { return accessor(type, MemoryStatus.REGISTERED); }

        /**
         * Here get and tryGet take any accessor, and get throws NoSuchElementException when the
         * memory is empty; in Minecraft the accessor's type limits get to present memories and
         * tryGet to registered ones, checked at compile time.
         */
        public <V> V get(MemoryAccessor<V> accessor) { return accessor.value().orElseThrow(); }
        public <V> Optional<V> tryGet(MemoryAccessor<V> accessor) { return accessor.value(); }

        /**
         * Only groups of one, three and four accessors exist in this stub; Minecraft's builder
         * also groups other counts, such as two.
         */
        public <A> P1<E, A> group(MemoryAccessor<A> a) { return new P1<>(a); }
        public <A, B, C> P3<E, A, B, C> group(MemoryAccessor<A> a, MemoryAccessor<B> b, MemoryAccessor<C> c) { return new P3<>(a, b, c); }
        public <A, B, C, D> P4<E, A, B, C, D> group(MemoryAccessor<A> a, MemoryAccessor<B> b, MemoryAccessor<C> c, MemoryAccessor<D> d) { return new P4<>(a, b, c, d); }
    }

    public record P1<E extends LivingEntity, A>(MemoryAccessor<A> a) {
        public Built<E> apply(Instance<E> instance, Function<MemoryAccessor<A>, Trigger<E>> body) { return new Built<>(body.apply(a)); }
    }

    public record P3<E extends LivingEntity, A, B, C>(MemoryAccessor<A> a, MemoryAccessor<B> b, MemoryAccessor<C> c) {
        public Built<E> apply(Instance<E> instance, F3<MemoryAccessor<A>, MemoryAccessor<B>, MemoryAccessor<C>, Trigger<E>> body) { return new Built<>(body.apply(a, b, c)); }
    }

    public record P4<E extends LivingEntity, A, B, C, D>(MemoryAccessor<A> a, MemoryAccessor<B> b, MemoryAccessor<C> c, MemoryAccessor<D> d) {
        public Built<E> apply(Instance<E> instance, F4<MemoryAccessor<A>, MemoryAccessor<B>, MemoryAccessor<C>, MemoryAccessor<D>, Trigger<E>> body) { return new Built<>(body.apply(a, b, c, d)); }
    }

    @FunctionalInterface public interface F3<A, B, C, R> { R apply(A a, B b, C c); }
    @FunctionalInterface public interface F4<A, B, C, D, R> { R apply(A a, B b, C c, D d); }
}
