/*
 * Fabric entry point for the shared mod logic: after FairTrade.init it registers the server-data
 * reload listeners for shop rules and blueprints, forwards Fabric's command, lifecycle, tick,
 * connection, interaction, block-break and living-entity events to GameEvents, and registers every
 * payload listed in FairTradeNetwork. Blocks, items, block entities, map decoration types and
 * creative-tab entries are registered only when the loaded config enables content, so the event
 * and network wiring is present either way.
 */
package com.fensalia.fairtrade.fabric;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.GameEvents;
import com.fensalia.fairtrade.blueprint.BlueprintManager;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.network.FairTradeNetwork;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;

import java.util.List;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.creativetab.v1.CreativeModeTabEvents;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.PlayerBlockBreakEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.resource.v1.ResourceLoader;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.packs.PackType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.CreativeModeTabs;

public final class FairTradeFabric implements ModInitializer {
    public void onInitialize() {
        // Called first, so every registration below follows the common initialization.
        FairTrade.init();
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(FairTrade.id("shop_rules"), ShopRuleManager.INSTANCE);
        ResourceLoader.get(PackType.SERVER_DATA).registerReloadListener(FairTrade.id("blueprints"), BlueprintManager.INSTANCE);
        CommandRegistrationCallback.EVENT.register(GameEvents::registerCommands);
        ServerLifecycleEvents.SERVER_STOPPED.register(GameEvents::serverStopped);
        ServerTickEvents.END_SERVER_TICK.register(GameEvents::serverTick);
        // Fabric passes the connection handler; GameEvents receives the server and the player
        // taken from it, on both join and disconnect.
        ServerPlayConnectionEvents.JOIN.register((connection, sender, server) -> GameEvents.playerJoined(server, connection.getPlayer()));
        ServerPlayConnectionEvents.DISCONNECT.register((connection, server) -> GameEvents.playerLeft(server, connection.getPlayer()));
        UseBlockCallback.EVENT.register(GameEvents::useBlock);
        UseEntityCallback.EVENT.register(GameEvents::useEntity);
        UseItemCallback.EVENT.register(GameEvents::useItem);
        PlayerBlockBreakEvents.BEFORE.register(GameEvents::mayBreak);
        // The block-entity argument Fabric supplies after a break is dropped; GameEvents only gets
        // the level, player, position and state.
        PlayerBlockBreakEvents.AFTER.register((level, player, pos, state, block) -> GameEvents.broken(level, player, pos, state));
        // Death and mob conversion both end in GameEvents.gone, with the pre-conversion entity
        // passed as the one that is gone, so a converting mob is handled like one that died.
        ServerLivingEntityEvents.AFTER_DEATH.register((entity, source) -> GameEvents.gone(entity));
        ServerLivingEntityEvents.MOB_CONVERSION.register((previous, converted, params) -> GameEvents.gone(previous));
        // Clientbound payloads only need their type and codec registered on this side. Serverbound
        // ones also get a receiver, in registerToServer.
        FairTradeNetwork.TO_CLIENT.forEach(FairTradeFabric::registerToClient);
        FairTradeNetwork.TO_SERVER.forEach(FairTradeFabric::registerToServer);
        // The config is read once here, at startup; with the flag off, nothing is added to the
        // block, item, block-entity or map-decoration registries and no creative tab is modified.
        if (ConfigManager.get().registerContent) {
            FairTradeContent.registerBlocks((key, block) -> Registry.register(BuiltInRegistries.BLOCK, key, block));
            FairTradeContent.registerItems((key, item) -> Registry.register(BuiltInRegistries.ITEM, key, item));
            FairTradeContent.registerBlockEntities((key, type) -> Registry.register(BuiltInRegistries.BLOCK_ENTITY_TYPE, key, type));
            FairTradeContent.registerMapIcons((key, type) -> Registry.registerForHolder(BuiltInRegistries.MAP_DECORATION_TYPE, key, type));
            for (var tab : TABS) {
                // Fabric's tab output is cast to the vanilla CreativeModeTab.Output, so each entry
                // FairTradeContent returns for this tab is accepted into it.
                CreativeModeTabEvents.modifyOutputEvent(tab).register(output -> FairTradeContent.creativeTab(tab).forEach(((CreativeModeTab.Output) output)::accept));
            }
        }
    }

    /**
     * The generic method gives the payload's type and codec one shared T when they are handed to
     * Fabric's clientbound registry.
     */
    private static <T extends CustomPacketPayload> void registerToClient(FairTradeNetwork.ToClient<T> payload) {
        PayloadTypeRegistry.clientboundPlay().register(payload.type(), payload.codec());
    }

    private static <T extends CustomPacketPayload> void registerToServer(FairTradeNetwork.ToServer<T> payload) {
        PayloadTypeRegistry.serverboundPlay().register(payload.type(), payload.codec());
        // Decoded serverbound values go to the payload's handler together with the sending player;
        // the rest of the Fabric context is not passed on.
        ServerPlayNetworking.registerGlobalReceiver(payload.type(), (value, context) -> payload.handler().accept(context.player(), value));
    }

    /**
     * The three vanilla tabs that receive the mod's entries. As a static final field it is set
     * when the class initializes, before onInitialize can run, so its place after the methods does
     * not matter.
     */
    private static final List<ResourceKey<CreativeModeTab>> TABS = List.of(CreativeModeTabs.TOOLS_AND_UTILITIES, CreativeModeTabs.FUNCTIONAL_BLOCKS, CreativeModeTabs.REDSTONE_BLOCKS);
}
