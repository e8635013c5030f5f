// Host side of the Fabric Loader stand-in: reads fabric.mod.json and runs the mod's entrypoints.
package net.fabricmc.loader.impl;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.terraformersmc.modmenu.ModMenuStandIn;
import com.terraformersmc.modmenu.api.ModMenuApi;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import host.GameHooks;
import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.loader.api.FabricLoader;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.impl.JadeStandIn;

public final class FabricLauncherStandIn {
    private FabricLauncherStandIn() {}

    /**
     * Reads {@code fabric.mod.json} through the mod's class loader, installs the Fabric game hooks and runs the
     * {@code main} entrypoints, then on a client the {@code client}, {@code modmenu} and {@code jade} ones
     * (on a server only the common part of {@code jade}).
     */
    public static void launch(ClassLoader loader, Path configDir, boolean client) throws ReflectiveOperationException, IOException {
        JsonObject meta;
        try (InputStream in = loader.getResourceAsStream("fabric.mod.json")) {
            if (in == null) throw new IOException("No fabric.mod.json on the mod's class path");
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                meta = JsonParser.parseReader(reader).getAsJsonObject();
            }
        }
        String modId = meta.get("id").getAsString();
        // The stand-ins of Minecraft, the loader, Fabric API, Jade and ModMenu are all present.
        FabricLoader.setInstance(new FabricLoader(configDir, Set.of("minecraft", "java", "fabricloader", "fabric-api", "jade", "modmenu", modId)));
        GameHooks.set(new FabricGameHooks());
        JsonObject entrypoints = meta.has("entrypoints") ? meta.getAsJsonObject("entrypoints") : new JsonObject();
        for (ModInitializer main : entrypoints(loader, entrypoints, "main", ModInitializer.class)) main.onInitialize();
        if (client) {
            for (ClientModInitializer entry : entrypoints(loader, entrypoints, "client", ClientModInitializer.class)) entry.onInitializeClient();
            for (ModMenuApi api : entrypoints(loader, entrypoints, "modmenu", ModMenuApi.class)) ModMenuStandIn.add(modId, api);
        }
        for (IWailaPlugin plugin : entrypoints(loader, entrypoints, "jade", IWailaPlugin.class)) JadeStandIn.load(plugin, client);
    }

    /** Each entry is a class name, or an object whose "value" is one; the class is made with its no-argument constructor. */
    private static <T> List<T> entrypoints(ClassLoader loader, JsonObject entrypoints, String key, Class<T> type) throws ReflectiveOperationException {
        List<T> made = new ArrayList<>();
        if (!entrypoints.has(key)) return made;
        for (JsonElement entry : entrypoints.getAsJsonArray(key)) {
            String name = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
            made.add(type.cast(Class.forName(name, true, loader).getDeclaredConstructor().newInstance()));
        }
        return made;
    }
}
