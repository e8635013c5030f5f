/*
 * Decides what each working villager should be doing and tracks how tired it gets. Rules come from
 * attachments: village laws sit on the bell block entity, while the personal schedule, fatigue,
 * confused offers and last-update clock sit on the villager. governing resolves which schedule
 * wins, and scheduledOverride turns it into an activity, or null to leave the vanilla day in
 * charge. tick runs update every 20 ticks per villager. update adds fatigue from elapsed and
 * skipped time, counts down sick leave, and on reaching 100 calls collapse, which may kill the
 * villager or cost it its job and tells nearby players.
 */
package com.fensalia.fairtrade.laws;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.VillageCalendar;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.debug.ModProfiler;
import com.fensalia.fairtrade.leisure.Leisure;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.FairTradeMerchant;
import com.fensalia.fairtrade.trader.TradeSession;
import com.fensalia.fairtrade.union.Union;

import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.attribute.EnvironmentAttributes;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.entity.schedule.Activity;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.phys.AABB;

import org.jspecify.annotations.Nullable;

/**
 * Закони села: розпорядок дня мешканців, втома, лікарняні та оголошення про них.
 *
 * <p>Що мешканцю робити зараз — {@link #scheduledOverride}: союз &gt; особистий
 * розпорядок &gt; розпорядок села &gt; ванільний день.
 */
public final class Laws {

    /** Закони села, збережені на дзвоні; {@code null} — законів нема. */
    public static final Attachment<VillageLaws> VILLAGE_LAWS =
            Platform.INSTANCE.<VillageLaws>attachment(FairTrade.id("village_laws"), VillageLaws.CODEC);

    /** Особистий розпорядок одного мешканця; {@code null} — нема. */
    public static final Attachment<PersonalSchedule> PERSONAL_SCHEDULE =
            Platform.INSTANCE.<PersonalSchedule>attachment(FairTrade.id("personal_schedule"), PersonalSchedule.CODEC);

    /** Стан втоми мешканця; {@code null} — повністю відпочив. */
    public static final Attachment<FatigueState> FATIGUE =
            Platform.INSTANCE.<FatigueState>attachment(FairTrade.id("fatigue"), FatigueState.CODEC);

    /** Пропозиції, вичерпані через плутанину, і скільки разів ними користувались до того. */
    public static final Attachment<List<TradeSession.Confusion>> CONFUSED_OFFERS =
            Platform.INSTANCE.<List<TradeSession.Confusion>>attachment(FairTrade.id("confused_offers"), TradeSession.Confusion.CODEC.listOf());

    /** Коли втому мешканця рахували востаннє: ігровий час і годинник світу. */
    private static final Attachment<LastUpdate> LAST_UPDATE =
            Platform.INSTANCE.<LastUpdate>attachment(FairTrade.id("fatigue_clock"), null);

    /**
     * Work is spread out: each villager updates once per 20 ticks, on a tick offset by its entity
     * id.
     */
    private static final int UPDATE_INTERVAL = 20;

    /** Найбільший проміжок між оновленнями, який ще зараховується у втому; довший — лише новий відлік. */
    private static final long MAX_TICK_GAP = 60L;

    /** З якої різниці між ходом годинника і реальним часом вважаємо, що час перескочили. */
    private static final long SKIP_THRESHOLD = 100L;

    /** Радіус, у якому гравці чують новини про мешканця. */
    private static final double NEWS_RADIUS = 48.0;

    private Laws() {}

    /**
     * Calling it loads the class, which runs the static attachment declarations above.
     */
    public static void init() {}

    /** Звідки взявся розпорядок: ванільний, села чи особистий. */
    public enum Source {

        DEFAULT("default"), VILLAGE("village"), PERSONAL("personal");

        private final String key;

        Source(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /** Момент останнього підрахунку втоми. */
    private record LastUpdate(long gameTime, long clock) {}

    /** Чинний розпорядок мешканця, його джерело, дзвін і закони села. */
    public record Governing(
            WorkSchedule schedule,
            Source source,
            @Nullable BlockPos bell,
            @Nullable VillageLaws village) {}

    /** Дзвін мешканця з {@code MEETING_POINT}, якщо він завантажений і ще стоїть. */
    public static @Nullable BlockPos bellOf(Villager villager, ServerLevel level) {
        // The meeting point is a GlobalPos, so a point in another dimension cannot be resolved
        // here and yields null.
        Optional<GlobalPos> meetingPoint = villager.getBrain().getMemory(MemoryModuleType.MEETING_POINT);
        if (meetingPoint.isEmpty() || !meetingPoint.get().dimension().equals(level.dimension()))
            return null;
        BlockPos pos = meetingPoint.get().pos();
        // The memory can outlive the bell or point into an unloaded spot; both cases give null.
        return level.isLoaded(pos) && level.getBlockEntity(pos) instanceof BellBlockEntity
                ? pos
                : null;
    }

    public static @Nullable VillageLaws villageLaws(ServerLevel level, BlockPos bell) {
        // Null both when no bell stands at the position and when the bell carries no laws.
        return level.getBlockEntity(bell) instanceof BellBlockEntity dzvin
                ? VILLAGE_LAWS.get(dzvin)
                : null;
    }

    public static void setVillageLaws(ServerLevel level, BlockPos bell, @Nullable VillageLaws laws) {
        if (level.getBlockEntity(bell) instanceof BellBlockEntity dzvin) {
            // Passing null removes the laws from the bell.
            VILLAGE_LAWS.set(dzvin, laws);
            // Marks the block entity dirty so the changed attachment is saved with the chunk;
            // nothing happens if no bell stands there.
            dzvin.setChanged();
        }
    }

    /** Особистий розпорядок важливіший за розпорядок села, а той — за ванільний. */
    public static Governing governing(Villager villager, ServerLevel level) {
        BlockPos bell = bellOf(villager, level);
        // Village laws are looked up even when a personal schedule wins, so callers such as
        // dayType still see the village calendar.
        VillageLaws village = bell != null ? villageLaws(level, bell) : null;
        PersonalSchedule personal = PERSONAL_SCHEDULE.get(villager);
        if (personal != null)
            return new Governing(personal.schedule(), Source.PERSONAL, bell, village);
        if (village != null)
            return new Governing(village.schedule(), Source.VILLAGE, bell, village);
        // The vanilla case keeps the bell but drops the village laws, which are known to be null
        // here.
        return new Governing(WorkSchedule.VANILLA, Source.DEFAULT, bell, null);
    }

    /** Закони не діють на дітей, безробітних і дурнів. */
    public static boolean appliesTo(Villager villager) {
        return ConfigManager.get().enabled
                && ConfigManager.get().laws.enabled
                && !villager.isBaby()
                && !villager.getVillagerData().profession().is(VillagerProfession.NONE)
                && !villager.getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    public static boolean fatigueApplies(Villager villager) {
        return appliesTo(villager) && ConfigManager.get().laws.fatigueEnabled;
    }

    /**
     * Заняття за розпорядком, а не за світом. {@code null} — розпорядок мовчить,
     * і мешканець живе ванільним днем.
     */
    public static @Nullable Activity scheduledOverride(Villager villager) {
        // try/finally stops the profiler section on every return path and on exceptions.
        long started = ModProfiler.start();
        try {
            return override(villager);
        } finally {
            ModProfiler.stop(ModProfiler.Section.LAWS, started);
        }
    }

    private static @Nullable Activity override(Villager villager) {
        // Villagers on a client level or without a brain are never overridden.
        if (!(villager.level() instanceof ServerLevel level) || villager.getBrain() == null)
            return null;
        // A union rally comes before appliesTo, so it holds villagers even when laws are off or
        // don't cover them.
        if (Union.rallying(villager) != null)
            return Activity.IDLE;
        if (!appliesTo(villager))
            return null;
        // A collapsed villager rests whatever its schedule says.
        if (fatigueApplies(villager) && fatigue(villager).collapsed())
            return Activity.REST;

        Governing governing = governing(villager, level);
        if (governing.source() == Source.DEFAULT)
            return null;
        // Slots are read from the overworld clock, so villagers in any dimension follow overworld
        // time.
        return activity(governing.schedule().slotAt(level.getOverworldClockTime()));
    }

    /** Заняття за розпорядком, а якщо його нема — ванільне заняття в цьому місці. */
    public static Activity scheduledActivity(Villager villager, ServerLevel level) {
        Activity override = scheduledOverride(villager);
        // Falls back to the world's VILLAGER_ACTIVITY attribute at the villager's position.
        return override != null
                ? override
                : level.environmentAttributes().getValue(EnvironmentAttributes.VILLAGER_ACTIVITY, villager.position());
    }

    /**
     * Який сьогодні день у селі за календарем; без законів, без календаря села чи з
     * вимкненим календарем — робочий.
     */
    public static VillageCalendar.DayType dayType(ServerLevel level, @Nullable VillageLaws laws) {
        FairTradeConfig.Calendar config = ConfigManager.get().calendar;
        // A calendar needs all three: laws on the bell, the calendar flag in those laws and the
        // calendar enabled in config.
        if (laws == null || !laws.calendar() || !config.enabled)
            return VillageCalendar.DayType.WORK;
        // Today's day number is classified by the configured calendar math.
        return config.math().type(Days.today(level));
    }

    /** У села мешканця сьогодні вихідний. */
    public static boolean dayOff(Villager villager, ServerLevel level) {
        // Uses the village's calendar even for a villager on a personal schedule.
        return appliesTo(villager)
                && dayType(level, governing(villager, level).village()) == VillageCalendar.DayType.DAY_OFF;
    }

    /** Ярмарковий день, і саме робочі години за чинним розпорядком мешканця. */
    public static boolean marketHours(Villager villager, ServerLevel level) {
        if (!appliesTo(villager))
            return false;
        Governing governing = governing(villager, level);
        // Both must hold: the village calendar marks a market day and the villager's own schedule
        // is in a work slot now.
        return dayType(level, governing.village()) == VillageCalendar.DayType.MARKET
                && governing.schedule().slotAt(level.getOverworldClockTime()) == WorkSchedule.Slot.WORK;
    }

    /**
     * Обідня перерва, яку дають закони: година посередині робочих годин розпорядку села
     * чи особистого, у звичайний робочий день.
     */
    public static boolean onBreak(Villager villager, ServerLevel level) {
        if (!appliesTo(villager))
            return false;
        Governing governing = governing(villager, level);
        // The vanilla day grants no break, and a market day or a day off has no work to pause.
        if (governing.source() == Source.DEFAULT
                || dayType(level, governing.village()) != VillageCalendar.DayType.WORK)
            return false;
        WorkSchedule schedule = governing.schedule();
        long clock = level.getOverworldClockTime();
        // Tick 0 of the day is 06:00, so clock tick 19000 is hour 1.
        int hour = (int) ((Math.floorMod(clock, 24000L) / 1000L + WorkSchedule.SUNRISE_HOUR) % 24L);
        // Work 08:00-15:00 breaks at 11:00, and a night shift 22:00-04:00 at 01:00.
        int lunch = Math.floorMod(schedule.workStart() + schedule.workHours() / 2, WorkSchedule.HOURS_PER_DAY);
        // Lunch lasts the whole in-game hour, 1000 ticks; the slot check also requires that hour
        // to still be inside work.
        return hour == lunch && schedule.slotAt(clock) == WorkSchedule.Slot.WORK;
    }

    public static FatigueState fatigue(Villager villager) {
        FatigueState state = FATIGUE.get(villager);
        // A missing attachment reads as RESTED, matching setFatigue, which stores null for that
        // state.
        return state != null ? state : FatigueState.RESTED;
    }

    /** Повністю відпочилий мешканець нічого не зберігає. */
    public static void setFatigue(Villager villager, FatigueState state) {
        // A value of zero or below with no collapse is stored as null, removing the attachment.
        FATIGUE.set(villager, state.value() <= 0.0 && !state.collapsed() ? null : state);
    }

    public static FatigueMath.Level level(Villager villager) {
        // With fatigue off, stored fatigue is ignored and every villager reads as rested.
        if (!fatigueApplies(villager))
            return FatigueMath.Level.RESTED;
        FatigueState state = fatigue(villager);
        return ConfigManager.get()
                .laws
                .fatigue()
                .level(state.value(), state.collapsed());
    }

    /** Задоволений той, хто відпочив, у доброму настрої і працює за розпорядком не довше дозволеного. */
    public static boolean isContent(Villager villager, ServerLevel level) {
        if (!appliesTo(villager)
                || level(villager) != FatigueMath.Level.RESTED
                || Leisure.mood(villager) != LeisureMath.Mood.FINE)
            return false;
        Governing governing = governing(villager, level);
        // Someone on the vanilla day is never content, however rested and cheerful.
        return governing.source() != Source.DEFAULT
                && governing.schedule().workHours() <= ConfigManager.get().laws.contentWorkHours;
    }

    public static void tick(Villager villager, ServerLevel level) {
        long started = ModProfiler.start();
        try {
            update(villager, level);
        } finally {
            ModProfiler.stop(ModProfiler.Section.LAWS, started);
        }
    }

    private static void update(Villager villager, ServerLevel level) {
        // Example: a villager with id 7 updates when tickCount mod 20 is 13.
        if ((villager.tickCount + villager.getId()) % UPDATE_INTERVAL != 0)
            return;

        // Offers are only put back once no trade session is open, so they don't change in the
        // middle of a trade.
        if (CONFUSED_OFFERS.has(villager) && ((FairTradeMerchant) villager).fairtrade$getSession() == null)
            restoreConfused(villager);

        // Placed after the offer restore, so confused offers are restored even when fatigue is
        // off.
        if (!fatigueApplies(villager))
            return;

        long now = level.getGameTime();
        long clock = level.getOverworldClockTime();
        LastUpdate last = LAST_UPDATE.get(villager);
        // The new mark is stored before any check, so a first update or a long gap just restarts
        // the count.
        LAST_UPDATE.set(villager, new LastUpdate(now, clock));
        // real is game ticks since the last update, normally 20, and 0 with no earlier record.
        long real = last != null ? now - last.gameTime() : 0L;
        // Gaps over 60 ticks, such as time spent unloaded, and non-positive gaps add nothing.
        if (real <= 0L || real > MAX_TICK_GAP)
            return;

        FatigueState state = fatigue(villager);
        Governing governing = governing(villager, level);
        // A rested villager on the vanilla day has nothing to recover from, so the rest of the
        // work is skipped.
        if (governing.source() == Source.DEFAULT && state.value() <= 0.0 && !state.collapsed())
            return;

        FairTradeConfig.Laws config = ConfigManager.get().laws;
        // Recovery rates are scaled by the villager's leisure factor.
        FatigueMath math = config.fatigue().withRecovery(Leisure.recoveryFactor(villager));
        // A remembered home decides whether skipped time counts as sleep or as plain rest.
        boolean hasBed = villager.getBrain().hasMemoryValue(MemoryModuleType.HOME);
        FatigueMath.Condition resting = villager.isSleeping() ? FatigueMath.Condition.SLEEPING : FatigueMath.Condition.RESTING;

        long passed = clock - last.clock();
        // skipped is clock time that ran ahead of real time by more than 100 ticks. Example: real
        // 20 after a jump forward of 6000 gives passed 6020 and skipped 6000. When the clock keeps
        // pace or runs backwards, skipped is 0.
        long skipped = passed - real > SKIP_THRESHOLD ? passed - real : 0L;

        double value;
        if (governing.source() == Source.DEFAULT || state.collapsed()) {
            // Dividing by 1000 turns ticks into in-game hours.
            value = math.step(state.value(), resting, real / 1000.0);
            // Skipped time counts at most one day, 24000 ticks or 24 hours.
            value = math.step(value, hasBed ? FatigueMath.Condition.SLEEPING : FatigueMath.Condition.RESTING,
                    Math.min(skipped, 24000L) / 1000.0);
        } else {
            FatigueMath.Condition condition = condition(villager);
            boolean recovering = condition == FatigueMath.Condition.RESTING || condition == FatigueMath.Condition.SLEEPING;
            // Rest counts real time, but other conditions count clock time clamped to real.
            // Example: with the clock frozen, passed is 0, so working adds nothing while resting
            // still recovers.
            long lived = recovering ? real : Math.clamp(passed, 0L, real);
            value = math.step(state.value(), condition, lived / 1000.0);
            if (skipped > 0L) {
                boolean hasJob = villager.getBrain().hasMemoryValue(MemoryModuleType.JOB_SITE);
                // The jump is simulated over the schedule starting just after the live part, at
                // last.clock() + real, and it is not capped at one day.
                value = math.skip(value, governing.schedule(), last.clock() + real, skipped, hasBed, hasJob);
            }
        }

        if (state.collapsed()) {
            double hours = (real + Math.min(skipped, 24000L)) / 1000.0;
            // Sick leave shrinks by real plus capped skipped hours, sped up near a cleric.
            // Example: 20 ticks is 0.02 h, and a speedup of 2 takes off 0.04 h.
            double left = state.sickHoursLeft() - hours * (hasCleric(villager, level, config) ? config.clericSpeedup : 1.0);
            if (left <= 0.0) {
                // As leave ends, fatigue is lowered to at most recoveredAt.
                setFatigue(villager, FatigueState.of(Math.min(value, config.recoveredAt)));
                FairTrade.debug("{} is back from sick leave", villager);
            } else setFatigue(villager, new FatigueState(value, true, left));
        } else if (value >= 100.0 && governing.source() != Source.DEFAULT)
            collapse(villager, level, config);
        else if (value != state.value())
            setFatigue(villager, FatigueState.of(value));

        // Effects play on every update that gets this far, using the level just stored.
        FatigueEffects.play(villager, level, level(villager));
    }

    /** Чи є поруч здоровий священник із робочим місцем хоча б першого рівня. */
    public static boolean hasCleric(Villager villager, ServerLevel level, FairTradeConfig.Laws config) {
        // inflate grows the box by the radius on every side, so the search area is a box, not a
        // sphere.
        AABB area = villager.getBoundingBox().inflate(config.clericRadius);
        return level.getEntitiesOfClass(
                        Villager.class,
                        area,
                        v -> v != villager
                                && v.isAlive()
                                && v.getVillagerData().profession().is(VillagerProfession.CLERIC)
                                && !fatigue(v).collapsed())
                .stream()
                .filter(cleric -> {
                    Optional<GlobalPos> site =
                            cleric.getBrain().getMemory(MemoryModuleType.JOB_SITE);
                    // The cleric's job site must be in this dimension and its shop must be tier 1
                    // or higher.
                    return site.isPresent()
                            && site.get().dimension().equals(level.dimension())
                            && ShopRegistry.INSTANCE
                                            .get(level, site.get().pos(), cleric.getVillagerData().profession(), false)
                                            .tier()
                                    >= 1;
                })
                .findAny()
                .isPresent();
    }

    /** Повертає вичерпаним через плутанину пропозиціям їхні колишні використання. */
    public static void restoreConfused(Villager villager) {
        List<TradeSession.Confusion> confused = CONFUSED_OFFERS.get(villager);
        // The attachment is removed before restoring, so each recorded list is applied at most
        // once.
        CONFUSED_OFFERS.remove(villager);
        if (confused == null)
            return;
        MerchantOffers offers = villager.getOffers();
        for (TradeSession.Confusion confusion : confused)
            if (confusion.index() < offers.size()) {
                MerchantOffer offer = offers.get(confusion.index());
                // Only offers that are still exhausted get their earlier use count back. Example:
                // a recorded count of 3 resets to 0 and then increments 3 times.
                if (offer.getUses() >= offer.getMaxUses()) {
                    offer.resetUses();
                    for (int i = 0; i < confusion.uses(); i++)
                        offer.increaseUses();
                }
            }
    }

    private static FatigueMath.Condition condition(Villager villager) {
        // Checked in order: sleeping, then resting, then working; anything else counts as awake.
        if (villager.isSleeping())
            return FatigueMath.Condition.SLEEPING;
        if (villager.getBrain().isActive(Activity.REST))
            return FatigueMath.Condition.RESTING;
        if (villager.getBrain().isActive(Activity.WORK))
            return FatigueMath.Condition.WORKING;
        return FatigueMath.Condition.AWAKE;
    }

    /** Мешканець падає від виснаження: лікарняний, можлива смерть або втрата роботи. */
    public static void collapse(Villager villager, ServerLevel level, FairTradeConfig.Laws config) {
        // Fatigue is pinned at 100 and collapsed, with the configured sick-leave hours to serve.
        setFatigue(villager, new FatigueState(100.0, true, config.sickLeaveHours));
        Component name = villager.getDisplayName();
        BlockPos pos = villager.blockPosition();
        FairTrade.debug("{} collapsed from exhaustion", villager);

        if (config.deathEnabled && villager.getRandom().nextDouble() < config.deathChance) {
            // The death news is sent before kill, while the name and position still describe a
            // living villager.
            announce(villager, level, ServerText
                    .tr("fairtrade.laws.died", name, pos.getX(), pos.getY(), pos.getZ())
                    .withStyle(ChatFormatting.DARK_RED));
            villager.kill(level);
            // A death ends here, so union handling and job loss apply only to survivors.
            return;
        }

        Union.onCollapse(villager, level);
        // Job loss is only rolled when the villager has a job site.
        boolean lostJob =
                villager.getBrain().hasMemoryValue(MemoryModuleType.JOB_SITE)
                        && villager.getRandom().nextDouble() < config.loseJobChance;
        if (lostJob) {
            // The workstation is released before the memory is erased.
            villager.releasePoi(MemoryModuleType.JOB_SITE);
            villager.getBrain().eraseMemory(MemoryModuleType.JOB_SITE);
        }
        String key = lostJob ? "fairtrade.laws.collapsed_lost_job" : "fairtrade.laws.collapsed";
        announce(villager, level, ServerText
                .tr(key, name, pos.getX(), pos.getY(), pos.getZ())
                .withStyle(ChatFormatting.RED));
    }

    /** Новина для гравців поблизу і для власника села — кожному один раз. */
    private static void announce(Villager villager, ServerLevel level, Component message) {
        if (!ConfigManager.get().messages.collapseNews)
            return;
        Set<UUID> told = new HashSet<>();
        // Only players in this level within 48 blocks are told; the set stops repeats.
        for (ServerPlayer player : level.players())
            if (player.distanceTo(villager) <= NEWS_RADIUS && told.add(player.getUUID()))
                player.sendSystemMessage(message);
        Governing governing = governing(villager, level);
        if (governing.village() != null && governing.village().owner().isPresent()) {
            // The owner is looked up across the whole server, so an owner in another dimension or
            // far away still hears the news, but only once.
            ServerPlayer owner =
                    level.getServer().getPlayerList().getPlayer(governing.village().owner().get());
            if (owner != null && told.add(owner.getUUID()))
                owner.sendSystemMessage(message);
        }
    }

    /** Переводить {@link WorkSchedule.Slot} у ванільне заняття. */
    private static Activity activity(WorkSchedule.Slot slot) {
        // The switch covers all four slots, so each slot maps to the vanilla activity of the same
        // name.
        return switch (slot) {
            case IDLE -> Activity.IDLE;
            case WORK -> Activity.WORK;
            case MEET -> Activity.MEET;
            case REST -> Activity.REST;
        };
    }
}
