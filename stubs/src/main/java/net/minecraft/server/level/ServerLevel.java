// Stand-in for Minecraft's ServerLevel.
package net.minecraft.server.level;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.Structure;

import org.jspecify.annotations.Nullable;

/** The server's level: a flat, empty world (dirt with grass on top below y = -60) with its server-only parts. */
public class ServerLevel extends Level {
    private static final int GROUND_Y = -61;

    private final MinecraftServer server;
    private final GameRules gameRules = new GameRules();
    private final PoiManager poiManager = new PoiManager();
    private final StructureManager structureManager = new StructureManager(this);
    private final DebugSynchronizers debugSynchronizers = new DebugSynchronizers();

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        super(dimension, false, server.registryAccess());
        this.server = server;
    }

    @Override
    protected BlockState emptyState(BlockPos pos) {
        if (pos.getY() == GROUND_Y) {
            return Blocks.GRASS_BLOCK.defaultBlockState();
        }
        return pos.getY() < GROUND_Y && pos.getY() >= MIN_Y ? Blocks.DIRT.defaultBlockState() : super.emptyState(pos);
    }

    @Override
    public MinecraftServer getServer() {
        return server;
    }

    public GameRules getGameRules() {
        return gameRules;
    }

    public PoiManager getPoiManager() {
        return poiManager;
    }

    public StructureManager structureManager() {
        return structureManager;
    }

    /** No world generation: there are no structures to find. */
    public @Nullable BlockPos findNearestMapStructure(TagKey<Structure> structures, BlockPos from, int radius, boolean skipKnown) {
        return null;
    }

    public DebugSynchronizers debugSynchronizers() {
        return debugSynchronizers;
    }

    @Override
    public List<ServerPlayer> players() {
        // Builds a fresh unmodifiable snapshot on each call; vanilla returns the level's own live
        // player list.
        return getEntities().stream().filter(e -> e instanceof ServerPlayer).map(e -> (ServerPlayer) e).toList();
    }

    public void addNewPlayer(ServerPlayer player) {
        player.setLevel(this);
        addFreshEntity(player);
    }

    public void removePlayer(ServerPlayer player) {
        player.discard();
    }

    /** Particles for every player in the level; printed as "[particle] name at x y z". */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
                                                         double xDist, double yDist, double zDist, double speed) {
        int sent = 0;
        for (ServerPlayer player : players()) {
            if (sendParticles(player, particle, false, false, x, y, z, count, xDist, yDist, zDist, speed)) {
                sent++;
            }
        }
        return sent;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean overrideLimiter,
                                                             boolean alwaysShow, double x, double y, double z, int count,
                                                             double xDist, double yDist, double zDist, double speed) {
        // Ignores overrideLimiter and lets alwaysShow skip the 32-block range; vanilla widens the
        // range to 512 blocks for overrideLimiter and passes alwaysShow on to the client in the
        // packet.
        if (player.level() != this || !alwaysShow && player.distanceToSqr(x, y, z) > 32 * 32) {
            return false;
        }
        announcements.accept("[particle] " + particle + (count > 1 ? " x" + count : "")
                + " at " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z));
        return true;
    }

    /** Where the debug renderers would hear of changes; nothing listens in the stand-in. */
    public static final class DebugSynchronizers {
        public void updatePoi(BlockPos pos) {
        }
    }
}
