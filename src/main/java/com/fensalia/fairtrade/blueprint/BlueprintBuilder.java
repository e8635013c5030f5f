/*
 * Places blueprints in the world for creative players, either all at once or as an animated job
 * spread over server ticks. A build request passes config, permission, per-player cooldown and
 * reach checks, then goes either to the instant build(level, shape, placement) or to a queued Job
 * in JOBS. tick must run every server tick: it calls step to place each job's next cells and
 * finish once a job is done. built separately checks a finished ghost against the world and awards
 * an advancement. LAST_BUILD and JOBS are static state shared by all players.
 */
package com.fensalia.fairtrade.blueprint;

import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.laws.Ownership;
import com.fensalia.fairtrade.network.BuildBlueprintPayload;
import com.fensalia.fairtrade.network.GhostDonePayload;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.WeakHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CrossCollisionBlock;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.WallBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/**
 * Building a blueprint in-world: instantly, or animated over a configurable
 * number of seconds.
 */
public final class BlueprintBuilder {

    /**
     * Maximum distance between the player and the blueprint's centre.
     */
    private static final double REACH = 64.0;

    /**
     * Minimum gap in game ticks between two accepted build requests from one player.
     */
    private static final int COOLDOWN_TICKS = 20;

    /**
     * Game time of each player's last accepted request; weak keys let a player's entry go once
     * nothing else holds that player object.
     */
    private static final Map<ServerPlayer, Long> LAST_BUILD = new WeakHashMap<>();

    private BlueprintBuilder() {
    }

    /**
     * Creative mode is required under every rule, so NEVER rejects even creative operators and
     * OPERATORS also needs operator status.
     */
    public static boolean allowed(final ServerPlayer player, final InstantBuild rule) {
        return player.isCreative() && switch (rule) {
            case NEVER -> false;
            case OPERATORS -> Ownership.isOperator(player);
            case CREATIVE -> true;
        };
    }

    /**
     * Handles a build request: places the blueprint at once, or queues an
     * animated job when animation is requested and a build duration is set.
     */
    public static void build(final ServerPlayer player, final BuildBlueprintPayload request) {
        final FairTradeConfig config = ConfigManager.get();
        if (!config.enabled || !config.blueprints.enabled) return;

        if (!allowed(player, config.blueprints.buildNow)) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.build.not_allowed"));
            return;
        }

        final long now = player.level().getGameTime();
        final Long last = LAST_BUILD.get(player);
        // A request inside the cooldown is dropped without a message, e.g. last 100 and now 115
        // gives 15 < 20. If now is below last, the stamp is ignored rather than blocking the
        // player.
        if (last != null && now >= last && now - last < COOLDOWN_TICKS) return;

        final Blueprint blueprint = BlueprintManager.INSTANCE.find(request.id()).orElse(null);
        if (blueprint == null) return;

        final BlueprintPlacement placement = BlueprintPlacement.of(request.origin(), request.rotation(), blueprint.shape());
        // The centre is the origin's bottom centre offset by half the rotated footprint: origin
        // (0,64,0) with width 10 and depth 6 gives (5.5, 64, 3.5).
        final Vec3 center = Vec3.atBottomCenterOf(request.origin())
            .add(placement.turnedWidth() / 2.0, 0.0, placement.turnedDepth() / 2.0);
        // Compares squared distances, so 64 blocks of reach becomes 4096.
        if (player.position().distanceToSqr(center) > REACH * REACH) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.build.too_far"));
            return;
        }

        // The cooldown stamp is set only after every check passes, so rejected requests do not
        // start a cooldown.
        LAST_BUILD.put(player, now);

        double buildSeconds = config.blueprints.buildSeconds;
        // A non-positive duration or a non-animated request places everything in this call.
        if (buildSeconds <= 0.0 || !request.animated()) {
            final int placed = build(player.level(), blueprint.shape(), placement);
            player.sendOverlayMessage(ServerText.tr("fairtrade.build.done", placed));
            return;
        }

        // Each player may have only one animated job at a time.
        if (JOBS.stream().anyMatch(job -> job.player().equals(player.getUUID()))) {
            player.sendOverlayMessage(ServerText.tr("fairtrade.build.busy"));
            return;
        }

        final List<Cell> cells = cells(player.level(), blueprint.shape(), placement, player.position());
        // Spreads the cells over buildSeconds * 20 ticks: 300 cells over 5 seconds gives 3 per
        // tick. The floor of 1 covers an empty list, and that job ends on the next tick.
        final int perTick = Math.max(1, (int) Math.ceil(cells.size() / (buildSeconds * 20.0)));
        // The one-element array is the job's read cursor, since record fields cannot be
        // reassigned.
        JOBS.add(new Job(player.getUUID(), player.level(), cells, perTick, new ArrayList<>(), new int[1]));
    }

    /**
     * Awards the blueprint advancement if every non-air cell of the blueprint
     * is loaded and holds the expected block.
     */
    public static void built(final ServerPlayer player, final GhostDonePayload done) {
        final FairTradeConfig config = ConfigManager.get();
        final Blueprint blueprint = config.enabled && config.blueprints.enabled
            ? BlueprintManager.INSTANCE.find(done.id()).orElse(null)
            : null;
        if (blueprint == null) return;

        final BlueprintShape shape = blueprint.shape();
        final BlueprintPlacement placement = BlueprintPlacement.of(done.origin(), done.rotation(), shape);

        final Vec3 center = Vec3.atBottomCenterOf(done.origin())
            .add(placement.turnedWidth() / 2.0, 0.0, placement.turnedDepth() / 2.0);
        if (player.position().distanceToSqr(center) > REACH * REACH) return;

        final ServerLevel level = player.level();
        for (int y = 0; y < shape.height(); y++)
            for (int z = 0; z < shape.depth(); z++)
                for (int x = 0; x < shape.width(); x++) {
                    final BlockState at = shape.get(x, y, z);
                    final BlockPos world = placement.world(x, y, z);
                    // Null and air cells are not checked. Any unloaded position or wrong block
                    // ends the check with no award. Only the block type is compared, so its
                    // properties may differ.
                    if (at == null || at.isAir()) continue;
                    if (!level.isLoaded(world) || !level.getBlockState(world).is(at.getBlock()))
                        return;
                }

        FairTradeAdvancements.award(player, FairTradeAdvancements.BY_THE_BLUEPRINT);
    }

    /**
     * Counts every cell that genuinely changed.
     */
    public static int build(final ServerLevel level, final BlueprintShape shape, final BlueprintPlacement placement) {
        final List<BlockPos> changed = new ArrayList<>();
        for (int y = 0; y < shape.height(); y++)
            for (int z = 0; z < shape.depth(); z++)
                for (int x = 0; x < shape.width(); x++) {
                    final BlockState planned = shape.get(x, y, z);
                    final BlockPos world = placement.world(x, y, z);
                    // Unloaded positions are skipped, not loaded, and they do not count as
                    // changed.
                    if (planned == null || !level.isLoaded(world)) continue;

                    // Shape states are stored unrotated, so each one is turned by the placement
                    // rotation before it is compared and placed.
                    final BlockState wanted = planned.rotate(placement.rotation());
                    final BlockState existing = level.getBlockState(world);
                    // Minecraft keeps block states as shared instances, so == finds a cell that
                    // already matches.
                    if (existing == wanted) continue;

                    // Never paint over a block entity.
                    if (level.getBlockEntity(world) != null) continue;

                    // Only clients are updated here. Neighbour updates wait for the second pass,
                    // so they run only after the whole structure is in place.
                    if (level.setBlock(world, wanted, Block.UPDATE_CLIENTS))
                        changed.add(world);
                }

        // Once everything is placed, fix up connecting shapes and notify
        // the neighbours.
        for (BlockPos world : changed) {
            BlockState current = level.getBlockState(world);
            BlockState shaped = Block.updateFromNeighbourShapes(current, level, world);
            // UPDATE_KNOWN_SHAPE stops the corrected state from triggering another round of shape
            // updates.
            if (shaped != current) level.setBlock(world, shaped, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            level.updateNeighborsAt(world, shaped.getBlock());
        }

        // The count covers only the setBlock calls that reported a change.
        return changed.size();
    }

    // Animated building: one job per player, placing a few cells each server
    // tick.

    private record Cell(BlockPos pos, BlockState state) {
    }

    /**
     * One animated build: the owner's UUID, its level, the sorted cells, cells per tick, the
     * positions changed so far, and the cursor into cells.
     */
    private record Job(UUID player, ServerLevel level, List<Cell> cells, int perTick,
                       List<BlockPos> changed, int[] next) {
    }

    /**
     * Only the server tick and request handlers touch this list. tick removes finished jobs
     * through its iterator.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    private static List<Cell> cells(final ServerLevel level, final BlueprintShape shape, final BlueprintPlacement placement,
                                    final Vec3 player) {
        final List<Cell> cells = new ArrayList<>();
        for (int y = 0; y < shape.height(); y++)
            for (int z = 0; z < shape.depth(); z++)
                for (int x = 0; x < shape.width(); x++) {
                    final BlockState planned = shape.get(x, y, z);
                    final BlockPos world = placement.world(x, y, z);
                    if (planned == null) continue;
                    if (!level.isLoaded(world)) continue;

                    final BlockState wanted = planned.rotate(placement.rotation());
                    if (level.getBlockState(world) == wanted) continue;

                    if (level.getBlockEntity(world) != null) continue;
                    cells.add(new Cell(world, wanted));
                }

        // Both corners sit at the base level and may be swapped by rotation. Each axis below picks
        // whichever corner coordinate lies closer to the player.
        final BlockPos min = placement.world(0, 0, 0);
        final BlockPos max = placement.world(shape.width() - 1, 0, shape.depth() - 1);
        // Example: player x 3.0, corner x 0 and 9 gives 3 <= 6, so 0 is chosen. A tie goes to the
        // origin corner.
        final int minX = Math.abs(player.x - min.getX()) <= Math.abs(player.x - max.getX()) ? min.getX() : max.getX();
        final int minZ = Math.abs(player.z - min.getZ()) <= Math.abs(player.z - max.getZ()) ? min.getZ() : max.getZ();

        // Bottom up, then outward from the corner nearest the player.
        cells.sort(Comparator.comparingInt((Cell cell) -> cell.pos().getY())
            .thenComparingInt(cell -> Math.abs(cell.pos().getX() - minX) + Math.abs(cell.pos().getZ() - minZ)));
        return cells;
    }

    public static void tick(final MinecraftServer server) {
        if (JOBS.isEmpty()) return;
        final Iterator<Job> jobs = JOBS.iterator();
        while (jobs.hasNext()) {
            final Job job = jobs.next();
            // A job whose cursor is already past the end finishes without stepping. Otherwise it
            // finishes when step uses up its cells.
            if (job.next()[0] >= job.cells().size() || step(job)) {
                finish(server, job);
                jobs.remove();
            }
        }
    }

    private static boolean step(final Job job) {
        final ServerLevel level = job.level();
        Cell sounded = null;
        // The cursor moves past skipped cells too, so unloaded or blocked cells still use up the
        // per-tick budget.
        for (int cell = 0; cell < job.perTick() && job.next()[0] < job.cells().size(); cell++) {
            final Cell planned = job.cells().get(job.next()[0]++);
            if (!level.isLoaded(planned.pos())) continue;

            // Never paint over a block entity placed since the job was queued.
            if (level.getBlockEntity(planned.pos()) != null) continue;

            if (level.setBlock(planned.pos(), planned.state(), Block.UPDATE_CLIENTS)) {
                job.changed().add(planned.pos());
                // Reshape fences and walls here and around it so their
                // connections show right away.
                shape(level, planned.pos());
                // Neighbours are reshaped as well, since a new block can change the connections of
                // an adjacent fence or wall.
                for (Direction direction : Direction.values()) shape(level, planned.pos().relative(direction));
                if (!planned.state().isAir()) {
                    level.sendParticles(new BlockParticleOption(ParticleTypes.BLOCK, planned.state()),
                        planned.pos().getX() + 0.5, planned.pos().getY() + 0.5, planned.pos().getZ() + 0.5,
                        3, 0.3, 0.3, 0.3, 0.0);
                    // Only the last non-air cell placed this tick is kept, so each tick plays at
                    // most one sound.
                    sounded = planned;
                }
            }
        }
        if (sounded != null) {
            SoundType sound = sounded.state().getSoundType();
            level.playSound(null, sounded.pos(), sound.getPlaceSound(), SoundSource.BLOCKS,
                (sound.getVolume() + 1.0f) / 2.0f, sound.getPitch() * 0.8f);
        }
        return job.next()[0] >= job.cells().size();
    }

    /**
     * Only fences, panes and bars (CrossCollisionBlock) and walls are reshaped. Every other block
     * is left as it is.
     */
    private static void shape(final ServerLevel level, final BlockPos pos) {
        final BlockState current = level.getBlockState(pos);
        if (!(current.getBlock() instanceof CrossCollisionBlock) && !(current.getBlock() instanceof WallBlock))
            return;

        final BlockState shaped = Block.updateFromNeighbourShapes(current, level, pos);
        if (shaped != current) level.setBlock(pos, shaped, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
    }

    /**
     * Repeats the instant build's final pass over every changed position. The done message is sent
     * only if the owner is still online.
     */
    private static void finish(final MinecraftServer server, final Job job) {
        final ServerLevel level = job.level();
        for (BlockPos pos : job.changed()) {
            BlockState current = level.getBlockState(pos);
            BlockState shaped = Block.updateFromNeighbourShapes(current, level, pos);
            if (shaped != current) level.setBlock(pos, shaped, Block.UPDATE_CLIENTS | Block.UPDATE_KNOWN_SHAPE);
            level.updateNeighborsAt(pos, shaped.getBlock());
        }

        final ServerPlayer player = server.getPlayerList().getPlayer(job.player());
        if (player != null) player.sendOverlayMessage(ServerText.tr("fairtrade.build.done", job.changed().size()));
    }

    /**
     * True while the player has an animated job queued, including one that finishes on the next
     * tick.
     */
    public static boolean building(final UUID player) {
        return JOBS.stream().anyMatch(job -> job.player().equals(player));
    }

    /**
     * Drops all queued jobs without finishing them, so their pending cells are never placed and
     * their neighbour pass never runs.
     */
    public static void clear() {
        JOBS.clear();
    }
}
