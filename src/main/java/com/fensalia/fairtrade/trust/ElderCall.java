package com.fensalia.fairtrade.trust;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.core.OwnershipMath;
import com.fensalia.fairtrade.laws.LawActions;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.Ownership;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.network.PlayerCooldown;
import com.fensalia.fairtrade.text.ServerText;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.entity.BellBlockEntity;

/**
 * Ringing the bell of an unowned village calls its elder. The elder walks to the bell
 * and, once arrived, hands the bell over to the player who rang it; a short ceremony
 * may follow.
 *
 * <p>The caller must be allowed to interact with the bell, must pass the trust gate,
 * and must stay near the bell while the elder is on the way.
 */
public final class ElderCall {
    private ElderCall() {}

    /** Walk speed of the elder toward the bell. */
    private static final float SPEED = 0.6F;

    /** "Arrived": within 3.5 blocks of the bell (horizontally), the hand-over fires. */
    private static final double ARRIVED = 3.5;

    /** Anti-spam per player. */
    private static final PlayerCooldown CALLED = new PlayerCooldown(20L);

    /** A pending call per village. */
    private static final Map<GlobalPos, Call> CALLS = new HashMap<>();

    /** A running hand-over ceremony per village. */
    private static final Map<GlobalPos, Ceremony> CEREMONIES = new HashMap<>();

    /**
     * A pending call, keyed by the bell's position. until is the last game tick on which the call
     * still counts.
     */
    private record Call(
        UUID elder,
        UUID player,
        long until
    ) {}

    /**
     * The ceremony window in game ticks: start is when the bell changed hands, and until is when
     * the elder is released.
     */
    private record Ceremony(
        UUID elder,
        UUID player,
        long start,
        long until
    ) {}

    /** A call to this bell is underway and has not yet expired. */
    public static boolean coming(ServerLevel level, BlockPos bell) {
        // An expired entry stays in the map until the elder's tick removes it, so the time check
        // is needed as well as the lookup.
        Call call = CALLS.get(GlobalPos.of(level.dimension(), bell));
        return call != null && level.getGameTime() <= call.until();
    }

    /** The hand-over ceremony at this bell is still running. */
    public static boolean ceremony(ServerLevel level, BlockPos bell) {
        return CEREMONIES.containsKey(GlobalPos.of(level.dimension(), bell));
    }

    /**
     * The player rings the bell of an unowned village to call its elder. Only a player
     * who may interact with the bell and who passes the trust gate for claiming may
     * summon the elder.
     */
    public static void call(ServerPlayer player, BlockPos bell) {
        ServerLevel level = player.level();
        VillageLaws laws = Ownership.current(level, bell);
        // Owned villages and players still on cooldown get no reply at all. The refusals below
        // each show a reason.
        if ((laws == null || !laws.isOwned()) && !CALLED.busy(player)) {
            // The same reach gate as an ordinary claim.
            if (!player.mayInteract(level, bell)) {
                say(player, "fairtrade.laws.cannot_claim", ChatFormatting.RED);
                return;
            }
            // The trust gate: the caller sees why the claim is locked.
            if (Ownership.mayClaim(player, level, bell) == OwnershipMath.Verdict.NEEDS_TRUST) {
                player.sendOverlayMessage(
                    Ownership.lockedReason(player, level, bell, laws).copy().withStyle(ChatFormatting.RED)
                );
                return;
            }
            GlobalPos village = GlobalPos.of(level.dimension(), bell);
            Call other = CALLS.get(village);
            // Only another player's live call blocks. An expired call, or the caller's own, is
            // replaced by the put below, which also restarts the timer.
            if (other != null && level.getGameTime() <= other.until() && !other.player().equals(player.getUUID())) {
                say(player, "fairtrade.elder.call.busy", ChatFormatting.RED);
                return;
            }
            // The village's elder must be loaded, within call radius of the bell and not riding anything.
            Villager elder = Elders.loaded(level, bell);
            if (elder == null || !elder.blockPosition().closerThan(bell, ConfigManager.get().ownership.elderCallRadius) || elder.isPassenger()) {
                say(player, "fairtrade.elder.call.far", ChatFormatting.RED);
                return;
            }
            // A sleeping elder does not answer the ring.
            if (elder.isSleeping()) {
                say(player, "fairtrade.elder.call.asleep", ChatFormatting.RED);
                return;
            }
            // The deadline is in ticks at 20 per second. For example, 30 configured seconds from
            // tick 1000 gives 1600.
            CALLS.put(village, new Call(elder.getUUID(), player.getUUID(), level.getGameTime() + 20L * ConfigManager.get().ownership.elderCallSeconds));
            level.playSound(null, bell, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0F, 1.0F);
            say(player, "fairtrade.elder.call.coming", ChatFormatting.GREEN);
            // Runs the first walk step now rather than on the next village tick. If the elder
            // already stands at the bell, the hand-over happens at once.
            walk(elder, level, bell);
            return;
        }
    }

    /**
     * The per-tick village watch: moves a called elder toward the bell and plays out
     * a running ceremony.
     */
    static void tick(Villager villager, ServerLevel level, BlockPos bell) {
        // Called for each villager. walk and ceremony return unless this villager is the recorded
        // elder, so only the called elder reacts.
        if (!CALLS.isEmpty()) {
            walk(villager, level, bell);
        }
        if (!CEREMONIES.isEmpty()) {
            ceremony(villager, level, bell);
        }
    }

    /** One tick of the ceremony: the elder stands still facing the caller, the bell
     *  chimes on the first two seconds, and happy particles rise above the elder. */
    private static void ceremony(Villager elder, ServerLevel level, BlockPos bell) {
        GlobalPos village = GlobalPos.of(level.dimension(), bell);
        Ceremony ceremony = CEREMONIES.get(village);
        if (ceremony == null || !ceremony.elder().equals(elder.getUUID())) {
            return;
        }
        long now = level.getGameTime();
        // The walk target is erased on the way out because every running tick pins it to the
        // elder's own block.
        if (now >= ceremony.until() || elder.isSleeping() || elder.isPassenger()) {
            // Time is up, or the elder fell asleep or got carried off: the ceremony ends.
            CEREMONIES.remove(village);
            elder.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            return;
        }
        // Face the caller when they are online in this level.
        ServerPlayer caller = level.getServer().getPlayerList().getPlayer(ceremony.player());
        if (caller != null && caller.level() == level) {
            elder.getLookControl().setLookAt(caller);
            elder.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(caller, true));
        }
        // Pinning the walk target to the elder's current block keeps it in place for the whole
        // ceremony.
        elder.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(elder.blockPosition(), SPEED, 0));
        // The bell chimes with a rising pitch and shows notes during seconds one and two.
        long beat = (now - ceremony.start()) / 20L;
        if (beat >= 1L && beat <= 2L) {
            level.playSound(null, bell, SoundEvents.BELL_BLOCK, SoundSource.BLOCKS, 1.0F, 1.0F + 0.1F * beat);
            level.sendParticles(ParticleTypes.NOTE, bell.getX() + 0.5, bell.getY() + 0.5, bell.getZ() + 0.5, 3, 0.5, 0.4, 0.5, 0.0);
        }
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, elder.getX(), elder.getEyeY() + 0.4, elder.getZ(), 3, 0.3, 0.2, 0.3, 0.0);
    }

    /** Moves the called elder of the village toward the bell and hands the bell over on arrival. */
    private static void walk(Villager elder, ServerLevel level, BlockPos bell) {
        GlobalPos village = GlobalPos.of(level.dimension(), bell);
        Call call = CALLS.get(village);
        if (call == null || !call.elder().equals(elder.getUUID())) {
            return;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(call.player());
        VillageLaws laws = Ownership.current(level, bell);
        // The call is dropped without a message when the caller is gone, in another dimension or
        // out of range, the bell is removed, or the village is already owned. The caller may be
        // offline, so there may be no one to tell.
        if (
            player == null
            || player.level() != level
            || !player.blockPosition().closerThan(bell, ConfigManager.get().ownership.elderCallRadius)
            || !(level.getBlockEntity(bell) instanceof BellBlockEntity)
            || (laws != null && laws.isOwned())
        ) {
            CALLS.remove(village);
            return;
        }
        // Expiry is strictly after until, which matches coming(): that method still reports the
        // call on the deadline tick itself.
        if (level.getGameTime() > call.until() || elder.isSleeping() || elder.isPassenger()) {
            // Expired, or the elder fell asleep or got carried off: the call fails.
            CALLS.remove(village);
            say(player, "fairtrade.elder.call.failed", ChatFormatting.RED);
            return;
        }
        // Horizontal distance from the bell's block centre, compared squared: 3.5 blocks means
        // dx²+dz² of at most 12.25. The second test also keeps the elder within the village
        // radius.
        double dx = elder.getX() - (bell.getX() + 0.5);
        double dz = elder.getZ() - (bell.getZ() + 0.5);
        if (dx * dx + dz * dz <= ARRIVED * ARRIVED && elder.blockPosition().closerThan(bell, ConfigManager.get().ownership.elderRadius)) {
            // The call is removed before the hand-over, so an arrival is handled once and not
            // retried.
            CALLS.remove(village);
            elder.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
            LawActions.handBell(player, bell);
            // A ceremony follows only when configured and the caller actually became the owner.
            int seconds = ConfigManager.get().ownership.ceremonySeconds;
            // Ownership is read back after the hand-over, so the ceremony depends on the outcome
            // rather than the attempt.
            VillageLaws now = Laws.villageLaws(level, bell);
            if (seconds > 0 && now != null && now.isOwner(player.getUUID())) {
                CEREMONIES.put(village, new Ceremony(elder.getUUID(), player.getUUID(), level.getGameTime(), level.getGameTime() + 20L * seconds));
            }
            return;
        }
        // Still on the way: make the elder visible and keep walking toward the bell.
        elder.addEffect(new MobEffectInstance(MobEffects.GLOWING, 40, 0, false, false));
        level.sendParticles(ParticleTypes.WAX_ON, elder.getX(), elder.getEyeY() + 0.5, elder.getZ(), 4, 0.3, 0.3, 0.3, 0.0);
        // The path may stop within 2 of the bell, which lies inside the 3.5-block arrival range.
        elder.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(bell, SPEED, 2));
    }

    private static void say(ServerPlayer player, String key, ChatFormatting color) {
        player.sendOverlayMessage(ServerText.tr(key).withStyle(color));
    }

    /**
     * Drops every pending call and ceremony. Both maps live only in memory.
     */
    public static void clear() {
        CALLS.clear();
        CEREMONIES.clear();
    }
}
