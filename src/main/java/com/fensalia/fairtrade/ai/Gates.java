/*
 * mayOpen turns the configured policy into a yes or no for each gate, and passable answers the
 * same question for a mob and a closed gate. Each time it fires, the behavior from create opens
 * gates at the path's previous and next nodes and adds them to a per-villager set. It then closes
 * the gates in that set that are off the current step and clear of living entities. The set holds
 * immutable copies and is replaced on each change, not edited in place.
 */
package com.fensalia.fairtrade.ai;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import java.util.HashSet;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.FenceGateBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Lets villagers open closed fence gates on their path and close them again once they have
 * passed. Gates a villager opened are remembered in an attachment until they are closed.
 */
public final class Gates {
    public static final int PRIORITY = 0;

    private static final Attachment<Set<BlockPos>> OPENED = Platform.INSTANCE.attachment(
            FairTrade.id("opened_gates"), null);

    private Gates() {}

    public static void init() {}

    /** Whether this particular villager may open this particular gate. */
    public static boolean mayOpen(Villager villager, BlockPos gate) {
        FairTradeConfig config = ConfigManager.get();
        // With the mod off, no villager opens gates, whatever the policy.
        if (!config.enabled) return false;
        return switch (config.shops.villagersOpenGates) {
            case ALWAYS -> true;
            case NEVER -> false;
            // OWN_SHOP needs a job site in the villager's own dimension whose block center lies
            // strictly within gateRadius of the gate's center. With a radius of 8, a gate whose
            // center is 8 or more blocks away is refused, and a villager without a job site gets
            // false.
            case OWN_SHOP -> villager.getBrain().getMemory(MemoryModuleType.JOB_SITE)
                    .filter(site -> site.dimension().equals(villager.level().dimension()))
                    .map(site -> site.pos().closerToCenterThan(Vec3.atCenterOf(gate), config.shops.gateRadius))
                    .orElse(false);
        };
    }

    /** Whether the mob is a villager facing a closed fence gate that it may open. */
    public static boolean passable(@Nullable Mob mob, BlockGetter level, BlockPos pos) {
        // Only villagers pass; any other mob, or null, gets false.
        if (!(mob instanceof Villager villager)) return false;
        BlockState state = level.getBlockState(pos);
        return state.getBlock() instanceof FenceGateBlock && !state.getValue(FenceGateBlock.OPEN)
                && mayOpen(villager, pos);
    }

    public static OneShot<Villager> create() {
        return BehaviorBuilder.create(instance -> instance.group(
                        instance.registered(MemoryModuleType.PATH))
                .apply(instance, path -> (level, villager, dayTime) -> {
                    Optional<Path> route = instance.tryGet(path);
                    Node previous = null;
                    Node next = null;
                    // Gates are opened only while a path is underway; before it starts or after it
                    // ends, both nodes stay null.
                    if (route.isPresent() && !route.get().notStarted() && !route.get().isDone()) {
                        previous = route.get().getPreviousNode();
                        next = route.get().getNextNode();
                        open(level, villager, previous);
                        open(level, villager, next);
                    }
                    // Runs even without a path, so with both nodes null every recorded gate
                    // becomes a candidate for closing once the villager stops walking.
                    closeBehind(level, villager, previous, next);
                    // Always returns false; the task's work is the gate changes, not its trigger
                    // result.
                    return false;
                }));
    }

    private static void open(ServerLevel level, Villager villager, @Nullable Node node) {
        if (node == null) return;
        BlockPos pos = node.asBlockPos();
        BlockState state = level.getBlockState(pos);
        if (!(state.getBlock() instanceof FenceGateBlock) || state.getValue(FenceGateBlock.OPEN)) return;
        if (!mayOpen(villager, pos)) return;

        setOpen(level, villager, pos, state, true);
        // The stored set is immutable, so it is copied, extended and stored again; adding a gate
        // already in it changes nothing.
        Set<BlockPos> opened = new HashSet<>(OPENED.getOrElse(villager, Set.of()));
        opened.add(pos.immutable());
        OPENED.set(villager, Set.copyOf(opened));
    }

    /** Gates the villager passed through: closed behind it, unless they are still needed. */
    private static void closeBehind(ServerLevel level, Villager villager,
                                    @Nullable Node previous, @Nullable Node next) {
        Set<BlockPos> opened = OPENED.get(villager);
        if (opened == null) return;
        Set<BlockPos> left = new HashSet<>();
        for (BlockPos gate : opened) {
            // Gates on the current path step stay open.
            if (previous != null && previous.asBlockPos().equals(gate)
                    || next != null && next.asBlockPos().equals(gate)) {
                left.add(gate);
                continue;
            }
            // A gate in an unloaded chunk is dropped from the set without being closed. So is one
            // that is no longer a fence gate or is already shut.
            if (!level.isLoaded(gate)) continue;
            BlockState state = level.getBlockState(gate);
            if (!(state.getBlock() instanceof FenceGateBlock) || !state.getValue(FenceGateBlock.OPEN)) continue;
            // Never shut a gate on whoever is passing through it.
            if (!level.getEntitiesOfClass(LivingEntity.class,
                    new AABB(gate).inflate(0.2), LivingEntity::isAlive).isEmpty()) {
                left.add(gate);
                continue;
            }
            setOpen(level, villager, gate, state, false);
        }
        // Null is stored when nothing is left, which get above reads as no gates recorded.
        OPENED.set(villager, left.isEmpty() ? null : Set.copyOf(left));
    }

    private static void setOpen(ServerLevel level, Villager villager, BlockPos pos, BlockState state, boolean open) {
        // Flag 10 sends the change to clients and rerenders at once, without the neighbor-update
        // bit.
        level.setBlock(pos, state.setValue(FenceGateBlock.OPEN, open), 10);
        // Pitch varies between 0.9 and 1.0.
        level.playSound(null, pos, open ? SoundEvents.FENCE_GATE_OPEN : SoundEvents.FENCE_GATE_CLOSE,
                SoundSource.BLOCKS, 1.0F, level.getRandom().nextFloat() * 0.1F + 0.9F);
        // For redstone and other listeners this is the same event a player would produce.
        level.gameEvent(villager, open ? GameEvent.BLOCK_OPEN : GameEvent.BLOCK_CLOSE, pos);
    }

    /** Gates this villager opened and has not closed yet. */
    public static Set<BlockPos> toClose(Villager villager) {
        // Empty when the villager has opened nothing, or when every gate it opened has since left
        // the set.
        return OPENED.getOrElse(villager, Set.of());
    }
}
