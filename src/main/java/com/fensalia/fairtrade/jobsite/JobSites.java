package com.fensalia.fairtrade.jobsite;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiPredicate;
import java.util.function.UnaryOperator;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

/**
 * Per-level record of workstations: who placed them and which villager, if any, is bound to them.
 *
 * <p>A workstation bound to a villager may only be acquired by that villager (see {@link #mayAcquire}).
 */
public final class JobSites {
    private static final Attachment<List<JobSite>> SITES = Platform.INSTANCE.attachment(FairTrade.id("job_sites"), JobSite.CODEC.listOf());

    private JobSites() {
    }

    public static void init() {
    }

    /** The record for {@code pos}, or {@code null} if there is none or its block has changed. */
    public static @Nullable JobSite get(ServerLevel level, BlockPos pos) {
        for (JobSite site : SITES.getOrElse(level, List.of())) {
            if (site.pos().equals(pos)) {
                // Only the first record at pos counts; placed and bind keep at most one record per
                // position.
                return matches(level, site) ? site : null;
            }
        }
        return null;
    }

    /// #region Posting and taking down

    /** A job site has been placed. */
    public static void placed(ServerLevel level, BlockPos pos, ServerPlayer player) {
        placed(level, pos, player.getUUID(), player.getScoreboardName());
    }

    public static void placed(ServerLevel level, BlockPos pos, UUID owner, String ownerName) {
        BlockState state = level.getBlockState(pos);

        // Blocks no villager can take as a job site are never recorded.
        if (!isWorkstation(state)) {
            return;
        }

        JobSite site = new JobSite(pos, BuiltInRegistries.BLOCK.getKey(state.getBlock()), Optional.of(owner), ownerName, Optional.empty());

        update(level, sites -> {
            // Replacing rather than appending keeps one record per position, and a re-placed block
            // also drops any earlier binding.
            sites.removeIf(old -> old.pos().equals(pos));
            sites.add(site);

            return sites;
        });
    }

    /** A job site has been broken: its record is dropped. */
    public static void forget(ServerLevel level, BlockPos pos) {
        // Checked first so nothing is written when there is no record to drop.
        if (SITES.getOrElse(level, List.of()).stream().anyMatch(site -> site.pos().equals(pos))) {
            update(level, sites -> {
                sites.removeIf(site -> site.pos().equals(pos));

                return sites;
            });
        }
    }

    /** Bind {@code villager} to the workstation at {@code pos}, or unbind it ({@code null}). */
    public static void bind(ServerLevel level, BlockPos pos, @Nullable Villager villager) {
        BlockState state = level.getBlockState(pos);

        Optional<UUID> bound = villager != null ? Optional.of(villager.getUUID()) : Optional.empty();

        update(level, sites -> {
            if (villager != null) {
                // A villager holds at most one binding: any earlier binding of the same villager
                // is cleared before the new one is set.
                sites.replaceAll(site -> site.isBoundTo(villager.getUUID()) ? site.withBound(Optional.empty()) : site);
            }

            int index = indexOf(sites, pos);

            // The existing record, owner included, is kept only while the block at pos is still
            // the one it recorded; otherwise it is replaced by an ownerless record for the current
            // block.
            if (index >= 0 && sites.get(index).block().equals(BuiltInRegistries.BLOCK.getKey(state.getBlock()))) {
                sites.set(index, sites.get(index).withBound(bound));
            } else {
                if (index >= 0) {
                    sites.remove(index);
                }

                // No placement is known here, so the owner is empty and the owner name is "".
                sites.add(new JobSite(pos, BuiltInRegistries.BLOCK.getKey(state.getBlock()), Optional.empty(), "", bound));
            }

            return sites;
        });
    }

    /** Unbind every workstation bound to {@code villager}. */
    public static void unbind(ServerLevel level, UUID villager) {
        // Checked first so nothing is written when the villager has no binding.
        if (SITES.getOrElse(level, List.of()).stream().anyMatch(site -> site.isBoundTo(villager))) {
            update(level, sites -> {
                sites.replaceAll(site -> site.isBoundTo(villager) ? site.withBound(Optional.empty()) : site);

                return sites;
            });
        }
    }

    /// #endregion

    /// #region Acquiring

    /**
     * May {@code villager} take the workstation at {@code pos}?
     *
     * <p>A bound workstation only accepts the villager bound to it; any other may be taken
     * unless it is protected as decor.
     */
    public static boolean mayAcquire(ServerLevel level, Entity villager, BlockPos pos) {
        JobSite site = get(level, pos);

        // A missing or stale record, or one without a binding, falls through to the decor check.
        if (site != null && site.bound().isPresent()) {
            return site.isBoundTo(villager.getUUID());
        } else {
            return DecorProtection.decorOf(level, pos).isEmpty();
        }
    }

    /** May a villager acquire this block as a workstation at all? */
    public static boolean isWorkstation(BlockState state) {
        return PoiTypes.forState(state).map(type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE)).orElse(false);
    }

    /** If {@code entity} is a villager, unbind every workstation bound to it. */
    public static void release(Entity entity) {
        if (entity instanceof Villager villager && villager.level() instanceof ServerLevel level) {
            unbind(level, villager.getUUID());
        }
    }

    /// #endregion

    /// #region Storage

    // A record is stale once its block has been replaced by another; unloaded positions are
    // taken on trust.
    private static boolean matches(ServerLevel level, JobSite site) {
        // Positions in unloaded chunks are not read, so checking a record never needs their block
        // state.
        return !level.isLoaded(site.pos()) || BuiltInRegistries.BLOCK.getKey(level.getBlockState(site.pos()).getBlock()).equals(site.block());
    }

    private static int indexOf(List<JobSite> sites, BlockPos pos) {
        for (int index = 0; index < sites.size(); index++) {
            if (sites.get(index).pos().equals(pos)) {
                return index;
            }
        }

        return -1;
    }

    private static void update(ServerLevel level, UnaryOperator<List<JobSite>> change) {
        // The change works on a mutable copy, so the stored list is replaced as a whole and never
        // edited in place. Afterwards empty and stale records are dropped, so a record whose block
        // was swapped out disappears on the next write of any site in the level.
        List<JobSite> sites = change.apply(new ArrayList<>(SITES.getOrElse(level, List.of())));
        sites.removeIf(site -> site.isEmpty() || !matches(level, site));

        // An empty result is stored as null so the level carries no attachment at all; a non-empty
        // one is stored as an immutable copy.
        SITES.set(level, sites.isEmpty() ? null : List.copyOf(sites));
    }

    /// #endregion

    /** Wraps a position predicate and delegates to it. */
    public record Filter(BiPredicate<ServerLevel, BlockPos> original) implements BiPredicate<ServerLevel, BlockPos> {
        @Override
        public boolean test(ServerLevel level, BlockPos pos) {
            return original.test(level, pos);
        }
    }
}
