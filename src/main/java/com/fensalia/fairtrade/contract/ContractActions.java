/*
 * Lets a player use a labor contract item on a villager. Spectators, targets that are not
 * villagers and any other held item get PASS so other handlers can act. On the server the contract
 * feature flag is checked, then the work goes to Contracts.use. Any other case returns SUCCESS,
 * including the client side, where neither the flag nor Contracts is consulted.
 */
package com.fensalia.fairtrade.contract;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.content.FairTradeContent;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;

import org.jspecify.annotations.Nullable;

/** Hands a labor contract used on a villager over to {@link Contracts}. */
public final class ContractActions {
    private ContractActions() {}

    public static InteractionResult onUseEntity(Player player, Level level, InteractionHand hand,
            Entity entity, @Nullable EntityHitResult hit) {
        if (player.isSpectator() || !(entity instanceof Villager villager)
                || !FairTradeContent.isLaborContract(player.getItemInHand(hand))) {
            return InteractionResult.PASS;
        }

        if (player instanceof ServerPlayer serverPlayer) {
            if (!ConfigManager.get().features.contract) return InteractionResult.PASS;
            Contracts.use(serverPlayer, villager, player.getItemInHand(hand));
        }
        return InteractionResult.SUCCESS;
    }
}
