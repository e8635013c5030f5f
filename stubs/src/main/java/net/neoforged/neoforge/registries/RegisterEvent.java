// Stand-in for NeoForge's RegisterEvent: posted on the mod bus once per registry.
package net.neoforged.neoforge.registries;

import java.util.function.Consumer;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.neoforged.bus.api.Event;

public class RegisterEvent extends Event {
    private final Registry<?> registry;

    public RegisterEvent(Registry<?> registry) {
        this.registry = registry;
    }

    /** Runs {@code consumer} only when this event is for the registry named by {@code key}. */
    @SuppressWarnings("unchecked")
    public <T> void register(ResourceKey<? extends Registry<T>> key, Consumer<RegisterHelper<T>> consumer) {
        if (!key.equals(registry.key())) return;
        Registry<T> target = (Registry<T>) registry;
        consumer.accept((entryKey, value) -> Registry.register(target, entryKey, value));
    }

    public interface RegisterHelper<T> {
        void register(ResourceKey<T> key, T value);
    }
}
