package com.fensalia.fairtrade.market;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.TraderFacts;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.trader.TraderInspector;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * How many traders within a market board's range are open for business, used as the board's
 * redstone signal.
 *
 * A trader counts as open when it has a shop, is in its work hours, is not confined or riding,
 * has no day off and has not collapsed from fatigue.
 */
public final class BoardSignal {

    /** Top redstone strength and the cap on the count. */
    public static final int MAX = 15;

    /**
     * Keyed by dimension and board position. A board never recounted reads 0, and entries go only
     * through clear().
     */
    private static final Map<GlobalPos, Integer> COUNTS = new HashMap<>();
    /**
     * Whether a trader was open on its last inspection, and when. The answer does not depend on
     * the board, so one inspection per trader per {@code signalSeconds} serves every board.
     */
    private static final Map<UUID, Seen> OPEN = new HashMap<>();

    private record Seen(boolean open, long gameTime, long clockTime) {

        /**
         * A cached answer counts only if it was made this interval AND the clock has moved exactly
         * as far as game time since: a time jump moves the clock without ticking, and an entry
         * trusted across one would read shift flags from before it.
         */
        boolean fresh(long gameTime, long clockTime, int period) {
            long passed = gameTime - this.gameTime;
            // With period 100, an entry made at game 1000 and clock 1000 is still fresh at game
            // 1050 and clock 1050. If the clock reads 7000 at that point, the entry is stale. A
            // negative passed value is never trusted.
            return passed >= 0 && passed < period && clockTime - this.clockTime == passed;
        }
    }

    private BoardSignal() {}

    public static boolean enabled() {
        return ConfigManager.get().enabled && ConfigManager.get().marketBoard.signal;
    }

    /** Open shops within a board's range as last counted, or 0 with the signal off. */
    public static int signal(Level level, BlockPos board) {
        return enabled()
                ? COUNTS.getOrDefault(GlobalPos.of(level.dimension(), board), 0) : 0;
    }

    /** Re-count one board's range. The return is whether the count changed. */
    public static boolean recount(ServerLevel level, BlockPos board) {
        int now = enabled()
                ? Math.min(MAX, openShops(level, board, ConfigManager.get())) : 0;
        Integer before = COUNTS.put(GlobalPos.of(level.dimension(), board.immutable()), now);
        // A first count of 0 reports no change, because signal() already returned 0 for an unknown
        // board.
        return before == null ? now != 0 : before != now;
    }

    /** The number of traders within the board's radius which have their shops open. */
    public static int openShops(ServerLevel level, BlockPos board, FairTradeConfig config) {
        int radius = config.marketBoard.radius;
        Vec3 center = Vec3.atCenterOf(board);
        long gameTime = level.getGameTime();
        long clockTime = level.getOverworldClockTime();
        // signalSeconds of 0 or below gives period 1, so an answer is reused only within the tick
        // it was made.
        int period = Math.max(1, config.marketBoard.signalSeconds * 20);
        // Stale answers are swept before use on every recount, so the map holds only traders
        // inspected within the period.
        OPEN.values().removeIf(seen -> !seen.fresh(gameTime, clockTime, period));
        int open = 0;
        for (Villager villager : level.getEntitiesOfClass(Villager.class,
                new AABB(board).inflate(radius), MarketBoard::isTrader)) {
            double dx = villager.getX() - center.x;
            double dz = villager.getZ() - center.z;
            if (dx * dx + dz * dz > (double) radius * radius) continue;
            Seen seen = OPEN.get(villager.getUUID());
            if (seen == null) {
                TraderFacts facts = TraderInspector.inspect(villager, level, config, false).facts();
                seen = new Seen(
                        facts.hasShop() && facts.workHours() && !facts.confined()
                                && !facts.inVehicle() && !Laws.dayOff(villager, level)
                                && Laws.level(villager) != FatigueMath.Level.COLLAPSED,
                        gameTime, clockTime);
                OPEN.put(villager.getUUID(), seen);
            }
            if (seen.open()) open++;
        }
        return open;
    }

    /** Drop all cached counts and answers. */
    public static void clear() {
        COUNTS.clear();
        OPEN.clear();
    }
}
