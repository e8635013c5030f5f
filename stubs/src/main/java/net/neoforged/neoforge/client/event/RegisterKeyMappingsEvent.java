// Stand-in for NeoForge's RegisterKeyMappingsEvent.
package net.neoforged.neoforge.client.event;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.client.KeyMapping;
import net.neoforged.bus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final Set<KeyMapping.Category> categories = new HashSet<>();

    public void registerCategory(KeyMapping.Category category) {
        if (!categories.add(category)) throw new IllegalArgumentException("Key category " + category + " already registered");
    }

    /** The stand-in's KeyMapping already joins the game's list when it is made; this checks its category is known. */
    public void register(KeyMapping mapping) {
        if (!categories.contains(mapping.getCategory())) throw new IllegalArgumentException("Key category of " + mapping.getName() + " is not registered");
    }
}
