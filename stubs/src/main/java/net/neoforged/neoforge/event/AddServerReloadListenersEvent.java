// Stand-in for NeoForge's AddServerReloadListenersEvent.
package net.neoforged.neoforge.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.PreparableReloadListener;
import net.neoforged.bus.api.Event;

/**
 * Unlike NeoForge's event, this one holds no vanilla listeners and takes no dependencies between
 * listeners.
 */
public class AddServerReloadListenersEvent extends Event {
    private final Map<Identifier, PreparableReloadListener> listeners = new LinkedHashMap<>();

    public void addListener(Identifier id, PreparableReloadListener listener) {
        if (listeners.putIfAbsent(id, listener) != null) throw new IllegalArgumentException("Reload listener " + id + " already added");
    }

    /** Host side: the listeners in the order they were added. */
    public List<PreparableReloadListener> listeners() {
        return List.copyOf(listeners.values());
    }
}
