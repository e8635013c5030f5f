// Host side of the NeoForge stand-in: posts the game events on NeoForge.EVENT_BUS from the game's flows.
package net.neoforged.neoforge.internal;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.brigadier.CommandDispatcher;

import java.util.List;

import host.GameHooks;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.state.level.LevelRenderState;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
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
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.GuiLayer;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.registration.NetworkRegistry;

public final class NeoForgeGameHooks implements GameHooks {
    private static final IEventBus BUS = NeoForge.EVENT_BUS;

    private final List<GuiLayer> guiLayers;

    /** {@code guiLayers}: what RegisterGuiLayersEvent collected (empty on a server). */
    public NeoForgeGameHooks(List<GuiLayer> guiLayers) {
        this.guiLayers = List.copyOf(guiLayers);
    }

    @Override
    public void reloadResources(MinecraftServer server, ResourceManager resources) {
        for (PreparableReloadListener listener : BUS.post(new AddServerReloadListenersEvent()).listeners()) listener.reload(resources);
    }

    @Override
    public void registerCommands(CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {
        BUS.post(new RegisterCommandsEvent(dispatcher, selection, context));
    }

    @Override
    public void serverStopped(MinecraftServer server) {
        BUS.post(new ServerStoppedEvent(server));
    }

    @Override
    public void serverTickEnd(MinecraftServer server) {
        BUS.post(new ServerTickEvent.Post(server));
    }

    /** The local client knows every channel the mod registered, so its connection announces them all. */
    @Override
    public void playerJoined(MinecraftServer server, ServerPlayer player) {
        NetworkRegistry.connected = player;
        for (CustomPacketPayload.Type<?> type : NetworkRegistry.CLIENTBOUND.types()) player.connection.addChannel(type.id());
        for (CustomPacketPayload.Type<?> type : NetworkRegistry.SERVERBOUND.types()) player.connection.addChannel(type.id());
        BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    @Override
    public void playerLeft(MinecraftServer server, ServerPlayer player) {
        BUS.post(new PlayerEvent.PlayerLoggedOutEvent(player));
        if (NetworkRegistry.connected == player) NetworkRegistry.connected = null;
    }

    @Override
    public InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        return result(BUS.post(new PlayerInteractEvent.RightClickBlock(player, level, hand, hit)));
    }

    @Override
    public InteractionResult useEntity(Player player, Level level, InteractionHand hand, Entity entity, EntityHitResult hit) {
        return result(BUS.post(new PlayerInteractEvent.EntityInteract(player, level, hand, entity)));
    }

    @Override
    public InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        return result(BUS.post(new PlayerInteractEvent.RightClickItem(player, level, hand)));
    }

    private static <E extends PlayerInteractEvent & net.neoforged.bus.api.ICancellableEvent> InteractionResult result(E event) {
        return event.isCanceled() ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** NeoForge has one break event: its lowest-priority listeners run as the "after" part, so breakAfter posts nothing. */
    @Override
    public boolean breakBefore(Level level, Player player, BlockPos pos, BlockState state, BlockEntity blockEntity) {
        return !BUS.post(new BreakBlockEvent(level, pos, state, player)).isCanceled();
    }

    /** Posted once the entity has died, so cancelling it changes nothing. */
    @Override
    public void livingDeath(LivingEntity entity, DamageSource source) {
        BUS.post(new LivingDeathEvent(entity));
    }

    @Override
    public void clientTickStart(Minecraft minecraft) {
        BUS.post(new ClientTickEvent.Pre());
    }

    @Override
    public void clientDisconnected(Minecraft minecraft) {
        BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
    }

    @Override
    public void submitLevel(SubmitNodeCollector collector, PoseStack poseStack, LevelRenderState levelState) {
        BUS.post(new SubmitCustomGeometryEvent(collector, poseStack, levelState));
    }

    @Override
    public void drawHud(GuiGraphicsExtractor graphics, DeltaTracker deltaTracker) {
        // Only the layers that mods registered are drawn here, bottom first, with no vanilla
        // layers among them.
        for (GuiLayer layer : guiLayers) layer.render(graphics, deltaTracker);
    }
}
