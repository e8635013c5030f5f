// Stand-in for NeoForge's RegisterGuiLayersEvent.
package net.neoforged.neoforge.client.event;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.Identifier;
import net.neoforged.bus.api.Event;
import net.neoforged.neoforge.client.gui.GuiLayer;

public class RegisterGuiLayersEvent extends Event {
    private final Map<Identifier, GuiLayer> layers = new LinkedHashMap<>();

    public void registerAboveAll(Identifier id, GuiLayer layer) {
        // NeoForge also places layers below all, or above or below another.
        if (layers.putIfAbsent(id, layer) != null) throw new IllegalArgumentException("GUI layer " + id + " already registered");
    }

    /** Host side: the mods' layers, bottom first. */
    public List<GuiLayer> layers() {
        return List.copyOf(layers.values());
    }
}
