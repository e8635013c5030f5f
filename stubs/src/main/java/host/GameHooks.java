// The stand-in host's one hook from the Minecraft stand-in out to the loader stand-in (Fabric or NeoForge).
package host;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

/**
 * What the game's flows tell the loader. The Minecraft stand-in calls {@link #get()} at each point;
 * the loader stand-in sets its implementation with {@link #set} before the game starts. Every method
 * does nothing (or passes) by default.
 */
public interface GameHooks {
    /**
     * Holder starts with an anonymous implementation that keeps every default, so any call made
     * before set does nothing and gets PASS or true.
     */
    final class Holder { static GameHooks hooks = new GameHooks() {}; }

    static GameHooks get() { return Holder.hooks; }

    /**
     * set only replaces the static field, with no synchronization; each later get returns the new
     * implementation.
     */
    static void set(GameHooks hooks) { Holder.hooks = hooks; }

    // Server side
    default void reloadResources(MinecraftServer server, ResourceManager resources) {}
    default void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {}
    default void serverStopped(MinecraftServer server) {}
    default void serverTickEnd(MinecraftServer server) {}
    default void playerJoined(MinecraftServer server, ServerPlayer player) {}
    default void playerLeft(MinecraftServer server, ServerPlayer player) {}
    default InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) { return InteractionResult.PASS; }
    default InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) { return InteractionResult.PASS; }
    default InteractionResult useItem(Player player, Level level, InteractionHand hand) { return InteractionResult.PASS; }
    /** False cancels the break. */
    default boolean breakBefore(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) { return true; }
    default void breakAfter(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {}
    default void livingDeath(LivingEntity entity, DamageSource source) {}

    // Client side
    default void clientTickStart(Minecraft minecraft) {}
    default void clientDisconnected(Minecraft minecraft) {}
    default void submitLevel(SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState) {}
    default void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {}
}
