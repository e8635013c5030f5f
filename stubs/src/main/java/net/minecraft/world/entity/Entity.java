// Stand-in for Minecraft's Entity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/** Something in a level: position, rotation, UUID, tags, custom name, vehicle and passengers. */
public abstract class Entity implements net.fabricmc.fabric.api.attachment.v1.AttachmentTarget, net.neoforged.neoforge.attachment.IAttachmentHolder {
    private static int nextId = 1;

    private final EntityType<?> type;
    private Level level;
    private int id = nextId++;
    /**
     * Two raw longs from two fresh sources, without the version bits that Minecraft sets when it
     * builds entity UUIDs.
     */
    private UUID uuid = new UUID(RandomSource.create().nextLong(), RandomSource.create().nextLong());
    private double x, y, z;
    private float yRot, xRot;
    private final Set<String> tags = new HashSet<>();
    private Component customName;
    private Entity vehicle;
    private final List<Entity> passengers = new ArrayList<>();
    private boolean removed, shiftKeyDown;
    public int tickCount;
    protected final RandomSource random = RandomSource.create();

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public EntityType<?> getType() { return type; }
    public Level level() { return level; }
    public void setLevel(Level level) { this.level = level; }
    public int getId() { return id; }
    public void setId(int id) { this.id = id; }
    public UUID getUUID() { return uuid; }
    public void setUUID(UUID uuid) { this.uuid = uuid; }
    public RandomSource getRandom() { return random; }

    /** Called by the level once per server tick. */
    public void tick() { tickCount++; }

    // Position and rotation
    public double getX() { return x; }
    public double getY() { return y; }
    public double getZ() { return z; }
    public int getBlockX() { return (int) Math.floor(x); }
    public int getBlockY() { return (int) Math.floor(y); }
    public int getBlockZ() { return (int) Math.floor(z); }
    public Vec3 position() { return new Vec3(x, y, z); }
    /**
     * The partial tick is ignored; Minecraft interpolates from the previous tick's position.
     */
    public Vec3 getPosition(float partialTick) { return position(); }
    public BlockPos blockPosition() { return new BlockPos(getBlockX(), getBlockY(), getBlockZ()); }
    public float getYRot() { return yRot; }
    public float getXRot() { return xRot; }
    public void setYRot(float yRot) { this.yRot = yRot; }
    public void setXRot(float xRot) { this.xRot = xRot; }
    public void setPos(double x, double y, double z) { this.x = x; this.y = y; this.z = z; }
    public void snapTo(double x, double y, double z) { setPos(x, y, z); }
    public void snapTo(double x, double y, double z, float yRot, float xRot) { setPos(x, y, z); this.yRot = yRot; this.xRot = xRot; }
    public void teleportTo(double x, double y, double z) { stopRiding(); setPos(x, y, z); }
    /**
     * Fixed true here; Minecraft tracks ground contact from movement.
     */
    public boolean onGround() { return true; }

    // Size
    public float getBbWidth() { return type.width(); }
    public float getBbHeight() { return type.height(); }
    public double getEyeY() { return y + getEyeHeight(); }
    public float getEyeHeight() { return getBbHeight() * 0.85F; }
    public Vec3 getEyePosition() { return new Vec3(x, getEyeY(), z); }
    public AABB getBoundingBox() {
        double w = getBbWidth() / 2.0;
        return new AABB(x - w, y, z - w, x + w, y + getBbHeight(), z + w);
    }
    /**
     * The partial tick is ignored; Minecraft interpolates the rotations.
     */
    public Vec3 getViewVector(float partialTick) {
        double pitch = Math.toRadians(xRot), yaw = Math.toRadians(-yRot);
        double cos = Math.cos(pitch);
        return new Vec3(Math.sin(yaw) * cos, -Math.sin(pitch), Math.cos(yaw) * cos);
    }

    /** The horizontal direction this entity faces. */
    public Direction getDirection() {
        return switch (Math.floorMod(Math.round(yRot / 90.0F), 4)) {
            case 0 -> Direction.SOUTH;
            case 1 -> Direction.WEST;
            case 2 -> Direction.NORTH;
            default -> Direction.EAST;
        };
    }

    /** The first block with a collision shape along the view, within the distance, stepping a tenth of a block. */
    public HitResult pick(double distance, float partialTick, boolean hitFluids) {
        // Unlike Minecraft's exact ray test, this samples points a tenth of a block apart, ignores
        // hitFluids, and reports the face opposite the facing direction rather than the face
        // actually struck.
        Vec3 eye = getEyePosition(), view = getViewVector(partialTick);
        for (double d = 0.0; d <= distance; d += 0.1) {
            Vec3 at = eye.add(view.scale(d));
            BlockPos pos = new BlockPos((int) Math.floor(at.x), (int) Math.floor(at.y), (int) Math.floor(at.z));
            if (!level.getBlockState(pos).getCollisionShape(level, pos).isEmpty()) {
                return new BlockHitResult(at, getDirection().getOpposite(), pos, false);
            }
        }
        Vec3 end = eye.add(view.scale(distance));
        return BlockHitResult.miss(end, getDirection().getOpposite(), new BlockPos((int) Math.floor(end.x), (int) Math.floor(end.y), (int) Math.floor(end.z)));
    }

    public float distanceTo(Entity other) { return (float) Math.sqrt(distanceToSqr(other)); }
    public double distanceToSqr(Entity other) { return distanceToSqr(other.x, other.y, other.z); }
    public double distanceToSqr(Vec3 pos) { return distanceToSqr(pos.x, pos.y, pos.z); }
    public double distanceToSqr(double px, double py, double pz) {
        double dx = x - px, dy = y - py, dz = z - pz;
        return dx * dx + dy * dy + dz * dz;
    }

    // Tags and names
    public Set<String> entityTags() { return tags; }
    public boolean addTag(String tag) { return tags.add(tag); }
    public Component getCustomName() { return customName; }
    public void setCustomName(Component name) { this.customName = name; }
    public boolean hasCustomName() { return customName != null; }
    public Component getName() { return customName != null ? customName : type.getDescription(); }
    public Component getDisplayName() { return getName(); }
    public boolean shouldShowName() { return hasCustomName(); }
    public boolean isShiftKeyDown() { return shiftKeyDown; }
    public void setShiftKeyDown(boolean down) { this.shiftKeyDown = down; }
    public boolean isSpectator() { return false; }

    // Riding
    public Entity getVehicle() { return vehicle; }
    public boolean isPassenger() { return vehicle != null; }
    public List<Entity> getPassengers() { return List.copyOf(passengers); }
    public boolean startRiding(Entity vehicle, boolean force, boolean sendEvent) {
        if (vehicle == this.vehicle || vehicle == this) return false;
        if (!force && !canRide(vehicle)) return false;
        stopRiding();
        this.vehicle = vehicle;
        vehicle.passengers.add(this);
        setPos(vehicle.x, vehicle.y, vehicle.z);
        return true;
    }
    protected boolean canRide(Entity vehicle) { return !isShiftKeyDown(); }
    public void stopRiding() {
        if (vehicle != null) {
            vehicle.passengers.remove(this);
            vehicle = null;
        }
    }

    // Life
    public void discard() {
        removed = true;
        stopRiding();
        for (Entity passenger : getPassengers()) passenger.stopRiding();
    }
    public boolean isRemoved() { return removed; }
    public boolean isAlive() { return !removed; }
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) { return false; }
    public void kill(ServerLevel level) { discard(); }
    public void handleEntityEvent(byte event) {}

    /** Using this entity with an empty or unused hand. */
    public InteractionResult interact(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public ItemStack getPickResult() { return null; }

    /**
     * Minecraft also gives the spawned item its default pickup delay; this stub leaves the delay
     * unset.
     */
    public ItemEntity spawnAtLocation(ServerLevel level, ItemStack stack) {
        if (stack.isEmpty()) return null;
        ItemEntity item = new ItemEntity(level, x, y, z, stack);
        level.addFreshEntity(item);
        return item;
    }

    /**
     * No silent check here, and clients play nothing; Minecraft plays on either side unless the
     * entity is silent.
     */
    public void playSound(SoundEvent sound, float volume, float pitch) {
        if (level instanceof ServerLevel server) {
            server.playSound(null, x, y, z, sound, getSoundSource(), volume, pitch);
        }
    }
    public SoundSource getSoundSource() { return SoundSource.NEUTRAL; }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + getName().getString() + " #" + id + " at " + getBlockX() + "," + getBlockY() + "," + getBlockZ() + "]";
    }
}
