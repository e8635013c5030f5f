package com.fensalia.fairtrade.trader;

import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

/**
 * The inputs of vanilla's price discounts: the player's reputation, the major positive
 * (curing) gossip, and the Hero of the Village effect.
 *
 * @param heroAmplifier amplifier of the Hero of the Village effect, or -1 without it
 */
public record VanillaDiscounts(
        int reputation,
        int cured,
        int heroAmplifier
) {
    /**
     * Reads the state at call time; the result is a snapshot, not updated as gossip or effects
     * change.
     */
    public static VanillaDiscounts of(Villager villager, Player player) {
        MobEffectInstance hero = player.getEffect(MobEffects.HERO_OF_THE_VILLAGE);
        return new VanillaDiscounts(
                villager.getPlayerReputation(player),
                villager.getGossips().getReputation(player.getUUID(), type -> type == GossipType.MAJOR_POSITIVE),
                hero != null ? hero.getAmplifier() : -1);
    }
}
