package com.fensalia.fairtrade.config;

import com.fensalia.fairtrade.core.VehicleBehavior;

import java.util.Locale;
import java.util.Set;

import org.jspecify.annotations.Nullable;

/**
 * Display formatting and quick-preset logic for the config editor.
 *
 * <p>The JSON keeps its lean machine-types (multipliers like {@code 2.0}, chances like {@code 0.1},
 * plain numbers); this class only converts to/from the human strings shown and typed —
 * {@code +100%} for a multiplier, {@code 10%} for a chance, a plain number otherwise.
 */
public final class ConfigValues {
    /** The three display conventions. Derived from the value's key (see {@link #kind}); the JSON
     *  stays unchanged. */
    public enum Kind { NUMBER, MULTIPLIER, CHANCE }

    /** Settings stored as multipliers, displayed as a signed percentage change. */
    private static final Set<String> MULTIPLIERS = Set.of(
            "pricing.multiply_cap", "pricing.min_multiplier", "pricing.max_multiplier",
            "pricing.multipliers.in_vehicle", "pricing.multipliers.confined",
            "pricing.multipliers.no_shop", "pricing.multipliers.off_hours", "pricing.multipliers.away",
            "pricing.tier_bonus.tier1", "pricing.tier_bonus.tier2", "pricing.tier_bonus.tier3",
            "experience.tier1", "experience.tier2", "experience.tier3",
            "laws.tired_price", "laws.exhausted_price", "laws.content_price",
            "leisure.bored_price", "leisure.gloomy_price",
            "market.deficit_price", "market.surplus_price", "market.need_price",
            "affinity.off_shop_factor", "outcast.scar_price");

    /** Settings stored as 0–1 fractions (display ×100 with {@code %}). */
    private static final Set<String> CHANCES = Set.of(
            "laws.confused_offer_chance", "laws.lose_job_chance", "laws.death_chance",
            "leisure.gloomy_recovery", "pricing.price_floor", "pricing.price_floor_mistreated",
            "calendar.wandering_trader_chance", "tips.discount_chance",
            "shops.rival_discount", "shops.max_rival_discount");

    private ConfigValues() {}

    /** The display convention for a field, derived from its key path. */
    public static Kind kind(String key) {
        // Keys not in either set fall back to a plain number, so a new multiplier or chance
        // setting must be added here to get percent display.
        if (MULTIPLIERS.contains(key)) return Kind.MULTIPLIER;
        if (CHANCES.contains(key)) return Kind.CHANCE;
        return Kind.NUMBER;
    }

    /** Formats a stored value for display: {@code +100%} / {@code 10%} / a plain number. Percentages
     *  are rounded to one decimal. */
    public static String format(Kind kind, double value) {
        return switch (kind) {
            case NUMBER -> plain(value);
            // A multiplier shows as its change from 1.0: 2.0 shows as +100%, 0.8 shows as -20%.
            case MULTIPLIER -> signed(round((value - 1.0) * 100.0)) + "%";
            case CHANCE -> plain(round(value * 100.0)) + "%";
        };
    }

    /**
     * Parses a typed string back to the stored value, or null when it is not a finite number. Accepts
     * {@code ,} or {@code .} and stray spaces; percentages drop their {@code %} sign, and a leading
     * {@code +} is dropped; a bare number in a percent field counts as percent.
     */
    public static @Nullable Double parse(Kind kind, String text) {
        String cleaned = text.trim().replace(',', '.').replace(" ", "");
        // The percent sign is stripped only for percent fields, so "5%" typed into a plain number
        // field fails to parse and returns null.
        if (kind != Kind.NUMBER && cleaned.endsWith("%")) cleaned = cleaned.substring(0, cleaned.length() - 1);
        if (cleaned.startsWith("+")) cleaned = cleaned.substring(1);
        final double number;
        try {
            number = Double.parseDouble(cleaned);
        } catch (NumberFormatException e) {
            return null;
        }
        // NaN and Infinity parse without error, so they are rejected here.
        if (!Double.isFinite(number)) return null;
        return switch (kind) {
            case NUMBER -> number;
            // Typing 50 or +50% gives 1.5, and typing -20 gives 0.8; a chance of 10 gives 0.1.
            case MULTIPLIER -> 1.0 + number / 100.0;
            case CHANCE -> number / 100.0;
        };
    }

    /** The quick-set presets. */
    public enum Preset { SOFT, STANDARD, STRICT }

    /**
     * Applies a preset to a config in place. STANDARD resets to the defaults; SOFT and STRICT move
     * the pricing multipliers (vehicle/area penalties, tier bonus, price floor) and the rally
     * settings together.
     */
    public static void apply(FairTradeConfig config, Preset preset) {
        // Fresh default instances drive the STANDARD reset; the other presets overwrite some fields.
        FairTradeConfig.Pricing pricing = config.pricing;
        FairTradeConfig.Multipliers m = new FairTradeConfig.Multipliers();
        FairTradeConfig.TierBonus t = new FairTradeConfig.TierBonus();
        FairTradeConfig.Pricing floors = new FairTradeConfig.Pricing();
        FairTradeConfig.Rallies union = new FairTradeConfig.Rallies();
        // This is set before the switch so every preset except SOFT leaves refusal as the vehicle
        // behavior.
        pricing.inVehicleBehavior = VehicleBehavior.REFUSE; // STANDARD resets to the refusal default
        switch (preset) {
            case STANDARD -> { /* everything back to the STANDARD defaults */ }
            case SOFT -> {
                m.inVehicle = 2.0; m.confined = 1.5; m.noShop = 1.2; m.offHours = 1.2; m.away = 1.1;
                pricing.inVehicleBehavior = VehicleBehavior.PENALTY; // soft allows a mounted deal
                floors.priceFloor = 0.2; floors.priceFloorMistreated = 0.4;
                union.prisonerPoints = 2; union.killingPoints = 4;  union.homePoints = 1;
                union.threshold = 15; union.forgivePerDay = 2; union.payoff = 8;
                union.boycottAfter = 4; union.boycottDays = 2; union.jailbreakAfter = 2; union.golemAfter = 3;
            }
            case STRICT -> {
                m.inVehicle = 3.0; m.confined = 3.0; m.noShop = 2.0; m.offHours = 2.0; m.away = 1.5;
                // STRICT lowers the tier 2 and tier 3 bonus values below the defaults; SOFT keeps
                // the default tier bonus.
                t.tier2 = 0.9; t.tier3 = 0.8;
                floors.priceFloor = 0.4; floors.priceFloorMistreated = 0.7;
                union.prisonerPoints = 4; union.killingPoints = 8;  union.overworkPoints = 4;
                union.childPoints = 8;   union.hitPoints = 2;      union.homePoints = 3;
                union.threshold = 8;  union.payoff = 24;
                union.boycottAfter = 2; union.boycottDays = 5;
                union.golemAfter = 1;
            }
        }
        // Write the new substructures back; priceFloor lives on the pricing object.
        pricing.multipliers = m;
        pricing.tierBonus = t;
        // Only the two floor fields are taken from the fresh Pricing; the rest of the live pricing
        // settings stay as they were.
        pricing.priceFloor = floors.priceFloor;
        pricing.priceFloorMistreated = floors.priceFloorMistreated;
        // Only the fields below are copied onto the live rally settings.
        FairTradeConfig.Rallies u = config.rallies;
        // Rally fields not copied here keep their current values under every preset, including
        // STANDARD.
        u.prisonerPoints = union.prisonerPoints; u.killingPoints = union.killingPoints;
        u.overworkPoints = union.overworkPoints; u.childPoints = union.childPoints; u.hitPoints = union.hitPoints;
        u.homePoints = union.homePoints; u.threshold = union.threshold; u.forgivePerDay = union.forgivePerDay;
        u.payoff = union.payoff;
        u.boycottAfter = union.boycottAfter; u.boycottDays = union.boycottDays;
        u.jailbreakAfter = union.jailbreakAfter; u.golemAfter = union.golemAfter;
    }

    private static double round(double value) {
        // Rounds to one decimal: 12.345 becomes 12.3.
        return Math.round(value * 10.0) / 10.0;
    }

    private static String signed(double value) {
        return (value > 0 ? "+" : "") + plain(value);
    }

    private static String plain(double value) {
        // Whole values print without ".0", for example 15.0 as 15. The 1e15 bound keeps the long
        // cast exact; larger values use the double form.
        return value == Math.rint(value) && Math.abs(value) < 1e15
                ? String.valueOf((long) value) : String.format(Locale.ROOT, "%s", value);
    }
}
