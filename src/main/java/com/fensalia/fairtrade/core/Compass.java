package com.fensalia.fairtrade.core;

import java.util.Locale;

/**
 * The eight compass points, for telling a player which way something lies. North is negative z and
 * east positive x, as in the world.
 */
public enum Compass {
    NORTH, NORTH_EAST, EAST, SOUTH_EAST, SOUTH, SOUTH_WEST, WEST, NORTH_WEST;

    /**
     * The point nearest to the offset: dx grows to the east, dz to the south. Each point covers 45
     * degrees around its own direction; no offset at all reads as north.
     */
    public static Compass of(double dx, double dz) {
        double degrees = Math.toDegrees(Math.atan2(dx, -dz));
        int sector = (int) Math.floorMod(Math.round(degrees / 45.0), 8L);
        return values()[sector];
    }

    /**
     * The suffix of the language keys fairtrade.compass.* and fairtrade.compass.short.*.
     */
    public String key() {
        return name().toLowerCase(Locale.ROOT);
    }
}
