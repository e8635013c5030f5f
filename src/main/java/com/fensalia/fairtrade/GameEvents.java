/*
 * Forwards the platform's game hooks to the mod's modules. Each of the three use handlers tries a
 * fixed list of handlers in turn and returns the first result that is not PASS, so an earlier
 * handler that claims the interaction hides it from the later ones. The last handler's result is
 * returned as is, even PASS. Law handling alone allows or refuses a block break. Breaks, entity
 * removal, player joins and leaves, and each server tick fan out to several modules whose calls
 * return nothing. When the server stops, module state is cleared.
 */
package com.fensalia.fairtrade;

import com.mojang.brigadier.CommandDispatcher;
import com.fensalia.fairtrade.blueprint.BlueprintBuilder;
import com.fensalia.fairtrade.blueprint.BlueprintSelection;
import com.fensalia.fairtrade.blueprint.SharedGhosts;
import com.fensalia.fairtrade.calendar.BellSignal;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.command.FairTradeCommand;
import com.fensalia.fairtrade.content.LedgerActions;
import com.fensalia.fairtrade.content.ShopHighlights;
import com.fensalia.fairtrade.content.Showcases;
import com.fensalia.fairtrade.contract.ContractActions;
import com.fensalia.fairtrade.crafting.WorkRoutine;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.jobsite.LedgerBinding;
import com.fensalia.fairtrade.laws.BellLocks;
import com.fensalia.fairtrade.laws.LawActions;
import com.fensalia.fairtrade.laws.Ownership;
import com.fensalia.fairtrade.ledger.LedgerCatalog;
import com.fensalia.fairtrade.market.BoardSignal;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.tips.Tips;
import com.fensalia.fairtrade.trader.Competition;
import com.fensalia.fairtrade.trust.ElderCall;
import com.fensalia.fairtrade.trust.ElderSlate;
import com.fensalia.fairtrade.trust.Elders;
import com.fensalia.fairtrade.trust.VillageTrust;
import com.fensalia.fairtrade.union.Petitions;
import com.fensalia.fairtrade.union.ThanksGift;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionTablet;

import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

public final class GameEvents {
    private GameEvents() {
    }

    public static InteractionResult useBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        // Law handling runs first. When it returns anything but PASS, for example FAIL on a
        // refused use, Union, ledgers, blueprints and work routines never see the click.
        InteractionResult result = LawActions.onUseBlock(player, level, hand, hit);
        if (result == InteractionResult.PASS) result = Union.onUseBlock(player, level, hand, hit);
        if (result == InteractionResult.PASS) result = LedgerActions.onUseBlock(player, level, hand, hit);
        if (result == InteractionResult.PASS) result = BlueprintSelection.onUseBlock(player, level, hand, hit);
        // Work routines are the fallback, and their result, PASS included, goes back to the
        // platform.
        return result != InteractionResult.PASS ? result : WorkRoutine.onUseBlock(player, level, hand, hit);
    }

    /**
     * Same first-non-PASS chain for entities, with orders tried first and law handling last. The
     * elder's slate comes before tips, so an emerald handed to an elder goes to penance or gifts
     * first.
     */
    public static InteractionResult useEntity(
            Player player, Level level, InteractionHand hand, Entity entity, @Nullable EntityHitResult hit) {
        InteractionResult result = Orders.onUseEntity(player, level, hand, entity, hit);
        if (result == InteractionResult.PASS) result = LedgerActions.onUseEntity(player, level, hand, entity, hit);
        if (result == InteractionResult.PASS) result = ContractActions.onUseEntity(player, level, hand, entity, hit);
        if (result == InteractionResult.PASS) result = ElderSlate.onUseEntity(player, level, hand, entity, hit);
        if (result == InteractionResult.PASS) result = Tips.onUseEntity(player, level, hand, entity, hit);
        return result != InteractionResult.PASS ? result : LawActions.onUseEntity(player, level, hand, entity, hit);
    }

    public static InteractionResult useItem(Player player, Level level, InteractionHand hand) {
        // Ledger items are checked before petitions, orders, thanks gifts and the union tablet,
        // and the first handler that does not pass ends the chain.
        InteractionResult result = LedgerActions.onUseItem(player, level, hand);
        if (result == InteractionResult.PASS) result = Petitions.onUseItem(player, level, hand);
        if (result == InteractionResult.PASS) result = Orders.onUseItem(player, level, hand);
        if (result == InteractionResult.PASS) result = ThanksGift.onUseItem(player, level, hand);
        return result != InteractionResult.PASS ? result : UnionTablet.onUseItem(player, level, hand);
    }

    public static boolean mayBreak(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity) {
        // The break decision rests on law handling alone; the other modules only hear about breaks
        // afterwards, through broken.
        return LawActions.canBreak(level, player, pos, state, blockEntity);
    }

    public static void broken(Level level, Player player, BlockPos pos, BlockState state) {
        // Only a ServerLevel is passed on, so client-side calls change nothing. JobSites.forget
        // runs for the position whatever the union handler did.
        if (level instanceof ServerLevel serverLevel) {
            Union.onBlockBroken(player, serverLevel, pos, state);
            JobSites.forget(serverLevel, pos);
        }
    }

    public static void gone(Entity entity) {
        // Each module that tracks entities is told of the removal in turn. The calls return
        // nothing, so no result passes from one to the next.
        Union.gone(entity);
        Orders.gone(entity);
        JobSites.release(entity);
        VillageTrust.gone(entity);
        Elders.gone(entity);
    }

    public static void playerJoined(MinecraftServer server, Player player) {
        // Ownership records the player on both join and leave, from the server and the player's
        // UUID.
        Ownership.seen(server, player.getUUID());
        // SharedGhosts.joined needs a ServerPlayer, so other Player kinds are skipped; on leave it
        // needs only the UUID.
        if (player instanceof ServerPlayer serverPlayer) {
            SharedGhosts.joined(serverPlayer);
        }
    }

    public static void playerLeft(MinecraftServer server, Player player) {
        Ownership.seen(server, player.getUUID());
        SharedGhosts.left(server, player.getUUID());
        BlueprintSelection.left(player.getUUID());
    }

    public static void serverTick(MinecraftServer server) {
        // Called once per server tick, and the modules run in this sequence each time, with the
        // calendar's tick before trust and elders drop lost bells.
        ShopHighlights.tick(server);
        BlueprintBuilder.tick(server);
        Speech.tick(server);
        ModProfiler.onTick(server);
        Days.tick(server);
        VillageTrust.forgetLostBells(server);
        Elders.forgetLostBells(server);
    }

    public static void serverStopped(MinecraftServer server) {
        // Called after the server has stopped. Each call empties a module's held state, so a
        // server started later in the same process, such as another singleplayer world, begins
        // with none of it.
        ShopRegistry.INSTANCE.clear();
        LedgerCatalog.invalidate();
        ShopHighlights.clear();
        LedgerBinding.clear();
        SharedGhosts.clear();
        BlueprintBuilder.clear();
        Union.clear();
        Speech.clear();
        BellLocks.clear();
        Competition.clear();
        Showcases.clear();
        VillageTrust.clear();
        Elders.clear();
        ElderCall.clear();
        BellSignal.clear();
        Days.clear();
        BoardSignal.clear();
        BlueprintSelection.clear();
    }

    public static void registerCommands(
            CommandDispatcher<CommandSourceStack> dispatcher, CommandBuildContext context, Commands.CommandSelection selection) {
        // Registration is left wholly to FairTradeCommand; the selection says which environment
        // the commands are built for.
        FairTradeCommand.register(dispatcher, context, selection);
    }
}
