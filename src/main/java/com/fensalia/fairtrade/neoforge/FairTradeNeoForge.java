/*
 * Connects the loader-neutral FairTrade code to NeoForge's mod bus and game bus. The constructor
 * runs once at mod load. It initializes the common code, attaches the attachment register, and
 * adds the payload channels. It registers blocks, items, block entities, map icons and creative
 * tab entries only when the config flag allows. It then forwards reloads, commands, server ticks
 * and stop, logins, interactions, block breaks, deaths and conversions to GameEvents. Interaction
 * handlers turn any non-PASS result from GameEvents into a cancelled event carrying that result,
 * while PASS leaves the event to vanilla and other mods.
 */
package com.fensalia.fairtrade.neoforge;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.GameEvents;
import com.fensalia.fairtrade.blueprint.BlueprintManager;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.network.FairTradeNetwork;
import com.fensalia.fairtrade.shop.rule.ShopRuleManager;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.level.Level;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddServerReloadListenersEvent;
import net.neoforged.neoforge.event.BuildCreativeModeTabContentsEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingConversionEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.block.BreakBlockEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/**
 * The NeoForge mod loading entry point.
 *
 * <p>Wires the common FairTrade code to the NeoForge mod bus and game event bus.
 */
@Mod("fairtrade")
public final class FairTradeNeoForge {

    /**
     * @param mod the mod event bus
     */
    public FairTradeNeoForge(IEventBus mod) {
        // Runs before any listener is added and before the registerContent flag below is read.
        FairTrade.init();
        // The deferred register must be on the mod bus, or the attachment types queued by
        // NeoForgePlatform.attachment are never created during registration.
        NeoForgePlatform.ATTACHMENTS.register(mod); // NeoForge data attachment

        mod.addListener(RegisterPayloadHandlersEvent.class, FairTradeNeoForge::registerPayloads);

        // The flag is read once here, so content stays registered or unregistered for the whole
        // session; the client entry point checks the same flag before adding the showcase
        // renderer.
        if (ConfigManager.get().registerContent) {
            mod.addListener(RegisterEvent.class, event -> {
                event.register(Registries.BLOCK, helper -> FairTradeContent.registerBlocks(helper::register));
                event.register(Registries.ITEM, helper -> FairTradeContent.registerItems(helper::register));
                event.register(Registries.BLOCK_ENTITY_TYPE, helper -> FairTradeContent.registerBlockEntities(helper::register));
                // The callback registers the type and then hands the common code the registry
                // entry looked up by the same key; getOrThrow fails if that key did not end up in
                // the registry.
                event.register(Registries.MAP_DECORATION_TYPE, helper -> FairTradeContent.registerMapIcons((key, type) -> {
                    helper.register(key, type);
                    return BuiltInRegistries.MAP_DECORATION_TYPE.getOrThrow(key);
                }));
            });
            // Called once per tab being built; the common code picks the stacks by the tab key it
            // receives.
            mod.addListener(BuildCreativeModeTabContentsEvent.class, event -> FairTradeContent.creativeTab(event.getTabKey())
                    // The event itself is the tab's output
                    .forEach(((CreativeModeTab.Output) event)::accept));
        }

        final IEventBus game = NeoForge.EVENT_BUS;
        // Both managers are registered as reload listeners under these ids, so they run again on
        // each data pack reload.
        game.addListener(AddServerReloadListenersEvent.class, event -> {
            event.addListener(FairTrade.id("shop_rules"), ShopRuleManager.INSTANCE);
            event.addListener(FairTrade.id("blueprints"), BlueprintManager.INSTANCE);
        });
        game.addListener(RegisterCommandsEvent.class, event -> GameEvents.registerCommands(
                event.getDispatcher(), event.getBuildContext(), event.getCommandSelection()));
        game.addListener(ServerStoppedEvent.class, event -> GameEvents.serverStopped(event.getServer()));
        game.addListener(ServerTickEvent.Post.class, event -> GameEvents.serverTick(event.getServer()));

        game.addListener(PlayerEvent.PlayerLoggedInEvent.class, event -> {
            // Narrows the entity so GameEvents always gets a ServerPlayer; any other player type
            // is skipped.
            if (event.getEntity() instanceof ServerPlayer player) {
                GameEvents.playerJoined(player.level().getServer(), player);
            }
        });
        game.addListener(PlayerEvent.PlayerLoggedOutEvent.class, event -> {
            if (event.getEntity() instanceof ServerPlayer player) {
                GameEvents.playerLeft(player.level().getServer(), player);
            }
        });

        game.addListener(PlayerInteractEvent.RightClickBlock.class, event -> {
            final InteractionResult result = GameEvents.useBlock(event.getEntity(), event.getLevel(), event.getHand(), event.getHitVec());
            // For example, if useBlock returns SUCCESS, the event is cancelled and SUCCESS becomes
            // the interaction's result, so no further block use happens.
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
        game.addListener(PlayerInteractEvent.EntityInteract.class, event -> {
            final InteractionResult result = GameEvents.useEntity(event.getEntity(), event.getLevel(), event.getHand(), event.getTarget(), null);
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
        game.addListener(PlayerInteractEvent.RightClickItem.class, event -> {
            final InteractionResult result = GameEvents.useItem(event.getEntity(), event.getLevel(), event.getHand());
            if (result != InteractionResult.PASS) {
                event.setCanceled(true);
                event.setCancellationResult(result);
            }
        });
        game.addListener(BreakBlockEvent.class, event -> {
            // Only server-side levels are checked, so the client never cancels a break itself; the
            // block entity is fetched while the block is still in place.
            if (event.getLevel() instanceof Level level && !level.isClientSide() && !GameEvents.mayBreak(level, event.getPlayer(), event.getPos(), event.getState(), level.getBlockEntity(event.getPos()))) {
                event.setCanceled(true);
                // Tells the client the break was refused, so its view of the block is restored.
                event.setNotifyClient(true);
            }
        });
        // Lowest priority with cancelled events skipped means broken runs after all other
        // listeners, and only for breaks nobody cancelled, including the mayBreak check above.
        game.addListener(EventPriority.LOWEST, false, BreakBlockEvent.class, event -> {
            if (event.getLevel() instanceof Level level) {
                GameEvents.broken(level, event.getPlayer(), event.getPos(), event.getState());
            }
        });

        // As with breaks, deaths that another listener cancelled are skipped, so gone only sees
        // entities that really die; a completed conversion also removes the old entity.
        game.addListener(EventPriority.LOWEST, false, LivingDeathEvent.class, event -> GameEvents.gone(event.getEntity()));
        game.addListener(LivingConversionEvent.Post.class, event -> GameEvents.gone(event.getEntity()));
    }

    /**
     * Registers the payloads of both directions as optional channels.
     */
    private static void registerPayloads(RegisterPayloadHandlersEvent event) {
        // Optional channels let a peer without them still connect, which is why
        // NeoForgePlatform.canSend asks the connection whether the player has a channel.
        final PayloadRegistrar registrar = event.registrar("1").optional();
        FairTradeNetwork.TO_CLIENT.forEach(payload -> toClient(registrar, payload));
        FairTradeNetwork.TO_SERVER.forEach(payload -> toServer(registrar, payload));
    }

    /**
     * Only the type and codec are registered here; the client-side handlers are attached by
     * FairTradeNeoForgeClient.
     */
    private static <T extends CustomPacketPayload> void toClient(PayloadRegistrar registrar, FairTradeNetwork.ToClient<T> payload) {
        registrar.playToClient(payload.type(), payload.codec());
    }

    private static <T extends CustomPacketPayload> void toServer(PayloadRegistrar registrar, FairTradeNetwork.ToServer<T> payload) {
        registrar.playToServer(payload.type(), payload.codec(), (message, context) -> {
            // Messages whose context player is not a ServerPlayer are dropped without calling the
            // handler.
            if (context.player() instanceof ServerPlayer player) {
                payload.handler().accept(player, message);
            }
        });
    }

}
