/*
 * Client-side Fabric wiring: registers a receiver for each handler in FairTradeClient.HANDLERS,
 * runs FairTradeClient.tick at the start of each client tick, feeds the level render's node
 * collector, pose stack and camera state into submitLevel, reports disconnects to FairTradeClient,
 * adds the blueprint materials HUD layer last, and registers the ghost key mappings. The showcase
 * renderer is bound only when content is enabled.
 */
package com.fensalia.fairtrade.fabric.client;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.client.FairTradeClient;
import com.fensalia.fairtrade.client.ShowcaseRenderer;
import com.fensalia.fairtrade.client.blueprint.GhostKeys;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.level.LevelRenderEvents;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

public final class FairTradeFabricClient implements ClientModInitializer {
    public void onInitializeClient() {
        FairTradeClient.HANDLERS.forEach(FairTradeFabricClient::register);
        ClientTickEvents.START_CLIENT_TICK.register(FairTradeClient::tick);
        LevelRenderEvents.COLLECT_SUBMITS.register(context -> FairTradeClient.submitLevel(
                context.submitNodeCollector(), context.poseStack(), context.levelState().cameraRenderState));
        ClientPlayConnectionEvents.DISCONNECT.register((handler, client) -> FairTradeClient.disconnected());
        HudElementRegistry.addLast(FairTrade.id("blueprint_materials"), FairTradeClient::drawHud);
        // The category is registered first and passed to GhostKeys.create; each key mapping it
        // returns is then registered with Fabric.
        GhostKeys.create(KeyMapping.Category.register(GhostKeys.CATEGORY)).forEach(KeyMappingHelper::registerKeyMapping);
        // The showcase exists only with the mod's content, which the common initializer has
        // registered by now.
        if (ConfigManager.get().registerContent) {
            BlockEntityRenderers.register(FairTradeContent.showcaseEntity(), ShowcaseRenderer::new);
        }
    }

    private static <T extends CustomPacketPayload> void register(FairTradeClient.Handler<T> handler) {
        // Only the decoded value reaches the handler; unlike the serverbound side, no player or
        // context is passed.
        ClientPlayNetworking.registerGlobalReceiver(handler.type(), (value, context) -> handler.handle().accept(value));
    }
}
