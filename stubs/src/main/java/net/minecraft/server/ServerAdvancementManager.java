// Stand-in for Minecraft's ServerAdvancementManager.
package net.minecraft.server;

import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;

import org.jspecify.annotations.Nullable;

/** The advancements read from {@code data/<namespace>/advancement/*.json}. */
public class ServerAdvancementManager extends SimplePreparableReloadListener<Map<Identifier, AdvancementHolder>> {
    private static final FileToIdConverter FILES = FileToIdConverter.json("advancement");
    private Map<Identifier, AdvancementHolder> advancements = Map.of();

    @Override
    protected Map<Identifier, AdvancementHolder> prepare(ResourceManager manager, ProfilerFiller profiler) {
        Map<Identifier, AdvancementHolder> loaded = new HashMap<>();
        FILES.listMatchingResources(manager).forEach((file, resource) -> {
            Identifier id = FILES.fileToId(file);
            try (Reader reader = resource.openAsReader()) {
                loaded.put(id, new AdvancementHolder(id, Advancement.fromJson(JsonParser.parseReader(reader).getAsJsonObject())));
            } catch (IOException | RuntimeException e) {
                System.err.println("Skipping advancement " + id + ": " + e);
            }
        });
        return loaded;
    }

    @Override
    protected void apply(Map<Identifier, AdvancementHolder> loaded, ResourceManager manager, ProfilerFiller profiler) {
        // Only keeps the map; vanilla's apply also builds the advancement tree from the parents
        // and lays out its display positions.
        advancements = Map.copyOf(loaded);
    }

    public @Nullable AdvancementHolder get(Identifier id) {
        return advancements.get(id);
    }
}
