package com.fensalia.fairtrade.debug;

import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.BooleanSupplier;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;

import org.jspecify.annotations.Nullable;

/**
 * Wall-clock hot-path profiler. {@code nanoTime} pairs around the
 * mod's hot paths accumulate per section over an N-tick window, after
 * which a plain-text report is sent to whoever started the window.
 */
public final class ModProfiler {
    /** A measured hot path. The key doubles as the report label. */
    public enum Section {
        LAWS("laws"),
        STAY_AT_SHOP("stay_at_shop"),
        FOLLOW_EMPLOYER("follow_employer"),
        SHOP_SIGNS("shop_signs"),
        SHOP_EVALUATION("shop_evaluation"),
        TRADE_START("trade_start"),
        MARKET_BOARD("market_board"),
        CRAFTING("crafting"),
        UNION("union");

        private final String key;

        Section(String key) {
            this.key = key;
        }

        public String key() {
            return key;
        }
    }

    /** Accumulated {@code [nanos, calls]} per section. */
    private static final Map<Section, long[]> totals = new EnumMap<>(Section.class);

    private static boolean running;
    private static int ticksLeft;
    private static int ticksMeasured;
    private static @Nullable CommandSourceStack reportTo;

    private ModProfiler() {
    }

    /**
     * {@code 0} while stopped — an off profiler costs one field read
     * and no clock calls per pair.
     */
    public static long start() {
        // Zero doubles as the "not timing" marker that stop checks for.
        return running ? System.nanoTime() : 0L;
    }

    /**
     * Times {@code body} under {@code section}. The {@code finally}
     * stops the section even if {@code body} throws.
     */
    public static boolean time(Section section, BooleanSupplier body) {
        long started = start();
        try {
            return body.getAsBoolean();
        } finally {
            stop(section, started);
        }
    }

    /** Accumulates {@code started} (from {@link #start}) into {@code section}. */
    public static void stop(Section section, long started) {
        // A zero start means the pair began while stopped; the running check also drops pairs
        // still open when the window ended, so a late stop never adds to a finished report.
        if (started == 0L || !running) {
            return;
        }
        // Slot 0 holds summed nanoseconds and slot 1 the call count; sections never timed have no
        // entry and report as zero.
        long[] total = totals.computeIfAbsent(section, key -> new long[2]);
        total[0] += System.nanoTime() - started;
        total[1]++;
    }

    /** Resets and starts an N-tick measurement window. */
    public static void begin(int ticks, @Nullable CommandSourceStack reportTo) {
        // Clearing here means a second begin during a running window discards the first window's
        // data and replaces its report target.
        totals.clear();
        ModProfiler.running = true;
        ModProfiler.ticksLeft = ticks;
        ModProfiler.ticksMeasured = 0;
        ModProfiler.reportTo = reportTo;
    }

    public static boolean isRunning() {
        return running;
    }

    /** Measured-window average cost of one tick of {@code section}'s work. */
    public static double millisPerTick(Section section) {
        long[] total = totals.get(section);
        // Divides by measured ticks, not by calls. For example, 30,000,000 ns over 20 ticks gives
        // 1.5 ms/tick, however many calls there were.
        return total == null || ticksMeasured == 0 ? 0.0 : total[0] / 1.0e6 / ticksMeasured;
    }

    /** Sum of the per-tick costs of every section except shop evaluation. */
    public static double totalMillisPerTick() {
        double sum = 0.0;
        for (Section section : Section.values()) {
            // Shop evaluation is left out of the sum, so the header total covers every other
            // section only.
            if (section != Section.SHOP_EVALUATION) {
                sum += millisPerTick(section);
            }
        }
        return sum;
    }

    /**
     * Plain-text shape: a header line with the measured ticks, the
     * modded total and the server-wide average tick time, then one
     * {@code "  <key>: <ms> ms/tick, <calls> calls"} line per section.
     */
    public static List<Component> report(MinecraftServer server) {
        List<Component> lines = new ArrayList<>();
        lines.add(ServerText.tr("fairtrade.perf.header",
                ticksMeasured,
                String.format(Locale.ROOT, "%.3f", totalMillisPerTick()),
                String.format(Locale.ROOT, "%.2f", server.getAverageTickTimeNanos() / 1.0e6)));
        for (Section section : Section.values()) {
            long[] total = totals.get(section);
            long calls = total == null ? 0L : total[1];
            // Locale.ROOT keeps the decimal point a dot whatever the server's locale is.
            lines.add(Component.literal(String.format(Locale.ROOT, "  %s: %.3f ms/tick, %d calls",
                    section.key(), millisPerTick(section), calls)));
        }
        return lines;
    }

    /**
     * Called once per server tick. When the window runs out, stops and
     * sends the report to the source that started it, if any.
     */
    public static void onTick(MinecraftServer server) {
        if (!running) {
            return;
        }
        ticksMeasured++;
        // With ticks of zero or less, the first tick still counts as measured and then ends the
        // window, so the divisor is at least one.
        if (--ticksLeft <= 0) {
            running = false;
            // The target is cleared before sending, so the report goes out once and the source is
            // not held after the window.
            CommandSourceStack source = reportTo;
            reportTo = null;
            if (source != null) {
                for (Component line : report(server)) {
                    // The supplier returns an already built line, so each line is sent as is.
                    source.sendSuccess(() -> line, false);
                }
            }
        }
    }
}
