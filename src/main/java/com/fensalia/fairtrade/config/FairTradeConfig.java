/*
 * Holds the mod's server settings as a tree of public mutable fields: the root keeps one nested
 * section object per subsystem, and each section starts at its defaults. The package-private
 * sanitize pass first puts default objects, lists and enum values in place of nulls, then clamps
 * numbers into fixed ranges. Some of those ranges take their bounds from fields clamped just
 * before them, so the order of its steps matters. Factory methods such as pricingSettings,
 * Laws.fatigue, rule and the math methods copy the current field values into new core objects on
 * each call, so later edits show up only in objects built afterwards.
 */
package com.fensalia.fairtrade.config;

import com.fensalia.fairtrade.ai.GatePolicy;
import com.fensalia.fairtrade.blueprint.InstantBuild;
import com.fensalia.fairtrade.core.AffinityMath;
import com.fensalia.fairtrade.core.CombineMode;
import com.fensalia.fairtrade.core.DemandMath;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.core.MarketMath;
import com.fensalia.fairtrade.core.OwnershipMath;
import com.fensalia.fairtrade.core.PricingSettings;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.core.VehicleBehavior;
import com.fensalia.fairtrade.core.VillageCalendar;
import com.fensalia.fairtrade.laws.SchedulePermission;
import com.fensalia.fairtrade.speech.SpeechMode;

import java.util.ArrayList;
import java.util.List;

import org.jspecify.annotations.Nullable;

/**
 * Fair Trade server configuration.
 *
 * <p>{@link #sanitize()} replaces missing sections with defaults and clamps values to safe ranges.
 */
public final class FairTradeConfig {

    /**
     * sanitize never changes this value or the boolean switches around it: booleans need no
     * clamping, and the version is kept as read.
     */
    public int configVersion = 1;
    public boolean enabled = true;

    /** Verbose diagnostic logging. */
    public boolean debugLogging = false;

    /** The language of server-side messages, as a lang code such as {@code en_us}. */
    public String serverLanguage = "en_us";

    /** Whether the mod registers its content. */
    public boolean registerContent = true;

    /**
     * sanitize treats a null section as missing and puts a fresh default object in its place
     * before it reads any of its fields, since every later step dereferences the section.
     */
    public Pricing pricing = new Pricing();
    public Experience experience = new Experience();
    public Detection detection = new Detection();
    public Commands commands = new Commands();
    public Features features = new Features();
    public StayAtShop stayAtShop = new StayAtShop();
    public MarketBoard marketBoard = new MarketBoard();
    public Contract contract = new Contract();
    public Shops shops = new Shops();
    public Laws laws = new Laws();
    public Leisure leisure = new Leisure();
    public Market market = new Market();
    public Crafting crafting = new Crafting();
    public Orders orders = new Orders();
    public Rallies rallies = new Rallies();
    public Blueprints blueprints = new Blueprints();
    public Effects effects = new Effects();
    public Messages messages = new Messages();
    public Client client = new Client();
    public Calendar calendar = new Calendar();
    public Affinity affinity = new Affinity();
    public Trust trust = new Trust();
    public Gifts gifts = new Gifts();
    public Elder elder = new Elder();
    public Ownership ownership = new Ownership();
    public Outcast outcast = new Outcast();
    public Demand demand = new Demand();
    public Tips tips = new Tips();
    public Witness witness = new Witness();

    /**
     * pricingSettings reads the multipliers, tier bonuses, combine mode, cap and vehicle behaviour
     * from here. sanitize restores null enums and null sub-objects to the same defaults as these
     * initializers.
     */
    public static final class Pricing {
        public CombineMode combineMode = CombineMode.MAX;
        /**
         * sanitize holds the cap in [1, 64], so it never falls below a neutral factor of 1.
         */
        public double multiplyCap = 3.0;
        public VehicleBehavior inVehicleBehavior = VehicleBehavior.REFUSE;
        public Multipliers multipliers = new Multipliers();
        public TierBonus tierBonus = new TierBonus();
        public boolean affectWanderingTrader = false;
        /**
         * sanitize puts minMultiplier in [0.01, 1] and maxMultiplier in [1, 64], so the minimum
         * never exceeds the maximum; for example, 2.0 and 0.5 both become 1.0.
         */
        public double minMultiplier = 0.5;
        public double maxMultiplier = 4.0;
        /** Lowest fraction of the base price. */
        public double priceFloor = 0.3;
        /** Lowest fraction of the base price for a mistreated villager. */
        public double priceFloorMistreated = 0.55;
    }

    /**
     * sanitize holds each factor in [0.01, 64], so none reaches zero or turns negative.
     */
    public static final class Multipliers {
        public double inVehicle = 3.0;
        public double confined = 2.0;
        public double noShop = 1.5;
        public double offHours = 1.5;
        public double away = 1.25;
    }

    /**
     * Held in [0.01, 64] by sanitize, like the multipliers, so no tier can scale a price to zero.
     */
    public static final class TierBonus {
        public double tier1 = 1.0;
        public double tier2 = 0.95;
        public double tier3 = 0.9;
    }

    /**
     * sanitize holds each tier value in [0, 16], so unlike the pricing tier bonuses, zero is
     * accepted here.
     */
    public static final class Experience {
        public double tier1 = 1.0;
        public double tier2 = 1.25;
        public double tier3 = 1.5;

        /**
         * Tier 3 and above share tier3, exactly 2 gives tier2, and every other value, including 0
         * and negatives, gives tier1; with the defaults, forTier(5) returns 1.5 and forTier(0)
         * returns 1.0.
         */
        public double forTier(int tier) {
            if (tier >= 3) {
                return tier3;
            }
            return tier == 2 ? tier2 : tier1;
        }
    }

    /**
     * Plain switches: sanitize only restores the whole section when it is null.
     */
    public static final class Features {
        public boolean statusBadge = true;
        public boolean shopSign = true;
        public boolean ledger = true;
        public boolean stayAtShop = true;
        public boolean marketBoard = true;
        public boolean contract = true;
    }

    /**
     * When ignoredProfessions is null, sanitize puts an empty list in its place, not the farmer
     * default, so the farmer entry is not restored. The default is wrapped in an ArrayList so the
     * list can be changed in place.
     */
    public static final class StayAtShop {
        public boolean behindCounter = true;
        /** Professions left out of staying at the shop. */
        public List<String> ignoredProfessions = new ArrayList<>(List.of("minecraft:farmer"));
    }

    /**
     * sanitize clamps radius to [16, 256], bellRadius to [8, 256], glowSeconds to [1, 120] and
     * signalSeconds to [1, 300]; requireBell, signal and map stay as loaded.
     */
    public static final class MarketBoard {
        public int radius = 96;
        public boolean requireBell = true;
        public int bellRadius = 80;
        public int glowSeconds = 15;
        /** Comparator output of the board: how many traders nearby are open. */
        public boolean signal = true;
        public int signalSeconds = 5;
        /** A map used on the board marks the village's shops. */
        public boolean map = true;
        /** Map scale, 0 (closest) to 4. */
        public int mapScale = 1;
    }

    /**
     * sanitize clamps the four fatigue rates to [0, 100] and holds exhaustedAt in [1, 100] before
     * it uses that value as the upper bound for tiredAt.
     */
    public static final class Laws {
        public boolean enabled = true;

        // Fatigue.
        public boolean fatigueEnabled = true;
        public double workRate = 2.0;
        public double awakeRate = 1.0;
        public double restRate = 2.0;
        public double sleepRate = 3.0;
        /**
         * With exhaustedAt set to 30 and tiredAt to 40, sanitize lowers tiredAt to 30. recoveredAt
         * is held in [0, 99] on its own and is not tied to the other two thresholds.
         */
        public double tiredAt = 40.0;
        public double exhaustedAt = 70.0;
        public double recoveredAt = 40.0;
        /** Price multiplier for a tired villager. */
        public double tiredPrice = 1.2;
        /** Price multiplier for an exhausted villager. */
        public double exhaustedPrice = 1.4;
        /**
         * sanitize keeps this chance, loseJobChance and deathChance in [0, 1].
         */
        public double confusedOfferChance = 0.35;

        /**
         * sanitize holds contentPrice in [0.01, 64] and contentWorkHours in [0, 24], one day's
         * worth of hours.
         */
        public double contentPrice = 0.95;
        public int contentWorkHours = 6;

        public double loseJobChance = 0.5;

        // Health.
        public double sickLeaveHours = 24.0;
        /**
         * sanitize holds sickLeaveHours in [1, 240], this speedup in [1, 10] and clericRadius in
         * [8, 128]; a speedup of 1 is the lowest allowed.
         */
        public double clericSpeedup = 2.0;
        public int clericRadius = 64;
        public boolean deathEnabled = false;
        public double deathChance = 0.25;
        public boolean protectOwnedBells = true;
        public boolean explosionProofOwnedBells = true;
        /**
         * A null value is put back to FIRST_SETTER by sanitize, the same as this initializer.
         */
        public SchedulePermission scheduleWithoutOwner = SchedulePermission.FIRST_SETTER;
        /**
         * sanitize holds this in [0, 3650] days, and bellSearchRadius below in [8, 128].
         */
        public int autoReleaseDays = 0;
        /** A bell broken by a player keeps its village in the dropped item. */
        public boolean bellRemembersVillage = true;
        /** How far a villager looks for a bell when its own is gone. */
        public int bellSearchRadius = 48;

        // Lunch break.
        public boolean lunch = true;
        /**
         * sanitize holds the lunch radius in [2, 64].
         */
        public int lunchRadius = 16;

        /**
         * Passes the four rates and then the three thresholds in constructor order; the price
         * multipliers and the chances are not passed in. Each call builds a new FatigueMath, so it
         * reflects the fields as they are at that moment.
         */
        public FatigueMath fatigue() {
            return new FatigueMath(
                workRate, awakeRate, restRate, sleepRate,
                tiredAt, exhaustedAt, recoveredAt);
        }
    }

    /**
     * sanitize clamps bellRadius to [2, 64], bellAwayDistance to [0, 64], outingDistance to [4,
     * 128], both prices to [0.01, 64], gloomyRestocksPerDay to [1, 2] and gloomyRecovery to [0.1,
     * 1].
     */
    public static final class Leisure {
        public boolean enabled = true;
        public int bellRadius = 10;
        public int bellAwayDistance = 8;
        public int outingDistance = 16;
        public int gloomyAfterDays = 3;
        public double boredPrice = 1.1;
        public double gloomyPrice = 1.25;
        public int gloomyRestocksPerDay = 1;
        public double gloomyRecovery = 0.5;

        /**
         * Only gloomyAfterDays goes into LeisureMath; sanitize keeps it in [2, 30], so it is at
         * least two days.
         */
        public LeisureMath math() {
            return new LeisureMath(gloomyAfterDays);
        }
    }

    /**
     * sanitize chains the day thresholds so that deficitDays <= surplusFromDays <= fullDays. For
     * example, 4, 2 and 3 all become 4, because each one is raised to the value clamped just
     * before it.
     */
    public static final class Market {
        public boolean enabled = true;
        public double deficitDays = 1.0;
        public double surplusFromDays = 3.0;
        public double fullDays = 5.0;
        public double deficitPrice = 0.8;
        public double surplusPrice = 2.0;
        public double needPrice = 0.9;
        public int needsPerDay = 2;
        public int villagersPerTrade = 3;

        /**
         * Passes every field except enabled and needsPerDay, in constructor order; a new
         * MarketMath is built on each call.
         */
        public MarketMath math() {
            return new MarketMath(
                deficitDays, surplusFromDays, fullDays,
                deficitPrice, surplusPrice, needPrice, villagersPerTrade);
        }
    }

    /**
     * sanitize clamps timesPerDay to [0, 16] and each per-item time to [0.05, 60], so minutes()
     * never returns zero or a negative value.
     */
    public static final class Crafting {
        public boolean enabled = true;
        public int timesPerDay = 2;
        /** Minutes per item for tier 3 (store), tier 2 (shop) and lower tiers (stall). */
        public double storeMinutes = 3.0;
        public double shopMinutes = 4.0;
        public double stallMinutes = 5.0;
        public boolean animations = true;
        public boolean lockStations = true;
        public boolean stationsMatter = true;
        public boolean restocksOnSchedule = true;

        /**
         * Same tier rule as Experience.forTier: tier 3 and above gives storeMinutes, exactly 2
         * gives shopMinutes, and anything else gives stallMinutes. With the defaults, minutes(1)
         * is 5.0 and minutes(4) is 3.0.
         */
        public double minutes(int tier) {
            return tier >= 3 ? storeMinutes : tier == 2 ? shopMinutes : stallMinutes;
        }
    }

    /**
     * sanitize holds each kind of points in [0, 100] and threshold in [1, 100], so a rally
     * threshold of zero is never reached by default.
     */
    public static final class Rallies {
        public boolean enabled = true;

        // Points added for each kind of wrong.
        public int prisonerPoints = 3;
        public int killingPoints = 5;
        public int overworkPoints = 3;
        public int childPoints = 6;
        public int birthPoints = 1;
        public int hitPoints = 1;

        public boolean homes = true;
        public int homePoints = 2;
        public boolean childrenJoin = true;

        /**
         * sanitize clamps threshold to [1, 100], forgivePerDay to [0, 100], cooldownDays to [1,
         * 30], payoff to [1, 64], boycottAfter to [1, 10] and boycottDays to [0, 30].
         */
        public int threshold = 10;
        public int forgivePerDay = 1;
        public int cooldownDays = 3;
        public int payoff = 16;
        public int boycottAfter = 3;
        public int boycottDays = 3;
        /**
         * sanitize holds fairWorkHours in [1, 24], chantSeconds in [2, 120] and petitionDays in
         * [1, 14].
         */
        public int fairWorkHours = 8;
        public boolean chants = true;
        public int chantSeconds = 6;
        public boolean petitions = true;
        public int petitionDays = 2;
        public boolean thanks = true;
        /**
         * A whole-number percentage in [0, 100], unlike the fractional chances in Laws. sanitize
         * also holds thanksMinTrades in [1, 1000], thanksCooldownDays in [1, 60] and thanksGift in
         * [0, 64].
         */
        public int thanksChance = 20;
        public int thanksMinTrades = 24;
        public int thanksCooldownDays = 7;
        public int thanksGift = 3;

        public boolean jailbreak = true;
        /**
         * sanitize holds jailbreakAfter and golemAfter in [1, 10], and tabletPrice in [1, 64].
         */
        public int jailbreakAfter = 1;

        public boolean golemWarning = true;
        public int golemAfter = 2;

        public boolean tablet = true;
        public int tabletPrice = 8;

        /** Days a village whose bell is gone is remembered before it is forgotten. */
        public int lostBellDays = 7;
    }

    /**
     * sanitize clamps only breakMinutes, to [0, 30]. workDays, price and keepDays stay as loaded,
     * while deposit and remainder clamp their own results.
     */
    public static final class Orders {
        public boolean enabled = true;
        public double workDays = 3.0;
        public int price = 48;
        public int keepDays = 10;
        public double breakMinutes = 1.0;

        /** Half the price, kept within one stack. */
        public int deposit() {
            // Integer division rounds down: a price of 48 gives 24, a price of 7 gives 3, a price
            // of 0 or below gives 1, and a price of 200 gives clamp(100) = 64.
            return Math.clamp(price / 2, 1, 64);
        }

        /**
         * Uses the already clamped deposit, so the two parts can add up to less than the price. A
         * price of 48 gives 24, a price of 200 gives clamp(136) = 64, and a price of 1 gives 1 - 1
         * = 0.
         */
        public int remainder() {
            return Math.clamp(price - deposit(), 0, 64);
        }
    }

    /**
     * sanitize holds maxSize in [8, 64] and puts CREATIVE in place of a null buildNow;
     * buildSeconds and the colour strings are not checked there.
     */
    public static final class Blueprints {
        public boolean enabled = true;
        public int maxSize = 48;
        public InstantBuild buildNow = InstantBuild.CREATIVE;
        public double buildSeconds = 5.0;
        public boolean shareGhosts = true;
        /** Selecting an area by clicking with a stick. */
        public boolean stickSelection = true;
        /** Frame colours as {@code #RRGGBB}; null or anything else gives the built-in colour. */
        public @Nullable String selectionColor = "#55FF55";
        public @Nullable String selectionTooBigColor = "#FF5555";
    }

    /**
     * Plain switches, restored only as a whole section when null.
     */
    public static final class Messages {
        public boolean tradeFeedback = true;
        public boolean tips = true;
        public boolean collapseNews = true;
    }

    /**
     * A null speech mode is put back to BUBBLES by sanitize.
     */
    public static final class Client {
        public boolean showStatusBadge = true;
        public boolean showStock = true;
        public boolean hideFinishedGhost = true;
        public boolean animatedBuild = true;
        /** How a villager's words are shown. */
        public SpeechMode speech = SpeechMode.BUBBLES;
    }

    /**
     * Plain switches, restored only as a whole section when null.
     */
    public static final class Effects {
        public boolean fatigueSounds = true;
        public boolean fatigueParticles = true;
        public boolean boredomParticles = true;
        public boolean signClick = true;
    }

    /**
     * sanitize clamps bindRadius to [4, 64] and gateRadius to [2, 32], and puts OWN_SHOP in place
     * of a null gate policy.
     */
    public static final class Shops {
        public boolean protectDecor = true;
        public boolean ledgerBinding = true;
        public int bindRadius = 48;
        public boolean villageOwnerOverridesShops = true;
        public GatePolicy villagersOpenGates = GatePolicy.OWN_SHOP;
        public int gateRadius = 12;

        // Competition between shops of the same trade in a village.
        public boolean competition = true;
        /**
         * sanitize holds the recount period in [1, 3600] seconds, and clamps rivalDiscount and
         * maxRivalDiscount to [0, 1] each on their own.
         */
        public int rivalRecountSeconds = 60;
        /** Price cut per rival, as a fraction. */
        public double rivalDiscount = 0.05;
        public double maxRivalDiscount = 0.15;

        // Showcases.
        public boolean showcase = true;
        public int showcaseUpdateSeconds = 2;
        /** How far a showcase looks for its workstation. */
        public int showcaseRadius = 8;
        /** Goods shown, at most the showcase's three slots. */
        public int showcaseItems = 3;
        /**
         * sanitize holds errand time in [0, 120] seconds and the keeper radius in [1, 64].
         */
        public int showcaseErrandSeconds = 10;
        public double showcaseKeeperRadius = 16.0;
    }

    public static final class Contract {
        /** Signing bonus per villager level, from level 1 upwards. */
        public List<Integer> signingBonus = new ArrayList<>(DEFAULT_SIGNING_BONUS);
        /**
         * sanitize holds this in [6, 64].
         */
        public double teleportDistance = 12.0;

        /** The bonus for a villager at this level; out-of-range levels use the nearest entry. */
        public int bonusFor(int villagerLevel) {
            // The level is clamped into 1 to the list size before the one-based level becomes a
            // zero-based index; with the defaults, level 0 gives index 0 (bonus 1) and level 9
            // gives index 4 (bonus 5). This relies on a non-empty list, which sanitize keeps by
            // requiring the default's size.
            int index = Math.clamp(villagerLevel, 1, signingBonus.size()) - 1;
            return signingBonus.get(index);
        }
    }

    /**
     * An immutable template. Contract copies it into an ArrayList both when it is built and when
     * sanitize resets the list, because the replaceAll in sanitize would throw on a List.of
     * instance. Its size of five is also the exact length sanitize demands.
     */
    private static final List<Integer> DEFAULT_SIGNING_BONUS = List.of(1, 2, 3, 4, 5);

    /**
     * sanitize clamps atShopRadius to [1, 32], minFreeArea to [1, 64] and cacheTtlSeconds to [0,
     * 3600], and keeps floodFillLimit between minFreeArea and 512.
     */
    public static final class Detection {
        public double atShopRadius = 4.0;
        public int minFreeArea = 6;
        /** Upper bound on the flood-fill exploration. */
        public int floodFillLimit = 64;
        public int cacheTtlSeconds = 30;
    }

    /**
     * A single switch, restored only as a whole section when null.
     */
    public static final class Commands {
        public boolean inspectForEveryone = true;
    }

    /**
     * sanitize clamps stuckDayMinutes to [0, 1440], daysPerWeek to [1, 30], daysPerMonth to [1,
     * 100] and monthsPerYear to [1, 24], so no calendar length is zero.
     */
    public static final class Calendar {
        public boolean enabled = true;
        /** The bell gives a comparator signal for the hour and the day. */
        public boolean bellSignal = true;
        /**
         * Minutes of play after which a day counts even though the clock stands still; 0 turns
         * this off.
         */
        public int stuckDayMinutes = 20;
        /**
         * sanitize holds this probability in [0, 1].
         */
        public double wanderingTraderChance = 0.25;
        public int daysPerWeek = 7;
        public int daysPerMonth = 30;
        public int monthsPerYear = 12;
        /** The last day of every this many days is a market day; 0 turns markets off. */
        public int marketEvery = 14;
        /** The last day of every this many days is a day off; 0 turns days off off. */
        public int dayOffEvery = 7;

        /** Builds a new calendar from the current field values on every call. */
        public VillageCalendar math() {
            return new VillageCalendar(daysPerWeek, daysPerMonth, monthsPerYear, marketEvery, dayOffEvery);
        }
    }

    /**
     * sanitize clamps the three gains to [0, 100], offShopFactor to [0, 1], dailyCap to [0, 1000]
     * and cap to [1, 1000].
     */
    public static final class Affinity {
        public boolean enabled = true;
        public double perTrade = 1.0;
        public double perTip = 2.0;
        public double perOrder = 5.0;
        /** Share of the gain kept for a trade away from the shop. */
        public double offShopFactor = 0.5;
        public double dailyCap = 5.0;
        public double cap = 100.0;
        public double friendlyAt = 20.0;
        public double friendAt = 50.0;
        public double closeAt = 80.0;
        public int coolingAfterDays = 3;
        public double coolingPerDay = 1.0;
        /**
         * sanitize holds this in [0, 90] percent, so the discount never reaches the whole price.
         */
        public double maxDiscountPercent = 15.0;

        /**
         * Passes every field except enabled, in the order the AffinityMath constructor expects; a
         * new object is built on each call.
         */
        public AffinityMath math() {
            return new AffinityMath(
                perTrade, perTip, perOrder, offShopFactor, dailyCap, cap,
                friendlyAt, friendAt, closeAt, coolingAfterDays, coolingPerDay, maxDiscountPercent);
        }
    }

    /**
     * sanitize clamps bondWeight to [0, 10], grievanceWeight to [0, 100] and deedsCap to [0,
     * 1000].
     */
    public static final class Trust {
        public boolean enabled = true;
        public double bondWeight = 0.5;
        public double grievanceWeight = 2.0;
        /** The bonds are averaged over the adults, held between these two. */
        public int friendsMin = 3;
        /**
         * When friendsMin is 12 and friendsMax is 5, sanitize raises friendsMax to 12, because the
         * upper bound follows the clamped lower one.
         */
        public int friendsMax = 10;
        public double deedsCap = 50.0;

        // Where each step starts.
        public double strangerAt = -20.0;
        public double acquaintanceAt = 10.0;
        public double regularAt = 30.0;
        public double oneOfUsAt = 60.0;
        public double keeperAt = 90.0;
        /**
         * sanitize holds hysteresis in [0, 100], awayGraceDays in [0, 365], deedsCoolingPerDay in
         * [0, 100], patronTradesPerDeed in [0, 1000] and patronDeedsCap in [0, 1000].
         */
        public double hysteresis = 5.0;

        public int awayGraceDays = 7;
        public double deedsCoolingPerDay = 0.5;
        public int patronTradesPerDeed = 10;
        public double patronDeedsCap = 20.0;

        /**
         * Passes every field except enabled, in constructor order; a new TrustMath is built on
         * each call, so it reflects the current thresholds.
         */
        public TrustMath math() {
            return new TrustMath(
                bondWeight, grievanceWeight, friendsMin, friendsMax, deedsCap,
                strangerAt, acquaintanceAt, regularAt, oneOfUsAt, keeperAt, hysteresis,
                awayGraceDays, deedsCoolingPerDay, patronTradesPerDeed, patronDeedsCap);
        }
    }

    /**
     * sanitize clamps parcelTrades to [1, 64], parcelsPerDay to [0, 64] and deedsPerParcel to [0,
     * 100].
     */
    public static final class Gifts {
        public boolean enabled = true;
        /** A parcel holds as many goods as this many trades. */
        public int parcelTrades = 4;
        public int parcelsPerDay = 2;
        public double deedsPerParcel = 2.0;
    }

    /**
     * sanitize holds absentDays in [1, 365].
     */
    public static final class Elder {
        public boolean enabled = true;
        public boolean particles = true;
        /** Days an elder may be away before the village chooses another. */
        public int absentDays = 3;
    }

    public static final class Ownership {
        /** Claiming a village needs its trust. */
        public boolean enabled = true;
        /** How claims go in single player. */
        public OwnershipMath.Solo solo = OwnershipMath.Solo.EASY;
        /**
         * sanitize restores this and each other null step here to the same default as its
         * initializer, and holds claimTrust in [-1000, 1000], the same span as the trust
         * thresholds.
         */
        public TrustMath.Step claimStep = TrustMath.Step.REGULAR;
        public double claimTrust = 0.0;
        /** The step that suffices in easy single player. */
        public TrustMath.Step soloStep = TrustMath.Step.ACQUAINTANCE;
        /** The standing laid for council members and for the owner. */
        public TrustMath.Step councilStep = TrustMath.Step.REGULAR;
        public TrustMath.Step ownerStep = TrustMath.Step.ONE_OF_US;

        // Calling the elder.
        public int elderCallRadius = 48;
        /**
         * sanitize holds elderCallRadius and elderRadius in [4, 128], and elderCallSeconds in [5,
         * 600].
         */
        public int elderCallSeconds = 60;
        public int elderRadius = 16;
        public int ceremonySeconds = 10;

        /** The claim rule; {@code solo} is whether the world is single player. */
        public OwnershipMath.Rule rule(boolean solo) {
            // The parameter solo shadows the field, so this.solo selects the configured
            // single-player mode while solo carries whether the world is single player.
            return new OwnershipMath.Rule(enabled, solo, this.solo, claimStep, claimTrust, soloStep);
        }
    }

    /**
     * sanitize clamps scarPrice to [0.01, 64], repeatFactor to [1, 16], penanceGoods to [1, 576]
     * and scarDays to [0, 365], and puts ACQUAINTANCE in place of a null scarStepCap.
     */
    public static final class Outcast {
        /** Price multiplier while scarred. */
        public double scarPrice = 1.25;
        public boolean refuseTrade = true;
        /** The penance is multiplied by this when the player falls again while scarred. */
        public int repeatFactor = 2;
        public int penanceGoods = 16;
        public int scarDays = 7;
        /** The highest step a scarred player can hold. */
        public TrustMath.Step scarStepCap = TrustMath.Step.ACQUAINTANCE;
    }

    /**
     * sanitize clamps freePerDay to [0, 64], stepPercent to [0, 100], maxPercent to [0, 400] and
     * coolDays to [0, 365], each on its own.
     */
    public static final class Demand {
        public boolean enabled = true;
        public int freePerDay = 2;
        public double stepPercent = 5.0;
        public double maxPercent = 30.0;
        public double coolDays = 3.0;

        /**
         * Passes every field except enabled into a new settings record on each call.
         */
        public DemandMath.Settings settings() {
            return new DemandMath.Settings(freePerDay, stepPercent, maxPercent, coolDays);
        }
    }

    /**
     * sanitize clamps discountChance to [0, 1], emeraldsPerDay to [0, 64], emeraldsPerPoint to [1,
     * 64] and discountPercent to [0, 90].
     */
    public static final class Tips {
        public boolean enabled = true;
        public double discountChance = 0.1;
        public int emeraldsPerDay = 3;
        /** Tips that earn one reputation point. */
        public int emeraldsPerPoint = 2;
        public double discountPercent = 10.0;
    }

    /**
     * sanitize holds radius in [1, 64] and bondLoss in [0, 1000].
     */
    public static final class Witness {
        public boolean enabled = true;
        public double radius = 16.0;
        /** The nearest villagers checked for sight, at most. */
        public int maxChecks = 8;
        /** Bond a witness loses with the player. */
        public double bondLoss = 5.0;
    }

    /**
     * Reads pricing.multipliers and pricing.tierBonus without null checks, so fields filled from
     * outside need sanitize first. minMultiplier, maxMultiplier, the price floors and
     * affectWanderingTrader are not among the eleven values passed.
     */
    public PricingSettings pricingSettings() {
        Multipliers m = pricing.multipliers;
        TierBonus t = pricing.tierBonus;
        return new PricingSettings(
            m.inVehicle, m.confined, m.noShop, m.offHours, m.away,
            t.tier1, t.tier2, t.tier3,
            pricing.combineMode, pricing.multiplyCap, pricing.inVehicleBehavior
        );
    }

    /** Replaces missing values with defaults and clamps values to their ranges. */
    void sanitize() {
        // A string of only whitespace counts as blank and also falls back to en_us.
        if (serverLanguage == null || serverLanguage.isBlank()) {
            serverLanguage = "en_us";
        }
        // Each section is replaced before anything reads it; swapping this order with a later
        // clamp would throw a NullPointerException on a missing section.
        if (pricing == null) {
            pricing = new Pricing();
        }
        if (detection == null) {
            detection = new Detection();
        }
        if (commands == null) {
            commands = new Commands();
        }
        if (experience == null) {
            experience = new Experience();
        }
        if (features == null) {
            features = new Features();
        }
        if (stayAtShop == null) {
            stayAtShop = new StayAtShop();
        }
        // Checked only after the StayAtShop section itself is known to be non-null.
        if (stayAtShop.ignoredProfessions == null) {
            stayAtShop.ignoredProfessions = new ArrayList<>();
        }
        if (marketBoard == null) {
            marketBoard = new MarketBoard();
        }
        MarketBoard b = marketBoard;
        b.radius = Math.clamp(b.radius, 16, 256);
        b.bellRadius = Math.clamp(b.bellRadius, 8, 256);
        b.glowSeconds = Math.clamp(b.glowSeconds, 1, 120);
        b.signalSeconds = Math.clamp(b.signalSeconds, 1, 300);
        // Map scales run from 0 to 4, as the map item allows.
        b.mapScale = Math.clamp(b.mapScale, 0, 4);
        if (contract == null) {
            contract = new Contract();
        }
        Contract c = contract;
        // A wrong length or a null entry resets the whole list, because replaceAll below unboxes
        // each entry and would throw on null, and bonusFor indexes by level.
        if (c.signingBonus == null || c.signingBonus.size() != DEFAULT_SIGNING_BONUS.size()
                || c.signingBonus.contains(null)) {
            c.signingBonus = new ArrayList<>(DEFAULT_SIGNING_BONUS);
        }
        // Each bonus is held in [0, 64] in place; for example, 100 becomes 64 and -3 becomes 0.
        c.signingBonus.replaceAll(bonus -> Math.clamp(bonus, 0, 64));
        // Doubles go through the private clamp, so a NaN or infinite distance becomes the minimum
        // of 6.
        c.teleportDistance = clamp(c.teleportDistance, 6.0, 64.0);
        if (shops == null) {
            shops = new Shops();
        }
        shops.bindRadius = Math.clamp(shops.bindRadius, 4, 64);
        shops.gateRadius = Math.clamp(shops.gateRadius, 2, 32);
        if (shops.villagersOpenGates == null) {
            shops.villagersOpenGates = GatePolicy.OWN_SHOP;
        }
        shops.rivalRecountSeconds = Math.clamp(shops.rivalRecountSeconds, 1, 3600);
        shops.rivalDiscount = clamp(shops.rivalDiscount, 0.0, 1.0);
        shops.maxRivalDiscount = clamp(shops.maxRivalDiscount, 0.0, 1.0);
        // At least one second, since the showcase update is a modulo of this period.
        shops.showcaseUpdateSeconds = Math.clamp(shops.showcaseUpdateSeconds, 1, 60);
        shops.showcaseRadius = Math.clamp(shops.showcaseRadius, 1, 32);
        // A showcase has three slots.
        shops.showcaseItems = Math.clamp(shops.showcaseItems, 1, 3);
        shops.showcaseErrandSeconds = Math.clamp(shops.showcaseErrandSeconds, 0, 120);
        shops.showcaseKeeperRadius = clamp(shops.showcaseKeeperRadius, 1.0, 64.0);
        if (laws == null) {
            laws = new Laws();
        }
        // exhaustedAt must be clamped before tiredAt uses it as an upper bound. Its minimum of 1
        // keeps that bound at or above tiredAt's floor of 0, so the Math.clamp call never gets a
        // minimum above its maximum, which would throw.
        Laws l = laws;
        l.workRate = clamp(l.workRate, 0.0, 100.0);
        l.awakeRate = clamp(l.awakeRate, 0.0, 100.0);
        l.restRate = clamp(l.restRate, 0.0, 100.0);
        l.sleepRate = clamp(l.sleepRate, 0.0, 100.0);
        l.exhaustedAt = clamp(l.exhaustedAt, 1.0, 100.0);
        l.tiredAt = clamp(l.tiredAt, 0.0, l.exhaustedAt);
        l.recoveredAt = clamp(l.recoveredAt, 0.0, 99.0);
        l.tiredPrice = clamp(l.tiredPrice, 0.01, 64.0);
        l.exhaustedPrice = clamp(l.exhaustedPrice, 0.01, 64.0);
        l.contentPrice = clamp(l.contentPrice, 0.01, 64.0);
        l.contentWorkHours = Math.clamp(l.contentWorkHours, 0, 24);
        l.confusedOfferChance = clamp(l.confusedOfferChance, 0.0, 1.0);
        l.loseJobChance = clamp(l.loseJobChance, 0.0, 1.0);
        l.deathChance = clamp(l.deathChance, 0.0, 1.0);
        l.sickLeaveHours = clamp(l.sickLeaveHours, 1.0, 240.0);
        l.clericSpeedup = clamp(l.clericSpeedup, 1.0, 10.0);
        l.clericRadius = Math.clamp(l.clericRadius, 8, 128);
        l.autoReleaseDays = Math.clamp(l.autoReleaseDays, 0, 3650);
        l.bellSearchRadius = Math.clamp(l.bellSearchRadius, 8, 128);
        l.lunchRadius = Math.clamp(l.lunchRadius, 2, 64);
        if (l.scheduleWithoutOwner == null) {
            l.scheduleWithoutOwner = SchedulePermission.FIRST_SETTER;
        }
        if (leisure == null) {
            leisure = new Leisure();
        }
        // Each leisure value is clamped on its own; none of these bounds depends on another field.
        Leisure r = leisure;
        r.bellRadius = Math.clamp(r.bellRadius, 2, 64);
        r.bellAwayDistance = Math.clamp(r.bellAwayDistance, 0, 64);
        r.outingDistance = Math.clamp(r.outingDistance, 4, 128);
        r.gloomyAfterDays = Math.clamp(r.gloomyAfterDays, 2, 30);
        r.boredPrice = clamp(r.boredPrice, 0.01, 64.0);
        r.gloomyPrice = clamp(r.gloomyPrice, 0.01, 64.0);
        r.gloomyRestocksPerDay = Math.clamp(r.gloomyRestocksPerDay, 1, 2);
        r.gloomyRecovery = clamp(r.gloomyRecovery, 0.1, 1.0);
        if (market == null) {
            market = new Market();
        }
        Market k = market;
        k.deficitDays = clamp(k.deficitDays, 0.0, 30.0);
        // Each lower bound comes from the field clamped just above; since 30 <= 60 <= 90, the
        // bounds never cross and Math.clamp does not throw.
        k.surplusFromDays = clamp(k.surplusFromDays, k.deficitDays, 60.0);
        k.fullDays = clamp(k.fullDays, k.surplusFromDays, 90.0);
        k.deficitPrice = clamp(k.deficitPrice, 0.01, 64.0);
        k.surplusPrice = clamp(k.surplusPrice, 0.01, 64.0);
        k.needPrice = clamp(k.needPrice, 0.01, 64.0);
        k.needsPerDay = Math.clamp(k.needsPerDay, 0, 8);
        k.villagersPerTrade = Math.clamp(k.villagersPerTrade, 1, 64);
        if (crafting == null) {
            crafting = new Crafting();
        }
        // The per-item minutes have a floor of 0.05, so minutes() stays positive for every tier.
        Crafting making = crafting;
        making.timesPerDay = Math.clamp(making.timesPerDay, 0, 16);
        making.storeMinutes = clamp(making.storeMinutes, 0.05, 60.0);
        making.shopMinutes = clamp(making.shopMinutes, 0.05, 60.0);
        making.stallMinutes = clamp(making.stallMinutes, 0.05, 60.0);
        if (rallies == null) {
            rallies = new Rallies();
        }
        // Every rally value is clamped on its own, with fixed bounds.
        Rallies u = rallies;
        u.prisonerPoints = Math.clamp(u.prisonerPoints, 0, 100);
        u.killingPoints = Math.clamp(u.killingPoints, 0, 100);
        u.overworkPoints = Math.clamp(u.overworkPoints, 0, 100);
        u.childPoints = Math.clamp(u.childPoints, 0, 100);
        u.birthPoints = Math.clamp(u.birthPoints, 0, 100);
        u.hitPoints = Math.clamp(u.hitPoints, 0, 100);
        u.chantSeconds = Math.clamp(u.chantSeconds, 2, 120);
        u.homePoints = Math.clamp(u.homePoints, 0, 100);
        u.threshold = Math.clamp(u.threshold, 1, 100);
        u.forgivePerDay = Math.clamp(u.forgivePerDay, 0, 100);
        u.cooldownDays = Math.clamp(u.cooldownDays, 1, 30);
        u.payoff = Math.clamp(u.payoff, 1, 64);
        u.boycottAfter = Math.clamp(u.boycottAfter, 1, 10);
        u.boycottDays = Math.clamp(u.boycottDays, 0, 30);
        u.fairWorkHours = Math.clamp(u.fairWorkHours, 1, 24);
        u.petitionDays = Math.clamp(u.petitionDays, 1, 14);
        u.thanksChance = Math.clamp(u.thanksChance, 0, 100);
        u.thanksMinTrades = Math.clamp(u.thanksMinTrades, 1, 1000);
        u.thanksCooldownDays = Math.clamp(u.thanksCooldownDays, 1, 60);
        u.thanksGift = Math.clamp(u.thanksGift, 0, 64);
        u.jailbreakAfter = Math.clamp(u.jailbreakAfter, 1, 10);
        u.golemAfter = Math.clamp(u.golemAfter, 1, 10);
        u.tabletPrice = Math.clamp(u.tabletPrice, 1, 64);
        u.lostBellDays = Math.clamp(u.lostBellDays, 0, 365);
        // Only the break time is bounded; deposit and remainder handle any price through their own
        // clamps.
        if (orders == null) {
            orders = new Orders();
        }
        orders.breakMinutes = clamp(orders.breakMinutes, 0.0, 30.0);
        // The blueprint size is held in [8, 64], and a null build mode falls back to CREATIVE.
        if (blueprints == null) {
            blueprints = new Blueprints();
        }
        blueprints.maxSize = Math.clamp(blueprints.maxSize, 8, 64);
        if (blueprints.buildNow == null) {
            blueprints.buildNow = InstantBuild.CREATIVE;
        }
        if (effects == null) {
            effects = new Effects();
        }
        if (messages == null) {
            messages = new Messages();
        }
        if (client == null) {
            client = new Client();
        }
        if (client.speech == null) {
            client.speech = SpeechMode.BUBBLES;
        }
        // experience was already made non-null near the top of sanitize, so it can be dereferenced
        // here.
        Experience e = experience;
        e.tier1 = clamp(e.tier1, 0.0, 16.0);
        e.tier2 = clamp(e.tier2, 0.0, 16.0);
        e.tier3 = clamp(e.tier3, 0.0, 16.0);
        // Null enums and sub-objects are restored before the multipliers and tier bonuses are read
        // a few lines below.
        Pricing p = pricing;
        if (p.combineMode == null) {
            p.combineMode = CombineMode.MAX;
        }
        if (p.inVehicleBehavior == null) {
            p.inVehicleBehavior = VehicleBehavior.REFUSE;
        }
        if (p.multipliers == null) {
            p.multipliers = new Multipliers();
        }
        if (p.tierBonus == null) {
            p.tierBonus = new TierBonus();
        }
        p.multiplyCap = clamp(p.multiplyCap, 1.0, 64.0);
        p.minMultiplier = clamp(p.minMultiplier, 0.01, 1.0);
        p.maxMultiplier = clamp(p.maxMultiplier, 1.0, 64.0);
        p.priceFloor = clamp(p.priceFloor, 0.0, 1.0);
        p.priceFloorMistreated = clamp(p.priceFloorMistreated, 0.0, 1.0);
        Multipliers m = p.multipliers;
        m.inVehicle = clamp(m.inVehicle, 0.01, 64.0);
        m.confined = clamp(m.confined, 0.01, 64.0);
        m.noShop = clamp(m.noShop, 0.01, 64.0);
        m.offHours = clamp(m.offHours, 0.01, 64.0);
        m.away = clamp(m.away, 0.01, 64.0);
        TierBonus t = p.tierBonus;
        t.tier1 = clamp(t.tier1, 0.01, 64.0);
        t.tier2 = clamp(t.tier2, 0.01, 64.0);
        t.tier3 = clamp(t.tier3, 0.01, 64.0);
        Detection d = detection;
        d.atShopRadius = clamp(d.atShopRadius, 1.0, 32.0);
        d.minFreeArea = Math.clamp(d.minFreeArea, 1, 64);
        // minFreeArea is clamped first, so the flood-fill limit's lower bound is at most 64 and
        // below the 512 ceiling; with minFreeArea 100 and floodFillLimit 32, both end up at 64.
        d.floodFillLimit = Math.clamp(d.floodFillLimit, d.minFreeArea, 512);
        d.cacheTtlSeconds = Math.clamp(d.cacheTtlSeconds, 0, 3600);
        if (calendar == null) {
            calendar = new Calendar();
        }
        // Each calendar length has a floor of 1, so VillageCalendar never gets a zero week, month
        // or year.
        Calendar cal = calendar;
        cal.stuckDayMinutes = Math.clamp(cal.stuckDayMinutes, 0, 1440);
        cal.wanderingTraderChance = clamp(cal.wanderingTraderChance, 0.0, 1.0);
        cal.daysPerWeek = Math.clamp(cal.daysPerWeek, 1, 30);
        cal.daysPerMonth = Math.clamp(cal.daysPerMonth, 1, 100);
        cal.monthsPerYear = Math.clamp(cal.monthsPerYear, 1, 24);
        // A period of 0 turns that kind of day off.
        cal.marketEvery = Math.clamp(cal.marketEvery, 0, 365);
        cal.dayOffEvery = Math.clamp(cal.dayOffEvery, 0, 365);
        if (affinity == null) {
            affinity = new Affinity();
        }
        Affinity a = affinity;
        a.perTrade = clamp(a.perTrade, 0.0, 100.0);
        a.perTip = clamp(a.perTip, 0.0, 100.0);
        a.perOrder = clamp(a.perOrder, 0.0, 100.0);
        a.offShopFactor = clamp(a.offShopFactor, 0.0, 1.0);
        a.dailyCap = clamp(a.dailyCap, 0.0, 1000.0);
        // The cap is clamped before the bands because it is their upper bound, and its minimum of
        // 1 keeps it above their floor of 0. With a cap of 40, friendAt 50 and closeAt 80 both
        // drop to 40.
        a.cap = clamp(a.cap, 1.0, 1000.0);
        // The bands are clamped in order, each at least the one before and at most the cap, so
        // friendlyAt <= friendAt <= closeAt <= cap.
        a.friendlyAt = clamp(a.friendlyAt, 0.0, a.cap);
        a.friendAt = clamp(a.friendAt, a.friendlyAt, a.cap);
        a.closeAt = clamp(a.closeAt, a.friendAt, a.cap);
        a.coolingAfterDays = Math.clamp(a.coolingAfterDays, 0, 365);
        a.coolingPerDay = clamp(a.coolingPerDay, 0.0, 1000.0);
        a.maxDiscountPercent = clamp(a.maxDiscountPercent, 0.0, 90.0);
        if (trust == null) {
            trust = new Trust();
        }
        // friendsMin is clamped before friendsMax uses it as a lower bound; both ceilings are 64,
        // so the bounds never cross.
        Trust w = trust;
        w.bondWeight = clamp(w.bondWeight, 0.0, 10.0);
        w.grievanceWeight = clamp(w.grievanceWeight, 0.0, 100.0);
        w.friendsMin = Math.clamp(w.friendsMin, 1, 64);
        // The upper bound follows the lower one, clamped just above.
        w.friendsMax = Math.clamp(w.friendsMax, w.friendsMin, 64);
        w.deedsCap = clamp(w.deedsCap, 0.0, 1000.0);
        // The thresholds are clamped in order, each at least the one before, so the steps
        // keep their rank.
        w.strangerAt = clamp(w.strangerAt, -1000.0, 1000.0);
        // With strangerAt 20 and acquaintanceAt 10, acquaintanceAt is raised to 20, and each later
        // step is raised at least that far.
        w.acquaintanceAt = clamp(w.acquaintanceAt, w.strangerAt, 1000.0);
        w.regularAt = clamp(w.regularAt, w.acquaintanceAt, 1000.0);
        w.oneOfUsAt = clamp(w.oneOfUsAt, w.regularAt, 1000.0);
        w.keeperAt = clamp(w.keeperAt, w.oneOfUsAt, 1000.0);
        w.hysteresis = clamp(w.hysteresis, 0.0, 100.0);
        w.awayGraceDays = Math.clamp(w.awayGraceDays, 0, 365);
        w.deedsCoolingPerDay = clamp(w.deedsCoolingPerDay, 0.0, 100.0);
        w.patronTradesPerDeed = Math.clamp(w.patronTradesPerDeed, 0, 1000);
        w.patronDeedsCap = clamp(w.patronDeedsCap, 0.0, 1000.0);
        // The gift parcel settings are each clamped on their own.
        if (gifts == null) {
            gifts = new Gifts();
        }
        gifts.parcelTrades = Math.clamp(gifts.parcelTrades, 1, 64);
        gifts.parcelsPerDay = Math.clamp(gifts.parcelsPerDay, 0, 64);
        gifts.deedsPerParcel = clamp(gifts.deedsPerParcel, 0.0, 100.0);
        if (elder == null) {
            elder = new Elder();
        }
        // absentDays has a floor of 1 day.
        elder.absentDays = Math.clamp(elder.absentDays, 1, 365);
        if (ownership == null) {
            ownership = new Ownership();
        }
        // Null enum steps go back to the same defaults as the field initializers, so rule() always
        // receives non-null steps.
        Ownership o = ownership;
        if (o.solo == null) {
            o.solo = OwnershipMath.Solo.EASY;
        }
        if (o.claimStep == null) {
            o.claimStep = TrustMath.Step.REGULAR;
        }
        if (o.soloStep == null) {
            o.soloStep = TrustMath.Step.ACQUAINTANCE;
        }
        if (o.councilStep == null) {
            o.councilStep = TrustMath.Step.REGULAR;
        }
        if (o.ownerStep == null) {
            o.ownerStep = TrustMath.Step.ONE_OF_US;
        }
        o.claimTrust = clamp(o.claimTrust, -1000.0, 1000.0);
        o.elderCallRadius = Math.clamp(o.elderCallRadius, 4, 128);
        o.elderCallSeconds = Math.clamp(o.elderCallSeconds, 5, 600);
        o.elderRadius = Math.clamp(o.elderRadius, 4, 128);
        // 0 skips the ceremony.
        o.ceremonySeconds = Math.clamp(o.ceremonySeconds, 0, 60);
        if (outcast == null) {
            outcast = new Outcast();
        }
        // The scar settings are each clamped on their own.
        Outcast x = outcast;
        x.scarPrice = clamp(x.scarPrice, 0.01, 64.0);
        x.repeatFactor = Math.clamp(x.repeatFactor, 1, 16);
        x.penanceGoods = Math.clamp(x.penanceGoods, 1, 576);
        x.scarDays = Math.clamp(x.scarDays, 0, 365);
        if (x.scarStepCap == null) {
            x.scarStepCap = TrustMath.Step.ACQUAINTANCE;
        }
        if (demand == null) {
            demand = new Demand();
        }
        // The demand settings are each clamped on their own, before settings() copies them.
        Demand dm = demand;
        dm.freePerDay = Math.clamp(dm.freePerDay, 0, 64);
        dm.stepPercent = clamp(dm.stepPercent, 0.0, 100.0);
        dm.maxPercent = clamp(dm.maxPercent, 0.0, 400.0);
        dm.coolDays = clamp(dm.coolDays, 0.0, 365.0);
        if (tips == null) {
            tips = new Tips();
        }
        // emeraldsPerPoint has a floor of 1, while the other tip values may be 0.
        tips.discountChance = clamp(tips.discountChance, 0.0, 1.0);
        tips.emeraldsPerDay = Math.clamp(tips.emeraldsPerDay, 0, 64);
        tips.emeraldsPerPoint = Math.clamp(tips.emeraldsPerPoint, 1, 64);
        tips.discountPercent = clamp(tips.discountPercent, 0.0, 90.0);
        if (witness == null) {
            witness = new Witness();
        }
        // The witness radius is held in [1, 64].
        witness.radius = clamp(witness.radius, 1.0, 64.0);
        // At least one, since Stream.limit throws on a negative count and zero finds nobody.
        witness.maxChecks = Math.clamp(witness.maxChecks, 1, 64);
        witness.bondLoss = clamp(witness.bondLoss, 0.0, 1000.0);
    }

    /** Clamps a double; NaN and infinities fall back to {@code min}. */
    private static double clamp(double value, double min, double max) {
        // Math.clamp alone would keep an infinity at the nearest bound and would return NaN for
        // NaN; checking isFinite first sends both to min instead, so positive infinity also ends
        // at min, not max.
        return Double.isFinite(value) ? Math.clamp(value, min, max) : min;
    }
}
