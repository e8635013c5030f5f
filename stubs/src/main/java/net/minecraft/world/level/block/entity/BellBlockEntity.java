// Stand-in for Minecraft's BellBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/** A bell's swing: it shakes for 50 ticks after each hit. */
public class BellBlockEntity extends BlockEntity {
    public static final int DURATION = 50;
    public int ticks;
    public boolean shaking;
    public @Nullable Direction clickDirection;

    public BellBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.BELL, pos, state);
    }

    /**
     * Both ticks here only advance the swing; Minecraft's ticks also handle raider resonance, with
     * particles on the client or glowing raiders on the server.
     */
    public static void clientTick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        tick(level, pos, state, bell);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        tick(level, pos, state, bell);
    }

    private static void tick(Level level, BlockPos pos, BlockState state, BellBlockEntity bell) {
        if (bell.shaking) bell.ticks++;
        if (bell.ticks >= DURATION) {
            bell.shaking = false;
            bell.ticks = 0;
        }
    }

    public void onHit(Direction direction) {
        this.clickDirection = direction;
        if (shaking) ticks = 0; else shaking = true;
    }
}
