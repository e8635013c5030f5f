// Host side of the Fabric stand-in: fires the Fabric API events from the game's flows.
package net.fabricmc.loader.impl;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;
import host.GameHooks;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElement;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PacketSender;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.fabricmc.fabric.impl.networking.PlayNetwork;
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
import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.resources.PreparableReloadListener;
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

final class FabricGameHooks implements GameHooks {
    @Override
    public void reloadResources(MinecraftServer server, ResourceManager resources) {
        for (PreparableReloadListener listener : ResourceLoader.get(PackType.SERVER_DATA).listeners()) listener.reload(resources);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {
        CommandRegistrationCallback.EVENT.invoker().register(dispatcher, context, selection);
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server);
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server);
    }

    @Override
    public void playerJoined(MinecraftServer server, ServerPlayer player) {
        // Only one player is tracked; a later join replaces the earlier one, where Fabric API
        // keeps a connection per player.
        PlayNetwork.connected = player;
        // Listeners get an empty PacketSender that cannot send, unlike Fabric API's, which sends
        // packets to the joining client.
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(player.connection, new PacketSender() {}, server);
    }

    @Override
    public void playerLeft(MinecraftServer server, ServerPlayer player) {
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(player.connection, server);
        if (PlayNetwork.connected == player) PlayNetwork.connected = null;
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        return UseBlockCallback.EVENT.invoker().interact(player, level, hand, hit);
    }

    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
        return UseEntityCallback.EVENT.invoker().interact(player, level, hand, entity, hit);
    }

    @Override
    public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        return UseItemCallback.EVENT.invoker().interact(player, level, hand);
    }

    @Override
    public boolean breakBefore(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return PlayerBlockBreakEvents.BEFORE.invoker().beforeBlockBreak(level, player, pos, state, blockEntity);
    }

    @Override
    public void breakAfter(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        PlayerBlockBreakEvents.AFTER.invoker().afterBlockBreak(level, player, pos, state, blockEntity);
    }

    @Override
    public void livingDeath(LivingEntity entity, DamageSource source) {
        ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(entity, source);
    }

    @Override
    public void clientTickStart(Minecraft minecraft) {
        ClientTickEvents.START_CLIENT_TICK.invoker().onStartTick(minecraft);
    }

    @Override
    public void clientDisconnected(Minecraft minecraft) {
        ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(minecraft.getConnection(), minecraft);
    }

    @Override
    public void submitLevel(SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState) {
        LevelRenderEvents.COLLECT_SUBMITS.invoker().collectSubmits(new LevelRenderContext(collector, poseStack, levelState));
    }

    @Override
    public void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        for (HudElement element : HudElementRegistry.elements()) element.render(graphics, deltaTracker);
    }
}
