package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.text.ServerText;

import java.util.Comparator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * The villagers around a killing. {@link Witnesses#witness} finds one who can see it
 * (inside the radius, alive, not asleep unless just woken, and with a line of sight
 * to the player), and {@link Witnesses#saw} is what that sighting does: the witness
 * reacts, and its bond with the player sinks.
 */
public final class Witnesses {
    private Witnesses() {}

    /** The mod and the whole feature are on. */
    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled && config.witness.enabled;
    }

    /**
     * The nearest villager of the bell's union near {@code at} that can see {@code player}:
     * never {@code except}, never a sleeper other than {@code woken}, and only among the
     * closest {@code maxChecks} candidates.
     */
    public static @Nullable Villager witness(ServerLevel level, BlockPos bell, Player player,
            BlockPos at, @Nullable Villager except, @Nullable Villager woken) {
        FairTradeConfig.Witness config = ConfigManager.get().witness;
        Vec3 spot = Vec3.atCenterOf(at);
        // The radius is checked with true distance, but sorting uses squared distance, which gives
        // the same order. Sorting comes before the limit, so only the closest maxChecks candidates
        // are ray-checked; Stream.limit throws on a negative maxChecks, and zero always yields
        // null.
        List<Villager> near = Union.villagersOf(level, bell).stream()
                .filter(villager -> villager != except)
                .filter(Villager::isAlive)
                .filter(villager -> villager.position().distanceTo(spot) <= config.radius)
                // Sleepers see nothing, except the one that was just woken.
                .filter(villager -> !villager.isSleeping() || villager == woken)
                .sorted(Comparator.comparingDouble(villager -> villager.position().distanceToSqr(spot)))
                .limit(config.maxChecks)
                .toList();
        // The nearest villager with sight wins, so a closer one whose view is blocked is passed
        // over for a farther one.
        for (Villager villager : near) {
            if (villager.hasLineOfSight(player)) return villager;
        }
        // Also reached when every candidate is out of range, dead or asleep.
        return null;
    }

    /**
     * {@code witness} saw {@code player}: it looks at the player, protests with a sound
     * and an angry particle, loses the configured bond with the player, and the player
     * is told about it.
     */
    public static void saw(Villager witness, Player player) {
        // Particles need a ServerLevel, so on any other level nothing happens, not even the look
        // or sound.
        if (!(witness.level() instanceof ServerLevel level)) return;
        witness.getLookControl().setLookAt(player);
        witness.makeSound(SoundEvents.VILLAGER_NO);
        // One particle, 0.4 above eye height so it shows over the head, with a small spread and no
        // speed.
        level.sendParticles(ParticleTypes.ANGRY_VILLAGER, witness.getX(), witness.getEyeY() + 0.4, witness.getZ(), 1, 0.1, 0.1, 0.1, 0.0);
        double loss = ConfigManager.get().witness.bondLoss;
        // A zero or negative bondLoss leaves the bond unchanged, so it can never raise it.
        if (loss > 0) {
            // The bond is floored at zero: 3 points minus a loss of 5 leaves 0.
            Affinity.setPoints(witness, player.getUUID(),
                    Math.max(0, Affinity.points(witness, player.getUUID()) - loss));
        }
        if (player instanceof ServerPlayer viewer) {
            viewer.sendOverlayMessage(ServerText.tr("fairtrade.witness.saw", witness.getDisplayName()).withStyle(ChatFormatting.GRAY));
        }
        FairTrade.debug("{} saw {}", witness, player.getScoreboardName());
    }

    /**
     * The points a kill counts for: a seen kill all of them, an unseen one its
     * configured share (never less than one when the points start above zero).
     */
    public static int killingPoints(int points, boolean seen, double unseenShare) {
        // The share is clamped to 0..1 and rounded half up: 10 points at 0.25 gives 3, and 1 point
        // at 0.1 rounds to 0 but is raised to 1. Zero or negative points count 0 when unseen.
        return seen ? points : Math.max(points > 0 ? 1 : 0,
                (int) Math.round(points * Math.clamp(unseenShare, 0, 1)));
    }
}
