/*
 * Per-player cooldown measured in game ticks. busy() answers true while the player's last accepted
 * use is less than ticks old; otherwise it records now as the new use. The weak map lets an entry
 * go away along with its player object.
 */
package com.fensalia.fairtrade.network;

import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.server.level.ServerPlayer;

/**
 * 按玩家记录的冷却，以游戏刻计。
 */
public final class PlayerCooldown {

    private final long ticks;
    private final Map<ServerPlayer, Long> lastUse = new WeakHashMap<>();

    public PlayerCooldown(long ticks) {
        this.ticks = ticks;
    }

    public boolean busy(ServerPlayer player) {
        long now = player.level().getGameTime();
        Long last = lastUse.get(player);
        // 游戏时间倒退（now < last）时不算冷却，避免永久锁定。
        if (waiting(now, last, ticks)) {
            return true;
        }
        lastUse.put(player, now);
        return false;
    }

    static boolean waiting(long now, Long last, long ticks) {
        // With ticks 20 and last 100, now 110 is still waiting and now 120 is not.
        return last != null && now >= last && now - last < ticks;
    }
}
