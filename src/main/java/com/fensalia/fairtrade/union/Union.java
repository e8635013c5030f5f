package com.fensalia.fairtrade.union;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.core.TraderState;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.crafting.WorkAnimation;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.PersonalSchedule;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.speech.ChantSchedule;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.speech.SpeechLines;
import com.fensalia.fairtrade.speech.SpeechStyle;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.ConfinementCheck;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntitySelector;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.gossip.GossipType;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Village rallies, boycotts and thanks gatherings, kept per bell.
 */
public final class Union {

    public static final Attachment<UnionState> STATE = Platform.INSTANCE
            .attachment(FairTrade.id("union"), UnionState.CODEC);
    /** Why a villager is gathering and, for the picketers, whose cell they stand outside. */
    private static final Attachment<Rallying> RALLYING = Platform.INSTANCE
            .<Rallying>attachment(FairTrade.id("rallying"), null);
    /** Player UUID -> day of the last counted trade with this prisoner, so a day's abuse counts once per player. */
    private static final Attachment<Map<UUID, Long>> PRISONER_TRADES = Platform.INSTANCE
            .<Map<UUID, Long>>attachment(FairTrade.id("prisoner_trades"), null);
    /** Player UUID -> day of the last counted hit, so the hit counts once per day. */
    private static final Attachment<Map<UUID, Long>> HITS = Platform.INSTANCE
            .<Map<UUID, Long>>attachment(FairTrade.id("hits"), null);
    /** Player UUID -> day, so wrecking a home is one grievance per villager per day. */
    private static final Attachment<Map<UUID, Long>> WRECKED = Platform.INSTANCE
            .<Map<UUID, Long>>attachment(FairTrade.id("homes_wrecked"), null);
    /** How close a destroyed bed or job site must be to a villager for them to hold the player to blame. */
    private static final double HOME_SEARCH = 48;
    /** What has been seen of a child: whether it was ever free, and the last day it was counted. */
    private static final Attachment<ChildWatch> CHILD_WATCH = Platform.INSTANCE
            .<ChildWatch>attachment(FairTrade.id("child_watch"), null);
    /** The picture shown on a carried placard. */
    public static final Attachment<String> PLACARD_PICTURE = Platform.INSTANCE
            .<String>attachment(FairTrade.id("placard_picture"), null);

    /** How far from the bell a village's villagers are looked for. */
    public static final double VILLAGE_RADIUS = 128;
    /** How close to the bell a player must be to hear the village's news. */
    private static final double NEWS_RADIUS = 48;
    private static final float CHANT_VOLUME = 1.6f;
    private static final float CHANT_PITCH_LOW = 0.85f;
    private static final float CHANT_PITCH_HIGH = 1.15f;

    /** A server second in ticks: a village's book is updated once a second. */
    private static final int UPDATE_INTERVAL = 20;
    /** Seconds between the slower checks: demands met, promises kept, thanks. */
    private static final int CHECK_SECONDS = 5;
    /** Seconds between attempts to hand a petition to the culprit. */
    private static final int HAND_SECONDS = 2;
    /** Seconds between checks whether a boycott may end. */
    private static final int BOYCOTT_CHECK_SECONDS = 30;
    /** Seconds between child watch checks. */
    private static final int CHILD_CHECK_SECONDS = 10;
    /** Ticks after birth before a child is watched at all. */
    private static final int CHILD_SETTLE_TICKS = 200;
    /** A child first seen locked up younger than this, in ticks, was born into it. */
    private static final int NEWBORN_TICKS = 1200;
    /** The radius within which a locked child blames the nearest player. */
    private static final double CHILD_BLAME_RADIUS = 48;

    /** How long a thanks gathering lasts, in ticks. */
    private static final int THANKS_TICKS = 3600;
    /** Ticks from gathering until the speech: villagers walk in, not instantly. */
    private static final int GATHER_TICKS = 300;
    /** A player this close to the bell center counts as being in the square. */
    private static final double GIFT_RADIUS = 8;
    /** How close a player must stand before the giver begins the speech. */
    private static final double HAND_REACH = 2.5;
    /** How far the thanked player may be from the speaker before the speech breaks off. */
    private static final double SPEECH_RANGE = 8;
    /** Seconds between the lines of the thanks speech. */
    private static final int SPEECH_PAUSE = 3;
    /** How long the gift is shown before it is handed over. */
    private static final int GIFT_SHOWN_SECONDS = 2;
    /** Gossip each gathered villager adds for the thanked player. */
    private static final int THANKS_GOSSIP = 25;
    /** How close to the bell the thanked player must be for the gathering to watch them. */
    private static final double THANKED_LOOK_RADIUS = 24;

    /** Game time each village was last updated. */
    private static final Map<GlobalPos, Long> UPDATED = new HashMap<>();
    /** Day each player was last warned about each village, so a warning is sent once a day. */
    private static final Map<Warned, Long> WARNED = new HashMap<>();
    /** The villager chosen to hand each village's thanks gift. */
    private static final Map<GlobalPos, UUID> GIVERS = new HashMap<>();
    /** The speech in progress: the giver's UUID and the seconds since it began. */
    private static final Map<GlobalPos, Address> SPEECHES = new HashMap<>();
    /** Game time each village last chanted. */
    private static final Map<GlobalPos, Long> LAST_CHANT = new HashMap<>();
    /** Villages started as demos: they rally and give thanks outside work hours too. */
    private static final Set<GlobalPos> DEMOS = new HashSet<>();

    private Union() {
    }

    /** Why and where a villager is gathering right now. */
    public record Rallying(
            BlockPos bell,
            /** Where they walk: the bell normally, the prisoner's cell for the picket line. */
            BlockPos center,
            /** Standing outside the prisoner's cell. */
            boolean picket,
            /** The rally being joined, or null for a thanks gathering. */
            UnionState.@Nullable Rally rally,
            /** Whether this villager is a child. */
            boolean child,
            /** Who the village is thanking, when not rallying. */
            @Nullable UUID thanked,
            /** Whether this villager is the one chosen to hand the gift. */
            boolean giver,
            /** Where to walk to free the prisoner, if anywhere. */
            @Nullable BlockPos walkTo) {

        public boolean thanks() {
            return thanked != null;
        }
    }

    /** A thanks speech in progress: who gives it, and how many seconds it has run. */
    private record Address(UUID giver, int seconds) {
    }

    /** Whether a child was ever seen free, and the last day it was counted as locked up. */
    private record ChildWatch(boolean seenFree, long countedDay) {
    }

    public static void init() {
    }

    /** Forgets everything kept in memory for the running server. */
    public static void clear() {
        UPDATED.clear();
        WARNED.clear();
        DEMOS.clear();
        GIVERS.clear();
        SPEECHES.clear();
        LAST_CHANT.clear();
        Breakout.clear();
        GolemWarning.clear();
        UnionTablet.clear();
    }

    public static boolean enabled() {
        FairTradeConfig c = ConfigManager.get();
        return c.enabled && c.rallies.enabled;
    }

    /** Like {@link #at}, only when the bell's chunk is loaded. */
    public static @Nullable UnionState atLoaded(ServerLevel level, BlockPos bell) {
        return level.isLoaded(bell) ? at(level, bell) : null;
    }

    /**
     * A village's book, caught up to today, or null if there is no bell. A bare bell is the
     * {@link UnionState#EMPTY} default and stored as nothing at all.
     */
    public static @Nullable UnionState at(ServerLevel level, BlockPos bell) {
        if (!(level.getBlockEntity(bell) instanceof BellBlockEntity bellEntity)) {
            return null;
        }
        UnionState old = STATE.getOrElse(bellEntity, UnionState.EMPTY);
        UnionState today = UnionMath.newDay(
                old, LeisureMath.day(level.getOverworldClockTime()), ConfigManager.get().rallies);
        // A day rollover on a bare bell is not written back, so a bell with no history never gains
        // a stored attachment just by being looked at.
        if (today != old && !old.isEmpty()) {
            save(bellEntity, today);
        }
        return today;
    }

    /**
     * The book kept at a bell as stored, not caught up to today and never written, or null when
     * no bell stands there or its book is empty. A broken bell's book travels in its item
     * ({@link com.fensalia.fairtrade.laws.BellMemory}), so nothing is kept where it stood.
     */
    public static @Nullable UnionState kept(ServerLevel level, BlockPos bell) {
        UnionState state = level.getBlockEntity(bell) instanceof BellBlockEntity bellEntity
                ? STATE.get(bellEntity) : null;
        return state != null && !state.isEmpty() ? state : null;
    }

    /** Whether the bell holds a book worth keeping. */
    public static boolean keeps(ServerLevel level, BlockPos bell) {
        return kept(level, bell) != null;
    }

    /**
     * Settles a villager's move from its former bell to {@code to}, on the terms of
     * {@code VillageTrust.carry}: false only while the former bell's chunk has not arrived, so
     * the move is tried again later. A book stays with its bell while the bell stands; a broken
     * bell carries its book in the dropped item, so there is nothing left to move.
     */
    public static boolean carry(ServerLevel level, GlobalPos former, BlockPos to) {
        ServerLevel fromLevel = level.getServer().getLevel(former.dimension());
        // No source world: nothing to carry.
        return fromLevel == null || fromLevel.isLoaded(former.pos());
    }

    /** Takes {@code points} off a player's grievance at this bell, never below zero. */
    public static void soften(ServerLevel level, BlockPos bell, UUID player, int points) {
        UnionState state = enabled() && points > 0 ? at(level, bell) : null;
        UnionState.Grievance g = state != null ? state.grievance(player) : UnionState.Grievance.NONE;
        if (g.points() <= 0) {
            return;
        }
        // Only the points change; ignored rallies and a boycott stay as they are.
        save(level, bell, state.withGrievance(player, new UnionState.Grievance(g.name(),
                Math.max(0, g.points() - points), g.reasons(), g.lastDay(), g.ignored(),
                g.boycottUntil(), g.golemDay(), g.causes(), g.prisoners(), g.wrecked())));
    }

    static void save(ServerLevel level, BlockPos bell, UnionState state) {
        if (level.getBlockEntity(bell) instanceof BellBlockEntity bellEntity) {
            save(bellEntity, state);
        }
    }

    private static void save(BellBlockEntity bell, UnionState state) {
        // An empty book is stored as null so the bell carries no attachment; reading it back gives
        // EMPTY through getOrElse.
        STATE.set(bell, state.isEmpty() ? null : state);
        bell.setChanged();
    }

    /** The village's villagers: everyone alive whose bell it is. */
    public static List<Villager> villagersOf(ServerLevel level, BlockPos bell) {
        return level.getEntitiesOfClass(Villager.class, new AABB(bell).inflate(VILLAGE_RADIUS),
                v -> v.isAlive() && bell.equals(Laws.bellOf(v, level)));
    }

    /** The overworld's time of day, in ticks. */
    static int tick(ServerLevel level) {
        return (int) Math.floorMod(level.getOverworldClockTime(), 24_000L);
    }

    /** Who a grievance is about: "child", or the villager's profession id. */
    static String who(Villager villager) {
        return villager.isBaby() ? "child"
                : villager.getVillagerData().profession().unwrapKey()
                        .map(key -> key.identifier().toString()).orElse("");
    }

    /** Books one grievance against a player at the bell, if it carries points. */
    private static void offend(
            ServerLevel level, BlockPos bell, UUID player, String name, UnionState.Reason reason,
            UnionState.Cause cause, int points, String who, @Nullable UUID prisoner) {
        UnionState state = at(level, bell);
        if (state == null || points <= 0) {
            return;
        }
        save(level, bell, UnionMath.offend(
                state, player, name, reason, cause, points, state.day(), tick(level), who, prisoner));
        FairTrade.debug("The village at {} holds {} against {} for {}", bell, points, name, cause.key());
    }

    /**
     * A player started trading with a confined villager: held against them as keeping prisoners, once per
     * player and day.
     */
    public static void onTradeStart(Villager villager, ServerLevel level, ServerPlayer player, TraderAssessment assessment) {
        if (!enabled()) {
            return;
        }
        boolean locked = assessment.penalties().contains(TraderState.CONFINED)
                || assessment.penalties().contains(TraderState.IN_VEHICLE);
        if (!locked) {
            return;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        if (bell == null) {
            return;
        }
        long today = LeisureMath.day(level.getOverworldClockTime());
        // The attachment map is copied into a mutable map, changed, then stored as an immutable
        // copy; the stored map is never changed in place.
        Map<UUID, Long> visits = new HashMap<>(PRISONER_TRADES.getOrElse(villager, Map.of()));
        // The same player trading with the same prisoner again on the same day adds nothing.
        if (Objects.equals(visits.get(player.getUUID()), today)) {
            return;
        }
        visits.put(player.getUUID(), today);
        PRISONER_TRADES.set(villager, Map.copyOf(visits));
        // Riding a vehicle is booked as BOATS even when the villager is also confined.
        UnionState.Cause cause = assessment.penalties().contains(TraderState.IN_VEHICLE)
                ? UnionState.Cause.BOATS
                : UnionState.Cause.CELLS;
        offend(level, bell, player.getUUID(), player.getScoreboardName(),
                UnionState.Reason.PRISONERS, cause, ConfigManager.get().rallies.prisonerPoints,
                who(villager), villager.getUUID());
    }

    /**
     * A villager left the world: the village releases them from its books, and a killing is held against
     * the player who did it.
     */
    public static void gone(Entity entity) {
        if (!(entity instanceof Villager villager) || !(villager.level() instanceof ServerLevel level) || !enabled()) {
            return;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        UnionState state = bell != null ? at(level, bell) : null;
        if (state == null) {
            return;
        }
        // The release is saved only when the book changed, so villagers the book never named cost
        // no write.
        UnionState released = UnionMath.released(state, villager.getUUID());
        if (released != state) {
            save(level, bell, released);
        }
        Player killer = villager.getLastHurtByPlayer();
        // A villager who left without dying, or with no recent player hit, is only released from
        // the books.
        if (!villager.isDeadOrDying() || killer == null || villager.getLastHurtByPlayerMemoryTime() <= 0) {
            return;
        }
        // A villager of the same union who sees the killing holds it against the killer.
        Villager witness = Witnesses.enabled() ? Witnesses.witness(level, bell, killer, villager.blockPosition(), villager, null) : null;
        if (witness != null) Witnesses.saw(witness, killer);
        offend(level, bell, killer.getUUID(), killer.getScoreboardName(),
                UnionState.Reason.KILLING, UnionState.Cause.KILLING,
                ConfigManager.get().rallies.killingPoints, who(villager), null);
    }

    /**
     * Striking a villager is a grievance without the killing: once a day per player, while the villager
     * still stands.
     */
    private static void hit(Villager villager, ServerLevel level, BlockPos bell) {
        int points = ConfigManager.get().rallies.hitPoints;
        Player player = villager.getLastHurtByPlayer();
        // A dead villager's last hit is left for gone to book as a killing, so the same blow is
        // not counted twice.
        if (points <= 0 || player == null || villager.getLastHurtByPlayerMemoryTime() <= 0
                || villager.isDeadOrDying()) {
            return;
        }
        long today = LeisureMath.day(level.getOverworldClockTime());
        Map<UUID, Long> struck = new HashMap<>(HITS.getOrElse(villager, Map.of()));
        if (Objects.equals(struck.get(player.getUUID()), today)) {
            return;
        }
        struck.put(player.getUUID(), today);
        HITS.set(villager, Map.copyOf(struck));
        offend(level, bell, player.getUUID(), player.getScoreboardName(),
                UnionState.Reason.KILLING, UnionState.Cause.HIT, points, who(villager), null);
    }

    /**
     * A player broke a villager's bed or job site: each villager who claimed it holds it against them,
     * once a day per player.
     */
    public static void onBlockBroken(Player player, Level level, BlockPos pos, BlockState state) {
        FairTradeConfig.Rallies config = ConfigManager.get().rallies;
        if (!(level instanceof ServerLevel serverLevel)
                || !(player instanceof ServerPlayer) || player.isSpectator()
                || !enabled() || !config.homes || config.homePoints <= 0) {
            return;
        }
        // The home memory points at the head of a bed; breaking the foot counts for it too.
        boolean bed = state.getBlock() instanceof BedBlock;
        // A bed's foot is turned into its head position by stepping along the facing, since HOME
        // memory points at the head.
        BlockPos home = bed && state.getValue(BedBlock.PART) == BedPart.FOOT
                ? pos.relative(state.getValue(BedBlock.FACING))
                : pos;
        GlobalPos broken = GlobalPos.of(level.dimension(), home);
        // Each nearby villager who claims the block is handled on its own, so one broken block can
        // book several grievances, one per owner.
        for (Villager villager : serverLevel.getEntitiesOfClass(Villager.class,
                new AABB(home).inflate(HOME_SEARCH), LivingEntity::isAlive)) {
            boolean owns = bed
                    ? villager.getBrain().getMemory(MemoryModuleType.HOME).filter(broken::equals).isPresent()
                    : villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).filter(broken::equals).isPresent();
            BlockPos bell = owns ? Laws.bellOf(villager, serverLevel) : null;
            if (bell == null) {
                continue;
            }
            long today = LeisureMath.day(serverLevel.getOverworldClockTime());
            // The daily guard is kept on each villager, so breaking two homes of the same villager
            // on one day counts once, but two villagers count twice.
            Map<UUID, Long> broke = new HashMap<>(WRECKED.getOrElse(villager, Map.of()));
            if (Objects.equals(broke.get(player.getUUID()), today)) {
                continue;
            }
            broke.put(player.getUUID(), today);
            WRECKED.set(villager, Map.copyOf(broke));
            offend(serverLevel, bell, player.getUUID(), player.getScoreboardName(),
                    UnionState.Reason.HOMES, UnionState.Cause.HOMES, config.homePoints, who(villager), null);

            // Remember whose home it was, so the demand can be checked later.
            UnionState now = at(serverLevel, bell);
            if (now != null) {
                save(serverLevel, bell, UnionMath.wrecked(now, player.getUUID(),
                        new UnionState.Wrecked(villager.getUUID(), bed)));
            }
        }
    }

    /**
     * A villager collapsed from overwork: whoever set their schedule is held to blame.
     */
    public static void onCollapse(Villager villager, ServerLevel level) {
        if (!enabled()) {
            return;
        }
        Laws.Governing governing = Laws.governing(villager, level);
        if (governing.bell() == null) {
            return;
        }
        PersonalSchedule personal = Laws.PERSONAL_SCHEDULE.get(villager);
        VillageLaws village = governing.village();

        Optional<UUID> employer = Optional.empty();
        String name = "";
        // The employer is whoever set the schedule that governs: the personal setter or the
        // village owner; with neither, nobody is blamed.
        if (governing.source() == Laws.Source.PERSONAL && personal != null) {
            employer = personal.setBy();
            name = personal.setByName();
        } else if (governing.source() == Laws.Source.VILLAGE && village != null) {
            employer = village.owner();
            name = village.ownerName();
        }
        if (employer.isPresent()) {
            offend(level, governing.bell(), employer.get(), name, UnionState.Reason.OVERWORK,
                    UnionState.Cause.OVERWORK, ConfigManager.get().rallies.overworkPoints,
                    who(villager), null);
        }
    }

    /**
     * Whether the villager refuses to trade with the player: everyone during an active rally, a boycotted
     * player while the boycott lasts. Otherwise the culprit of a planned rally is warned.
     *
     * <p>True means the caller must not open the trade menu.
     */
    public static boolean refuses(Villager villager, ServerLevel level, ServerPlayer player) {
        if (!enabled()) {
            return false;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        UnionState state = bell != null ? at(level, bell) : null;
        if (state == null) {
            return false;
        }
        // Striking: the whole village, for everyone.
        Optional<UnionState.Rally> striking = state.activeRally();
        // An active rally refuses every player, checked before the boycott so strikers give the
        // strike line.
        if (striking.isPresent()) {
            refuse(villager, player, Speech.pick(
                    SpeechLines.STRIKING, villager.getRandom(), striking.get().culpritName()));
            return true;
        }
        long until = UnionMath.boycottDaysLeft(state, player.getUUID(), state.day());
        // A boycott refuses only the boycotted player; others trade as normal.
        if (until > 0) {
            refuse(villager, player, Speech.pick(SpeechLines.BOYCOTTING, villager.getRandom(), until));
            return true;
        }
        // A planned rally does not refuse; it only warns its culprit, at most once a day per
        // village.
        state.rally().filter(r -> r.culprit().equals(player.getUUID()))
                .ifPresent(r -> warn(level, player, bell, r, state.day()));
        return false;
    }

    /**
     * The villager shakes their head and tells the player why, in the player's overlay.
     */
    private static void refuse(Villager villager, ServerPlayer player, Component words) {
        villager.setUnhappyCounter(40);
        villager.makeSound(SoundEvents.VILLAGER_NO);
        Speech.sayTo(player, Speech.line(villager, words)
                .overlay().tone(ChatFormatting.RED));
    }

    public static @Nullable Rallying rallying(Villager villager) {
        return RALLYING.get(villager);
    }

    /**
     * Once a second per villager: counts a hit, updates the village's book, and decides whether the
     * villager rallies or gathers for thanks.
     */
    public static void tick(Villager villager, ServerLevel level) {
        // Adding the entity id spreads villagers over the twenty ticks of a second, so each
        // villager ticks here once a second but not all on the same tick.
        if ((villager.tickCount + villager.getId()) % UPDATE_INTERVAL != 0) {
            return;
        }
        Rallying now = null;
        if (enabled()) {
            BlockPos bell = Laws.bellOf(villager, level);
            if (bell != null) {
                hit(villager, level, bell);
            }
            UnionState state = bell != null ? update(level, bell) : null;
            Optional<UnionState.Rally> rally = state != null ? state.activeRally() : Optional.empty();
            if (rally.isPresent()) {
                now = joins(villager, level, bell, rally.get(), null);
            } else if (state != null && state.thanks().isPresent()) {
                now = joins(villager, level, bell, null, state.thanks().get().player());
            }
        }

        // The attachment is only written when it changes, so an unchanged gathering does not
        // rewrite the villager each second.
        if (!Objects.equals(now, RALLYING.get(villager))) {
            RALLYING.set(villager, now);
        }
        // A placard or gift is put away once the villager is done gathering.
        if (now == null && villager.getTradingPlayer() == null
                && (RallyBehavior.isPlacard(villager.getMainHandItem())
                        || ThanksGift.isShown(villager.getMainHandItem()))) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
    }

    /** Whether this villager joins the gathering right now, and how. */
    private static @Nullable Rallying joins(
            Villager villager, ServerLevel level, BlockPos bell,
            UnionState.@Nullable Rally rally, @Nullable UUID thanked) {
        boolean child = villager.isBaby();
        // The prisoner themselves only walks out, if there is a way free.
        if (rally != null && rally.prisoner().filter(villager.getUUID()::equals).isPresent()) {
            BlockPos free = Breakout.walkTo(level, bell, villager);
            return free != null && !villager.isPassenger()
                    ? new Rallying(bell, bell, false, rally, child, null, false, free)
                    : null;
        }
        // Nobody carried, asleep, hired or collapsed joins; children only if allowed.
        if ((child && !ConfigManager.get().rallies.childrenJoin) || villager.isPassenger()
                || villager.isSleeping() || Contracts.isHired(villager) || Laws.fatigue(villager).collapsed()) {
            return null;
        }
        FairTradeConfig.Detection detection = ConfigManager.get().detection;
        // A villager already gathering skips the confinement test so a picket standing in a tight
        // spot is not dropped mid-rally.
        if (!RALLYING.has(villager)
                && ConfinementCheck.isConfined(villager, detection.minFreeArea, detection.floodFillLimit)) {
            return null;
        }
        // The picket applies only while the prisoner is loaded, alive and within village radius of
        // the bell; else villagers gather at the bell.
        if (rally != null && rally.prisoner().isPresent()
                && level.getEntity(rally.prisoner().get()) instanceof Villager prisoner
                && prisoner.isAlive() && prisoner.blockPosition().closerThan(bell, VILLAGE_RADIUS)) {
            // The picket line outside the prisoner's cell.
            return new Rallying(bell, prisoner.blockPosition(), true, rally, child, null, false,
                    child ? null : Breakout.walkTo(level, bell, villager));
        }
        // Only the villager recorded as giver for this bell is marked giver, and only during
        // thanks.
        boolean giver = thanked != null
                && villager.getUUID().equals(GIVERS.get(GlobalPos.of(level.dimension(), bell)));
        return new Rallying(bell, bell, false, rally, child, thanked, giver, null);
    }

    /**
     * Catches one village's book up to today and runs it, at most once a second, returning the book as it
     * now stands.
     */
    private static @Nullable UnionState update(ServerLevel level, BlockPos bell) {
        UnionState state = at(level, bell);
        if (state == null) {
            return null;
        }
        GlobalPos globalPos = GlobalPos.of(level.dimension(), bell);
        long now = level.getGameTime();
        Long last = UPDATED.get(globalPos);
        // The now >= last test lets a village run again at once if game time ever goes backwards,
        // rather than stalling until the old time comes round.
        if (last != null && now >= last && now - last < UPDATE_INTERVAL) {
            return state;
        }
        UPDATED.put(globalPos, now);
        // The second handed on is game time in whole seconds, e.g. tick 2400 is second 120, so the
        // modulo checks below line up for every villager of the village.
        return run(level, bell, state, now / UPDATE_INTERVAL);
    }

    /** One second of a village's book: children, rallies, boycotts and thanks. */
    private static UnionState run(ServerLevel level, BlockPos bell, UnionState state, long second) {
        FairTradeConfig.Rallies config = ConfigManager.get().rallies;
        long today = state.day();
        boolean workHours = workHours(level, bell);

        // Children are watched every ten seconds, before anything below can return early.
        if (second % (CHECK_SECONDS * 2) == 0) {
            UnionState watched = watchChildren(level, state, bell);
            if (watched != state) {
                save(level, bell, watched);
                state = watched;
            }
        }
        state = GolemWarning.step(level, bell, state, second % CHECK_SECONDS == 0, config);

        Optional<UnionState.Rally> rally = state.rally();
        // An active rally lasts its day's work hours, or any hour for a demo; past them it was ignored.
        if (rally.isPresent() && rally.get().active()) {
            FairTradeConfig.Rallies configuration = config;
            UnionState.Rally r = rally.get();
            // An active rally ends as ignored the moment its day passes or work hours end, unless
            // the village is a demo, which rallies at any hour.
            if (r.day() != today || (!workHours && !DEMOS.contains(GlobalPos.of(level.dimension(), bell)))) {
                return finish(level, bell, state, UnionMath.Outcome.IGNORED, null);
            }
            // A breakout stops when jailbreaks are off or the prisoner is gone.
            if (Breakout.freeing(level, bell)
                    && (!configuration.jailbreak || r.prisoner().map(level::getEntity).filter(Entity::isAlive).isEmpty())) {
                Breakout.end(level, bell);
            }
            // The breakout is stepped before the demand check, so a prisoner freed this second
            // ends the rally as FREED rather than MET.
            if (breakOut(level, bell, state, r, configuration)) {
                return finish(level, bell, state, UnionMath.Outcome.FREED, null);
            }
            // Demands are not checked mid-breakout, so a rally whose door is being broken is not
            // ended as MET while the prisoner is still on the way out.
            if (second % CHECK_SECONDS == 0 && !Breakout.freeing(level, bell)
                    && demandsMet(level, bell, state, r)) {
                return finish(level, bell, state, UnionMath.Outcome.MET, null);
            }
            if (configuration.chants) {
                chant(level, bell, state, r);
            }
            return state;
        }

        // A thanks gathering runs, or ends when thanks are turned off.
        if (rally.isEmpty() && state.thanks().isPresent()) {
            return config.thanks
                    ? thanking(level, bell, state, second, workHours)
                    : endThanks(level, bell, state, null, null);
        }
        // Nothing is going on here any more: a demo is over.
        DEMOS.remove(GlobalPos.of(level.dimension(), bell));
        // Boycotts end once their demands are met.
        if (second % BOYCOTT_CHECK_SECONDS == 0) {
            state = endBoycotts(level, bell, state);
        }
        if (rally.isPresent()) {
            // A planned rally: a signed promise may be kept, the petition is handed over before the day,
            // and the rally starts in work hours once the culprit is online.
            FairTradeConfig.Rallies configuration = config;
            UnionState.Rally r = rally.get();
            ServerPlayer culprit = level.getServer().getPlayerList().getPlayer(r.culprit());
            // A planned rally is due only on or after its day, in work hours, with the culprit
            // online; until then it waits.
            boolean due = today >= r.day() && workHours && culprit != null;
            if (r.signed() && (second % CHECK_SECONDS == 0 || due)
                    && UnionMath.kept(r, fixed(level, bell, r.demands(), state.grievance(r.culprit()), Optional.empty()), today)) {
                return finish(level, bell, state, UnionMath.Outcome.KEPT, null);
            }
            // The petition is only handed while the rally is not yet due, at most every two
            // seconds, and only once since it is given when none is held.
            if (r.petition().isEmpty() && culprit != null && (today < r.day() || !workHours)
                    && second % HAND_SECONDS == 0 && Petitions.enabled()) {
                UnionState handed = Petitions.hand(level, bell, state, r, culprit);
                if (handed != state) {
                    save(level, bell, handed);
                    return handed;
                }
            }
            if (today >= r.day() && workHours && culprit != null) {
                // Called off before it started: the demands were met in the meantime.
                if (demandsMet(level, bell, state, r)) {
                    UnionState forgiven = UnionMath.end(state, UnionMath.Outcome.MET, today, tick(level), configuration);
                    save(level, bell, forgiven);
                    tell(level, bell, r.culprit(), ServerText.tr(
                                    "fairtrade.union.called_off", bell.getX(), bell.getZ())
                            .withStyle(ChatFormatting.GREEN));
                    return forgiven;
                }
                // The prisoner is picked when the rally starts, not when it was planned.
                Optional<UUID> prisoner = prisoner(level, bell, r.demands(), state.grievance(r.culprit()));
                UnionState.Rally going = r.started(today, prisoner);
                UnionState started = UnionMath.start(state, going, today, tick(level));
                save(level, bell, started);
                FairTrade.debug("The village at {} rallies against {}", bell, r.culpritName());
                award(level, r.culprit(), FairTradeAdvancements.FIRST_RALLY);
                if (going.promiseBroken()) {
                    award(level, r.culprit(), FairTradeAdvancements.BROKEN_PROMISE);
                }
                tell(level, bell, r.culprit(), ServerText.tr(
                                going.promiseBroken() ? "fairtrade.union.started_broken" : "fairtrade.union.started",
                                bell.getX(), bell.getZ(), r.culpritName(), demands(r.demands()),
                                UnionMath.payoff(going, configuration))
                        .withStyle(going.promiseBroken() ? ChatFormatting.RED : ChatFormatting.GOLD));
                return started;
            }
            return state;
        }

        Optional<UUID> culprit = UnionMath.culprit(state, today, config);
        if (culprit.isEmpty()) {
            // No culprit: the village may give thanks instead.
            return workHours && second % CHECK_SECONDS == 0
                    ? maybeThank(level, bell, state, config)
                    : state;
        }
        UnionState planned = UnionMath.plan(state, culprit.get(), today);
        save(level, bell, planned);
        // Warn the culprit if they are online.
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(culprit.get());
        if (player != null) {
            // plan has just set a rally, so orElseThrow cannot fail here.
            warn(level, player, bell, planned.rally().orElseThrow(), today);
        }
        return planned;
    }

    /**
     * Steps a breakout to free the rally's prisoner, if the village breaks out now; true once the prisoner
     * is freed.
     */
    private static boolean breakOut(
            ServerLevel level, BlockPos bell, UnionState state,
            UnionState.Rally rally, FairTradeConfig.Rallies config) {
        if (rally.prisoner().isEmpty()
                || !(level.getEntity(rally.prisoner().get()) instanceof Villager prisoner)
                || !prisoner.isAlive()) {
            return false;
        }
        // A breakout already under way carries on even with mob griefing off; otherwise mob
        // griefing decides whether one may begin.
        boolean escaping = Breakout.freeing(level, bell) || Breakout.mobGriefing(level);
        if (!UnionMath.breaksOut(state, config, escaping)) {
            return false;
        }
        // Only grown-up picketers break the door.
        List<Villager> picketers = new ArrayList<>();
        for (Villager villager : villagersOf(level, bell)) {
            Rallying villagerRally = RALLYING.get(villager);
            if (villagerRally != null && villagerRally.picket() && !villagerRally.child()) {
                picketers.add(villager);
            }
        }
        return Breakout.step(level, bell, rally, prisoner, picketers);
    }

    /** Whether it is work time under the village's schedule, or vanilla's when it has none. */
    private static boolean workHours(ServerLevel level, BlockPos bell) {
        VillageLaws laws = ConfigManager.get().laws.enabled ? Laws.villageLaws(level, bell) : null;
        WorkSchedule schedule = laws != null ? laws.schedule() : WorkSchedule.VANILLA;
        return schedule.slotAt(level.getOverworldClockTime()) == WorkSchedule.Slot.WORK;
    }

    /** Whether the rally's current demands are met right now. */
    static boolean demandsMet(ServerLevel level, BlockPos bell, UnionState state, UnionState.Rally rally) {
        return demandsMet(
                level, bell, UnionMath.demandsNow(state, rally), state.grievance(rally.culprit()), rally.prisoner());
    }

    /**
     * Whether these demands are met right now. Demands that include a killing are never met: nothing
     * brings the dead back.
     */
    public static boolean demandsMet(
            ServerLevel level, BlockPos bell, Set<UnionState.Reason> demands, UnionState.Grievance grievance,
            Optional<UUID> picketed) {
        // An empty demand set is never met, so a rally with no demands cannot end as MET.
        return !demands.isEmpty() && !demands.contains(UnionState.Reason.KILLING)
                && fixed(level, bell, demands, grievance, picketed);
    }

    /**
     * Whether the fixable demands are met right now: named prisoners free or dead, wrecked homes replaced,
     * and no villager still jailed, locked up or overworked as the demands name.
     */
    static boolean fixed(ServerLevel level, BlockPos bell, Set<UnionState.Reason> demands,
                         UnionState.Grievance grievance, Optional<UUID> picketed) {
        FairTradeConfig config = ConfigManager.get();
        boolean prisoners = demands.contains(UnionState.Reason.PRISONERS);
        // Named prisoners must each be found free or dead; then nobody else is checked as a prisoner.
        if (prisoners && !grievance.prisoners().isEmpty()) {
            for (UUID id : grievance.prisoners()) {
                // A named prisoner who cannot be found is not counted as freed, so the loop
                // returns false for them.
                if (level.getEntity(id) instanceof Villager p && (!p.isAlive() || !isPrisoner(p, config))) {
                    continue;
                }
                return false;
            }
            prisoners = false;
        }
        // A picketed prisoner who cannot be found does not count as freed.
        if (picketed.isPresent() && level.getEntity(picketed.get()) == null) {
            return false;
        }
        if (demands.contains(UnionState.Reason.HOMES)) {
            for (UnionState.Wrecked home : grievance.wrecked()) {
                // A wrecked home counts as fixed when its villager is dead or has a bed or job
                // site again; a villager not loaded keeps it unmet.
                if (level.getEntity(home.villager()) instanceof Villager dweller
                        && (!dweller.isAlive() || housed(level, dweller, home.bed()))) {
                    continue;
                }
                return false;
            }
        }
        for (Villager villager : villagersOf(level, bell)) {
            if ((prisoners && isPrisoner(villager, config))
                    || (demands.contains(UnionState.Reason.CHILDREN) && isLockedUpChild(villager, config))
                    || (demands.contains(UnionState.Reason.OVERWORK) && overworked(villager, level, config))) {
                return false;
            }
        }
        return true;
    }

    /** Whether this villager has a bed or workstation again, in this dimension. */
    static boolean housed(ServerLevel level, Villager villager, boolean bed) {
        // A home counts only if it is in this dimension and a point of interest still stands
        // there, so a remembered but broken block does not count.
        return villager.getBrain().getMemory(bed ? MemoryModuleType.HOME : MemoryModuleType.JOB_SITE)
                .filter(at -> at.dimension().equals(level.dimension())
                        && level.getPoiManager().getType(at.pos()).isPresent())
                .isPresent();
    }

    /**
     * Whether the laws apply to this villager and their schedule has more work hours than the config deems
     * fair.
     */
    public static boolean overworked(Villager villager, ServerLevel level, FairTradeConfig config) {
        return Laws.appliesTo(villager) && Laws.governing(villager, level).schedule().workHours()
                > config.rallies.fairWorkHours;
    }

    /**
     * Whether a grown-up villager, awake, not collapsed and not hired, is locked up.
     */
    static boolean isPrisoner(Villager villager, FairTradeConfig config) {
        if (villager.isBaby() || villager.isSleeping() || Laws.fatigue(villager).collapsed()
                || Contracts.isHired(villager)) {
            return false;
        }
        return lockedUp(villager, config);
    }

    /** Whether an awake child is locked up. */
    static boolean isLockedUpChild(Villager villager, FairTradeConfig config) {
        return villager.isBaby() && !villager.isSleeping() && lockedUp(villager, config);
    }

    /** Riding something, or confined to too small a space. */
    private static boolean lockedUp(Villager villager, FairTradeConfig config) {
        return villager.isPassenger()
                || ConfinementCheck.isConfined(villager, config.detection.minFreeArea, config.detection.floodFillLimit);
    }

    /** Watch the children of the village, and lay blame where blame belongs. */
    private static UnionState watchChildren(ServerLevel level, UnionState state, BlockPos bell) {
        FairTradeConfig config = ConfigManager.get();
        for (Villager child : villagersOf(level, bell)) {
            // getAge is negative for babies and rises towards zero, so subtracting BABY_START_AGE
            // gives ticks since birth, e.g. 200 ticks old after 200 ticks.
            int age = child.getAge() - AgeableMob.BABY_START_AGE;
            ChildWatch watch = CHILD_WATCH.get(child);
            // Skip grown-ups, sleepers, and children too young to have settled.
            if (!child.isBaby() || child.isSleeping() || (watch == null && age < CHILD_SETTLE_TICKS)) {
                continue;
            }
            boolean locked = lockedUp(child, config);
            // The first sighting records whether the child is free; a child locked up at first
            // sight but older than NEWBORN_TICKS is not blamed now.
            if (watch == null) {
                // A child first seen locked up while newborn was born into it.
                if (locked && age < NEWBORN_TICKS) {
                    state = blame(level, bell, state, child, config.rallies.birthPoints);
                }
                // countedDay of -1 never equals a real day, so the first locked day after being
                // seen free is always counted.
                CHILD_WATCH.set(child, new ChildWatch(!locked, -1));
                continue;
            }
            // A child that has never been seen free is not blamed for being locked up; being seen
            // free once arms the daily count.
            if (!watch.seenFree()) {
                if (!locked) {
                    CHILD_WATCH.set(child, new ChildWatch(true, watch.countedDay()));
                }
                continue;
            }
            if (locked && watch.countedDay() != state.day()) {
                UnionState blamed = blame(level, bell, state, child, config.rallies.childPoints);
                // The day is only marked counted when blame was laid, so with no player near the
                // child is checked again at the next round.
                if (blamed != state) {
                    state = blamed;
                    // Counted once a day.
                    CHILD_WATCH.set(child, new ChildWatch(true, state.day()));
                }
            }
        }
        return state;
    }

    /** Blames the nearest player for a locked-up child; does nothing if no one is around to take the blame. */
    private static UnionState blame(ServerLevel level, BlockPos bell, UnionState state, Villager child, int points) {
        Player player = level.getNearestPlayer(child.getX(), child.getY(), child.getZ(), CHILD_BLAME_RADIUS,
                EntitySelector.NO_SPECTATORS);
        if (player != null && points > 0) {
            FairTrade.debug("The village at {} holds {} against {} for a child locked up", bell, points,
                    player.getScoreboardName());
            return UnionMath.offend(state, player.getUUID(), player.getScoreboardName(), UnionState.Reason.CHILDREN,
                    UnionState.Cause.CHILDREN, points, state.day(), tick(level), "child");
        }
        return state;
    }

    /**
     * The one villager whose cell the rally marches on: the locked-up villager the demands are about that
     * is nearest to the bell.
     */
    private static Optional<UUID> prisoner(ServerLevel level, BlockPos bell,
            Set<UnionState.Reason> demands, UnionState.Grievance grievance) {
        boolean adults = demands.contains(UnionState.Reason.PRISONERS);
        boolean children = demands.contains(UnionState.Reason.CHILDREN);
        if (!adults && !children) {
            return Optional.empty();
        }
        FairTradeConfig config = ConfigManager.get();
        // No named prisoners means any jailed grown-up counts.
        List<UUID> blamed = grievance.prisoners();
        Villager nearest = null;
        for (Villager villager : villagersOf(level, bell)) {
            boolean theirs = blamed.isEmpty() || blamed.contains(villager.getUUID());
            boolean prisoner = (adults && theirs && isPrisoner(villager, config))
                    || (children && isLockedUpChild(villager, config));
            if (prisoner && (nearest == null
                    || villager.distanceToSqr(Vec3.atCenterOf(bell))
                            < nearest.distanceToSqr(Vec3.atCenterOf(bell)))) {
                nearest = villager;
            }
        }
        return Optional.ofNullable(nearest).map(Entity::getUUID);
    }

    /** Ends the rally with an outcome, tells the culprit and those near, and awards what is due. */
    private static UnionState finish(
            ServerLevel level, BlockPos bell, UnionState state, UnionMath.Outcome outcome, @Nullable ServerPlayer payer) {
        UnionState.Rally rally = state.rally().orElseThrow();
        FairTradeConfig.Rallies config = ConfigManager.get().rallies;
        long today = state.day();

        UnionState ended = UnionMath.end(state, outcome, today, tick(level), config);
        save(level, bell, ended);
        Breakout.end(level, bell);
        FairTrade.debug("The rally at {} against {} ends: {}", bell, rally.culpritName(), outcome);

        // Every gatherer of the village is released, and on MET each one adds the full minor
        // positive gossip for the culprit.
        List<Villager> villagers = villagersOf(level, bell);
        for (Villager villager : villagers) {
            if (RALLYING.has(villager)) {
                RALLYING.remove(villager);
                // Met demands earn the culprit some good will.
                if (outcome == UnionMath.Outcome.MET) {
                    villager.getGossips().add(rally.culprit(), GossipType.MINOR_POSITIVE, GossipType.MINOR_POSITIVE.max);
                }
            }
        }

        // Publish the outcome
        MutableComponent component = switch (outcome) {
            case MET -> ServerText.tr("fairtrade.union.met", bell.getX(), bell.getZ())
                    .withStyle(ChatFormatting.GREEN);
            case KEPT -> ServerText.tr("fairtrade.union.kept", bell.getX(), bell.getZ())
                    .withStyle(ChatFormatting.GREEN);
            case FREED -> ServerText.tr("fairtrade.union.freed", bell.getX(), bell.getZ())
                    .withStyle(ChatFormatting.GOLD);
            case PAID -> ServerText.tr("fairtrade.union.paid",
                            payer != null ? payer.getDisplayName() : Component.literal("?"), bell.getX(), bell.getZ())
                    .withStyle(ChatFormatting.YELLOW);
            case IGNORED -> {
                UnionState.Grievance g = ended.grievance(rally.culprit());
                // An ignored rally that tipped the grievance into a boycott says how many days are
                // left; otherwise it says how many ignores count towards one.
                yield g.boycotted(today)
                        ? ServerText.tr("fairtrade.union.boycott_started", bell.getX(), bell.getZ(),
                                rally.culpritName(), g.boycottUntil() - today)
                                .withStyle(ChatFormatting.DARK_RED)
                        : ServerText.tr("fairtrade.union.ignored", bell.getX(), bell.getZ(),
                                        g.ignored(), config.boycottAfter)
                                .withStyle(ChatFormatting.RED);
            }
            case CALLED_OFF ->
                    ServerText.tr("fairtrade.union.called_off", bell.getX(), bell.getZ())
                            .withStyle(ChatFormatting.GRAY);
        };
        tell(level, bell, rally.culprit(), component);

        switch (outcome) {
            case MET -> award(level, rally.culprit(), FairTradeAdvancements.DEMANDS_MET);
            case KEPT -> award(level, rally.culprit(), FairTradeAdvancements.KEPT_WORD);
            case FREED -> award(level, rally.culprit(), FairTradeAdvancements.JAILBREAK);
            // The payer is awarded, not the culprit.
            case PAID -> {
                if (payer != null) {
                    FairTradeAdvancements.award(payer, FairTradeAdvancements.PAID_OFF);
                }
            }
            case IGNORED -> {
                if (ended.grievance(rally.culprit()).boycotted(today)) {
                    award(level, rally.culprit(), FairTradeAdvancements.BOYCOTT);
                }
            }
            default -> {
            }
        }
        return ended;
    }

    /** Grants an advancement to a player by UUID, if they are online. */
    static void award(ServerLevel level, UUID player, Identifier advancement) {
        ServerPlayer online = level.getServer().getPlayerList().getPlayer(player);
        if (online != null) {
            FairTradeAdvancements.award(online, advancement);
        }
    }

    private static UnionState endBoycotts(ServerLevel level, BlockPos bell, UnionState state) {
        for (Map.Entry<UUID, UnionState.Grievance> entry : state.grievances().entrySet()) {
            UnionState.Grievance g = entry.getValue();
            // Boycotts are checked against all the grievance's reasons, with no picketed prisoner
            // to find.
            if (g.boycotted(state.day()) && demandsMet(level, bell, g.reasons(), g, Optional.empty())) {
                // Demands met: the boycott ends.
                state = UnionMath.forgive(state, entry.getKey(), UnionJournal.Kind.BOYCOTT_ENDED, state.day(), tick(level));
                // Each boycott ended is saved at once, so the loop keeps building on the latest
                // state.
                save(level, bell, state);
                tell(level, bell, entry.getKey(), ServerText.tr(
                                "fairtrade.union.boycott_over", bell.getX(), bell.getZ())
                        .withStyle(ChatFormatting.GREEN));
            }
        }
        return state;
    }

    /**
     * The rallying villagers chant about one of the rally's demands, when a chant is due on the
     * {@link ChantSchedule} cadence.
     */
    private static void chant(ServerLevel level, BlockPos bell, UnionState state, UnionState.Rally rally) {
        List<Villager> rallying = rallying(level, bell);
        if (rallying.isEmpty() || rally.demands().isEmpty()) {
            return;
        }
        if (!chantNow(level, bell)) {
            return;
        }
        RandomSource random = level.getRandom();
        // A broken promise is chanted about half the time.
        if (rally.promiseBroken() && random.nextBoolean()) {
            chant(level, rallying, Speech.pick(SpeechLines.chant("broken"), random, rally.culpritName()),
                    SpeechStyle.Look.CHANT);
            return;
        }

        List<UnionState.Reason> demands = List.copyOf(rally.demands());
        UnionState.Reason demand = demands.get(random.nextInt(demands.size()));
        // Half the time the chant names the villager it is about, if there is one.
        Component words = random.nextBoolean() ? personalChant(level, state, rally, demand) : null;
        chant(level, rallying,
                words != null ? words : Speech.pick(SpeechLines.chant(demand.key()), random, rally.culpritName()),
                SpeechStyle.Look.CHANT);
    }

    /**
     * A demand chant that names somebody: the prisoner, or the owner of a wrecked home. {@code null} sends
     * the caller to the generic chant instead.
     */
    private static @Nullable Component personalChant(
            ServerLevel level, UnionState state, UnionState.Rally rally, UnionState.Reason demand) {
        RandomSource random = level.getRandom();
        if (demand == UnionState.Reason.PRISONERS) {
            Entity prisoner = rally.prisoner().map(level::getEntity).orElse(null);
            return prisoner instanceof Villager villager
                    ? Speech.pick(SpeechLines.chant("free"), random, dative(villager))
                    : null;
        }
        if (demand == UnionState.Reason.HOMES) {
            List<UnionState.Wrecked> wrecked = state.grievance(rally.culprit()).wrecked();
            if (!wrecked.isEmpty()) {
                UnionState.Wrecked home = wrecked.get(random.nextInt(wrecked.size()));
                if (level.getEntity(home.villager()) instanceof Villager villager) {
                    return Speech.pick(
                            SpeechLines.chant(home.bed() ? "bed" : "station"), random, dative(villager));
                }
            }
        }
        return null;
    }

    /** A villager named for the dative: their own name when they wear one, else "the farmer". */
    private static Component dative(Villager villager) {
        if (villager.hasCustomName()) {
            return villager.getDisplayName();
        }
        String who = who(villager);
        String key = JournalWords.whoKey(who, JournalWords.Form.TO);
        return key != null
                ? ServerText.tr(key)
                : ServerText.tr(JournalWords.otherKey(JournalWords.Form.TO),
                        Component.translatable(JournalWords.professionKey(who)));
    }

    /** The village's villagers who are gathering now. */
    private static List<Villager> rallying(ServerLevel level, BlockPos bell) {
        List<Villager> rallying = new ArrayList<>();
        for (Villager villager : villagersOf(level, bell)) {
            if (RALLYING.has(villager)) {
                rallying.add(villager);
            }
        }
        return rallying;
    }

    /**
     * Whether the village's chant is due; if so, the time is noted and the caller should chant now.
     */
    private static boolean chantNow(ServerLevel level, BlockPos bell) {
        GlobalPos key = GlobalPos.of(level.dimension(), bell);
        long now = level.getGameTime();
        // A village with no chant yet passes -1 as the last time.
        if (!ChantSchedule.due(now, LAST_CHANT.getOrDefault(key, -1L), ConfigManager.get().rallies.chantSeconds)) {
            return false;
        }
        LAST_CHANT.put(key, now);
        return true;
    }

    /** One line from a few random voices, each delayed as the schedule says. Used for chants and cheers. */
    private static void chant(ServerLevel level, List<Villager> rallying, Component words, SpeechStyle.Look look) {
        RandomSource random = level.getRandom();
        List<Integer> voices = ChantSchedule.voices(rallying.size(), random::nextInt);
        List<Villager> order = new ArrayList<>(rallying);
        // Each step swaps a random not yet chosen villager into place i, so no villager is picked
        // twice; e.g. with 5 gathered and 3 voices, 3 distinct villagers speak.
        for (int i = 0; i < voices.size(); i++) {
            // A Fisher-Yates prefix: the voices are the first few swaps of a shuffle.
            int pick = i + random.nextInt(order.size() - i);
            Villager voice = order.get(pick);
            order.set(pick, order.get(i));
            order.set(i, voice);

            int delay = voices.get(i);
            if (delay == 0) {
                shout(level, voice, words, look);
            } else {
                // Delayed voices check again when they speak, since they may have left the
                // gathering by then.
                Speech.later(voice, delay, () -> shout(level, voice, words, look));
            }
        }
    }

    /** One villager shouts the line, with sound and particles. */
    private static void shout(ServerLevel level, Villager villager, Component words, SpeechStyle.Look look) {
        // The villager may have left the gathering since the line was scheduled.
        if (!RALLYING.has(villager)) {
            return;
        }
        boolean cheer = look == SpeechStyle.Look.CHEER;
        float pitch = CHANT_PITCH_LOW + level.getRandom().nextFloat() * (CHANT_PITCH_HIGH - CHANT_PITCH_LOW);
        level.playSound(null, villager.getX(), villager.getEyeY(), villager.getZ(),
                cheer ? SoundEvents.VILLAGER_CELEBRATE : SoundEvents.VILLAGER_NO, SoundSource.NEUTRAL,
                CHANT_VOLUME, pitch);
        level.sendParticles(cheer ? ParticleTypes.HAPPY_VILLAGER : ParticleTypes.ANGRY_VILLAGER,
                villager.getX(), villager.getEyeY() + 0.5, villager.getZ(), cheer ? 4 : 2, 0.3, 0.2, 0.3, 0.0);
        Speech.say(Speech.line(villager, words)
                .look(look).overlay().tone(cheer ? ChatFormatting.GREEN : ChatFormatting.GOLD));
    }

    /**
     * The same message to the player, wherever they are, and to everyone else near the bell.
     */
    static void tell(ServerLevel level, BlockPos bell, UUID culprit, Component message) {
        tell(level, bell, culprit, message, message);
    }

    /** As {@link #tell}, with a different message for the others near the bell. */
    private static void tell(
            ServerLevel level, BlockPos bell, UUID player, Component message, Component others) {
        ServerPlayer told = level.getServer().getPlayerList().getPlayer(player);
        if (told != null) {
            told.sendSystemMessage(message);
        }
        for (ServerPlayer near : level.players()) {
            // The player named gets the message wherever they are; others get theirs only within
            // NEWS_RADIUS of the bell, and the named player is never sent it twice.
            if (near.blockPosition().closerThan(bell, NEWS_RADIUS) && !near.getUUID().equals(player)) {
                near.sendSystemMessage(others);
            }
        }
    }

    /** Whom {@link #warn} last warned, for which village: the warning is once a day per place. */
    private record Warned(UUID player, GlobalPos bell) {
    }

    /** Warns the culprit of a planned rally, once a day per village. */
    private static void warn(ServerLevel level, ServerPlayer player, BlockPos bell, UnionState.Rally rally, long today) {
        Warned key = new Warned(player.getUUID(), GlobalPos.of(level.dimension(), bell));
        if (Objects.equals(WARNED.get(key), today)) {
            return;
        }
        WARNED.put(key, today);
        if (rally.signed()) {
            // A signed petition: say how many days are left to keep it.
            long left = rally.petition().orElseThrow().deadline() - today;
            player.sendSystemMessage(ServerText.tr(
                            "fairtrade.union.waiting", bell.getX(), bell.getZ(),
                            demands(rally.demands()), Math.max(0, left))
                    .withStyle(ChatFormatting.YELLOW));
            return;
        }
        player.sendSystemMessage(ServerText.tr(
                        "fairtrade.union.unrest", bell.getX(), bell.getZ(), demands(rally.demands()))
                .withStyle(ChatFormatting.GOLD));
    }

    /** The demands as one comma-separated list, in reason order. */
    public static Component demands(Set<UnionState.Reason> demands) {
        List<Component> parts = new ArrayList<>();
        // Walking the enum rather than the set keeps the order the same whatever set is passed.
        for (UnionState.Reason reason : UnionState.Reason.values()) {
            if (demands.contains(reason)) {
                parts.add(ServerText.tr("fairtrade.union.demand." + reason.key()));
            }
        }
        return ComponentUtils.formatList(parts, Component.literal(", "));
    }

    /**
     * A trade completed with one of the village's villagers: it is recorded in the village's book.
     */
    public static void onTradeCompleted(Villager villager, ServerLevel level, ServerPlayer player) {
        if (!enabled()) {
            return;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        UnionState state = bell != null ? at(level, bell) : null;
        if (state != null) {
            UnionState traded = UnionMath.traded(state, player.getUUID(), player.getScoreboardName(), state.day());
            save(level, bell, traded);
            // A week of quiet days earns quiet_week.
            if (UnionMath.quietDays(traded, player.getUUID(), traded.day()) >= 7) {
                FairTradeAdvancements.award(player, FairTradeAdvancements.QUIET_WEEK);
            }
        }
    }

    /**
     * Whether the village needs nothing right now: nobody jailed, no child locked up, nobody overworked,
     * and at least one grown-up.
     */
    static boolean allWell(ServerLevel level, BlockPos bell) {
        FairTradeConfig config = ConfigManager.get();
        boolean grownUps = false;
        for (Villager villager : villagersOf(level, bell)) {
            if (isPrisoner(villager, config) || isLockedUpChild(villager, config)
                    || overworked(villager, level, config)) {
                return false;
            }
            // A village of only children is never all well, so it is never thanked.
            grownUps |= !villager.isBaby();
        }
        return grownUps;
    }

    /**
     * Opens a thanks gathering for the village's patron, if today is a thanks day, the patron is near and
     * the village is all well.
     */
    private static UnionState maybeThank(ServerLevel level, BlockPos bell, UnionState state, FairTradeConfig.Rallies config) {
        Optional<UUID> patron = UnionMath.patron(state, state.day(), config);
        // The thanks day depends on the bell's position as well as the day, so villages nearby
        // need not give thanks on the same days.
        if (patron.isEmpty() || !UnionMath.thanksDay(bell.asLong(), state.day(), config.thanksChance)) {
            return state;
        }
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(patron.get());
        // The patron must be online, in this level, not spectating and within village radius;
        // otherwise no thanks today.
        if (player == null || player.level() != level || player.isSpectator()
                || !player.blockPosition().closerThan(bell, VILLAGE_RADIUS) || !allWell(level, bell)) {
            return state;
        }
        return thank(level, bell, state, player);
    }

    private static UnionState thank(ServerLevel level, BlockPos bell, UnionState state, ServerPlayer player) {
        UnionState thanking = UnionMath.thank(state, player.getUUID(), player.getScoreboardName(), state.day(),
                level.getGameTime() + THANKS_TICKS);
        save(level, bell, thanking);
        FairTrade.debug("The village at {} gathers to thank {}", bell, player.getScoreboardName());
        tell(level, bell, player.getUUID(),
                ServerText.tr("fairtrade.union.thanks.gathering", bell.getX(), bell.getZ())
                        .withStyle(ChatFormatting.GREEN),
                ServerText.tr("fairtrade.union.thanks.gathering_others", bell.getX(), bell.getZ(),
                                player.getDisplayName())
                        .withStyle(ChatFormatting.GREEN));
        return thanking;
    }

    /**
     * A thanks gathering in progress: villagers walk in ({@link #joins}), and once the thanked player
     * stands in the square, the nearest gathered villager gives a speech and a gift. The gathering ends
     * when its day or time is over, outside work hours, or when the village is no longer all well.
     */
    private static UnionState thanking(
            ServerLevel level, BlockPos bell, UnionState state, long second, boolean workHours) {
        UnionState.Thanks thanks = state.thanks().orElseThrow();
        // A demo gathers at any hour and is not checked for being all well.
        boolean watched = DEMOS.contains(GlobalPos.of(level.dimension(), bell));
        // A thanks gathering ends on a new day, after its time, outside work hours unless a demo,
        // or when a five-second check finds the village no longer all well.
        if (thanks.day() != state.day() || level.getGameTime() > thanks.until() || (!workHours && !watched)
                || (second % CHECK_SECONDS == 0 && !watched && !allWell(level, bell))) {
            return endThanks(level, bell, state, null, null);
        }

        GlobalPos key = GlobalPos.of(level.dimension(), bell);
        ServerPlayer player = level.getServer().getPlayerList().getPlayer(thanks.player());
        boolean present = player != null && player.level() == level && !player.isSpectator();

        // A speech in progress goes on while the speaker and player stay close.
        Address speech = SPEECHES.get(key);
        if (speech != null) {
            // The speech goes on only while the speaker is still gathered for thanks and the
            // player is present and within SPEECH_RANGE; otherwise it breaks off and the giver is
            // picked again.
            Villager speaker = level.getEntity(speech.giver()) instanceof Villager known && gathered(known)
                    ? known : null;
            if (speaker == null || !present || speaker.distanceTo(player) > SPEECH_RANGE) {
                SPEECHES.remove(key);
                GIVERS.remove(key);
                // Put the shown gift away.
                if (speaker != null && ThanksGift.isShown(speaker.getMainHandItem())) {
                    speaker.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
                }
            } else {
                return speak(level, bell, state, speech, speaker, player);
            }
        }

        // Once the villagers had time to walk in, a player in the square is met by the nearest of them.
        boolean settled = level.getGameTime() >= thanks.until() - THANKS_TICKS + GATHER_TICKS;
        if (settled && present && player.position().closerThan(Vec3.atCenterOf(bell), SPEECH_RANGE)) {
            // The giver is chosen once.
            UUID chosen = GIVERS.get(key);
            // A remembered giver is kept only while they are still gathered; otherwise the nearest
            // gathered grown-up to the player is chosen and remembered.
            Villager giver = chosen != null && level.getEntity(chosen) instanceof Villager known && gathered(known)
                    ? known : null;
            if (giver == null) {
                for (Villager villager : villagersOf(level, bell)) {
                    if (gathered(villager)
                            && (giver == null || villager.distanceToSqr(player) < giver.distanceToSqr(player))) {
                        giver = villager;
                    }
                }
                if (giver != null) {
                    GIVERS.put(key, giver.getUUID());
                }
            }
            // The speech begins only once the giver is within HAND_REACH; until then the gathering
            // keeps cheering.
            if (giver != null && giver.distanceTo(player) <= HAND_REACH) {
                return speak(level, bell, state, new Address(giver.getUUID(), 0), giver, player);
            }
        } else {
            // Not yet: the giver is chosen again later, not remembered from before.
            GIVERS.remove(key);
        }

        // Meanwhile the gathering cheers.
        List<Villager> gathered = rallying(level, bell);
        if (ConfigManager.get().rallies.chants && !gathered.isEmpty() && chantNow(level, bell)) {
            chant(level, gathered, Speech.pick(SpeechLines.chant("thanks"), level.getRandom(), thanks.name()),
                    SpeechStyle.Look.CHEER);
        }
        return state;
    }

    /**
     * One second of the thanks speech: the opening, the thanks, the closing, the gift shown, then handed
     * over.
     */
    private static UnionState speak(
            ServerLevel level, BlockPos bell, UnionState state, Address speech, Villager speaker, ServerPlayer player) {
        GlobalPos key = GlobalPos.of(level.dimension(), bell);
        int second = speech.seconds();
        // The counter is bumped before the lines, so each call plays the step for its own second
        // and the next call moves on.
        SPEECHES.put(key, new Address(speech.giver(), second + 1));
        speaker.getLookControl().setLookAt(player);

        // With SPEECH_PAUSE 3 and GIFT_SHOWN_SECONDS 2 the lines fall at seconds 0, 3 and 6, the
        // gift shows at 9 and is handed at 11.
        if (second == 0) {
            say(level, speaker, ServerText.tr("fairtrade.union.thanks.speech.open", player.getDisplayName()));
        } else if (second == SPEECH_PAUSE) {
            say(level, speaker, Speech.pick(SpeechLines.THANKS, level.getRandom()));
        } else if (second == 2 * SPEECH_PAUSE) {
            say(level, speaker, ServerText.tr("fairtrade.union.thanks.speech.close"));
            WorkAnimation.swing(level, speaker);
        } else if (second == 3 * SPEECH_PAUSE) {
            speaker.setItemSlot(EquipmentSlot.MAINHAND, ThanksGift.shown());
            speaker.playSound(SoundEvents.BUNDLE_INSERT, 1, 1);
        } else if (second >= 3 * SPEECH_PAUSE + GIFT_SHOWN_SECONDS) {
            SPEECHES.remove(key);
            if (ThanksGift.isShown(speaker.getMainHandItem())) {
                speaker.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
            }
            return endThanks(level, bell, state, speaker, player);
        }
        return state;
    }

    /** Says one line of the speech aloud. */
    private static void say(ServerLevel level, Villager speaker, Component line) {
        speaker.playSound(SoundEvents.VILLAGER_AMBIENT, 1, 1);
        Speech.say(Speech.line(speaker, line).tone(ChatFormatting.YELLOW));
    }

    /** Whether this villager is part of the thanks gathering: alive, grown up, and gathered for thanks. */
    private static boolean gathered(Villager villager) {
        Rallying rallying = RALLYING.get(villager);
        return villager.isAlive() && !villager.isBaby() && rallying != null && rallying.thanks();
    }

    /** Closes the thanks gathering, given or not, and lets every gatherer go back to their work. */
    private static UnionState endThanks(
            ServerLevel level, BlockPos bell, UnionState state, @Nullable Villager giver, @Nullable ServerPlayer player) {
        UnionState.Thanks thanks = state.thanks().orElseThrow();
        // Given needs both the giver and the player.
        boolean given = giver != null && player != null;
        UnionState ended = UnionMath.endThanks(state, given, state.day(), ConfigManager.get().rallies);
        save(level, bell, ended);
        DEMOS.remove(GlobalPos.of(level.dimension(), bell));
        GIVERS.remove(GlobalPos.of(level.dimension(), bell));
        SPEECHES.remove(GlobalPos.of(level.dimension(), bell));
        FairTrade.debug("The thanks at {} for {} ends: {}", bell, thanks.name(),
                given ? "given" : "not given");

        for (Villager villager : villagersOf(level, bell)) {
            if (RALLYING.has(villager)) {
                RALLYING.remove(villager);
                // Given thanks leave the villagers fond of the player.
                if (given) {
                    // Given thanks add THANKS_GOSSIP, not the full maximum, to each gatherer.
                    villager.getGossips().add(thanks.player(), GossipType.MINOR_POSITIVE, THANKS_GOSSIP);
                }
            }
        }

        if (giver != null && player != null) {
            gift(level, bell, giver, player);
            FairTradeAdvancements.award(player, FairTradeAdvancements.THANKED);
            FairTradeAdvancements.awardNext(player, FairTradeAdvancements.THREE_THANKS);
            tell(level, bell, player.getUUID(),
                    ServerText.tr("fairtrade.union.thanks.given", giver.getDisplayName(),
                                    bell.getX(), bell.getZ())
                            .withStyle(ChatFormatting.GREEN),
                    ServerText.tr("fairtrade.union.thanks.given_others", bell.getX(), bell.getZ(),
                                    player.getDisplayName())
                            .withStyle(ChatFormatting.GREEN));
            return ended;
        }
        // Not given: the player is told they missed it.
        ServerPlayer thanked = level.getServer().getPlayerList().getPlayer(thanks.player());
        if (thanked != null) {
            thanked.sendSystemMessage(
                    ServerText.tr("fairtrade.union.thanks.missed", bell.getX(), bell.getZ())
                            .withStyle(ChatFormatting.GRAY));
        }
        return ended;
    }

    /** Hands the gift over, with a swing, sounds and particles. */
    private static void gift(ServerLevel level, BlockPos bell, Villager giver, ServerPlayer player) {
        List<UnionMath.GiftItem> gift = UnionMath.gift(ConfigManager.get().rallies.thanksGift, level.getRandom()::nextInt);
        ThanksGift.give(level, player, ThanksGift.item(giver.getDisplayName(), bell, gift));
        giver.getLookControl().setLookAt(player);
        WorkAnimation.swing(level, giver);
        giver.playSound(SoundEvents.VILLAGER_CELEBRATE, 1, 1);
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                player.getX(), player.getEyeY(), player.getZ(), 10, 0.5, 0.5, 0.5, 0.0);
        level.playSound(null, player.blockPosition(), SoundEvents.ITEM_PICKUP, SoundSource.PLAYERS, 0.4f, 1.0f);
    }

    /** The thanked player, if they are near the bell and not spectating. */
    public static @Nullable Player thanked(ServerLevel level, Rallying rallying) {
        if (rallying.thanked() != null && level.getPlayerByUUID(rallying.thanked()) instanceof Player player
                && !player.isSpectator() && player.blockPosition().closerThan(rallying.bell(), 24.0)) {
            return player;
        }
        return null;
    }

    /** Pay off an active rally by using emeralds on the bell. */
    public static InteractionResult onUseBlock(Player player, Level level, InteractionHand hand, BlockHitResult hit) {
        if (!(level instanceof ServerLevel serverLevel) || !(player instanceof ServerPlayer serverPlayer)
                || player.isSpectator() || player.isSecondaryUseActive() || !enabled()) {
            return InteractionResult.PASS;
        }
        ItemStack held = player.getItemInHand(hand);
        BlockPos bell = hit.getBlockPos();
        if (!held.is(Items.EMERALD) || !(serverLevel.getBlockEntity(bell) instanceof BellBlockEntity)) {
            return InteractionResult.PASS;
        }
        UnionState state = at(serverLevel, bell);
        // Only an active rally can be paid off.
        if (state == null || state.activeRally().isEmpty()) {
            return InteractionResult.PASS;
        }
        int payoff = UnionMath.payoff(state.activeRally().get(), ConfigManager.get().rallies);
        // Too few emeralds: say how many are needed.
        if (held.getCount() < payoff && !player.hasInfiniteMaterials()) {
            serverPlayer.sendOverlayMessage(
                    ServerText.tr("fairtrade.union.payoff_needed", payoff).withStyle(ChatFormatting.RED));
            return InteractionResult.FAIL;
        }
        // The emeralds are consumed before the rally is finished, so the payer is charged exactly
        // once for one PAID outcome.
        held.consume(payoff, player);
        finish(serverLevel, bell, state, UnionMath.Outcome.PAID, serverPlayer);
        return InteractionResult.SUCCESS;
    }

    /** Whether the villager's village is on strike. */
    public static boolean striking(Villager villager, ServerLevel level) {
        BlockPos bell = enabled() ? Laws.bellOf(villager, level) : null;
        UnionState state = bell != null ? at(level, bell) : null;
        return state != null && state.activeRally().isPresent();
    }

    /** A villager's line about the village's rally or thanks, or nothing if there is neither. */
    public static @Nullable Component villagerLine(Villager villager, ServerLevel level) {
        BlockPos bell = enabled() ? Laws.bellOf(villager, level) : null;
        UnionState state = bell != null ? at(level, bell) : null;
        UnionState.Rally rally = state != null ? state.rally().orElse(null) : null;
        if (rally == null) {
            // No rally: perhaps a thanks gathering.
            return state != null
                    ? state.thanks()
                            .map(t -> ServerText.tr(
                                            "fairtrade.union.inspect.thanking", t.name())
                                    .withStyle(ChatFormatting.GREEN))
                            .orElse(null)
                    : null;
        }
        return rally.active()
                ? ServerText.tr("fairtrade.union.inspect.striking", rally.culpritName(),
                                demands(rally.demands()))
                        .withStyle(ChatFormatting.RED)
                : ServerText.tr("fairtrade.union.inspect.grumbling", rally.culpritName())
                        .withStyle(ChatFormatting.GOLD);
    }

    /**
     * What the village has to say about itself, one line per fact. Empty means there is nothing worth
     * saying.
     */
    public static List<Component> report(ServerLevel level, BlockPos bell) {
        List<Component> lines = new ArrayList<>();
        UnionState state = enabled() ? at(level, bell) : null;
        if (state == null) {
            return lines;
        }
        state.rally().ifPresent(r -> lines.add(ServerText.tr(
                        r.active() ? "fairtrade.union.report.rallying" : "fairtrade.union.report.planned",
                        r.culpritName(), demands(r.demands()))
                .withStyle(r.active() ? ChatFormatting.RED : ChatFormatting.GOLD)));
        state.rally().map(r -> Petitions.reportLine(r, state.day())).ifPresent(lines::add);
        // A planned rally past its day waits for the culprit and the work hours.
        state.rally().filter(r -> !r.active() && state.day() >= r.day()).ifPresent(r -> lines.add(ServerText.tr(
                        "fairtrade.union.report.waiting", r.culpritName())
                .withStyle(ChatFormatting.GRAY)));
        // The break before another rally may be planned.
        if (state.rally().isEmpty() && state.nextRallyDay() > state.day()) {
            lines.add(ServerText.tr("fairtrade.union.report.break", state.nextRallyDay() - state.day())
                    .withStyle(ChatFormatting.GRAY));
        }

        FairTradeConfig.Rallies config = ConfigManager.get().rallies;
        state.thanks().ifPresent(t -> lines.add(ServerText.tr("fairtrade.union.report.thanks", t.name())
                .withStyle(ChatFormatting.GREEN)));

        // The leading patron and the break before another thanks, while none is going on.
        if (config.thanks && state.thanks().isEmpty()) {
            UnionState.Patron best = UnionState.Patron.NONE;
            for (UnionState.Patron patron : state.patrons().values()) {
                if (patron.trades() > best.trades()) {
                    best = patron;
                }
            }
            if (best.trades() > 0) {
                lines.add(ServerText.tr("fairtrade.union.report.patron", best.name(),
                                best.trades(), config.thanksMinTrades)
                        .withStyle(ChatFormatting.GRAY));
            }
            if (state.nextThanksDay() > state.day()) {
                lines.add(ServerText.tr("fairtrade.union.report.thanks_break",
                                state.nextThanksDay() - state.day())
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        for (UnionState.Grievance g : state.grievances().values()) {
            if (g.boycotted(state.day())) {
                lines.add(ServerText.tr("fairtrade.union.report.boycott", g.name(),
                                g.boycottUntil() - state.day())
                        .withStyle(ChatFormatting.DARK_RED));
            } else if (g.points() > 0) {
                lines.add(ServerText.tr("fairtrade.union.report.grievance", g.name(),
                                g.points(), config.threshold, demands(g.reasons()))
                        .withStyle(ChatFormatting.YELLOW));
            }
            if (g.ignored() > 0 && !g.boycotted(state.day())) {
                lines.add(ServerText.tr("fairtrade.union.report.ignored", g.name(),
                                g.ignored(), config.boycottAfter)
                        .withStyle(ChatFormatting.GRAY));
            }
        }
        // Nobody lives here any more.
        if (!lines.isEmpty() && level.getEntitiesOfClass(Villager.class,
                new AABB(bell).inflate(VILLAGE_RADIUS),
                villager -> bell.equals(Laws.bellOf(villager, level))).isEmpty()) {
            lines.add(ServerText.tr("fairtrade.union.report.deserted").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    /**
     * Debug lines about the village's breakout and golem warning.
     */
    public static List<Component> debug(ServerLevel level, BlockPos bell) {
        List<Component> lines = new ArrayList<>();
        UnionState state = enabled() ? at(level, bell) : null;
        if (state == null) {
            lines.add(ServerText.tr("fairtrade.union.debug.off").withStyle(ChatFormatting.GRAY));
            return lines;
        }

        lines.add(ServerText.tr("fairtrade.union.debug.breakout", Breakout.status(level, bell, state))
                .withStyle(ChatFormatting.GOLD));
        List<Component> golem = GolemWarning.status(level, bell, state);
        if (golem.isEmpty()) {
            lines.add(ServerText.tr("fairtrade.union.debug.golem",
                    ServerText.tr("fairtrade.union.debug.golem.nobody")).withStyle(ChatFormatting.GOLD));
        }
        for (Component line : golem) {
            lines.add(ServerText.tr("fairtrade.union.debug.golem", line).withStyle(ChatFormatting.GOLD));
        }
        return lines;
    }

    /** Starts a rally against the player now, calling off any other. */
    public static boolean start(ServerLevel level, BlockPos bell, ServerPlayer culprit) {
        UnionState state = at(level, bell);
        if (state == null) {
            return false;
        }
        // One rally at a time.
        if (state.rally().isPresent()) {
            // Calling off here uses UnionMath.end directly, so unlike finish nobody is told and
            // gatherers keep their rallying until their next tick.
            state = UnionMath.end(state, UnionMath.Outcome.CALLED_OFF, state.day(), ConfigManager.get().rallies);
            Breakout.end(level, bell);
        }
        // The player's grievance decides the demands; with none, the rally is about prisoners.
        UnionState.Grievance g = state.grievance(culprit.getUUID());
        // A player with no grievance gets a rally about prisoners alone.
        Set<UnionState.Reason> demands = g.reasons().isEmpty() ? Set.of(UnionState.Reason.PRISONERS) : g.reasons();
        Optional<UUID> prisoner = prisoner(level, bell, demands, g);
        UnionState.Rally rally = new UnionState.Rally(culprit.getUUID(), culprit.getScoreboardName(),
                demands, state.day(), true, prisoner, Optional.empty());
        // The wait before the next rally is cleared and any thanks dropped.
        UnionState started = UnionMath.start(state, rally, state.day(), tick(level))
                .withDay(state.day(), state.grievances(), 0)
                .withThanks(Optional.empty(), state.nextThanksDay());
        save(level, bell, started);
        // Removing the update time lets the village run on the next villager tick rather than
        // waiting out the second.
        UPDATED.remove(GlobalPos.of(level.dimension(), bell));
        tell(level, bell, culprit.getUUID(), ServerText.tr(
                        "fairtrade.union.started", bell.getX(), bell.getZ(),
                        rally.culpritName(), demands(demands), ConfigManager.get().rallies.payoff)
                .withStyle(ChatFormatting.GOLD));
        return true;
    }

    /**
     * Starts a demo rally: every reason is charged to the player, and the village may rally outside work
     * hours.
     */
    public static boolean startDemo(ServerLevel level, BlockPos bell, ServerPlayer culprit) {
        UnionState state = at(level, bell);
        if (state == null) {
            return false;
        }
        for (UnionState.Reason reason : UnionState.Reason.values()) {
            // Each reason gets one point, so every reason becomes a demand of the demo rally.
            state = UnionMath.offend(state, culprit.getUUID(), culprit.getScoreboardName(), reason, 1, state.day());
        }
        save(level, bell, state);
        // The bell is marked a demo before start so the new rally is not ended at once outside
        // work hours.
        DEMOS.add(GlobalPos.of(level.dimension(), bell));
        return start(level, bell, culprit);
    }

    /**
     * Plans a rally against the player for tomorrow and gives them the village's petition now, calling off
     * any rally. {@code true} means the petition was given.
     */
    public static boolean petition(ServerLevel level, BlockPos bell, ServerPlayer culprit) {
        UnionState state = at(level, bell);
        if (state == null) {
            return false;
        }
        if (state.rally().isPresent()) {
            state = finish(level, bell, state, UnionMath.Outcome.CALLED_OFF, null);
        }
        UnionState.Grievance g = state.grievance(culprit.getUUID());
        // With no grievance the petition demands prisoners, overwork and children.
        Set<UnionState.Reason> demands = g.reasons().isEmpty()
                ? Set.of(UnionState.Reason.PRISONERS, UnionState.Reason.OVERWORK, UnionState.Reason.CHILDREN)
                : g.reasons();
        UnionState.Rally rally = new UnionState.Rally(culprit.getUUID(), culprit.getScoreboardName(),
                demands, state.day() + 1, false, Optional.empty(), Optional.empty());
        // The wait before the next rally is cleared and any thanks dropped.
        UnionState planned = state.withRally(Optional.of(rally)).withDay(state.day(), state.grievances(), 0)
                .withThanks(Optional.empty(), state.nextThanksDay());
        save(level, bell, Petitions.give(
                level, bell, planned, rally, culprit, ServerText.tr("fairtrade.petition.from_village")));
        UPDATED.remove(GlobalPos.of(level.dimension(), bell));
        return true;
    }

    /**
     * Opens a thanks gathering for the player now, at any hour, calling off any rally.
     */
    public static boolean startThanks(ServerLevel level, BlockPos bell, ServerPlayer player) {
        UnionState state = at(level, bell);
        if (state == null) {
            return false;
        }
        // One gathering at a time.
        if (state.rally().isPresent()) {
            state = finish(level, bell, state, UnionMath.Outcome.CALLED_OFF, null);
        }
        GlobalPos key = GlobalPos.of(level.dimension(), bell);
        DEMOS.add(key);
        UPDATED.remove(key);
        // Any thanks already under way is cleared first so thank starts a fresh gathering.
        thank(level, bell, state.withThanks(Optional.empty(), state.nextThanksDay()), player);
        return true;
    }

    /**
     * Ends a rally as called off, or a thanks gathering as not given. {@code true} when there was one to
     * end.
     */
    public static boolean stop(ServerLevel level, BlockPos bell) {
        UnionState state = at(level, bell);
        // Thanks are only stopped when no rally exists; a rally, planned or active, is called off
        // instead.
        if (state != null && state.rally().isEmpty() && state.thanks().isPresent()) {
            endThanks(level, bell, state, null, null);
            return true;
        }
        if (state == null || state.rally().isEmpty()) {
            return false;
        }
        finish(level, bell, state, UnionMath.Outcome.CALLED_OFF, null);
        return true;
    }

    /**
     * Strikes one player off a village's books entirely. Their active rally is called off.
     */
    public static boolean forgive(ServerLevel level, BlockPos bell, UUID player) {
        UnionState state = at(level, bell);
        if (state == null || !state.grievances().containsKey(player)) {
            return false;
        }
        // Only an active rally is finished here; a planned rally against the player is left for
        // forgive to handle.
        if (state.rally().filter(r -> r.culprit().equals(player) && r.active()).isPresent()) {
            state = finish(level, bell, state, UnionMath.Outcome.CALLED_OFF, null);
        }
        save(level, bell, UnionMath.forgive(state, player, UnionJournal.Kind.FORGIVEN, state.day(), tick(level)));
        return true;
    }

    /**
     * Books one grievance for debugging, clearing any wait before the next rally. {@code true} means one
     * was booked.
     */
    public static boolean debugOffend(
            ServerLevel level, BlockPos bell, ServerPlayer player, UnionState.Reason reason,
            UnionState.Cause cause, int points, @Nullable Villager about) {
        UnionState state = enabled() ? at(level, bell) : null;
        if (state == null) {
            return false;
        }
        // Clear the wait before the next rally.
        if (state.nextRallyDay() > state.day()) {
            save(level, bell, state.withDay(state.day(), state.grievances(), state.day()));
        }
        // Prisoner causes name the villager held.
        boolean prisoner = about != null && (cause == UnionState.Cause.CELLS || cause == UnionState.Cause.BOATS);
        offend(level, bell, player.getUUID(), player.getScoreboardName(),
                reason, cause, points, about != null ? who(about) : "",
                prisoner ? about.getUUID() : null);
        UPDATED.remove(GlobalPos.of(level.dimension(), bell));
        return true;
    }

    /** Sets a player's ignored rallies and boycott directly, for debugging. */
    public static boolean debugEscalate(
            ServerLevel level, BlockPos bell, ServerPlayer player, int ignored, boolean boycott) {
        UnionState state = enabled() ? at(level, bell) : null;
        if (state == null) {
            return false;
        }
        UnionState.Grievance g = state.grievance(player.getUUID());
        // A boycott lasts at least a day.
        long until = boycott ? state.day() + Math.max(1, ConfigManager.get().rallies.boycottDays) : 0;
        save(level, bell, state.withGrievance(player.getUUID(),
                new UnionState.Grievance(player.getScoreboardName(), g.points(), g.reasons(),
                        g.lastDay(), Math.max(0, ignored), until, -1, g.causes(), g.prisoners(), g.wrecked())));
        GolemWarning.clear();
        UPDATED.remove(GlobalPos.of(level.dimension(), bell));
        return true;
    }

    /**
     * Wipes a village's book: ends whatever is going on, stops any breakout, and forgets everything kept
     * in memory for the village.
     */
    public static boolean debugReset(ServerLevel level, BlockPos bell) {
        UnionState state = enabled() ? at(level, bell) : null;
        if (state == null) {
            return false;
        }
        stop(level, bell); // ends a rally or a thanks gathering, called off
        Breakout.end(level, bell);
        GlobalPos key = GlobalPos.of(level.dimension(), bell);
        DEMOS.remove(key);
        GIVERS.remove(key);
        SPEECHES.remove(key);
        UPDATED.remove(key);
        // Saving EMPTY stores no attachment at all, as with a bare bell.
        save(level, bell, UnionState.EMPTY);
        return true;
    }
}
