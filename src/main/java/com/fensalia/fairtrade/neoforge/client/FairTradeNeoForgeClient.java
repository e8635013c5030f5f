/*
 * Client-only entry point, loaded next to FairTradeNeoForge on the physical client. During loading
 * it connects the client payload handlers, the config screen, the HUD layer, the ghost key
 * bindings and the showcase renderer to FairTradeClient through mod-bus listeners. It also adds
 * game-bus listeners that run for the whole session: one calls FairTradeClient every tick, one
 * submits its world geometry while the level renders, and one reacts to logout.
 */
package com.fensalia.fairtrade.neoforge.client;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.client.FairTradeClient;
import com.fensalia.fairtrade.client.ShowcaseRenderer;
import com.fensalia.fairtrade.client.blueprint.GhostKeys;
import com.fensalia.fairtrade.client.config.ConfigScreen;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;

import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.SubmitCustomGeometryEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;

/**
 * The client-side mod loading hooks on NeoForge: payload handlers, config screen, GUI layer,
 * key mappings and rendering events.
 *
 * <p>Only the client-bound handlers from {@link FairTradeClient#HANDLERS} are registered here;
 * the payload types themselves are registered in {@code FairTradeNeoForge}.
 */
@Mod(value = "fairtrade", dist = Dist.CLIENT)
public final class FairTradeNeoForgeClient {

    public FairTradeNeoForgeClient(IEventBus mod, ModContainer container) {
        // Each entry in HANDLERS is attached to a payload type that the common entry point
        // registered as client-bound.
        mod.addListener(RegisterClientPayloadHandlersEvent.class, event -> {
            FairTradeClient.HANDLERS.forEach(handler -> FairTradeNeoForgeClient.register(event, handler));
        });

        // Opened by the config button in the mod list
        container.registerExtensionPoint(IConfigScreenFactory.class, (c, parent) -> new ConfigScreen(parent));

        // Registered above all other layers, so FairTradeClient.drawHud draws on top of the
        // vanilla HUD.
        mod.addListener(RegisterGuiLayersEvent.class, event -> event.registerAboveAll(FairTrade.id("blueprint_materials"), FairTradeClient::drawHud));
        mod.addListener(RegisterKeyMappingsEvent.class, event -> {
            // The category is registered before the mappings that belong to it.
            var category = new KeyMapping.Category(GhostKeys.CATEGORY);
            event.registerCategory(category);
            GhostKeys.create(category).forEach(event::register);
        });
        // Uses the same registerContent flag as the common entry point; when it is off the
        // showcase block entity is never registered, so no renderer is added.
        mod.addListener(EntityRenderersEvent.RegisterRenderers.class, e -> { if (ConfigManager.get().registerContent) e.registerBlockEntityRenderer(FairTradeContent.showcaseEntity(), ShowcaseRenderer::new); });
        // Pre fires at the start of each client tick, before the client's own tick work.
        NeoForge.EVENT_BUS.addListener(ClientTickEvent.Pre.class, event -> FairTradeClient.tick(Minecraft.getInstance()));
        // Passes the node collector, pose stack and camera state so FairTradeClient.submitLevel
        // can add its own geometry to the world render.
        NeoForge.EVENT_BUS.addListener(SubmitCustomGeometryEvent.class, event -> FairTradeClient.submitLevel(event.getSubmitNodeCollector(), event.getPoseStack(), event.getLevelRenderState().cameraRenderState));
        // Fires when the local player leaves a server or world.
        NeoForge.EVENT_BUS.addListener(ClientPlayerNetworkEvent.LoggingOut.class, event -> FairTradeClient.disconnected());
    }

    private static <T extends CustomPacketPayload> void register(RegisterClientPayloadHandlersEvent event, FairTradeClient.Handler<T> handler) {
        // The NeoForge context is dropped; each handler receives only the decoded payload.
        event.register(handler.type(), (payload, context) -> handler.handle().accept(payload));
    }

}
