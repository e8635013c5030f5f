package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.animal.golem.IronGolem;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/** The golem lesson: when a player's grievance with a village is due, a golem of that village walks to
 *  the player and strikes them once. This class keeps the walks underway and the retry cooldowns. */
final class GolemWarning {
    /**
     * The class holds only static state and is never instantiated.
     */
    private GolemWarning() {}

    /** How close to the bell a player must be for a golem to be sent. */
    private static final double PLAYER_RADIUS = 64.0;
    /**
     * Half-width of the box searched around the player's block for a golem; the golem must also
     * stand within 128 blocks of the bell.
     */
    private static final double GOLEM_RADIUS = 32.0;
    /** How close the golem must get before it strikes. */
    private static final double REACH = 3.0;
    /**
     * Speed modifier passed to the golem's navigation on every path request.
     */
    private static final double SPEED = 0.9;

    /** How long a walk may take before it is given up. */
    private static final int WALK_TICKS = 1200;
    /** How long a player is left alone after a walk was given up. */
    private static final int RETRY_TICKS = 2400;

    /** The entity event a melee swing broadcasts, so the golem swings its arms. */
    private static final byte ATTACK_EVENT = 4;
    /** The damage scale on Hard. */
    private static final float HARD_SCALE = 1.5f;

    /** Walks underway by gathering place, and the game time before which each player is not tried
     *  again; in memory only. */
    private static final Map<GlobalPos, Walk> WALKS = new HashMap<>();
    /**
     * Cooldowns are keyed by player alone, so a walk given up at one village also keeps every
     * other village from sending a golem until it ends.
     */
    private static final Map<UUID, Long> RETRY = new HashMap<>();

    private record Walk(UUID golem, UUID player, long since) {}

    /**
     * Drops every walk and cooldown at once; golems already on their way are not stopped here.
     */
    static void clear() {
        WALKS.clear();
        RETRY.clear();
    }

    /** One step for one village. A walk underway continues regardless of {@code check}; a new one is
     *  started only when {@code check} is set. */
    static UnionState step(ServerLevel level, BlockPos bell, UnionState state, boolean check,
                           FairTradeConfig.Rallies config) {
        // Keyed by dimension as well as position, so bells at the same coordinates in different
        // dimensions keep separate walks.
        GlobalPos gathering = GlobalPos.of(level.dimension(), bell);
        Walk walk = WALKS.get(gathering);
        // While a walk is underway, no other player of this village is considered.
        if (walk != null) return go(level, bell, gathering, walk, state, config);
        if (!check || !config.golemWarning || level.getDifficulty() == Difficulty.PEACEFUL) return state;
        for (UUID player : state.grievances().keySet()) {
            if (!UnionMath.golemDue(state, player, state.day(), config)) continue;
            // A player with no cooldown defaults to Long.MIN_VALUE, so the comparison never holds
            // for them.
            if (level.getGameTime() < RETRY.getOrDefault(player, Long.MIN_VALUE)) continue;
            ServerPlayer me = level.getServer().getPlayerList().getPlayer(player);
            // The player must be in this village's dimension, not merely online.
            if (me == null || me.level() != level || spared(me)) continue;
            if (!me.blockPosition().closerThan(bell, PLAYER_RADIUS)) continue;
            IronGolem golem = golemNear(level, bell, me);
            if (golem == null) continue;
            // Only the first eligible player in the grievance map's iteration order gets a walk in
            // a given step.
            WALKS.put(gathering, new Walk(golem.getUUID(), player, level.getGameTime()));
            golem.getNavigation().moveTo(me, SPEED);
            FairTrade.debug("The iron golem of the village at {} goes to warn {}", bell, me.getScoreboardName());
            return state;
        }
        return state;
    }

    /** Players the golem does not bother with. */
    private static boolean spared(ServerPlayer player) {
        return player.isCreative() || player.isSpectator() || player.isSleeping() || !player.isAlive();
    }

    /** Living golems around the player, near the bell, that have no target. */
    private static List<IronGolem> golemsNear(ServerLevel level, BlockPos bell, ServerPlayer player) {
        // A golem that already has a target is never chosen, so it is not pulled out of a fight.
        return level.getEntitiesOfClass(IronGolem.class, new AABB(player.blockPosition()).inflate(GOLEM_RADIUS),
                golem -> golem.isAlive()
                        && golem.getTarget() == null
                        && golem.blockPosition().closerThan(bell, 128.0));
    }

    /** The golem to send: village-spawned ones before player-built ones, then the nearest. */
    private static @Nullable IronGolem golemNear(ServerLevel level, BlockPos bell, ServerPlayer player) {
        IronGolem best = null;
        for (IronGolem golem : golemsNear(level, bell, player)) {
            // A village-spawned best is never replaced by a player-built golem, however close; on
            // equal distance the earlier golem stays.
            boolean better = best == null
                    || (best.isPlayerCreated() && !golem.isPlayerCreated())
                    || (best.isPlayerCreated() == golem.isPlayerCreated()
                            && golem.distanceToSqr(player) < best.distanceToSqr(player));
            if (best == null || better) {
                best = golem;
            }
        }
        return best;
    }

    /** One step of a walk: keep walking, strike, or give up and set the retry cooldown. */
    private static UnionState go(ServerLevel level, BlockPos bell, GlobalPos gathering, Walk walk,
                                 UnionState state, FairTradeConfig.Rallies config) {
        // A golem that died or is no longer loaded ends the walk.
        IronGolem golem = level.getEntity(walk.golem()) instanceof IronGolem known && known.isAlive() ? known : null;
        ServerPlayer target = level.getServer().getPlayerList().getPlayer(walk.player());
        // Every condition is checked again each step, since difficulty, config, the grievance or
        // the player can change during a walk.
        boolean proceed = golem != null && target != null && target.level() == level && !spared(target)
                && level.getDifficulty() != Difficulty.PEACEFUL
                && config.golemWarning && UnionMath.golemDue(state, walk.player(), state.day(), config)
                && golem.getTarget() == null
                && level.getGameTime() - walk.since() <= WALK_TICKS;
        if (!proceed) {
            // Give up, and leave the player alone for a while; a golem that found a target keeps it.
            WALKS.remove(gathering);
            RETRY.put(walk.player(), level.getGameTime() + RETRY_TICKS);
            if (golem != null && golem.getTarget() == null) golem.getNavigation().stop();
            return state;
        }
        golem.getLookControl().setLookAt(target);
        // Strikes only within three blocks; farther away, the path is requested again every step.
        if (golem.distanceTo(target) > 3.0) {
            // The player may have moved: path again.
            golem.getNavigation().moveTo(target, SPEED);
            return state;
        }
        // The walk is removed before the strike, so the next step cannot strike again.
        WALKS.remove(gathering);
        golem.getNavigation().stop();
        hit(level, bell, golem, target);
        UnionState warned = UnionMath.golemSent(state, walk.player(), state.day());
        // Save right away, so the warning is not sent twice.
        Union.save(level, bell, warned);
        return warned;
    }

    /** The strike: damage scaled up on Hard, a message naming the village, and the advancement. When
     *  there is no damage to deal, the spared message is sent instead. */
    private static void hit(ServerLevel level, BlockPos bell, IronGolem golem, ServerPlayer target) {
        // Only the arm swing; the damage is dealt separately below.
        level.broadcastEntityEvent(golem, ATTACK_EVENT);
        float scale = level.getDifficulty() == Difficulty.HARD ? HARD_SCALE : 1.0f;
        // Zero damage is possible, and then nothing is dealt and the spared message goes out; on
        // Hard the scale is 1.5, otherwise 1.0.
        float damage = UnionMath.golemDamage(target.getHealth(), scale);
        if (damage > 0) {
            // A mob attack source, so the hurt is credited to the golem.
            target.hurtServer(level, level.damageSources().mobAttack(golem), damage);
        }
        target.sendSystemMessage(ServerText.tr(
                damage > 0 ? "fairtrade.union.golem" : "fairtrade.union.golem_spared",
                bell.getX(), bell.getZ()).withStyle(ChatFormatting.RED));
        // Awarded whether the player was hurt or spared.
        FairTradeAdvancements.award(target, FairTradeAdvancements.GOLEM_LESSON);
    }

    /** Debug status lines for one village, one per player with a grievance. */
    static List<Component> status(ServerLevel level, BlockPos bell, UnionState state) {
        FairTradeConfig.Rallies config = ConfigManager.get().rallies;
        String k = "fairtrade.union.debug.golem.";
        List<Component> lines = new ArrayList<>();
        Walk walk = WALKS.get(GlobalPos.of(level.dimension(), bell));
        for (Map.Entry<UUID, UnionState.Grievance> entry : state.grievances().entrySet()) {
            UUID who = entry.getKey();
            String name = entry.getValue().name();
            UnionMath.GolemReason reason = UnionMath.golemReason(state, who, state.day(), config);
            ServerPlayer me = level.getServer().getPlayerList().getPlayer(who);
            Component line;
            // The walking line needs both the golem and the player loaded; otherwise this player
            // falls through to the checks below.
            if (walk != null && walk.player().equals(who)
                    && level.getEntity(walk.golem()) instanceof IronGolem golem && me != null) {
                line = ServerText.tr(k + "walking", name,
                        String.format(Locale.ROOT, "%.1f", golem.distanceTo(me)),
                        (WALK_TICKS - (level.getGameTime() - walk.since())) / 20);
            } else if (reason == UnionMath.GolemReason.NOT_YET) {
                // The threshold is shown as at least one, whatever the config holds.
                line = ServerText.tr(k + "not_yet", name, entry.getValue().ignored(), Math.max(1, config.golemAfter));
            } else if (reason != UnionMath.GolemReason.DUE) {
                // The reason's name, lowercased, is the key suffix, so each GolemReason needs a
                // matching translation key.
                line = ServerText.tr(k + reason.name().toLowerCase(Locale.ROOT), name);
            } else if (level.getDifficulty() == Difficulty.PEACEFUL) {
                line = ServerText.tr(k + "peaceful", name);
            } else if (me == null || me.level() != level) {
                line = ServerText.tr(k + "offline", name);
            } else if (spared(me)) {
                line = ServerText.tr(k + "spared", name);
            } else if (!me.blockPosition().closerThan(bell, PLAYER_RADIUS)) {
                line = ServerText.tr(k + "away", name, (int) PLAYER_RADIUS);
            } else if (level.getGameTime() < RETRY.getOrDefault(who, Long.MIN_VALUE)) {
                // RETRY.get is not null here: without an entry the check above compares against
                // Long.MIN_VALUE and never holds.
                line = ServerText.tr(k + "retry", name, (RETRY.get(who) - level.getGameTime()) / 20);
            } else {
                IronGolem golem = golemNear(level, bell, me);
                line = golem == null
                        ? ServerText.tr(k + "no_golem", name, (int) GOLEM_RADIUS)
                        : ServerText.tr(k + "ready", name,
                        String.format(Locale.ROOT, "%.1f", golem.distanceTo(me)),
                        ServerText.tr(golem.isPlayerCreated() ? k + "built" : k + "village"));
            }
            lines.add(line);
        }
        return lines;
    }
}
