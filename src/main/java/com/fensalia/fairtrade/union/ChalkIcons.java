package com.fensalia.fairtrade.union;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The icons the union chalks up on the wall: one small grid of chalk
 * strokes, no bitmap anywhere. Each icon is a little drawing in one-pixel
 * strokes, no fill.
 *
 * Geometry is plain coordinate segments on a 12x12 grid: trivially checkable
 * and trivially scalable to any wall, and the stroke list IS the draw order,
 * so the reveal animation can walk it one stroke at a time. The wobble and the
 * rasterizer live in ChalkMath.
 */
public final class ChalkIcons {

    /** The icon grid size: every stroke endpoint lives in 0..11. */
    public static final int GRID = 12;

    /**
     * Bounds on an icon's stroke count; nothing in this class checks the icons against them.
     */
    public static final int MIN_STROKES = 4;
    public static final int MAX_STROKES = 10;

    /** One straight chalk stroke between two grid cells (ends inclusive). */
    public record Stroke(int x0, int y0, int x1, int y1) {}

    /**
     * Flat x,y pairs joined as a polyline: n points give n-1 strokes, so {1,5, 11,5, 11,11} gives
     * two strokes; fewer than two points give none, and a trailing odd value is ignored.
     */
    private static List<Stroke> path(int... points) {
        var out = new ArrayList<Stroke>();
        for (int i = 2; i + 1 < points.length; i += 2) {
            out.add(new Stroke(points[i - 2], points[i - 1], points[i], points[i + 1]));
        }
        return out;
    }

    /**
     * Each array is a separate pen-down run; runs are concatenated in argument order, and that
     * order is the draw order the reveal animation walks.
     */
    private static List<Stroke> paths(int[]... paths) {
        var out = new ArrayList<Stroke>();
        for (int[] p : paths) {
            out.addAll(path(p));
        }
        // The copy is unmodifiable, so every shared icon constant stays fixed after class load.
        return List.copyOf(out);
    }

    // ---- bespoke cause icons ---------------------------------------------

    public static final List<Stroke> LOCK = paths(
            new int[] {3, 5, 3, 3, 5, 1, 7, 1, 9, 3, 9, 5},
            new int[] {1, 5, 11, 5, 11, 11, 1, 11, 1, 5},
            new int[] {6, 7, 6, 9});
    /** A boat: hull, mast and sail. */
    public static final List<Stroke> BOAT = paths(
            new int[] {1, 7, 11, 7, 9, 10, 3, 10, 1, 7},
            new int[] {6, 7, 6, 1, 10, 5, 6, 5});
    /**
     * Closing a ring repeats its first point as the last, so this octagon is eight strokes ending
     * where it began.
     */
    public static final List<Stroke> CLOCK = paths(
            new int[] {4, 1, 8, 1, 11, 4, 11, 8, 8, 11, 4, 11, 1, 8, 1, 4, 4, 1},
            new int[] {6, 3, 6, 6, 9, 7});
    public static final List<Stroke> CROSS = paths(
            new int[] {6, 1, 6, 11},
            new int[] {2, 4, 10, 4},
            new int[] {1, 11, 11, 11},
            new int[] {4, 11, 6, 9, 8, 11});
    public static final List<Stroke> CHILD = paths(
            new int[] {5, 1, 7, 1, 7, 3, 5, 3, 5, 1},
            new int[] {6, 3, 6, 8},
            new int[] {3, 5, 9, 5},
            new int[] {4, 11, 6, 8, 8, 11});
    public static final List<Stroke> FIST = paths(
            new int[] {2, 3, 10, 3, 10, 9, 2, 9, 2, 3},
            new int[] {4, 3, 4, 6},
            new int[] {6, 3, 6, 6},
            new int[] {8, 3, 8, 6},
            new int[] {2, 7, 7, 7},
            new int[] {4, 9, 4, 11},
            new int[] {8, 9, 8, 11});
    public static final List<Stroke> BED = paths(
            new int[] {1, 2, 1, 11},
            new int[] {1, 7, 11, 7, 11, 11},
            new int[] {1, 5, 4, 5},
            new int[] {4, 4, 11, 4, 11, 7});
    /**
     * The crossing diagonals of the closed loop draw the hourglass waist without a separate
     * stroke.
     */
    public static final List<Stroke> HOURGLASS = paths(
            new int[] {2, 1, 10, 1, 2, 11, 10, 11, 2, 1});
    public static final List<Stroke> MOON = paths(
            new int[] {7, 1, 3, 3, 2, 6, 3, 9, 7, 11, 5, 8, 5, 4, 7, 1});
    public static final List<Stroke> FLAG = paths(
            new int[] {2, 11, 2, 1, 10, 3, 2, 6},
            new int[] {1, 11, 4, 11});
    public static final List<Stroke> PAPER = paths(
            new int[] {2, 1, 8, 1, 10, 3, 10, 11, 2, 11, 2, 1},
            new int[] {4, 5, 8, 5},
            new int[] {4, 8, 8, 8});
    /** A slashed ring: the journal's boycott kinds. */
    public static final List<Stroke> BOYCOTT = paths(
            new int[] {4, 1, 8, 1, 11, 4, 11, 8, 8, 11, 4, 11, 1, 8, 1, 4, 4, 1},
            new int[] {3, 3, 9, 9});
    /**
     * The outline starts and ends at the top notch (6,4), so the reveal draws the left lobe first
     * and closes at the notch.
     */
    public static final List<Stroke> HEART = paths(
            new int[] {6, 4, 4, 2, 2, 2, 1, 4, 2, 7, 6, 11, 10, 7, 11, 4, 10, 2, 8, 2, 6, 4});

    // ---- vanilla profession sketches -------------------------------------

    /** Cartographer: a map. */
    public static final List<Stroke> CARTOGRAPHER = paths(
            new int[] {1, 2, 11, 2, 11, 10, 1, 10, 1, 2},
            new int[] {6, 3, 8, 9, 3, 5, 9, 5, 4, 9, 6, 3});
    /** Cleric: a bottle. */
    public static final List<Stroke> CLERIC = paths(
            new int[] {4, 1, 8, 1},
            new int[] {5, 1, 5, 4, 2, 7, 3, 11, 9, 11, 10, 7, 7, 4, 7, 1},
            new int[] {3, 8, 9, 8});
    /** Farmer: a wheat sheaf. */
    public static final List<Stroke> FARMER = paths(
            new int[] {6, 11, 6, 1},
            new int[] {6, 3, 3, 1},
            new int[] {6, 6, 3, 4},
            new int[] {6, 9, 3, 7},
            new int[] {6, 4, 9, 2},
            new int[] {6, 7, 9, 5});
    /** Fisherman: a fish. */
    public static final List<Stroke> FISHERMAN = paths(
            new int[] {1, 6, 4, 3, 8, 4, 9, 6, 8, 8, 4, 9, 1, 6},
            new int[] {9, 6, 11, 4, 11, 8, 9, 6});
    /** Shepherd: a shears. */
    public static final List<Stroke> SHEPHERD = paths(
            new int[] {2, 1, 7, 7, 10, 10, 7, 11, 7, 7},
            new int[] {10, 1, 5, 7, 2, 10, 5, 11, 5, 7});
    /** Fletcher: a bow and arrow. */
    public static final List<Stroke> FLETCHER = paths(
            new int[] {3, 1, 6, 2, 8, 4, 9, 6, 8, 8, 6, 10, 3, 11, 3, 1},
            new int[] {1, 6, 10, 6},
            new int[] {8, 4, 10, 6, 8, 8});
    /** Librarian: an open book. */
    public static final List<Stroke> LIBRARIAN = paths(
            new int[] {6, 3, 1, 2, 1, 10, 6, 11, 11, 10, 11, 2, 6, 3, 6, 11},
            new int[] {2, 5, 5, 6},
            new int[] {7, 6, 10, 5});
    /** Armorer: a chest-plate silhouette. */
    public static final List<Stroke> ARMORER = paths(
            new int[] {1, 1, 4, 1, 6, 3, 8, 1, 11, 1, 9, 5, 9, 11, 3, 11, 3, 5, 1, 1});
    /** Weaponsmith: an axe. */
    public static final List<Stroke> WEAPONSMITH = paths(
            new int[] {4, 7, 10, 1, 11, 1, 11, 2, 5, 8},
            new int[] {2, 6, 6, 10},
            new int[] {4, 8, 1, 11});
    /** Toolsmith: a pickaxe. */
    public static final List<Stroke> TOOLSMITH = paths(
            new int[] {1, 4, 3, 2, 6, 1, 9, 2, 11, 4},
            new int[] {6, 2, 6, 11});
    /** Butcher: a joint of meat. */
    public static final List<Stroke> BUTCHER = paths(
            new int[] {1, 4, 3, 1, 7, 1, 9, 3, 9, 6, 6, 8, 3, 8, 1, 6, 1, 4},
            new int[] {7, 7, 10, 10},
            new int[] {9, 11, 11, 9});
    /** Leatherworker: a boot. */
    public static final List<Stroke> LEATHERWORKER = paths(
            new int[] {3, 1, 7, 1, 7, 7, 11, 9, 11, 11, 3, 11, 3, 1},
            new int[] {3, 4, 7, 4});
    /** Mason: a brick wall. */
    public static final List<Stroke> MASON = paths(
            new int[] {1, 3, 11, 3, 11, 9, 1, 9, 1, 3},
            new int[] {1, 6, 11, 6},
            new int[] {6, 3, 6, 6},
            new int[] {3, 6, 3, 9},
            new int[] {9, 6, 9, 9});
    /** Unassigned / unclassified: a question mark. */
    public static final List<Stroke> UNKNOWN =
            paths(new int[] {3, 3, 5, 1, 8, 1, 9, 3, 8, 5, 6, 6, 6, 8}, new int[] {6, 10, 6, 11});
    /** Nitwit: a bare head. */
    public static final List<Stroke> NITWIT = paths(
            new int[] {4, 1, 8, 1, 11, 4, 11, 8, 8, 11, 4, 11, 1, 8, 1, 4, 4, 1});

    /**
     * The vanilla professions mapped to chalkable icons, keyed by bare
     * vanilla id. "none" and ids not in the map get UNKNOWN.
     */
    private static final Map<String, List<Stroke>> PROFESSIONS = Map.ofEntries(
            Map.entry("armorer", ARMORER),
            Map.entry("butcher", BUTCHER),
            Map.entry("cartographer", CARTOGRAPHER),
            Map.entry("cleric", CLERIC),
            Map.entry("farmer", FARMER),
            Map.entry("fisherman", FISHERMAN),
            Map.entry("fletcher", FLETCHER),
            Map.entry("leatherworker", LEATHERWORKER),
            Map.entry("librarian", LIBRARIAN),
            Map.entry("mason", MASON),
            Map.entry("nitwit", NITWIT),
            Map.entry("shepherd", SHEPHERD),
            Map.entry("toolsmith", TOOLSMITH),
            Map.entry("weaponsmith", WEAPONSMITH),
            Map.entry("none", UNKNOWN));

    /**
     * Ids carry a namespace prefix; only this one is stripped, so ids in any other namespace fall
     * through to UNKNOWN.
     */
    private static final String VANILLA = "minecraft:";

    /** Every mapped profession id, sorted. */
    public static List<String> professions() {
        // Sorted so callers get a stable order; Map.ofEntries gives no iteration order.
        return PROFESSIONS.keySet().stream().sorted().toList();
    }

    /**
     * Empty id maps to "none"; an unprefixed or foreign-namespace id gives null and then UNKNOWN.
     * A null argument throws before any lookup.
     */
    public static List<Stroke> profession(String profession) {
        String id = profession.isEmpty() ? "none"
                : profession.startsWith(VANILLA) ? profession.substring(VANILLA.length()) : null;
        var icon = id != null ? PROFESSIONS.get(id) : null;
        return icon != null ? icon : UNKNOWN;
    }

    /**
     * The switch has no default, so adding a Kind without an arm here stops it compiling.
     */
    public static List<Stroke> of(UnionJournal.Kind kind) {
        return switch (kind) {
            case CELLS -> LOCK;
            case BOATS -> BOAT;
            case OVERWORK -> CLOCK;
            case KILLING -> CROSS;
            case CHILDREN -> CHILD;
            case HIT -> FIST;
            case HOMES -> BED;
            case DECAY -> MOON;
            // All rally stages share one icon; only the journal text tells them apart.
            case RALLY_STARTED, RALLY_MET, RALLY_FREED, RALLY_PAID, RALLY_IGNORED -> FLAG;
            case PROMISE_KEPT, PROMISE_BROKEN, PETITION_HANDED, PETITION_SIGNED,
                 PETITION_REFUSED -> PAPER;
            case BOYCOTT_STARTED, BOYCOTT_ENDED -> BOYCOTT;
            case FORGIVEN -> HEART;
        };
    }

    /** The cause icons, in order. */
    public static final List<List<Stroke>> CAUSES =
            List.of(LOCK, BOAT, CLOCK, CROSS, CHILD, FIST, BED, HOURGLASS);

    /** Scale a grid coordinate to a panel edge of {@code size} pixels. */
    public static int scale(int gridCoordinate, int size) {
        // Maps 0..GRID-1 onto 0..size-1 so both grid edges land on the panel's edge pixels: with
        // size 48, grid 11 gives 47 and grid 6 gives round(6*47/11) = 26.
        return (int) Math.round(gridCoordinate * (size - 1) / (double) (GRID - 1));
    }

    /**
     * Static holder; not instantiable.
     */
    private ChalkIcons() {}
}
