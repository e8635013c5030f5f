// Stand-in for Minecraft's Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Consumer;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.attribute.EnvironmentAttributeSystem;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.entity.EntityTypeTest;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/**
 * A world in plain maps: block states and block entities by position, entities in a list, the clocks.
 * The client's level shares the server level's maps (see {@link #Level(Level, boolean)}).
 */
public abstract class Level implements LevelAccessor, net.fabricmc.fabric.api.attachment.v1.AttachmentTarget, net.neoforged.neoforge.attachment.IAttachmentHolder {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, Identifier.withDefaultNamespace("overworld"));
    public static final int MIN_Y = -64;
    public static final int MAX_Y = 319;
    /** Where what players hear and see is told (the launcher prints it). */
    public static Consumer<String> announcements = line -> System.out.println(line);

    private final ResourceKey<Level> dimension;
    private final boolean clientSide;
    private final RegistryAccess registryAccess;
    private final Map<BlockPos, BlockState> blocks;
    private final Map<BlockPos, BlockEntity> blockEntities;
    private final Set<BlockPos> lights;
    private final List<Entity> entities;
    private final List<long[]> scheduled;
    private final long[] clock;
    private final RandomSource random = RandomSource.create();
    private final EnvironmentAttributeSystem environment = new EnvironmentAttributeSystem(this);
    private final DamageSources damageSources = new DamageSources();
    /**
     * Fixed at normal here; Minecraft's level reads its difficulty from the saved level data.
     */
    private final Difficulty difficulty = Difficulty.NORMAL;

    protected Level(ResourceKey<Level> dimension, boolean clientSide, RegistryAccess registryAccess) {
        this.dimension = dimension;
        this.clientSide = clientSide;
        this.registryAccess = registryAccess;
        this.blocks = new HashMap<>();
        this.blockEntities = new HashMap<>();
        this.lights = new HashSet<>();
        this.entities = new ArrayList<>();
        this.scheduled = new ArrayList<>();
        this.clock = new long[2];
    }

    /** A view of {@code shared}: the same blocks, block entities, entities and clocks. */
    protected Level(Level shared, boolean clientSide) {
        this.dimension = shared.dimension;
        this.clientSide = clientSide;
        this.registryAccess = shared.registryAccess;
        this.blocks = shared.blocks;
        this.blockEntities = shared.blockEntities;
        this.lights = shared.lights;
        this.entities = shared.entities;
        this.scheduled = shared.scheduled;
        this.clock = shared.clock;
    }

    public ResourceKey<Level> dimension() { return dimension; }

    public boolean isClientSide() { return clientSide; }

    public RegistryAccess registryAccess() { return registryAccess; }

    public RandomSource getRandom() { return random; }

    public Difficulty getDifficulty() { return difficulty; }

    /**
     * Always null in this stub, even for a server level; in Minecraft a server level returns its
     * server.
     */
    public @Nullable MinecraftServer getServer() { return null; }

    public EnvironmentAttributeSystem environmentAttributes() { return environment; }

    public DamageSources damageSources() { return damageSources; }

    // Time

    public long getGameTime() { return clock[0]; }

    public long getDayTime() { return clock[1]; }

    public void setDayTime(long time) { clock[1] = time; }

    /** The overworld's time of day. */
    public long getOverworldClockTime() { return clock[1]; }

    public boolean isDay() { return Math.floorMod(clock[1], 24000L) < 12542L || Math.floorMod(clock[1], 24000L) > 23460L; }

    // Blocks

    private static BlockPos key(BlockPos pos) { return new BlockPos(pos.getX(), pos.getY(), pos.getZ()); }

    /** What stands where nothing was set; a flat level overrides this for its ground layers. */
    protected BlockState emptyState(BlockPos pos) { return Blocks.AIR.defaultBlockState(); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState state = blocks.get(pos);
        return state != null ? state : emptyState(pos);
    }

    @Override
    public @Nullable BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos); }

    public boolean isOutsideBuildHeight(BlockPos pos) { return pos.getY() < MIN_Y || pos.getY() > MAX_Y; }

    @Override
    public boolean isLoaded(BlockPos pos) { return !isOutsideBuildHeight(pos); }

    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        if (isOutsideBuildHeight(pos)) return false;
        BlockState old = getBlockState(pos);
        if (old == state) return false;
        BlockPos at = key(pos);
        blocks.put(at, state);
        if (this instanceof ServerLevel server && old.getBlock() != state.getBlock()) {
            // Points of interest (job sites, beds, bells) follow the blocks.
            server.getPoiManager().remove(at);
            net.minecraft.world.entity.ai.village.poi.PoiTypes.forState(state).ifPresent(type -> server.getPoiManager().add(at, type));
        }
        if (state.getLightEmission() > 0) lights.add(at); else lights.remove(at);
        if (old.getBlock() != state.getBlock()) {
            BlockEntity gone = blockEntities.remove(at);
            if (gone != null) gone.setRemoved();
            if (state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntity made = entityBlock.newBlockEntity(at, state);
                if (made != null) setBlockEntity(made);
            }
        } else if (blockEntities.get(at) != null) {
            blockEntities.get(at).setBlockState(state);
        }
        state.onPlace(this, at, old, false);
        // Of the flags only UPDATE_NEIGHBORS is read here; Minecraft also uses them to sync
        // clients and update neighbour shapes.
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) updateNeighborsAt(at, state.getBlock());
        return true;
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) { return setBlock(pos, state, Block.UPDATE_ALL); }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos at = key(blockEntity.getBlockPos());
        blockEntity.setLevel(this);
        blockEntities.put(at, blockEntity);
    }

    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity breaker) {
        BlockState state = getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) Block.dropResources(state, this, pos, getBlockEntity(pos), breaker, ItemStack.EMPTY);
        return setBlock(pos, getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL);
    }

    /**
     * A blast at the point: every block within the radius that the damage calculator lets go is
     * destroyed and drops, all of them chosen before the first one goes.
     */
    public void explode(@Nullable Entity source, double x, double y, double z, float radius) {
        if (isClientSide()) return;
        Explosion explosion = new Blast(new Vec3(x, y, z), radius);
        ExplosionDamageCalculator calculator = new ExplosionDamageCalculator();
        BlockPos center = BlockPos.containing(x, y, z);
        int reach = Mth.ceil(radius);
        List<BlockPos> blown = new ArrayList<>();
        // Blocks are picked by distance alone; Minecraft casts rays from the centre and weighs
        // each block's blast resistance.
        for (BlockPos pos : BlockPos.betweenClosed(center.offset(-reach, -reach, -reach), center.offset(reach, reach, reach))) {
            BlockState state = getBlockState(pos);
            if (!state.isAir() && pos.getCenter().distanceTo(explosion.center()) <= radius
                    && calculator.shouldBlockExplode(explosion, this, pos, state, radius)) blown.add(pos.immutable());
        }
        for (BlockPos pos : blown) destroyBlock(pos, true, source);
    }

    private record Blast(Vec3 center, float radius) implements Explosion {}

    /** No block here reacts to a neighbour's change, so there is no one to tell. */
    public void updateNeighborsAt(BlockPos pos, Block block) {}

    /** No block here reads a neighbour's comparator signal, so there is no one to tell. */
    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {}

    /** The client level is a view of the server's, so there is nothing to send. */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {}

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {}

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // The block argument is not kept, so when due the tick runs on whatever block stands
        // there; Minecraft skips a scheduled tick whose block has changed.
        scheduled.add(new long[] {getGameTime() + delay, pos.getX(), pos.getY(), pos.getZ()});
    }

    // Sky and light

    @Override
    public boolean canSeeSky(BlockPos pos) {
        for (Map.Entry<BlockPos, BlockState> entry : blocks.entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() >= pos.getY() && !entry.getValue().isAir()) return false;
        }
        return emptyState(new BlockPos(pos.getX(), MAX_Y, pos.getZ())).isAir() || pos.getY() > MAX_Y;
    }

    @Override
    public int getBrightness(LightLayer layer, BlockPos pos) {
        if (layer == LightLayer.SKY) return canSeeSky(pos) ? 15 : 0;
        int light = 0;
        for (BlockPos at : lights) {
            // Block light falls by one per step of Manhattan distance and passes through walls;
            // Minecraft's light engine spreads it around opaque blocks.
            int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
            light = Math.max(light, getBlockState(at).getLightEmission() - distance);
        }
        return light;
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        int sky = getBrightness(LightLayer.SKY, pos) - (isDay() ? 0 : 11);
        return Math.max(sky, getBrightness(LightLayer.BLOCK, pos));
    }

    // Entities

    public boolean addFreshEntity(Entity entity) {
        // Always true, and a repeat add is ignored; in Minecraft a server refuses an entity whose
        // UUID is already present and returns false.
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }

    public List<Entity> getEntities() { return entities.stream().filter(e -> !e.isRemoved()).toList(); }

    public @Nullable Entity getEntity(int id) {
        for (Entity entity : getEntities()) if (entity.getId() == id) return entity;
        return null;
    }

    public @Nullable Entity getEntity(UUID id) {
        for (Entity entity : getEntities()) if (entity.getUUID().equals(id)) return entity;
        return null;
    }

    public <T extends Entity> List<T> getEntities(EntityTypeTest<Entity, T> type, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            T cast = type.tryCast(entity);
            if (cast != null && filter.test(cast)) found.add(cast);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) {
        return getEntitiesOfClass(type, box, e -> true);
    }

    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getEntities()) {
            if (type.isInstance(entity) && entity.getBoundingBox().intersects(box) && filter.test(type.cast(entity))) found.add(type.cast(entity));
        }
        return found;
    }

    public List<? extends Player> players() {
        return getEntities().stream().filter(e -> e instanceof Player).map(e -> (Player) e).toList();
    }

    public @Nullable Player getPlayerByUUID(UUID id) {
        for (Player player : players()) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public @Nullable Player getNearestPlayer(double x, double y, double z, double distance, @Nullable Predicate<Entity> filter) {
        Player nearest = null;
        double best = distance < 0 ? Double.MAX_VALUE : distance * distance;
        for (Player player : players()) {
            double d = player.distanceToSqr(x, y, z);
            if (d <= best && (filter == null || filter.test(player))) {
                best = d;
                nearest = player;
            }
        }
        return nearest;
    }

    public @Nullable Player getNearestPlayer(Entity entity, double distance) {
        return getNearestPlayer(entity.getX(), entity.getY(), entity.getZ(), distance, null);
    }

    public boolean hasNearbyAlivePlayer(double x, double y, double z, double distance) {
        return getNearestPlayer(x, y, z, distance, Entity::isAlive) != null;
    }

    /** True when no block with a collision shape overlaps the box. */
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Any touched cell whose shape is not empty blocks, whatever its bounds; the entity
        // argument and collisions with entities are ignored, unlike Minecraft's check.
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++) {
            for (int y = (int) Math.floor(box.minY); y < Math.ceil(box.maxY); y++) {
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    if (!getBlockState(pos).getCollisionShape(this, pos).isEmpty()) return false;
                }
            }
        }
        return true;
    }

    /**
     * The handler runs at once on this same entity; in Minecraft the server sends the event to
     * clients, which handle it.
     */
    public void broadcastEntityEvent(Entity entity, byte event) { entity.handleEntityEvent(event); }

    /**
     * Does nothing here; Minecraft hands game events to listeners such as sculk sensors.
     */
    public void gameEvent(@Nullable Entity entity, GameEvent event, BlockPos pos) {}

    // What players hear

    public void playSound(@Nullable Entity except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
        playSound(except, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, sound, source, volume, pitch);
    }

    public void playSound(@Nullable Entity except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
        if (!clientSide && !players().isEmpty()) {
            announcements.accept("[sound] " + sound.location() + " at " + (int) Math.floor(x) + " " + (int) Math.floor(y) + " " + (int) Math.floor(z));
        }
    }

    // Ticking

    /** One game tick: the clocks, due block ticks, every entity, then every block entity with a ticker. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void tick() {
        clock[0]++;
        clock[1]++;
        if (this instanceof ServerLevel server) {
            for (long[] due : List.copyOf(scheduled)) {
                if (due[0] > clock[0]) continue;
                scheduled.remove(due);
                BlockPos pos = new BlockPos((int) due[1], (int) due[2], (int) due[3]);
                getBlockState(pos).tick(server, pos, random);
            }
        }
        for (Entity entity : List.copyOf(entities)) {
            if (!entity.isRemoved()) entity.tick();
        }
        entities.removeIf(Entity::isRemoved);
        for (BlockEntity blockEntity : List.copyOf(blockEntities.values())) {
            BlockState state = getBlockState(blockEntity.getBlockPos());
            if (!blockEntity.isRemoved() && state.getBlock() instanceof EntityBlock entityBlock) {
                BlockEntityTicker ticker = entityBlock.getTicker(this, state, blockEntity.getType());
                if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
            }
        }
    }
}
