package com.fensalia.fairtrade.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;

/**
 * A player's bond with a villager: it grows with trades, tips and fulfilled orders, limited per
 * day and overall, cools after idle days down to a floor set by the highest band reached, and
 * turns into a trade discount. Pure: every method returns new values and stores nothing.
 */
public record AffinityMath(
        double perTrade,
        double perTip,
        double perOrder,
        double offShopFactor,
        double dailyCap,
        double cap,
        double friendlyAt,
        double friendAt,
        double closeAt,
        int coolingAfterDays,
        double coolingPerDay,
        double maxDiscountPercent
) {
    /** Most bonds kept in one map; past this, the weakest are forgotten first. */
    public static final int MAX_PLAYERS = 64;

    /** What earned the bond. */
    public enum Source { TRADE, TIP, ORDER }

    /** How the trade stood, to choose the multiplier. */
    public enum Conditions { DECENT, OFF_SHOP, MISTREATED }

    /** The named bands of standing, lowest first. */
    public enum Band {
        STRANGER("stranger"),
        KNOWN("known"),
        FRIENDLY("friendly"),
        FRIEND("friend"),
        CLOSE("close");

        private final String key;

        Band(String key) {
            this.key = key;
        }

        /** The band's text key. */
        public String key() {
            return key;
        }
    }

    /**
     * A bond: its points, the day of the last daily gain with how much it grew that day, the
     * highest points reached and the day the cooling clock counts from.
     */
    public record Bond(double points, long day, double today, double peak, long last) {
        /** The cooling clock hasn't started yet. */
        public static final long UNDATED = Long.MIN_VALUE;

        /** A fresh bond that has grown on no day yet. */
        public static final Bond NONE = new Bond(0, -1, 0, 0, UNDATED);

        /**
         * The format stamp is read and ignored. A stored peak below the points is raised to the
         * points.
         */
        public static final Codec<Bond> CODEC = RecordCodecBuilder.create(instance -> instance.group(
                DataFormat.field(),
                Codec.DOUBLE.optionalFieldOf("points", 0.0).forGetter(Bond::points),
                Codec.LONG.optionalFieldOf("day", -1L).forGetter(Bond::day),
                Codec.DOUBLE.optionalFieldOf("today", 0.0).forGetter(Bond::today),
                Codec.DOUBLE.optionalFieldOf("peak").forGetter(bond -> Optional.of(bond.peak())),
                Codec.LONG.optionalFieldOf("last").forGetter(bond -> Optional.of(bond.last())))
                .apply(instance, (format, points, day, today, peak, last) ->
                        // Without a stored "last", the cooling clock starts at the last gain day.
                        new Bond(points, day, today, Math.max(points, peak.orElse(points)),
                                last.orElse(day >= 0 ? day : UNDATED))));

        /** Bond and daily gain, with the peak at the current points and the cooling clock at the gain day. */
        public Bond(double points, long day, double today) {
            // Days below 0 leave the cooling clock unstarted.
            this(points, day, today, points, day >= 0 ? day : UNDATED);
        }

        /** What grew on {@code day} — nothing if that day has no record yet. */
        public double gainedOn(long day) {
            return this.day == day ? this.today : 0.0;
        }
    }

    /**
     * The bond after one trade, tip or order on {@code day}. {@code old} is returned unchanged
     * for a mistreated deal or when nothing can be gained; otherwise the earn is scaled for
     * off-shop, limited by the remaining daily room, and limited again by the remaining global
     * cap. Cooling is applied first, so elapsed time counts.
     *
     * <p>Order fulfilments ({@link Source#ORDER}) are exempt from the daily limit and leave the
     * daily record untouched.</p>
     */
    public Bond gain(Bond old, long day, Source source, Conditions conditions) {
        // A mistreated deal returns the bond as stored, without even cooling it.
        if (conditions == Conditions.MISTREATED) {
            return old;
        }
        double amount = switch (source) {
            case TRADE -> perTrade;
            case TIP -> perTip;
            case ORDER -> perOrder;
        };
        if (conditions == Conditions.OFF_SHOP) {
            amount *= offShopFactor;
        }
        // Cooling comes before the limits, so the daily and global room are measured against the
        // cooled points.
        Bond now = cooled(old, day);
        double gainedToday = now.gainedOn(day);
        if (source != Source.ORDER) {
            // Room can be negative if the day's gain already exceeds dailyCap; the check below
            // then rejects the gain.
            amount = Math.min(amount, dailyCap - gainedToday);
        }
        // The global cap applies to every source, orders included.
        amount = Math.min(amount, cap - now.points());
        // No gain returns the stored bond, so any cooling computed above is not kept either.
        if (amount <= 0) {
            return old;
        }
        double points = now.points() + amount;
        double peak = Math.max(now.peak(), points);
        // An order restarts the cooling clock but keeps the daily record; trades and tips also set
        // the gain day and its running total.
        return source == Source.ORDER
                ? new Bond(points, now.day(), now.today(), peak, day)
                : new Bond(points, day, gainedToday + amount, peak, day);
    }

    /**
     * The bond as it stands on {@code day}, with every day past {@link #coolingAfterDays} since
     * the cooling clock subtracted. Pure: returns a new bond, stores nothing. The bond never
     * cools below the {@link #floor} of its peak, and it never rises.
     */
    public Bond cooled(Bond bond, long day) {
        if (coolingPerDay <= 0 || bond.points() <= 0 || bond.last() == Bond.UNDATED) {
            return bond;
        }
        // Example: last 10, coolingAfterDays 3, day 16 gives idle 3, so points drop by 3 ×
        // coolingPerDay and last becomes 13; a second call on day 16 then gives idle 0.
        long idle = day - bond.last() - coolingAfterDays;
        double floor = floor(bond.peak());
        if (idle <= 0 || bond.points() <= floor) {
            return bond;
        }
        // The cooling clock moves up so the days already charged aren't charged again.
        return new Bond(Math.max(floor, bond.points() - idle * coolingPerDay),
                bond.day(), bond.today(), bond.peak(), day - coolingAfterDays);
    }

    /**
     * The lowest the bond may cool to for a given peak: half the friendly threshold for a
     * friendly peak, the threshold one band down for friend and close peaks, and 0 below
     * {@link #friendlyAt}.
     */
    public double floor(double peak) {
        // Example: friendlyAt 20 gives a floor of 10 for a friendly peak. The floor follows the
        // peak's band, not the current points.
        return switch (band(peak)) {
            case FRIENDLY -> friendlyAt / 2;
            case FRIEND -> friendlyAt;
            case CLOSE -> friendAt;
            default -> 0;
        };
    }

    /** The trade discount as a fraction earned by the bond: reaching the cap gives the max rate. */
    public double discount(double points) {
        if (cap <= 0 || points <= 0) {
            return 0;
        }
        // Example: maxDiscountPercent 15, cap 100, points 50 gives 0.15 × 0.5 = 0.075. Points
        // above the cap earn no more.
        return maxDiscountPercent / 100.0 * Math.min(points, cap) / cap;
    }

    /** The bond's discount in tenths of a percent. */
    public int discountTenths(double points) {
        // Example: 0.075 gives 75 tenths.
        return (int) Math.round(discount(points) * 1000);
    }

    /** "-10.5%" from tenths — the text form of a discount. */
    public static String discountText(int tenths) {
        // Example: 105 gives "-10.5%" and 100 gives "-10%".
        return tenths % 10 == 0 ? "-" + (tenths / 10) + "%" : "-" + (tenths / 10) + "." + (tenths % 10) + "%";
    }

    /** The band a bond sits in. */
    public Band band(double points) {
        if (points <= 0) {
            return Band.STRANGER;
        }
        // Thresholds are checked from the highest down, so a value meeting several resolves to the
        // highest band.
        if (points >= closeAt) {
            return Band.CLOSE;
        }
        if (points >= friendAt) {
            return Band.FRIEND;
        }
        return points >= friendlyAt ? Band.FRIENDLY : Band.KNOWN;
    }

    /**
     * The stored bonds with {@code player} set to {@code bond} — dropped entirely when the bond
     * is nothing, evicting the weakest other bond once {@link #MAX_PLAYERS} would be exceeded
     * (never the player just set). Pure: a new map, the original untouched.
     */
    public static <K> Map<K, Bond> with(Map<K, Bond> bonds, K player, Bond bond) {
        Map<K, Bond> result = new HashMap<>(bonds);
        if (bond.points() <= 0) {
            result.remove(player);
            return result;
        }
        result.put(player, bond);
        // The player just set is never a candidate, so the loop always ends. Equal weakest points
        // are broken by HashMap iteration order, which is unspecified.
        while (result.size() > MAX_PLAYERS) {
            K weakest = null;
            for (Map.Entry<K, Bond> entry : result.entrySet()) {
                if (!entry.getKey().equals(player)
                        && (weakest == null || entry.getValue().points() < result.get(weakest).points())) {
                    weakest = entry.getKey();
                }
            }
            result.remove(weakest);
        }
        return result;
    }
}
