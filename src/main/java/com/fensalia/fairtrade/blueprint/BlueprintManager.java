/*
 * Keeps the blueprint library: on each resource reload, prepare reads the notes and blueprint
 * files from data packs, and apply sorts them and also re-reads the host's own folder. The
 * built-in and own lists are held in volatile fields and swapped whole, and summaries are a cache
 * that is cleared on every swap. Lookups, summaries and plan requests read both lists, built-in
 * first. save writes a region into the own folder, re-reads that folder and then finds the new
 * blueprint by working out the same id readOwn gave it.
 */
package com.fensalia.fairtrade.blueprint;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.market.MarketBoard;
import com.fensalia.fairtrade.network.BlueprintPlanPayload;
import com.fensalia.fairtrade.network.BlueprintRequestPayload;
import com.fensalia.fairtrade.platform.Platform;

import java.io.IOException;
import java.io.InputStream;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.FileToIdConverter;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimplePreparableReloadListener;
import net.minecraft.util.profiling.ProfilerFiller;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

import org.jspecify.annotations.Nullable;

/**
 * The blueprint library: blueprints are read from data resources in
 * data/&lt;namespace&gt;/fairtrade/blueprints/ (.nbt and .litematic files, and
 * .json notes for either) and, separately, from the config folder
 * config/fairtrade/blueprints/.
 */
public final class BlueprintManager extends SimplePreparableReloadListener<List<Blueprint>> {
    /**
     * The single shared instance; the static sendPlan reads its lists and request times through
     * it.
     */
    public static final BlueprintManager INSTANCE = new BlueprintManager();

    private static final String FOLDER = "fairtrade/blueprints";
    /**
     * A converter maps a resource such as data/ns/fairtrade/blueprints/a/b.nbt to the id ns:a/b
     * and lists all such files, so a blueprint's notes share its id.
     */
    private static final FileToIdConverter STRUCTURES = new FileToIdConverter(FOLDER, ".nbt");
    private static final FileToIdConverter SCHEMATICS = new FileToIdConverter(FOLDER, ".litematic");
    private static final FileToIdConverter METAS = FileToIdConverter.json(FOLDER);

    /** Minimum game ticks between two blueprint plans for one player. */
    private static final int REQUEST_TICKS = 5;

    /** Built-in blueprints, from data resources. */
    private volatile List<Blueprint> builtin = List.of();
    /** Blueprints the host keeps in the config folder. */
    private volatile List<Blueprint> own = List.of();
    /**
     * Null means stale: apply and reloadOwn clear it and summaries() rebuilds it on the next call.
     */
    private volatile @Nullable List<BlueprintSummary> summaries;
    /**
     * Weak keys let a player who has left be dropped without any explicit cleanup; each value is
     * the game time of that player's last accepted request.
     */
    private final Map<ServerPlayer, Long> lastRequest = new WeakHashMap<>();

    private BlueprintManager() {}

    /**
     * Runs on the reload's background executor, so it only builds and returns a list and leaves
     * the fields to apply.
     */
    @Override
    protected List<Blueprint> prepare(ResourceManager manager, ProfilerFiller profiler) {
        // The size limit is read once, so every file in this reload is checked against the same
        // value.
        int maxSize = ConfigManager.get().blueprints.maxSize;

        Map<Identifier, BlueprintMeta> metas = new HashMap<>();
        for (Map.Entry<Identifier, Resource> entry : METAS.listMatchingResources(manager).entrySet()) {
            try (Reader reader = entry.getValue().openAsReader()) {
                metas.put(
                        METAS.fileToId(entry.getKey()),
                        meta(JsonParser.parseReader(reader), entry.getKey().toString()));
            } catch (Exception e) {
                // A broken notes file is logged and skipped, so its blueprint still loads with
                // BlueprintMeta.NONE.
                FairTrade.LOGGER.error("Failed to read blueprint notes {}", entry.getKey(), e);
            }
        }

        List<Blueprint> loaded = new ArrayList<>();
        // The .nbt files are read first, then the .litematic ones; only the converter tells the
        // reader which format a file is in.
        for (FileToIdConverter files : List.of(STRUCTURES, SCHEMATICS)) {
            for (Map.Entry<Identifier, Resource> entry : files.listMatchingResources(manager).entrySet()) {
                Identifier id = files.fileToId(entry.getKey());
                try (InputStream in = entry.getValue().open()) {
                    BlueprintReader.Read read = BlueprintReader.read(in, files == SCHEMATICS, maxSize);
                    // The converter has already removed the extension, so id ns:houses/farm gives
                    // the display fallback farm.
                    String fileName = id.getPath().substring(id.getPath().lastIndexOf('/') + 1);
                    loaded.add(blueprint(id, fileName, read, metas.getOrDefault(id, BlueprintMeta.NONE), false));
                } catch (Exception e) {
                    // Only the exception text is logged, and the loop goes on to the next file.
                    FairTrade.LOGGER.error("Failed to read blueprint {}: {}", entry.getKey(), e.toString());
                }
            }
        }
        return loaded;
    }

    /**
     * Runs on the game thread after prepare; the own folder is read here rather than in prepare.
     */
    @Override
    protected void apply(List<Blueprint> loaded, ResourceManager manager, ProfilerFiller profiler) {
        this.builtin = sorted(loaded);
        this.own = sorted(readOwn());
        // Clearing the cache here makes the next summaries() call build from the new lists.
        this.summaries = null;
        FairTrade.LOGGER.info(
                "Loaded {} blueprints, {} of them from {}",
                this.builtin.size() + this.own.size(), this.own.size(), ownFolder());
    }

    /** Re-reads the own folder only, without a resource reload. */
    public void reloadOwn() {
        // Replaces only the own list; the built-in list from the last reload stays as it is.
        this.own = sorted(readOwn());
        this.summaries = null;
    }

    /** The blueprint library folder: files here are your own blueprints. */
    public static Path ownFolder() {
        return Platform.INSTANCE.configDir().resolve("fairtrade").resolve("blueprints");
    }

    private static List<Blueprint> readOwn() {
        Path folder = ownFolder();
        List<Blueprint> loaded = new ArrayList<>();
        try {
            // Creating the folder on every read means the host always finds it; if that fails, no
            // own blueprints are loaded.
            Files.createDirectories(folder);
        } catch (IOException e) {
            FairTrade.LOGGER.error("Can't create {}", folder, e);
            return loaded;
        }
        int maxSize = ConfigManager.get().blueprints.maxSize;
        // Shared across the loop, so files whose names clash get suffixes in sorted-file order.
        Set<Identifier> taken = new HashSet<>();
        try {
            for (Path file : ownFiles(folder)) {
                String fileName = file.getFileName().toString();
                // ownFiles only lists .litematic and .nbt files, so any file that is not
                // .litematic is read as .nbt.
                boolean litematic = fileName.toLowerCase(Locale.ROOT).endsWith(".litematic");
                // Only the last extension is cut off: farm.v2.nbt gives the base farm.v2.
                String base = fileName.substring(0, fileName.lastIndexOf('.'));
                Identifier id = ownId(base, taken);
                try (InputStream in = Files.newInputStream(file)) {
                    BlueprintReader.Read read = BlueprintReader.read(in, litematic, maxSize);
                    // The notes file is looked up by base name, so farm.nbt and farm.litematic
                    // would share farm.json.
                    loaded.add(blueprint(id, base, read, ownMeta(folder.resolve(base + ".json")), true));
                } catch (Exception e) {
                    FairTrade.LOGGER.error("Failed to read blueprint {}: {}", file, e.toString());
                }
            }
        } catch (IOException e) {
            FairTrade.LOGGER.error("Can't list {}", folder, e);
        }
        return loaded;
    }

    private static BlueprintMeta ownMeta(Path file) {
        // A missing notes file is the normal case and is not logged.
        if (!Files.isRegularFile(file)) {
            return BlueprintMeta.NONE;
        }
        try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
            return meta(JsonParser.parseReader(reader), file.toString());
        } catch (Exception e) {
            FairTrade.LOGGER.error("Failed to read blueprint notes {}", file, e);
            return BlueprintMeta.NONE;
        }
    }

    private static BlueprintMeta meta(JsonElement json, String source) {
        // resultOrPartial logs the errors and keeps whatever fields did parse; if nothing usable
        // remains, NONE is used.
        return BlueprintMeta.CODEC
                .parse(JsonOps.INSTANCE, json)
                .resultOrPartial(error -> FairTrade.LOGGER.error("Invalid blueprint notes {}: {}", source, error))
                .orElse(BlueprintMeta.NONE);
    }

    private static Identifier ownId(String base) {
        // Lowercases the name and turns each character outside a-z, 0-9, _, . and - into _, so "My
        // House!" becomes fairtrade:own/my_house_.
        return FairTrade.id("own/" + base.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_"));
    }

    /** The blueprint files in the folder, sorted by name. */
    private static List<Path> ownFiles(Path folder) throws IOException {
        try (Stream<Path> files = Files.list(folder)) {
            // Sorting before filtering gives readOwn and savedId the same order, and so the same
            // suffixes.
            return files.sorted().filter(file -> {
                String lower = file.getFileName().toString().toLowerCase(Locale.ROOT);
                return (lower.endsWith(".litematic") || lower.endsWith(".nbt")) && Files.isRegularFile(file);
            }).toList();
        }
    }

    /** The id readOwn gives the file with the given name in the folder. */
    private static Identifier savedId(Path folder, String fileName) throws IOException {
        // Replays readOwn's id assignment over the current folder and stops at the named file.
        Set<Identifier> taken = new HashSet<>();
        for (Path file : ownFiles(folder)) {
            String other = file.getFileName().toString();
            Identifier id = ownId(other.substring(0, other.lastIndexOf('.')), taken);
            if (other.equals(fileName)) {
                return id;
            }
        }
        // A file that is not listed gets the plain id without a suffix.
        return ownId(fileName.substring(0, fileName.lastIndexOf('.')));
    }

    /** Like {@link #ownId}, uniquified when two files compact to one path. */
    private static Identifier ownId(String base, Set<Identifier> taken) {
        // "My House" and "my house" both compact to own/my_house; whichever sorts second becomes
        // own/my_house_2, and a third one own/my_house_3.
        Identifier first = ownId(base);
        Identifier id = first;
        int n = 2;
        // Set.add returns false for an id already taken, which moves the loop on to the next
        // numbered suffix.
        while (!taken.add(id)) {
            id = first.withSuffix("_" + n);
            n++;
        }
        return id;
    }

    private static Blueprint blueprint(Identifier id, String fileName, BlueprintReader.Read read, BlueprintMeta meta, boolean own) {
        // Blocks this game doesn't know are only counted by the reader, so the blueprint still
        // loads without them.
        if (read.unknown() > 0) {
            FairTrade.LOGGER.warn(
                    "Blueprint {}: {} kinds of blocks this game doesn't know are left out (from a mod that isn't installed, or saved in a newer game version: save blueprints in the oldest version they are for)",
                    id, read.unknown());
        }
        // The notes take precedence, then the name stored in the file itself, then the file name;
        // the author falls back to an empty string.
        String name = meta.name().or(read::name).orElse(fileName);
        String author = meta.author().or(read::author).orElse("");
        BlueprintShape shape = read.shape();
        // A profession named in the notes replaces the guess entirely: an unknown id leaves the
        // blueprint with no profession and no guess is made.
        Optional<Holder.Reference<VillagerProfession>> profession =
                meta.profession().isPresent() ? meta.profession().flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get) : profession(shape);
        if (meta.profession().isPresent() && profession.isEmpty()) {
            FairTrade.LOGGER.warn("Blueprint {} is for {}, a profession the game doesn't know", id, meta.profession().get());
        }
        // The workstation is the position shape.find returns for the chosen profession's job-site
        // block, and it is empty when there is no profession.
        Optional<BlockPos> workstation = profession.flatMap(professionHolder ->
                shape.find(state -> isJobSite(state, professionHolder.value())));
        return new Blueprint(
                id,
                name,
                author,
                profession.map(professionHolder -> professionHolder.key().identifier()),
                meta.tier(),
                own,
                shape,
                workstation);
    }

    /**
     * The profession a blueprint is for, guessed from its job-site blocks: the
     * first one with exactly one such block, else the first one with any;
     * nitwits and the no-profession entry are excluded.
     */
    private static Optional<Holder.Reference<VillagerProfession>> profession(BlueprintShape shape) {
        // Per-state counts are used rather than single cells, so the work grows with the number of
        // distinct states.
        Map<BlockState, Integer> counts = shape.counts();
        List<Holder.Reference<VillagerProfession>> found = new ArrayList<>();
        Map<Holder.Reference<VillagerProfession>, Integer> blocks = new HashMap<>();
        BuiltInRegistries.VILLAGER_PROFESSION
                .listElements()
                .filter(professionHolder -> !professionHolder.is(VillagerProfession.NONE)
                        && !professionHolder.is(VillagerProfession.NITWIT))
                .forEach(professionHolder -> counts.forEach((state, count) -> {
                    if (isJobSite(state, professionHolder.value())) {
                        if (!blocks.containsKey(professionHolder)) {
                            // found records professions in registry order, each one only once,
                            // because it is checked before the merge adds the key.
                            found.add(professionHolder);
                        }
                        // Counts are summed over all states that count as a profession's job site,
                        // such as the same block facing different ways.
                        blocks.merge(professionHolder, count, Integer::sum);
                    }
                }));
        // If profession A has two job-site blocks and B has one, B wins even when A comes first;
        // if none has exactly one, the first found is used.
        return found.stream()
                .filter(professionHolder -> blocks.get(professionHolder) == 1)
                .findFirst()
                .or(() -> found.stream().findFirst());
    }

    private static boolean isJobSite(BlockState state, VillagerProfession given) {
        // States that are not a point of interest give an empty result and count as no job site.
        return PoiTypes.forState(state).map(given.heldJobSite()::test).orElse(false);
    }

    private static List<Blueprint> sorted(List<Blueprint> blueprints) {
        // Profession ids sort as text; blueprints without one get "~", which sorts after lowercase
        // letters, so they come last, and ties are broken by name.
        return blueprints.stream()
                .sorted(Comparator.comparing((Blueprint blueprint) -> blueprint.profession()
                                .map(Identifier::toString)
                                .orElse("~"))
                        .thenComparing(Blueprint::name))
                .toList();
    }

    /**
     * Returns a new list each call, with built-in blueprints first, so find prefers a built-in one
     * when two share an id.
     */
    public List<Blueprint> all() {
        List<Blueprint> all = new ArrayList<>(this.builtin);
        all.addAll(this.own);
        return all;
    }

    public Optional<Blueprint> find(Identifier id) {
        return all().stream().filter(blueprint -> blueprint.id().equals(id)).findFirst();
    }

    /** Summaries of all blueprints, without their voxels; built once per reload. */
    public List<BlueprintSummary> summaries() {
        // Reads the volatile field once, so a reload that clears it in the middle of this call
        // can't make the method return null.
        List<BlueprintSummary> known = this.summaries;
        if (known == null) {
            known = all().stream().map(BlueprintManager::summary).toList();
            this.summaries = known;
        }
        return known;
    }

    private static BlueprintSummary summary(Blueprint blueprint) {
        // The icon is the profession's workstation, or paper when there is no profession or its id
        // is no longer registered.
        ItemStack icon = blueprint
                .profession()
                .flatMap(BuiltInRegistries.VILLAGER_PROFESSION::get)
                .map(professionHolder -> new ItemStack(MarketBoard.workstationIcon(professionHolder)))
                .orElseGet(() -> new ItemStack(Items.PAPER));
        BlueprintShape shape = blueprint.shape();
        return new BlueprintSummary(
                blueprint.id(),
                blueprint.name(),
                blueprint.author(),
                blueprint.profession(),
                icon,
                blueprint.tier(),
                shape.size(),
                shape.blockCount(),
                BlueprintMaterials.of(shape),
                blueprint.own(),
                blueprint.workstation());
    }

    /** Answers a selection request; silently drops it when turned off, repeated or gone. */
    public static void sendPlan(ServerPlayer player, BlueprintRequestPayload payload) {
        FairTradeConfig config = ConfigManager.get();
        // Stops when the mod or blueprints are turned off, or when the client can't receive the
        // plan payload.
        if (!config.enabled
                || !config.blueprints.enabled
                || !Platform.INSTANCE.canSend(player, BlueprintPlanPayload.TYPE)) {
            return;
        }
        long now = player.level().getGameTime();
        Long last = INSTANCE.lastRequest.get(player);
        // With last at 100, a request at 103 is dropped and one at 105 is answered; if the game
        // time has gone back below last, the request is allowed.
        if (last != null && now - last < REQUEST_TICKS && now >= last) {
            return;
        }
        // The time is recorded before the lookup, so requests for unknown ids also count toward
        // the limit.
        INSTANCE.lastRequest.put(player, now);
        // An unknown id sends nothing back.
        INSTANCE.find(payload.id()).ifPresent(blueprint ->
                Platform.INSTANCE.send(player, new BlueprintPlanPayload(blueprint.id(), blueprint.shape())));
    }

    /**
     * Saves the region between two world corners as a blueprint in the own
     * folder and reloads it. Returns the saved blueprint.
     */
    public Blueprint save(ServerLevel level, BlockPos from, BlockPos to, String name, String author) throws IOException {
        // The corners can be given in any order; from (0,64,0) and (4,60,2) give min (0,60,0), max
        // (4,64,2) and a size of 5x5x3, because both ends are included.
        BlockPos min = BlockPos.min(from, to);
        BlockPos max = BlockPos.max(from, to);
        Vec3i size =
                new Vec3i(max.getX() - min.getX() + 1, max.getY() - min.getY() + 1, max.getZ() - min.getZ() + 1);
        int limit = ConfigManager.get().blueprints.maxSize;
        // Each axis is checked on its own; the exception message is the size, such as 40x5x3.
        if (size.getX() > limit || size.getY() > limit || size.getZ() > limit) {
            throw new IllegalArgumentException(size.getX() + "x" + size.getY() + "x" + size.getZ());
        }
        StructureTemplate template = new StructureTemplate();
        // Entities are not saved, and structure-void blocks are left out of the template.
        template.fillFromWorld(level, min, size, false, List.of(Blocks.STRUCTURE_VOID));
        template.setAuthor(author);
        Path folder = ownFolder();
        Files.createDirectories(folder);
        // An existing file with this name is overwritten without asking.
        NbtIo.writeCompressed(template.save(new CompoundTag()), folder.resolve(name + ".nbt"));
        // An existing notes file keeps its other fields; only the author is overwritten.
        Path notesFile = folder.resolve(name + ".json");
        JsonObject notes = new JsonObject();
        if (Files.isRegularFile(notesFile)) {
            try (Reader reader = Files.newBufferedReader(notesFile, StandardCharsets.UTF_8)) {
                // Notes that parse but are not a JSON object are replaced by a fresh object
                // holding only the author.
                if (JsonParser.parseReader(reader) instanceof JsonObject old) {
                    notes = old;
                }
            } catch (Exception e) {
                FairTrade.LOGGER.warn("Replacing unreadable blueprint notes {}: {}", notesFile, e.toString());
            }
        }
        notes.addProperty("author", author);
        Files.writeString(notesFile, new GsonBuilder().setPrettyPrinting().create().toJson(notes), StandardCharsets.UTF_8);
        // Re-reading the folder loads the new file and clears the summary cache.
        reloadOwn();
        // The id is worked out the same way readOwn assigns it, suffix included.
        Identifier id = savedId(folder, name + ".nbt");
        // If the file was written but failed to read back, the caller gets an IOException instead
        // of a blueprint.
        return this.own.stream()
                .filter(blueprint -> blueprint.id().equals(id))
                .findFirst()
                .orElseThrow(() -> new IOException("The saved blueprint didn't load, see the log"));
    }
}
