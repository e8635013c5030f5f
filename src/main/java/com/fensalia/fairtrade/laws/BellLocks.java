package com.fensalia.fairtrade.laws;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.network.PlayerCooldown;
import com.fensalia.fairtrade.text.ServerText;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Locks on bells under an owner.
 *
 * <p>A bell's lock is a comma-joined set of the player ids it yields to, empty when it is not
 * protected and one star while its village is rallying. The server answers from the village's
 * laws; clients read the lock the server last sent to the bell.
 */
public final class BellLocks {
    public static final String KEY = "fairtrade_keepers";

    /** The lock of a bell whose village is rallying. */
    private static final String RALLY = "*";

    /** Limits how often a player is told that a bell is protected. */
    private static final PlayerCooldown TOLD = new PlayerCooldown(40);

    /** The lock last sent for each bell, so the block is only updated when it changes. */
    private static final Map<GlobalPos, String> SENT = new HashMap<>();

    private BellLocks() {
    }

    public static void clear() {
        SENT.clear();
    }

    /**
     * The lock of this bell: the rally mark while rallying, otherwise the owner's and council's ids
     * when owned bells are protected, or empty.
     */
    public static String lock(ServerLevel level, BlockPos bell) {
        if (BellProtection.rallying(level, bell)) {
            return RALLY;
        }
        FairTradeConfig.Laws config = ConfigManager.get().laws;
        VillageLaws laws = Laws.villageLaws(level, bell);
        if (!config.enabled || !config.protectOwnedBells || laws == null || laws.owner().isEmpty()) {
            return "";
        }
        StringJoiner keepers = new StringJoiner(",");
        keepers.add(laws.owner().get().toString());
        laws.council().forEach(member -> keepers.add(member.id().toString()));
        // An owner with two council members gives "ownerId,memberId,memberId".
        return keepers.toString();
    }

    /**
     * Gives way when unlocked, to operators (even during a rally), or to an id listed in a
     * non-rally lock.
     */
    private static boolean givesWay(String lock, Player player) {
        return lock.isEmpty() || player instanceof ServerPlayer serverPlayer && Ownership.isOperator(serverPlayer)
                || !lock.equals(RALLY) && List.of(lock.split(",")).contains(player.getUUID().toString());
    }

    /**
     * Whether this bell turns the player aside. Also read through {@linkplain KeptBell} on clients,
     * where nothing of ours runs.
     */
    public static boolean holds(Player player, BlockGetter level, BlockPos pos, BlockState state) {
        // Either the bell itself, or the bell that protects this block.
        BlockPos bell = state.is(Blocks.BELL) ? pos : BellProtection.ownedBellAround(level, pos);
        if (bell == null || !(level.getBlockEntity(bell) instanceof BellBlockEntity entity)) {
            return false;
        }

        if (level instanceof ServerLevel server) {
            // Looked up only for the owner's name in the message; "?" when there are no laws.
            VillageLaws laws = Ownership.current(server, bell);
            String lock = lock(server, bell);
            if (givesWay(lock, player)) {
                return false;
            }

            // Tell the player why, at most once per cooldown.
            if (player instanceof ServerPlayer online && !TOLD.busy(online)) {
                online.sendOverlayMessage((lock.equals(RALLY)
                        ? ServerText.tr("fairtrade.laws.bell_rallying")
                        : ServerText.tr("fairtrade.laws.bell_protected",
                                laws != null ? laws.ownerName() : "?")).withStyle(ChatFormatting.RED));
            }
            return true;
        }

        // The client does not know who owns this village, only who may take it: the lock the
        // server sent.
        return entity instanceof KeptBell kept && !givesWay(kept.fairtrade$keepers(), player);
    }

    /** Once a second, republishes the lock of the villager's bell. */
    public static void tick(Villager villager, ServerLevel level) {
        // Every villager of a bell calls this once a second; the cache in send keeps repeats from
        // updating the block.
        if (villager.tickCount % 20 != 0) {
            return;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        if (bell != null) {
            send(level, bell);
        }
    }

    /** Republish and, when the answer changed, repaint the bell that reads it. */
    public static void send(ServerLevel level, BlockPos bell) {
        if (!(level.getBlockEntity(bell) instanceof BellBlockEntity)) {
            return;
        }
        String lock = lock(level, bell);
        // put returns the previous lock, null the first time, so an unseen bell is always updated.
        // Flag 2 sends the change to clients. Entries stay until clear().
        if (!lock.equals(SENT.put(GlobalPos.of(level.dimension(), bell.immutable()), lock))) {
            BlockState state = level.getBlockState(bell);
            level.sendBlockUpdated(bell, state, state, 2);
        }
    }
}
