// Stand-in for Fabric API's PlayerBlockBreakEvents.
package net.fabricmc.fabric.api.event.player;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import org.jspecify.annotations.Nullable;

/**
 * Fabric API also has a CANCELED event for breaks that BEFORE stopped, and this stub has no such
 * event.
 */
public final class PlayerBlockBreakEvents {
    /** Any listener returning false cancels the break. */
    public static final Event<Before> BEFORE = new Event<>(listeners -> (level, player, pos, state, blockEntity) -> {
        for (Before listener : listeners) {
            if (!listener.beforeBlockBreak(level, player, pos, state, blockEntity)) return false;
        }
        return true;
    });
    public static final Event<After> AFTER = new Event<>(listeners -> (level, player, pos, state, blockEntity) -> {
        for (After listener : listeners) listener.afterBlockBreak(level, player, pos, state, blockEntity);
    });

    private PlayerBlockBreakEvents() {}

    public interface Before {
        boolean beforeBlockBreak(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity);
    }

    public interface After {
        void afterBlockBreak(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity);
    }
}
