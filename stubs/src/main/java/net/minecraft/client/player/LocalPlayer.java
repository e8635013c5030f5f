// Stand-in for Minecraft's LocalPlayer.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * The client's player. Like the real client, it follows the server's player: position, turn and sneaking are
 * copied over by {@link #syncFromServer()}; inventory, game mode and open container are the server player's.
 */
public class LocalPlayer extends Player {
    public final ClientPacketListener connection;
    private final Minecraft minecraft;
    private final ServerPlayer serverPlayer;

    public LocalPlayer(Minecraft minecraft, ClientLevel level, ClientPacketListener connection, ServerPlayer serverPlayer) {
        super(level, serverPlayer.getGameProfile());
        this.minecraft = minecraft;
        this.connection = connection;
        this.serverPlayer = serverPlayer;
        setId(serverPlayer.getId());
        setUUID(serverPlayer.getUUID());
        syncFromServer();
    }

    /** Takes the server player's position, turn and sneaking, as a position update from the server would. */
    public void syncFromServer() {
        setPos(serverPlayer.getX(), serverPlayer.getY(), serverPlayer.getZ());
        setYRot(serverPlayer.getYRot());
        setXRot(serverPlayer.getXRot());
        setShiftKeyDown(serverPlayer.isShiftKeyDown());
        tickCount = serverPlayer.tickCount;
    }

    @Override
    public Inventory getInventory() {
        return serverPlayer.getInventory();
    }

    @Override
    public boolean isCreative() {
        return serverPlayer.isCreative();
    }

    @Override
    public boolean isSpectator() {
        return serverPlayer.isSpectator();
    }

    /** Closes the open container on the server and the screen showing it. */
    @Override
    public void closeContainer() {
        serverPlayer.closeContainer();
        minecraft.gui.setScreen(null);
    }

    /** What the player looks at within reach: the first entity or non-air block along the view, stepping 0.05 blocks. */
    public HitResult pick(double reach, float partialTick, boolean hitFluids) {
        Vec3 from = getEyePosition();
        Vec3 look = getViewVector(partialTick);
        BlockPos previous = BlockPos.containing(from);
        for (double d = 0; d <= reach; d += 0.05) {
            Vec3 at = from.add(look.scale(d));
            for (net.minecraft.world.entity.Entity entity : level().getEntities()) {
                if (entity.getId() != getId() && entity.getBoundingBox().contains(at)) return new net.minecraft.world.phys.EntityHitResult(entity, at);
            }
            BlockPos pos = BlockPos.containing(at);
            if (pos.equals(previous)) continue;
            if (!level().getBlockState(pos).isAir()) return new BlockHitResult(at, face(previous, pos), pos, false);
            previous = pos;
        }
        Vec3 end = from.add(look.scale(reach));
        return BlockHitResult.miss(end, Direction.UP, BlockPos.containing(end));
    }

    /** The face of {@code pos} that was entered coming from {@code from}. */
    private static Direction face(BlockPos from, BlockPos pos) {
        if (from.getY() > pos.getY()) return Direction.UP;
        if (from.getY() < pos.getY()) return Direction.DOWN;
        if (from.getX() > pos.getX()) return Direction.EAST;
        if (from.getX() < pos.getX()) return Direction.WEST;
        return from.getZ() > pos.getZ() ? Direction.SOUTH : Direction.NORTH;
    }
}
