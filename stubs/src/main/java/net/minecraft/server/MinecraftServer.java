// Stand-in for Minecraft's MinecraftServer.
package net.minecraft.server;

import host.GameHooks;

import java.util.ArrayDeque;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Queue;
import java.util.concurrent.Executor;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.MultiPackResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;

import org.jspecify.annotations.Nullable;

/**
 * The integrated server: one flat, empty overworld, the player list and the commands. The host
 * calls {@link #start}, then {@link #tickServer} once per tick, then {@link #stop}.
 */
public abstract class MinecraftServer implements Executor {
    private final RegistryAccess registryAccess = RegistryAccess.fromRegistryOfRegistries(BuiltInRegistries.REGISTRY);
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final StructureTemplateManager structureTemplateManager = new StructureTemplateManager();
    private final Queue<Runnable> tasks = new ArrayDeque<>();
    private @Nullable Commands commands;
    private int tickCount;
    private long averageTickTimeNanos;

    /** Makes the overworld, loads the data packs on the class path and registers the commands. */
    public void start() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        ResourceManager resourceManager = new MultiPackResourceManager(PackType.SERVER_DATA, MinecraftServer.class.getClassLoader());
        advancements.reload(resourceManager);
        GameHooks.get().reloadResources(this, resourceManager);
        CommandBuildContext context = new CommandBuildContext() {};
        commands = new Commands(Commands.CommandSelection.INTEGRATED, context);
    }

    public void stop() {
        for (var player : java.util.List.copyOf(playerList.getPlayers())) {
            playerList.remove(player);
        }
        GameHooks.get().serverStopped(this);
    }

    /** One server tick: queued tasks, every level, then the loader's tick-end hook. */
    public void tickServer(BooleanSupplier haveTime) {
        long started = System.nanoTime();
        tickCount++;
        for (Runnable task; (task = tasks.poll()) != null; ) {
            task.run();
        }
        for (ServerLevel level : levels.values()) {
            level.tick();
        }
        GameHooks.get().serverTickEnd(this);
        averageTickTimeNanos = (averageTickTimeNanos * 19 + System.nanoTime() - started) / 20;
    }

    /** Runs the task at the start of the next tick. */
    @Override
    public void execute(Runnable task) {
        // The task is always queued, whereas the game's server runs it at once when called on its
        // own thread outside another task.
        tasks.add(task);
    }

    public @Nullable ServerLevel getLevel(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public Commands getCommands() {
        return commands;
    }

    public ServerAdvancementManager getAdvancements() {
        return advancements;
    }

    public StructureTemplateManager getStructureTemplateManager() {
        return structureTemplateManager;
    }

    public int getTickCount() {
        return tickCount;
    }

    public long getAverageTickTimeNanos() {
        return averageTickTimeNanos;
    }

    /**
     * This is fixed to false here; in the game this method is abstract and a dedicated server
     * answers true.
     */
    public boolean isDedicatedServer() {
        return false;
    }

    /** Whether the game is open to LAN. */
    public abstract boolean isPublished();

    /** Opens the game to LAN. */
    public abstract boolean publishServer(int port);
}
