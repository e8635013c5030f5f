/*
 * Builds the Brigadier subtree for the debug subcommands and carries out each command against the
 * bell nearest the source, which FairTradeCommand.nearestBell finds. Most handlers look up the
 * village laws or the UnionState at that bell, report through ServerText messages and return 1 on
 * success or 0 on refusal. Time skips turn a target hour or day into a tick delta against the
 * overworld clock and hand it to the vanilla "time add" command. The run command stores its
 * captured output in ANSWERS, keyed by player, and then triggers a panel refresh. That refresh
 * takes the log out of the map and sends it to the client with a fresh status report in a
 * DebugPanelPayload.
 */
package com.fensalia.fairtrade.command;

import com.mojang.brigadier.arguments.DoubleArgumentType;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.core.VillageCalendar;
import com.fensalia.fairtrade.core.WorkSchedule;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.laws.VillageLaws;
import com.fensalia.fairtrade.network.DebugPanelPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Union;
import com.fensalia.fairtrade.union.UnionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSource;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * The "debug" subcommands: the debug panel, time skips, union state changes and test scenes.
 */
final class DebugCommands {
    /**
     * Upper bound of the "time hours" argument; at 1000 ticks per hour, 240 hours is ten full
     * days.
     */
    private static final int MAX_HOURS = 240;
    /**
     * Upper bound of the "time days" argument, so the largest day skip is 30 * 24000 = 720000
     * ticks.
     */
    private static final int MAX_DAYS = 30;
    /**
     * Added to every skip that targets a schedule hour, a calendar day or a rally.
     */
    private static final int MARGIN_TICKS = 10; // land just past a boundary, never dead on it
    /**
     * Ticks in one day; clockText and hourTick split this into 24 hours of 1000 ticks each.
     */
    private static final int DAY_TICKS = 24000;

    /** What each command printed, keyed by who typed it. Read once when the panel next opens. */
    private static final Map<UUID, List<Component>> ANSWERS = new HashMap<>();

    private DebugCommands() {}

    /**
     * Attaches every debug subcommand to the given literal and returns that same builder. A bare
     * "debug" and "debug panel" open the panel, while "panel refresh" resends it with open set to
     * false. Hours and days are multiplied in long arithmetic before they reach skip.
     */
    static LiteralArgumentBuilder<CommandSourceStack> extend(LiteralArgumentBuilder<CommandSourceStack> debug) {
        LiteralArgumentBuilder<CommandSourceStack> points = Commands.literal("points");
        // One literal per UnionState.Reason, named by its serialized name, so a new Reason gains a
        // subcommand here by itself; cause() must then cover it too.
        for (UnionState.Reason reason : UnionState.Reason.values()) {
            points.then(Commands.literal(reason.getSerializedName())
                    .then(Commands.argument("points", IntegerArgumentType.integer(1, 100)).executes(c ->
                            points(c.getSource(), reason, IntegerArgumentType.getInteger(c, "points")))));
        }

        // The morning, work, evening and night literals jump to the wakeUp, workStart, workEnd and
        // bedtime hours of the nearest village's schedule.
        return debug
                .executes(c -> panel(c.getSource(), true))
                .then(Commands.literal("panel")
                        .executes(c -> panel(c.getSource(), true))
                        .then(Commands.literal("refresh").executes(c -> panel(c.getSource(), false))))
                .then(Commands.literal("run")
                        .then(Commands.argument("command", StringArgumentType.greedyString())
                                .executes(c -> run(c.getSource(), StringArgumentType.getString(c, "command")))))
                .then(Commands.literal("time")
                        .then(Commands.literal("hours")
                                .then(Commands.argument("hours", IntegerArgumentType.integer(1, MAX_HOURS))
                                        .executes(c -> skip(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "hours") * 1000L))))
                        .then(Commands.literal("days")
                                .then(Commands.argument("days", IntegerArgumentType.integer(1, MAX_DAYS))
                                        .executes(c -> skip(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "days") * (long) DAY_TICKS))))
                        .then(Commands.literal("morning")
                                .executes(c -> skipTo(c.getSource(), schedule(c.getSource()).wakeUp())))
                        .then(Commands.literal("work")
                                .executes(c -> skipTo(c.getSource(), schedule(c.getSource()).workStart())))
                        .then(Commands.literal("evening")
                                .executes(c -> skipTo(c.getSource(), schedule(c.getSource()).workEnd())))
                        .then(Commands.literal("night")
                                .executes(c -> skipTo(c.getSource(), schedule(c.getSource()).bedtime())))
                        .then(Commands.literal("rally")
                                .executes(c -> skipToRally(c.getSource())))
                        .then(Commands.literal("market")
                                .executes(c -> skipToDay(c.getSource(), VillageCalendar.DayType.MARKET)))
                        .then(Commands.literal("day_off")
                                .executes(c -> skipToDay(c.getSource(), VillageCalendar.DayType.DAY_OFF))))
                .then(Commands.literal("union")
                        .then(points)
                        .then(Commands.literal("threshold")
                                .executes(c -> threshold(c.getSource())))
                        .then(Commands.literal("ignored")
                                .then(Commands.argument("rallies", IntegerArgumentType.integer(0, 10))
                                        .executes(c -> ignored(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "rallies")))))
                        .then(Commands.literal("boycott")
                                .executes(c -> boycott(c.getSource())))
                        .then(Commands.literal("golem")
                                .executes(c -> golem(c.getSource())))
                        .then(Commands.literal("reset")
                                .executes(c -> reset(c.getSource()))))
                .then(Commands.literal("scene")
                        .then(Commands.literal("village")
                                .executes(c -> DebugScenes.village(c.getSource(), false))
                                .then(Commands.literal("force")
                                        .executes(c -> DebugScenes.village(c.getSource(), true))))
                        .then(Commands.literal("cage")
                                .executes(c -> DebugScenes.cage(c.getSource())))
                        .then(Commands.literal("boat")
                                .executes(c -> DebugScenes.boat(c.getSource())))
                        .then(Commands.literal("hit")
                                .executes(c -> DebugScenes.hit(c.getSource(), false)))
                        .then(Commands.literal("kill")
                                .executes(c -> DebugScenes.hit(c.getSource(), true)))
                        .then(Commands.literal("overwork")
                                .executes(c -> DebugScenes.overwork(c.getSource())))
                        .then(Commands.literal("bed")
                                .executes(c -> DebugScenes.bed(c.getSource()))))
                .then(Commands.literal("order")
                        .then(Commands.literal("finish")
                                .executes(c -> DebugScenes.finishOrder(c.getSource()))))
                .then(Commands.literal("affinity")
                        .executes(c -> DebugScenes.affinity(c.getSource(), null))
                        .then(Commands.literal("set")
                                .then(Commands.argument("points", DoubleArgumentType.doubleArg(0, 1000))
                                        .executes(c -> DebugScenes.affinity(c.getSource(),
                                                DoubleArgumentType.getDouble(c, "points")))))
                        .then(Commands.literal("idle")
                                .then(Commands.argument("days", IntegerArgumentType.integer(1, 1000))
                                        .executes(c -> DebugScenes.affinityIdle(c.getSource(),
                                                IntegerArgumentType.getInteger(c, "days"))))))
                .then(Commands.literal("trust")
                        .executes(c -> DebugScenes.trust(c.getSource(), null))
                        .then(Commands.literal("deeds")
                                .then(Commands.argument("amount", DoubleArgumentType.doubleArg(-200, 200))
                                        .executes(c -> DebugScenes.trust(c.getSource(),
                                                DoubleArgumentType.getDouble(c, "amount")))))
                        .then(grant()));
    }

    /**
     * Builds "grant" with one literal per TrustMath.Step key, and each one calls DebugScenes.grant
     * with that step.
     */
    private static LiteralArgumentBuilder<CommandSourceStack> grant() {
        LiteralArgumentBuilder<CommandSourceStack> grant = Commands.literal("grant");
        for (TrustMath.Step step : TrustMath.Step.values()) {
            // OUTCAST gets no grant literal.
            if (step == TrustMath.Step.OUTCAST) continue;
            grant.then(Commands.literal(step.key()).executes(c -> DebugScenes.grant(c.getSource(), step)));
        }
        return grant;
    }

    // --- The panel ---

    private static int panel(CommandSourceStack source, boolean open) throws CommandSyntaxException {
        // getPlayerOrException throws for a source that is not a player, so the console cannot
        // open the panel.
        ServerPlayer player = source.getPlayerOrException();
        // Reading and removing the entry means a captured log is shown once; a later panel call
        // sends an empty log.
        List<Component> log = ANSWERS.getOrDefault(player.getUUID(), List.of());
        // The entry is removed before the client check below, so the log is dropped even when the
        // payload cannot be sent.
        ANSWERS.remove(player.getUUID());

        // A client that cannot receive the payload gets a failure message instead.
        if (!Platform.INSTANCE.canSend(player, DebugPanelPayload.TYPE)) {
            source.sendFailure(ServerText.tr("fairtrade.debug.no_client"));
            return 0;
        }
        // The status lines are rebuilt on every call. The payload gets a copy of the log, taken by
        // List.copyOf.
        Platform.INSTANCE.send(player, new DebugPanelPayload(open, status(source, player), List.copyOf(log)));
        return 1;
    }

    /**
     * Run a command line as the player and remember what it said. The answer goes both into the
     * captured log and to the player's chat; afterwards the panel is refreshed.
     */
    private static int run(CommandSourceStack source, String command) throws CommandSyntaxException {
        // A fresh log replaces any unread one. It is stored before the command runs, so the
        // refresh further down finds it in ANSWERS.
        ServerPlayer player = source.getPlayerOrException();
        List<Component> log = new ArrayList<>();
        ANSWERS.put(player.getUUID(), log);

        // Only one leading slash is stripped.
        String line = command.startsWith("/") ? command.substring(1) : command;
        // The source keeps its permissions, level and position, but every reply goes through
        // Capture into the log as well as to the player.
        source.getServer().getCommands().performPrefixedCommand(source.withSource(new Capture(player, log)), line);
        // This goes through the dispatcher with the original source, which reaches panel(source,
        // false); that call takes out the log just filled and sends it.
        source.getServer().getCommands().performPrefixedCommand(source, "fairtrade debug panel refresh");
        return 1;
    }

    /** A CommandSource that answers twice: the player AND the captured log. */
    private record Capture(ServerPlayer player, List<Component> lines) implements CommandSource {
        /**
         * Each message is appended to the log and then forwarded to the player unchanged.
         */
        @Override
        public void sendSystemMessage(Component message) {
            lines.add(message);
            player.sendSystemMessage(message);
        }

        /**
         * Success, failure and admin-broadcast messages are all accepted, so every kind of reply
         * reaches sendSystemMessage and lands in the log.
         */
        @Override
        public boolean acceptsSuccess() {
            return true;
        }

        @Override
        public boolean acceptsFailure() {
            return true;
        }

        @Override
        public boolean shouldInformAdmins() {
            return true;
        }
    }

    /**
     * Builds the panel's status report: a time line, then bell and union details or the reason
     * they are missing, then a note when the player is in creative mode.
     */
    private static List<Component> status(CommandSourceStack source, ServerPlayer player) {
        ServerLevel level = source.getLevel();
        List<Component> lines = new ArrayList<>();

        // The same clock value feeds the shown time and the current schedule slot, so the two
        // always agree.
        long clock = level.getOverworldClockTime();
        lines.add(ServerText.tr("fairtrade.debug.status.time",
                Days.today(level), clockText(clock), slotName(schedule(source).slotAt(clock))).withStyle(ChatFormatting.WHITE));

        // No bell comes first, then a disabled union; only when both are present are the bell
        // position, villager count, union report and debug lines added.
        Optional<BlockPos> bell = FairTradeCommand.nearestBell(source);
        if (bell.isEmpty()) {
            lines.add(ServerText.tr("fairtrade.debug.status.no_bell").withStyle(ChatFormatting.GRAY));
        } else if (!Union.enabled()) {
            lines.add(ServerText.tr("fairtrade.debug.no_union").withStyle(ChatFormatting.GRAY));
        } else {
            BlockPos pos = bell.get();
            // The whole picture, so an "it broke" bug arrives with the numbers that prove it.
            lines.add(ServerText.tr("fairtrade.debug.status.bell",
                    pos.getX(), pos.getY(), pos.getZ(), Union.villagersOf(level, pos).size()).withStyle(ChatFormatting.WHITE));
            List<Component> report = Union.report(level, pos);
            // An empty report is replaced by a single gray "none" line, so the bell section is
            // never left without a report line.
            lines.addAll(report.isEmpty() ? List.of(ServerText.tr("fairtrade.union.report.none").withStyle(ChatFormatting.GRAY)) : report);
            lines.addAll(Union.debug(level, pos));
        }

        if (player.isCreative()) {
            lines.add(ServerText.tr("fairtrade.debug.status.creative").withStyle(ChatFormatting.GRAY));
        }
        return lines;
    }

    // --- Time ---

    private static String clockText(long clock) {
        // floorMod keeps the tick of day in 0..23999 even for a negative clock. Tick 12500 gives
        // hour (12 + 6) % 24 = 18 and minute 500 * 60 / 1000 = 30, so "18:30"; tick 18000 gives
        // "00:00".
        long tick = Math.floorMod(clock, DAY_TICKS);
        long hour = (tick / 1000 + 6) % 24; // tick 0 is 06:00
        long minute = (tick % 1000) * 60 / 1000;
        return String.format(Locale.ROOT, "%02d:%02d", hour, minute);
    }

    /**
     * The switch has no default, so a new WorkSchedule.Slot needs its own case and key here.
     */
    private static Component slotName(WorkSchedule.Slot slot) {
        return ServerText.tr(switch (slot) {
            case WORK -> "fairtrade.debug.slot.work";
            case MEET -> "fairtrade.debug.slot.meet";
            case REST -> "fairtrade.debug.slot.rest";
            case IDLE -> "fairtrade.debug.slot.idle";
        });
    }

    /**
     * Village laws are used only when a bell is found and laws are enabled in the config.
     * WorkSchedule.VANILLA is the fallback in every other case, including when Laws.villageLaws
     * returns null.
     */
    private static WorkSchedule schedule(CommandSourceStack source) {
        Optional<BlockPos> bell = FairTradeCommand.nearestBell(source);
        VillageLaws laws = bell.isPresent() && ConfigManager.get().laws.enabled
                ? Laws.villageLaws(source.getLevel(), bell.get()) : null;
        return laws != null ? laws.schedule() : WorkSchedule.VANILLA;
    }

    /** Tick of the day at a schedule hour, with the 06:00-at-tick-0 offset applied. */
    private static long hourTick(int hour) {
        // Hour 6 gives tick 0, hour 18 gives 12000, and hour 2 gives floorMod(-4000, 24000) =
        // 20000.
        return Math.floorMod((hour - 6) * 1000L, DAY_TICKS);
    }

    private static int skipTo(CommandSourceStack source, int hour) {
        long clock = source.getLevel().getOverworldClockTime();
        // The forward distance to the target lies in 0..23999. With the clock at tick 6000 and a
        // target at hour 8 (tick 2000), it is floorMod(-4000, 24000) = 20000, and the skip is
        // 20010. A distance of 0 becomes a whole day.
        long ticks = Math.floorMod(hourTick(hour) - Math.floorMod(clock, DAY_TICKS), DAY_TICKS);
        // Already there means tomorrow.
        return skip(source, (ticks <= 0 ? DAY_TICKS : ticks) + MARGIN_TICKS);
    }

    /** Vanilla's own command does the wrapping; this only words what we asked for. */
    private static int skip(CommandSourceStack source, long ticks) {
        // The landing clock is computed before the time command runs, and it drives the day and
        // time in the message.
        long clock = source.getLevel().getOverworldClockTime() + ticks;
        // Output is suppressed so vanilla's own feedback is hidden and only the message below is
        // shown.
        source.getServer().getCommands().performPrefixedCommand(source.withSuppressedOutput(), "time add " + ticks);
        // Whole hours print without decimals, so 5000 ticks gives "5"; anything else prints one
        // decimal, so 20010 ticks gives "20.0".
        String hours = ticks % 1000 == 0 ? Long.toString(ticks / 1000) : String.format(Locale.ROOT, "%.1f", ticks / 1000.0);
        // The day shown is Days.ahead for the level plus LeisureMath.day of the landing clock.
        source.sendSuccess(() -> ServerText.tr("fairtrade.debug.time.skipped",
                hours, Days.ahead(source.getLevel()) + LeisureMath.day(clock), clockText(clock)), false);
        return 1;
    }

    /**
     * Jump to the start of work on the next day of the given calendar type.
     */
    private static int skipToDay(CommandSourceStack source, VillageCalendar.DayType type) {
        ServerLevel level = source.getLevel();
        Optional<BlockPos> bell = FairTradeCommand.nearestBell(source);
        VillageLaws laws = bell.map(b -> Laws.villageLaws(level, b)).orElse(null);
        // Refuses when there is no bell, Laws.villageLaws gives null, the village has no calendar,
        // or the calendar is disabled in the config.
        if (laws == null || !laws.calendar() || !ConfigManager.get().calendar.enabled) {
            source.sendFailure(ServerText.tr("fairtrade.debug.time.no_calendar"));
            return 0;
        }
        VillageCalendar calendar = ConfigManager.get().calendar.math();
        long clock = level.getOverworldClockTime();
        long today = Days.today(level);
        // Today already counts if it carries the kind and the day has not landed yet.
        long start = hourTick(laws.schedule().workStart()) + MARGIN_TICKS;
        // start is the tick of day of the village's work start plus the margin. Today is chosen
        // only if it has the wanted type and its tick of day is still before start; otherwise
        // calendar.next picks the day.
        long day = calendar.type(today) == type && Math.floorMod(clock, DAY_TICKS) < start
                ? today : calendar.next(today, type);
        // A negative day from calendar.next means no such day could be found, and the command
        // refuses.
        if (day < 0) {
            source.sendFailure(ServerText.tr("fairtrade.debug.time.no_such_day"));
            return 0;
        }
        // With Days.ahead at 0, day 3, start 2010 and the clock at 50000, the skip is 3 * 24000 +
        // 2010 - 50000 = 24010 ticks.
        return skip(source, (day - Days.ahead(level)) * DAY_TICKS + start - clock);
    }

    /**
     * Jump to the start of the next work hour on the planned rally's day. Refuses, with the
     * reason, when there is no union, no planned rally, the rally is already on, or the culprit is
     * not online.
     */
    private static int skipToRally(CommandSourceStack source) {
        ServerLevel level = source.getLevel();
        Optional<BlockPos> bell = FairTradeCommand.nearestBell(source);
        // State is looked up only when a bell exists and the union is enabled; a null from
        // Union.at is refused the same way.
        UnionState state = bell.isPresent() && Union.enabled() ? Union.at(level, bell.get()) : null;
        if (state == null) {
            source.sendFailure(ServerText.tr("fairtrade.debug.no_union"));
            return 0;
        }
        Optional<UnionState.Rally> planned = state.rally();
        if (planned.isEmpty()) {
            source.sendFailure(ServerText.tr("fairtrade.debug.time.no_rally"));
            return 0;
        }
        UnionState.Rally rally = planned.get();
        // A rally that is already active is refused, as there is nothing to wait for.
        if (rally.active()) {
            source.sendFailure(ServerText.tr("fairtrade.debug.time.rally_on"));
            return 0;
        }
        // The culprit has to be on this server for the rally to be worth skipping to.
        if (level.getServer().getPlayerList().getPlayer(rally.culprit()) == null) {
            source.sendFailure(ServerText.tr("fairtrade.debug.time.culprit_away", rally.culpritName()));
            return 0;
        }
        WorkSchedule schedule = schedule(source);
        long clock = level.getOverworldClockTime();
        // On or after the rally day, during the WORK slot, nothing is skipped and the command
        // reports that the rally is now, returning success.
        if (Days.today(level) >= rally.day() && schedule.slotAt(clock) == WorkSchedule.Slot.WORK) {
            source.sendSuccess(() -> ServerText.tr("fairtrade.debug.time.rally_now"), false);
            return 1;
        }
        // The gathering day, or - if today's work start is already past - the next one.
        long day = Math.max(rally.day(), Days.today(level)) - Days.ahead(level);
        // The later of the rally day and today is taken relative to Days.ahead. With rally day 5,
        // today 4, Days.ahead 0 and work at hour 8, start is 5 * 24000 + 2000 = 122000.
        long start = day * DAY_TICKS + hourTick(schedule.workStart());
        // A start at or before the current clock is moved one day later, so the skip is always
        // forward.
        if (start <= clock) start += DAY_TICKS;
        // The margin lands the clock just inside the work slot rather than on its first tick.
        return skip(source, start - clock + MARGIN_TICKS);
    }

    // --- Union ---

    /**
     * The nearest bell if the union is enabled; otherwise empty, with a failure message.
     */
    static Optional<BlockPos> unionBell(CommandSourceStack source) {
        // When the union is disabled, no bell search is made; both that case and a missing bell
        // give the same failure message.
        Optional<BlockPos> bell = Union.enabled() ? FairTradeCommand.nearestBell(source) : Optional.empty();
        if (bell.isEmpty()) source.sendFailure(ServerText.tr("fairtrade.debug.no_union"));
        return bell;
    }

    /**
     * Add grievance points for the given reason against the nearest bell.
     */
    private static int points(CommandSourceStack source, UnionState.Reason reason, int points)
            throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<BlockPos> bell = unionBell(source);
        // Returns 0 without a report when there is no bell or Union.debugOffend returns false; the
        // grievance is filed under the Cause that cause() maps the reason to.
        if (bell.isEmpty() || !Union.debugOffend(source.getLevel(), bell.get(), player, reason, cause(reason), points, null)) return 0;
        tellPoints(source, bell.get(), player, reason, points);
        return 1;
    }

    /**
     * Add exactly enough grievance points to reach the rally threshold.
     */
    private static int threshold(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<BlockPos> bell = unionBell(source);
        UnionState state = bell.isPresent() ? Union.at(source.getLevel(), bell.get()) : null;
        if (state == null) return 0;
        // A configured threshold of 0 or below counts as 1.
        int threshold = Math.max(1, ConfigManager.get().rallies.threshold);
        // Only the gap to the threshold is added. With threshold 10 and 7 points now, 3 points are
        // filed; with 12 points, nothing is filed and the command reports that the threshold is
        // reached.
        int missing = threshold - state.grievance(player.getUUID()).points();
        if (missing <= 0) {
            source.sendSuccess(() -> ServerText.tr("fairtrade.debug.union.at_threshold", threshold), false);
            return 1;
        }
        // The top-up is always filed under the KILLING reason and cause.
        Union.debugOffend(source.getLevel(), bell.get(), player, UnionState.Reason.KILLING, UnionState.Cause.KILLING, missing, null);
        tellPoints(source, bell.get(), player, UnionState.Reason.KILLING, missing);
        return 1;
    }

    /**
     * State is read again after the change to show the new total; a null state shows 0.
     */
    private static void tellPoints(CommandSourceStack source, BlockPos bell, ServerPlayer player, UnionState.Reason reason, int points) {
        UnionState state = Union.at(source.getLevel(), bell);
        int now = state != null ? state.grievance(player.getUUID()).points() : 0;
        source.sendSuccess(() -> ServerText.tr("fairtrade.debug.union.points",
                points, Union.demands(Set.of(reason)), now, ConfigManager.get().rallies.threshold), false);
    }

    /** The cause a debug grievance is filed under for each reason. */
    private static UnionState.Cause cause(UnionState.Reason reason) {
        // The switch has no default, so every Reason must map to a Cause. PRISONERS is filed as
        // CELLS.
        return switch (reason) {
            case PRISONERS -> UnionState.Cause.CELLS;
            case KILLING -> UnionState.Cause.KILLING;
            case OVERWORK -> UnionState.Cause.OVERWORK;
            case CHILDREN -> UnionState.Cause.CHILDREN;
            case HOMES -> UnionState.Cause.HOMES;
        };
    }

    /**
     * Set the number of ignored rallies, without waiting through them.
     */
    private static int ignored(CommandSourceStack source, int rallies) throws CommandSyntaxException {
        // The ignored count is set through Union.debugEscalate with the boycott flag off; it fails
        // with 0 when there is no bell or the call returns false.
        ServerPlayer player = source.getPlayerOrException();
        Optional<BlockPos> unit = unionBell(source);
        if (unit.isEmpty() || !Union.debugEscalate(source.getLevel(), unit.get(), player, rallies, false)) return 0;
        FairTradeConfig.Rallies cfg = ConfigManager.get().rallies;
        // The message puts the new count next to the configured jailbreak, golem and boycott
        // points.
        source.sendSuccess(() -> ServerText.tr("fairtrade.debug.union.ignored",
                rallies, cfg.jailbreakAfter, cfg.golemAfter, cfg.boycottAfter), false);
        return 1;
    }

    /**
     * Escalate to the configured boycott point and start a boycott.
     */
    private static int boycott(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<BlockPos> unit = unionBell(source);
        FairTradeConfig.Rallies cfg = ConfigManager.get().rallies;
        // Escalates to the boycott point, raised to at least 1, with the boycott flag on; the
        // message shows the boycott length, also raised to at least 1.
        if (unit.isEmpty() || !Union.debugEscalate(source.getLevel(), unit.get(), player, Math.max(1, cfg.boycottAfter), true)) return 0;
        source.sendSuccess(() -> ServerText.tr("fairtrade.debug.union.boycott", Math.max(1, cfg.boycottDays)), false);
        return 1;
    }

    /**
     * Escalate to at least the configured golem point, keeping any boycott that is running.
     */
    private static int golem(CommandSourceStack source) throws CommandSyntaxException {
        ServerPlayer player = source.getPlayerOrException();
        Optional<BlockPos> unit = unionBell(source);
        UnionState state = unit.isPresent() ? Union.at(source.getLevel(), unit.get()) : null;
        if (state == null) return 0;
        // The larger of the current count and the golem point is taken, so the count never drops.
        // With 5 ignored and a golem point of 3, it stays 5.
        int ignored = Math.max(state.grievance(player.getUUID()).ignored(), Math.max(1, ConfigManager.get().rallies.golemAfter));
        // Passing whether the player is boycotted on the state's current day keeps a running
        // boycott in place.
        Union.debugEscalate(source.getLevel(), unit.get(), player, ignored,
                state.grievance(player.getUUID()).boycotted(state.day()));
        // The golemWarning config chooses between the two confirmation messages.
        source.sendSuccess(() -> ServerText.tr(ConfigManager.get().rallies.golemWarning
                ? "fairtrade.debug.union.golem" : "fairtrade.debug.union.golem_off"), false);
        return 1;
    }

    /**
     * Clears the union state at the nearest bell. Unlike the other union commands, its
     * confirmation is also broadcast to admins.
     */
    private static int reset(CommandSourceStack source) {
        Optional<BlockPos> bell = unionBell(source);
        if (bell.isEmpty() || !Union.debugReset(source.getLevel(), bell.get())) return 0;
        source.sendSuccess(() -> ServerText.tr("fairtrade.debug.union.reset"), true);
        return 1;
    }
}
