package com.fensalia.fairtrade.trust;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.affinity.Affinity;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionState;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.block.entity.BellBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * Per-bell village memory of each player's trust. All math is {@link TrustMath}; this class only
 * gathers inputs (adult bonds, deeds, the grievance board) and stores the result on the level.
 */
public final class VillageTrust {
    /** How close to the bell a player must stand to count as visiting. */
    public static final double REACH = 128.0;

    /** Minimum game ticks between two looks at the same village. */
    private static final long LOOK_EVERY = 200L;

    /** Radius around the bell within which a player makes the whole village count. */
    private static final double WHOLE_VILLAGE = 48.0;

    /** Older per-bell storage on the bell block entity; moved into {@link #VILLAGES} when read. */
    private static final Attachment<TrustMath.Village> ON_BELL =
            Platform.INSTANCE.attachment(FairTrade.id("village_trust"), TrustMath.Village.CODEC);

    /** Every village of a level, keyed by the bell position as a long. */
    private static final Attachment<Map<String, TrustMath.Village>> VILLAGES =
            Platform.INSTANCE.attachment(FairTrade.id("village_trusts"),
                    Codec.unboundedMap(Codec.STRING, TrustMath.Village.CODEC));

    /**
     * Game time of the last look at each bell, across dimensions. This is kept only in memory, so
     * after clear() every village is looked at on its next tick.
     */
    private static final Map<GlobalPos, Long> LOOKED = new HashMap<>();

    private VillageTrust() {}

    public static void init() {
        // Loading the class registers its attachments.
    }

    public static void clear() { LOOKED.clear(); }

    /** Trust needs both the global and the trust flag. */
    public static boolean enabled() {
        var config = ConfigManager.get();
        return config.enabled && config.trust.enabled;
    }

    /**
     * What one player is to one village: the standing, the score, its step, the progress to the
     * next step, the grievance points and the number of counted adults.
     */
    public record View(
            TrustMath.Standing standing,
            double trust, TrustMath.Step step,
            double progress, int grievance, int adults) {}

    /**
     * The memory for the village at this bell, or null when no bell stands there. Data still on
     * the bell block entity is moved to the level first; an unseeded village is seeded from its
     * union's patrons and the laws' owner and council.
     */
    private static TrustMath.@Nullable Village village(ServerLevel level, BlockPos bell) {
        if (!(level.getBlockEntity(bell) instanceof BellBlockEntity be)) return null;

        // Old data on the bell is removed and the block entity is marked changed, so the removal
        // is saved. The data is then written into the level map, overwriting whatever that map
        // held for this key.
        var onBell = ON_BELL.get(be);
        if (onBell != null) {
            ON_BELL.remove(be);
            be.setChanged();
            store(level, bell, onBell);
        }
        var file = kept(level, bell);
        var village = file != null ? file : TrustMath.Village.NEW;
        // Reaching here means the bell stands, so any lost-bell day is reset to -1. Elsewhere, a
        // negative gone day means the village still has its bell.
        var refined = village.goneSince(-1);
        if (!refined.seeded()) {
            refined = regarded(
                    seeded(refined, Union.at(level, bell), Days.today(level)),
                    Laws.villageLaws(level, bell),
                    Days.today(level));
        }
        // Writes only when migration, seeding or the gone reset changed something, so plain reads
        // leave the attachment as it is.
        if (!refined.equals(village)) store(level, bell, refined);
        return refined;
    }

    /**
     * Gives each {@link UnionState} patron without a standing yet a stranger standing holding the
     * deeds their trades are worth. Does nothing on an already seeded village.
     */
    private static TrustMath.Village seeded(TrustMath.Village village, @Nullable UnionState union, long today) {
        if (village.seeded()) return village;
        var math = ConfigManager.get().trust.math();
        var players = new HashMap<>(village.players());
        if (union != null) union.patrons().forEach((id, patron) -> {
            double deeds = math.patronDeeds(patron.trades());
            // Patrons whose trades are worth no deeds, and players who already have a standing,
            // are left untouched.
            if (deeds > 0 && !players.containsKey(id.toString())) {
                players.put(id.toString(), new TrustMath.Standing(
                        patron.name(), deeds, 0, -1, TrustMath.Step.STRANGER, today));
            }
        });
        // Marks the village seeded even with no union. This keeps the patron and regard seeding
        // from running again on later reads.
        return new TrustMath.Village(true, village.adults(), players,
                village.goneDay(), village.penances(), village.scars(), village.gifts());
    }

    /**
     * Lays the configured regard for each council member and for the owner, when the village
     * has an owner.
     */
    private static TrustMath.Village regarded(TrustMath.Village village, @Nullable VillageLaws laws, long today) {
        // Without an owner no regard is laid at all, not even for the council.
        if (laws == null || laws.owner().isEmpty()) return village;
        var config = ConfigManager.get();
        var math = config.trust.math();
        for (var member : laws.council()) {
            village = village.withRegard(member.id().toString(), member.name(),
                    regard(math, config.ownership.councilStep), today);
        }
        // The owner's regard is laid after the council's, so for an owner who also sits on the
        // council this is the later call.
        return village.withRegard(laws.owner().get().toString(), laws.ownerName(),
                regard(math, config.ownership.ownerStep), today);
    }

    private static double regard(TrustMath math, TrustMath.Step step) {
        // Stranger lays no floor; anything else lays exactly its step's threshold.
        return step.ordinal() <= TrustMath.Step.STRANGER.ordinal() ? 0 : Math.max(0, math.threshold(step));
    }

    /** Loads, migrates and seeds the village at a bell, if trust is enabled. */
    public static void settle(ServerLevel level, BlockPos bell) { if (enabled()) village(level, bell); }

    /** The village at this bell, for other classes of this package. */
    static TrustMath.@Nullable Village memory(ServerLevel level, BlockPos bell) {
        return village(level, bell);
    }

    /** Files a village computed elsewhere in this package. */
    static void keep(ServerLevel level, BlockPos bell, TrustMath.Village village) {
        store(level, bell, village);
    }

    private static TrustMath.@Nullable Village kept(ServerLevel level, BlockPos bell) {
        return VILLAGES.getOrElse(level, Map.of()).get(key(bell));
    }

    private static void store(ServerLevel level, BlockPos bell, TrustMath.@Nullable Village village) {
        // Works on a copy and sets the whole map back, so the attachment only ever changes through
        // set().
        var villages = new HashMap<>(VILLAGES.getOrElse(level, Map.of()));
        if (village == null) {
            // Removing a bell that isn't stored returns without touching the attachment.
            if (villages.remove(key(bell)) == null) return;
        } else {
            villages.put(key(bell), village);
        }
        // An empty map is set as null rather than as an empty map.
        VILLAGES.set(level, villages.isEmpty() ? null : villages);
    }

    /**
     * Map keys must be strings, so the packed bell position is kept in decimal. Readers turn it
     * back with Long.parseLong and BlockPos.of.
     */
    private static String key(BlockPos bell) { return Long.toString(bell.asLong()); }

    /**
     * Moves a village's memory from {@code from} to the bell at {@code to}, merging it into
     * what is already there. Returns false only when the source chunk is not loaded yet.
     */
    public static boolean carry(ServerLevel level, GlobalPos from, BlockPos to) {
        // True means the move is settled, whether or not anything moved; only false asks for
        // another try later.
        var fromLevel = level.getServer().getLevel(from.dimension());
        if (fromLevel == null) return true;                                   // no source world: drop
        if (!fromLevel.isLoaded(from.pos())) return false;                    // its chunk hasn't arrived
        var left = kept(fromLevel, from.pos());
        var union = Union.kept(fromLevel, from.pos());
        if (left == null && union == null) return true;                       // nothing to carry
        if (fromLevel.getBlockEntity(from.pos()) instanceof BellBlockEntity) return true;  // bell still up: stay

        var there = village(level, to);
        if (there == null) return true;                                       // no bell at the target
        long today = Days.today(level);
        // The union's patrons are seeded into what is carried, so a union alone, with no stored
        // village, still brings its patrons' deeds.
        var brought = seeded(left != null ? left : TrustMath.Village.NEW, union, today);
        // The source entry is cleared before the merge is filed at the target. The target was
        // already loaded, migrated and seeded by village() above.
        store(fromLevel, from.pos(), null);
        store(level, to, ConfigManager.get().trust.math().merge(
                there, brought, today));
        return true;
    }

    /** Drops every loaded village without a bell that is empty or has been gone for more than
     *  {@code lostBellDays}, and starts the clock on any that just lost its bell. */
    public static void forgetLostBells(MinecraftServer server) {
        int days = ConfigManager.get().rallies.lostBellDays;
        for (var level : server.getAllLevels()) {
            // The loop reads this map as it was loaded. store() never changes it and only ever
            // sets a fresh copy, so dropping or restamping entries inside the loop doesn't disturb
            // the iteration.
            Map<String, TrustMath.Village> villages = VILLAGES.get(level);
            if (villages == null) continue;
            long today = Days.today(level);
            for (var entry : villages.entrySet()) {
                var bell = BlockPos.of(Long.parseLong(entry.getKey()));
                // An unloaded bell can't be checked, so it is left alone. A bell that still stands
                // is not lost.
                if (!level.isLoaded(bell) || level.getBlockEntity(bell) instanceof BellBlockEntity) continue;
                var village = entry.getValue();
                // && binds before ||, so an empty village is dropped at once. Otherwise it goes
                // only after it has been gone for more than lostBellDays. With 3 days and a loss
                // on day 10, it is dropped on day 14, not on day 13.
                if (village.players().isEmpty() || village.goneDay() >= 0
                        && today - village.goneDay() > days) {
                    store(level, bell, null);
                } else if (village.goneDay() < 0) {
                    // The first time the bell is found missing, today is stamped. Later passes
                    // measure the loss from that day.
                    store(level, bell, village.goneSince(today));
                }
            }
        }
    }

    private static int grievance(ServerLevel level, BlockPos bell, UUID player) {
        var union = Union.at(level, bell);
        var minutes = union == null ? null : union.grievances().get(player);
        return minutes == null ? 0 : minutes.points();
    }

    /** One village a player is known in, with its location. */
    public record Known(ServerLevel level, BlockPos bell, View view) {}

    /**
     * Every village, in all levels, that still has its bell and knows the player, with the
     * standing faded to today.
     */
    public static List<Known> known(ServerPlayer player) {
        if (!enabled()) return List.of();

        var math = ConfigManager.get().trust.math();
        var id = player.getUUID().toString();
        var villages = new ArrayList<Known>();
        for (var level : player.level().getServer().getAllLevels()) {
            long today = Days.today(level);
            for (var entry : VILLAGES.getOrElse(level, Map.of()).entrySet()) {
                var village = entry.getValue();
                var mine = village.players().get(id);
                // A village whose bell is gone is skipped even if it still holds the player.
                if (mine == null || village.goneDay() >= 0) continue;  // gone: it never counts
                var bell = BlockPos.of(Long.parseLong(entry.getKey()));
                var union = Union.kept(level, bell);
                var grievance = union == null ? null : union.grievances().get(player.getUUID());
                villages.add(new Known(level, bell,
                        view(math, village, math.faded(mine, today),
                                grievance == null ? 0 : grievance.points())));
            }
        }
        return villages;
    }

    /** Scores a standing already reached: trust and progress, both from {@link TrustMath}. */
    private static View view(TrustMath math, TrustMath.Village village,
                             TrustMath.Standing standing, int grievance) {
        double trust = math.trust(standing, grievance);
        return new View(standing, trust, standing.step(),
                math.progress(trust, standing.step()), grievance, village.adults());
    }

    public static @Nullable View view(ServerLevel level, BlockPos bell, Player player) {
        if (!enabled()) return null;

        var village = village(level, bell);
        if (village == null) return null;

        var math = ConfigManager.get().trust.math();
        long today = Days.today(level);
        var stored = village.standing(player.getUUID().toString());
        // Recompute and store only when the bonds are from another day or fading changes the
        // standing; otherwise the stored standing is read as it is.
        if (stored.bondsDay() != today && !stored.isEmpty()
                || stored != math.faded(stored, today)) {
            return refresh(level, bell, player.getUUID(),
                    player instanceof ServerPlayer online ? online : null, null);
        }
        return view(math, village, stored, grievance(level, bell, player.getUUID()));
    }

    /**
     * Recomputes one player's standing in one village and stores it if it changed.
     *
     * @param except an adult villager to leave out of the count (for instance one that just
     *        died), or null
     */
    public static @Nullable View refresh(ServerLevel level, BlockPos bell, UUID id,
                                         @Nullable ServerPlayer online,
                                         @Nullable Villager except) {
        var village = enabled() ? village(level, bell) : null;
        if (village == null) return null;

        var math = ConfigManager.get().trust.math();
        long today = Days.today(level);
        var player = id.toString();

        // A copy, because removeIf changes the list. The excepted villager is matched by identity.
        List<Villager> adults = new ArrayList<>(Union.villagersOf(level, bell));
        adults.removeIf(v -> v.isBaby() || v == except);
        boolean occupied = level.players().stream().anyMatch(p ->
                !p.isSpectator() && p.blockPosition().closerThan(bell, WHOLE_VILLAGE));
        var counted = village.counted(adults.size(), occupied);

        double cap = ConfigManager.get().affinity.cap;
        var bonds = new ArrayList<Double>(adults.size());
        for (var adult : adults) {
            // Each bond is a percentage of the affinity cap; 30 points with a cap of 120 gives
            // 25.0. With affinity off every bond is 0.
            bonds.add(Affinity.enabled() ? Affinity.points(adult, id) / cap * 100.0 : 0);
        }

        var old = village.standing(player);
        // Present means online, in this same level and strictly within REACH blocks of the bell.
        // Only then does the visit count instead of fading.
        boolean present = online != null && online.level() == level
                && online.blockPosition().closerThan(bell, REACH);
        var standing = present ? math.visited(old, today) : math.faded(old, today);
        if (online != null) standing = standing.withName(online.getScoreboardName());

        // With fewer adults present than counted, the bond value never drops below the last one.
        double bondScore = math.bonds(bonds, counted.adults());
        // The floor applies only when a bond value was recorded before, that is, when its day is
        // not negative.
        if (adults.size() < counted.adults() && old.bondsDay() >= 0) {
            bondScore = Math.max(bondScore, old.bonds());
        }
        standing = standing.withBonds(bondScore, today);

        int grievance = grievance(level, bell, id);
        double trust = math.trust(standing, grievance);
        var step = math.step(trust, standing.step(), standing.deeds(), grievance);
        // A scarred player's step is capped.
        if (village.scarred(player, today)) step = Outcasts.cap(step);
        standing = standing.withStep(step);

        var after = counted.with(player, standing);
        // The new standing is stored before awards() runs, because awards() reads stored standings
        // through known().
        if (!after.equals(village)) store(level, bell, after);

        // A step change is announced only to a present player. Advancements need only that the
        // player is online.
        if (step != old.step() && present) announce(level, online, adults, old.step(), step);
        if (step != old.step() && online != null) awards(online, step);
        return view(math, after, standing, grievance);
    }

    /** Makes a step change visible: the nearest villager answers, and the player gets a message. */
    private static void announce(ServerLevel level, ServerPlayer player,
                                 List<Villager> adults, TrustMath.Step old, TrustMath.Step step) {
        boolean up = step.ordinal() > old.ordinal();
        // The nearest adult within 32 blocks (squared distance under 1024) answers. If there is
        // none, only the overlay message is sent.
        adults.stream().min(Comparator.comparingDouble(player::distanceToSqr))
                .filter(v -> v.distanceToSqr(player) < 32 * 32)
                .ifPresent(v -> {
                    v.makeSound(up ? SoundEvents.VILLAGER_YES
                                   : SoundEvents.VILLAGER_NO);
                    if (up) level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                            v.getX(), v.getEyeY() + 0.4, v.getZ(), 6, 0.3, 0.2, 0.3, 0.0);
                });
        player.sendOverlayMessage(ServerText.tr(up ? "fairtrade.trust.up" : "fairtrade.trust.down",
                        ServerText.tr("fairtrade.trust.step." + step.key())).withStyle(
                        up ? ChatFormatting.GREEN : ChatFormatting.GRAY));
        FairTrade.debug("{} is now {} to the village (was {})",
                player.getScoreboardName(), step, old);
    }

    /** Awards the advancement for every step reached, and
     *  {@link FairTradeAdvancements#TWO_VILLAGES TWO_VILLAGES} once two villages hold the player
     *  at One of Us or higher. */
    private static void awards(ServerPlayer player, TrustMath.Step step) {
        // Outcast earns only its own advancement; no rung is awarded.
        if (step == TrustMath.Step.OUTCAST) {
            FairTradeAdvancements.award(player, FairTradeAdvancements.OUTCAST);
            return;
        }
        List<Identifier> rungs = List.of(
                FairTradeAdvancements.ACQUAINTANCE,
                FairTradeAdvancements.REGULAR,
                FairTradeAdvancements.ONE_OF_US,
                FairTradeAdvancements.KEEPER);
        for (int i = 0; i < rungs.size(); i++) {
            // Rung i is awarded when the step is at least ACQUAINTANCE plus i, which relies on
            // these four steps following each other in enum order. Reaching Regular awards
            // Acquaintance and Regular, and lower rungs are awarded again on every change.
            if (step.ordinal() >= TrustMath.Step.ACQUAINTANCE.ordinal() + i) {
                FairTradeAdvancements.award(player, rungs.get(i));
            }
        }
        // The current village is counted too, since its new standing was already stored.
        if (step.ordinal() >= TrustMath.Step.ONE_OF_US.ordinal()
                && known(player).stream().filter(known ->
                        known.view().step().ordinal() >= TrustMath.Step.ONE_OF_US.ordinal()).count() >= 2) {
            FairTradeAdvancements.award(player, FairTradeAdvancements.TWO_VILLAGES);
        }
    }

    /** A villager bonded with a player: refresh that player's standing at its bell. */
    public static void onBond(Villager villager, UUID player) {
        if (!enabled() || !(villager.level() instanceof ServerLevel level)) return;
        var pos = Laws.bellOf(villager, level);
        if (pos != null) refresh(level, pos, player, level.getServer().getPlayerList().getPlayer(player), null);
    }

    /** An adult villager left its village: mark the loss and refresh every player it had a bond
     *  with, leaving it out of the count. */
    public static void gone(Entity entity) {
        if (!enabled() || !(entity instanceof Villager villager)
                || villager.isBaby() || !(villager.level() instanceof ServerLevel level)) return;
        var bell = Laws.bellOf(villager, level);
        var village = bell == null ? null : village(level, bell);
        if (village == null) return;
        // The loss is stored first, because each refresh below loads the village again and must
        // see it.
        store(level, bell, village.lost());
        // Keys are copied before refresh starts storing new maps. Keys that are not UUIDs are
        // skipped.
        for (var key : List.copyOf(village.players().keySet())) {
            UUID id;
            try {
                id = UUID.fromString(key);
            } catch (IllegalArgumentException e) {
                continue;
            }
            // Only players this villager holds affinity for are refreshed, and each refresh leaves
            // this villager out of the count.
            if (Affinity.points(villager, id) > 0) {
                refresh(level, bell, id, level.getServer().getPlayerList().getPlayer(id), villager);
            }
        }
    }

    /** Per-villager tick: at most once every {@link #LOOK_EVERY} ticks per village, refresh every
     *  player within {@link #REACH} of the bell. */
    public static void tick(Villager villager, ServerLevel level) {
        // Each villager gets past this check only once every 20 of its own ticks. All adults of
        // one village then share the per-bell throttle below.
        if (!enabled() || villager.isBaby() || villager.tickCount % 20 != 0) return;
        var bellPos = Laws.bellOf(villager, level);
        if (bellPos == null) return;

        var key = GlobalPos.of(level.dimension(), bellPos);
        long now = level.getGameTime();
        var last = LOOKED.get(key);
        // Skips only when fewer than LOOK_EVERY ticks have passed and the clock has not run
        // backwards. With a last look at 1000, a tick at 1150 is skipped, one at 1200 looks, and
        // one at 900 also looks because the game time went back.
        if (last != null && now - last < LOOK_EVERY && now >= last) return;
        LOOKED.put(key, now);
        for (var player : level.players()) {
            if (!player.isSpectator() && player.blockPosition().closerThan(bellPos, REACH)) {
                refresh(level, bellPos, player.getUUID(), player, null);
            }
        }
    }

    /** Adds deeds to the player's standing and refreshes it. Returns null when trust is off or
     *  no village is at the bell. */
    public static @Nullable View deed(ServerLevel level, BlockPos bell, ServerPlayer player, double amount) {
        var village = enabled() ? village(level, bell) : null;
        if (village == null) return null;

        var math = ConfigManager.get().trust.math();
        var id = player.getUUID().toString();
        // The deed is laid on a standing already marked visited today. It is stored before the
        // refresh because refresh reads the village from the level.
        var standing = math.deed(math.visited(village.standing(id), Days.today(level)), amount)
                .withName(player.getScoreboardName());
        store(level, bell, village.withPlayers(with(village.players(), id, standing)));
        return refresh(level, bell, player.getUUID(), player, null);
    }

    /**
     * Raises this player's floor in the village and refreshes the standing. Returns null when
     * trust is off or no village is at the bell.
     */
    public static @Nullable View grant(ServerLevel level, BlockPos bell, ServerPlayer player, double floor) {
        var village = enabled() ? village(level, bell) : null;
        if (village == null) return null;

        var id = player.getUUID().toString();
        var standing = village.standing(id).withName(player.getScoreboardName())
                .withFloor(floor, Days.today(level));
        // Stored before the refresh, which reads the floored standing back from the level.
        store(level, bell, village.with(id, standing));
        return refresh(level, bell, player.getUUID(), player, null);
    }

    private static Map<String, TrustMath.Standing> with(Map<String, TrustMath.Standing> players,
                                                        String id, TrustMath.Standing standing) {
        var updated = new HashMap<>(players);
        updated.put(id, standing);
        return updated;
    }

    public static void describe(CompoundTag data, ServerLevel level, BlockPos bell,
                                @Nullable Player viewer) {
        var view = viewer == null ? null : view(level, bell, viewer);
        // Nothing is written without a viewer, with trust off, with no bell, or with no counted
        // adults.
        if (view == null || view.adults() <= 0) return;

        data.putString(STEP, view.step().key());
        // round rather than truncate
        data.putInt(PROGRESS, (int) Math.round(view.progress() * 100));
        // Creative viewers also get the raw trust, floored, so 42.9 becomes 42.
        if (viewer.isCreative()) data.putInt(TRUST, (int) Math.floor(view.trust()));
    }

    public static final String STEP = "fairtrade_trust_step";
    public static final String PROGRESS = "fairtrade_trust_progress";
    public static final String TRUST = "fairtrade_trust";
}
