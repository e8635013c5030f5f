package com.fensalia.fairtrade.crafting;

import com.google.common.collect.ImmutableMap;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.ai.Counter;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.mixin.FurnaceAccessor;
import com.fensalia.fairtrade.order.OrderGoods;
import com.fensalia.fairtrade.order.OrderState;
import com.fensalia.fairtrade.order.Orders;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.Holder;
import net.minecraft.core.component.DataComponents;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.AbstractFurnaceBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CampfireBlock;
import net.minecraft.world.level.block.CandleBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.pathfinder.Node;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

import org.jspecify.annotations.Nullable;

/**
 * The crafting animation in one brain behavior.
 *
 * <p>Each step of the current trade job or order round walks the
 * villager to a station block near its workstation, where the step's
 * effect plays and the matching item is held. A craft whose steps bind
 * to nothing plays no animation.
 *
 * <p>{@link #stop} is the single release point for the walk target,
 * {@link #AT_WORK}, the pathfinding malus and the carried item.
 */
public final class WorkRoutine extends Behavior<Villager> {
    /** Horizontal distance from the workstation a step may work from. */
    static final int REACH = 10;

    private static final int HEIGHT = 3;
    /** Station blocks with standable positions tried per step before giving up on it. */
    private static final int CANDIDATES = 6;
    /** Spots kept per step, so several villagers can work the same kind of station. */
    private static final int SPOTS = 3;
    private static final double WATCHED_WITHIN = 48.0;
    /** Ticks allowed for the walk to a spot, then work happens where the
     *  villager is. */
    private static final int WALK_TICKS = 200;
    /** Ticks a finished item is shown in hand, 2 s. */
    private static final int SHOW_TICKS = 40;
    /** Ticks before planning again when no step could be bound, 10 s. */
    private static final int RETRY_TICKS = 200;
    private static final float SPEED = 0.5f;
    private static final String MARK = "fairtrade_work";
    private static final int NONE = -1;

    private static final Attachment<AtWork> AT_WORK =
            Platform.INSTANCE.attachment(FairTrade.id("at_work"), null);

    /** Where an occupied villager is working this round. */
    public record AtWork(
            @Nullable BlockPos station, @Nullable BlockPos target, @Nullable BlockPos place,
            int planned, int steps) {
    }

    /** One step bound to a usable pair of blocks. */
    private record Spot(BlockPos station, BlockPos place) {
    }

    /** A step and the reachable spots it may work from, in preference
     *  order. */
    private record Planned(int index, WorkSteps.Step step, List<Spot> spots) {
    }

    private final List<Planned> plan = new ArrayList<>();
    private List<WorkSteps.Step> steps = List.of();
    private int job = NONE;
    private ItemStack made = ItemStack.EMPTY;
    private int current = -1;
    private @Nullable Spot spot;
    private boolean arrived;
    private boolean gaveUp;
    private int ticks;
    private long showUntil;
    private long retryAt;
    private boolean lost;
    /** The block this behavior lit and must put out. */
    private @Nullable BlockPos lit;

    public WorkRoutine() {
        // The behavior runs at most 20 * 60 * 30 ticks, thirty minutes of game time, before the
        // brain stops it.
        super(
                ImmutableMap.of(
                        MemoryModuleType.JOB_SITE, MemoryStatus.VALUE_PRESENT,
                        MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED,
                        MemoryModuleType.LOOK_TARGET, MemoryStatus.REGISTERED
                ),
                20 * 60 * 30
        );
    }

    /** Loads the class, which creates the attachment. */
    public static void init() {
    }

    public static boolean atWork(Villager villager) {
        return AT_WORK.has(villager);
    }

    public static @Nullable AtWork atWorkOf(Villager villager) {
        return AT_WORK.get(villager);
    }

    public static @Nullable BlockPos station(Villager villager) {
        AtWork work = AT_WORK.get(villager);
        return work == null ? null : work.station();
    }

    /** Whether this is a mark the routine put in a villager's hand. */
    public static boolean isWorkItem(ItemStack stack) {
        CustomData data = stack.get(DataComponents.CUSTOM_DATA);
        return data != null && data.copyTag().contains(MARK);
    }

    /** A player trying to use a station a villager is working at is
     *  told it is in use and refused. */
    public static InteractionResult onUseBlock(
            Player player, Level level, InteractionHand hand, BlockHitResult hit
    ) {
        if (!(level instanceof ServerLevel world)
                || player.isSpectator()
                || !ConfigManager.get().crafting.lockStations
                || !Crafting.enabled()
                || (player.isSecondaryUseActive()
                && !player.getItemInHand(hand).isEmpty())) {
            return InteractionResult.PASS;
        }
        BlockPos pos = hit.getBlockPos();
        for (Villager villager : world.getEntitiesOfClass(
                Villager.class, new AABB(pos).inflate(REACH + 2.0)
        )) {
            if (pos.equals(station(villager))) {
                if (player instanceof ServerPlayer sp) {
                    Speech.sayTo(sp, Speech.line(
                            villager, ServerText.tr("fairtrade.crafting.in_use")
                    ).overlay());
                }
                return InteractionResult.FAIL;
            }
        }
        return InteractionResult.PASS;
    }

    @Override
    protected boolean checkExtraStartConditions(ServerLevel world, Villager villager) {
        long time = world.getGameTime();
        // Runs the costly checks on one tick in 20, staggered by entity id so villagers spread
        // their planning over different ticks; retryAt holds off a villager whose last plan bound
        // nothing.
        if ((time + villager.getId()) % 20 != 0 || time < retryAt
                || !wanted(world, villager)) {
            return false;
        }
        return planFor(world, villager, time);
    }

    @Override
    protected boolean canStillUse(ServerLevel world, Villager villager, long time) {
        // While a finished item is being shown, or between the staggered checks, only losing the
        // station or a trading player ends the routine; the full gate is read again once every 20
        // ticks.
        return !lost && villager.getTradingPlayer() == null
                && (time < showUntil
                || (time + villager.getId()) % 20 != 0
                || wanted(world, villager));
    }

    /** The gate shared by starting and continuing: never with nobody
     *  looking, so animations cost nothing during the long absences. */
    private static boolean wanted(ServerLevel world, Villager villager) {
        return Crafting.enabled()
                && ConfigManager.get().crafting.animations
                && making(villager) != null
                && villager.getTradingPlayer() == null
                && world.hasNearbyAlivePlayer(
                villager.getX(), villager.getY(), villager.getZ(), WATCHED_WITHIN
        )
                && Crafting.working(villager, world);
    }

    /** What the villager is making this round: the trade job for a
     *  finished item, otherwise a round of their {@link Orders order},
     *  both read straight from state. */
    private record Making(int key, ItemStack item, double done) {
    }

    private static @Nullable Making making(Villager villager) {
        java.util.List<CraftingState.Job> jobs = Crafting.jobs(villager);
        if (!jobs.isEmpty()) {
            CraftingState.Job job = jobs.getFirst();
            MerchantOffers offers = villager.getOffers();
            // An offer index past the end of the offers shows an empty hand rather than failing.
            ItemStack item = job.offer() < offers.size()
                    ? offers.get(job.offer()).getResult().copy()
                    : ItemStack.EMPTY;
            // Progress over duration gives the done fraction, from 0 up to 1.
            return new Making(job.offer(), item, (double) job.progress() / job.duration());
        }
        OrderState order = Orders.working(villager);
        if (order == null) {
            return null;
        }
        int round = Orders.roundTicks();
        int index = order.progress() / round;
        // Order rounds get keys below NONE so they never match a trade offer index.
        return new Making(
                -2 - index,
                new ItemStack(OrderGoods.roundItem(professionOf(villager), index)),
                (double) (order.progress() % round) / round
        );
    }

    /** Builds and binds the pattern for what they are making. Any step
     *  that cannot be bound leaves nothing to animate. */
    private boolean planFor(ServerLevel world, Villager villager, long now) {
        plan.clear();
        Making making = making(villager);
        steps = WorkSteps.of(
                professionOf(villager),
                making == null ? Items.AIR : making.item().getItem()
        );
        plan.addAll(plan(world, villager, steps, SPOTS));
        // Steps that could not be bound are dropped from the plan, so a craft with some unbound
        // steps animates only the rest, and one with none bound does nothing.
        if (plan.isEmpty()) {
            // Settle instead of hammering the pathfinder.
            retryAt = now + RETRY_TICKS;
            return false;
        }
        return true;
    }

    /**
     * Binds every step to the spots it could work from, in preference
     * order. A step with no station is satisfied by the workstation;
     * others name a block and each nearby standable position next to
     * one is an independent place to stand. Whether a standing spot is
     * also free is decided live, at each seating.
     */
    private static List<Planned> plan(
            ServerLevel world, Villager villager, List<WorkSteps.Step> steps, int spotsPerStep
    ) {
        Optional<GlobalPos> workstation = villager.getBrain()
                .getMemory(MemoryModuleType.JOB_SITE);
        if (workstation.isEmpty() || !workstation.get().dimension().equals(world.dimension())) {
            return List.of();
        }
        BlockPos bench = workstation.get().pos();
        List<List<BlockPos>> stations = stations(world, bench, steps);
        List<Planned> plan = new ArrayList<>();
        for (int index = 0; index < steps.size(); index++) {
            WorkSteps.Step step = steps.get(index);
            Planned bound = step.station() == null
                    ? atWorkstation(world, villager, bench, index, step)
                    : atStation(world, villager, bench, index, step,
                    stations.get(index), spotsPerStep);
            if (bound != null) {
                plan.add(bound);
            }
        }
        return plan;
    }

    /**
     * The names of the stations a craft would need that cannot be bound
     * near the villager's workstation. Empty means every step binds.
     */
    public static List<String> missing(ServerLevel world, Villager villager, Item made) {
        return missingSteps(world, villager, made).stream()
                .map(step -> step.station() == null
                        ? "the workstation"
                        : step.station().name())
                .toList();
    }

    /** The steps that would not bind, in pattern order. */
    public static List<WorkSteps.Step> missingSteps(
            ServerLevel world, Villager villager, Item made
    ) {
        List<WorkSteps.Step> steps = WorkSteps.of(professionOf(villager), made);
        // One spot per step is enough to tell whether a step binds.
        List<Planned> plan = plan(world, villager, steps, 1);
        List<WorkSteps.Step> lacking = new ArrayList<>();
        for (int index = 0; index < steps.size(); index++) {
            int step = index;
            // A step is lacking when no planned entry carries its index; plan keeps the index of
            // each step it binds.
            if (plan.stream().noneMatch(bound -> bound.index() == step)) {
                lacking.add(steps.get(index));
            }
        }
        return lacking;
    }

    /** The profession's registry path, or empty when it has no key. */
    public static String professionOf(Villager villager) {
        return villager.getVillagerData().profession().unwrapKey()
                .map(key -> key.identifier().getPath()).orElse("");
    }

    /**
     * The blocks each needed station could be, nearest first per step.
     * One scan of the working area serves all steps.
     */
    private static List<List<BlockPos>> stations(
            ServerLevel world, BlockPos bench, List<WorkSteps.Step> steps
    ) {
        List<List<BlockPos>> found = new ArrayList<>();
        for (int i = 0; i < steps.size(); i++) {
            found.add(new ArrayList<>());
        }
        // The type of this workstation; job sites of the same type are never counted as another
        // shop.
        Optional<Holder<PoiType>> mine = world.getPoiManager().getType(bench);
        // Occupied job sites of other types nearby: a block nearer one
        // of them belongs to that shop.
        List<BlockPos> shopsInReach = world.getPoiManager()
                .getInRange(
                        type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE)
                                && !mine.map(type::equals).orElse(false),
                        bench, REACH + 10, PoiManager.Occupancy.IS_OCCUPIED
                )
                .map(PoiRecord::getPos)
                .toList();
        for (BlockPos pos : BlockPos.betweenClosed(
                bench.offset(-REACH, -HEIGHT, -REACH),
                bench.offset(REACH, HEIGHT, REACH)
        )) {
            int dx = pos.getX() - bench.getX();
            int dz = pos.getZ() - bench.getZ();
            // Keeps the scan inside a horizontal circle of radius REACH; with REACH 10, an offset
            // of (8, 7) is dropped because 64 + 49 is more than 100.
            if (dx * dx + dz * dz > REACH * REACH) {
                continue;
            }
            BlockState state = world.getBlockState(pos);
            if (state.isAir() || anotherShops(pos, bench, shopsInReach)) {
                continue;
            }
            for (int i = 0; i < steps.size(); i++) {
                // One block can serve as station for several steps.
                if (steps.get(i).station() != null
                        && steps.get(i).station().test(state)) {
                    found.get(i).add(pos.immutable());
                }
            }
        }
        for (List<BlockPos> stations : found) {
            stations.sort(Comparator.comparingDouble(p -> p.distSqr(bench)));
        }
        return found;
    }

    /** Whether another job site is the nearer claim to a block. */
    private static boolean anotherShops(
            BlockPos pos, BlockPos bench, List<BlockPos> others
    ) {
        double mine = pos.distSqr(bench);
        for (BlockPos other : others) {
            // Ties go to this workstation: a block equally far from another shop stays ours.
            if (pos.distSqr(other) < mine) {
                return true;
            }
        }
        return false;
    }

    /** The workstation step stands on its counter, or by the desk
     *  itself. */
    private static @Nullable Planned atWorkstation(
            ServerLevel world,
            Villager villager,
            BlockPos bench,
            int index,
            WorkSteps.Step step
    ) {
        Optional<BlockPos> counter = Counter.find(world, bench);
        // A counter is used only when a path reaches it; otherwise a place beside the desk itself,
        // one block up or down, is tried.
        if (counter.isPresent() && reachable(villager, counter.get())) {
            return new Planned(index, step, List.of(new Spot(bench, counter.get())));
        }
        BlockPos place = placeBy(world, villager, bench, bench, 0, 1);
        return place == null ? null
                : new Planned(index, step, List.of(new Spot(bench, place)));
    }

    /** Spots around a step's station blocks, nearest the desk first and
     *  at most {@code want}, one per block. */
    private static @Nullable Planned atStation(
            ServerLevel world,
            Villager villager,
            BlockPos bench,
            int index,
            WorkSteps.Step step,
            List<BlockPos> stations,
            int want
    ) {
        List<Spot> spots = new ArrayList<>();
        int tried = 0;
        for (BlockPos station : stations) {
            List<BlockPos> places = places(
                    world, station, bench, step.station().above(), step.station().below()
            );
            if (places.isEmpty()) {
                continue;
            }
            @Nullable BlockPos place = firstReachable(villager, places);
            if (place != null) {
                spots.add(new Spot(station, place));
            }
            // A station with no standable sides is skipped without counting; one with sides that
            // are all unreachable still counts toward CANDIDATES, which bounds the pathfinding
            // done per step.
            if (spots.size() >= want || ++tried >= CANDIDATES) {
                break;
            }
        }
        return spots.isEmpty() ? null : new Planned(index, step, List.copyOf(spots));
    }

    /** The first of one step's spots nobody occupies right now, or
     *  {@code null} when they all are: the caller then waits where it
     *  stands rather than piling onto one. */
    private static @Nullable Spot freeSpot(
            ServerLevel world, Villager villager, Planned planned
    ) {
        List<Villager> others = world.getEntitiesOfClass(
                Villager.class,
                new AABB(planned.spots().getFirst().station()).inflate(20.0),
                v -> v != villager && AT_WORK.has(v)
        );
        for (Spot spot : planned.spots()) {
            boolean taken = others.stream().anyMatch(other -> {
                AtWork at = AT_WORK.get(other);
                return at != null
                        && (spot.station().equals(at.target())
                        || spot.place().equals(at.place()));
            });
            if (!taken) {
                return spot;
            }
        }
        return null;
    }

    /**
     * One standable position near {@code station} that stays within
     * reach of {@code workstation}, nearest it and reachable first.
     */
    private static @Nullable BlockPos placeBy(
            ServerLevel world,
            Villager villager,
            BlockPos station,
            BlockPos workstation,
            int above,
            int below
    ) {
        return firstReachable(
                villager, places(world, station, workstation, above, below)
        );
    }

    private static @Nullable BlockPos firstReachable(Villager villager, List<BlockPos> places) {
        for (BlockPos place : places) {
            if (reachable(villager, place)) {
                return place;
            }
        }
        return null;
    }

    private static List<BlockPos> places(
            ServerLevel world, BlockPos station, BlockPos workstation, int above, int below
    ) {
        List<BlockPos> places = new ArrayList<>();
        // Positions range from below blocks under the station to above blocks over it, on the four
        // horizontal sides.
        for (int dy = -below; dy <= above; dy++) {
            for (Direction side : Direction.Plane.HORIZONTAL) {
                BlockPos place = station.relative(side).above(dy);
                if (standable(world, place)
                        && Vec3.atBottomCenterOf(place)
                        .distanceTo(Vec3.atCenterOf(workstation)) <= REACH + 1.4) {
                    places.add(place);
                }
            }
        }
        // Sorting by distance to the workstation makes firstReachable prefer places nearest the
        // desk.
        places.sort(Comparator.comparingDouble(p -> p.distSqr(workstation)));
        return places;
    }

    /** A position a villager can step into and stand in: solid floor,
     *  free space, and nothing to burn. */
    private static boolean standable(ServerLevel world, BlockPos place) {
        BlockPos below = place.below();
        BlockState floor = world.getBlockState(below);
        BlockState at = world.getBlockState(place);
        VoxelShape feet = at.getCollisionShape(world, place);
        // Feet space may hold a low shape of at most 0.2 blocks, such as a carpet, but not a slab.
        return (feet.isEmpty() || feet.max(Direction.Axis.Y) <= 0.2)
                && !at.is(BlockTags.FIRE)
                && !at.is(BlockTags.CROPS)
                && !at.is(Blocks.SWEET_BERRY_BUSH)
                && !at.is(Blocks.POWDER_SNOW)
                && world.getBlockState(place.above()).getCollisionShape(world, place.above()).isEmpty()
                && world.getFluidState(place).isEmpty()
                && world.getFluidState(place.above()).isEmpty()
                && !floor.getCollisionShape(world, below).isEmpty()
                && !WorkSteps.workBlock(floor);
    }

    /** A path to the position that ends at it, rather than next to it
     *  behind a door or short of a gap. */
    private static boolean reachable(Villager villager, BlockPos place) {
        // Standing on the place already counts as reachable without asking the pathfinder.
        if (isAt(villager, place)) {
            return true;
        }
        Path path = villager.getNavigation().createPath(place, 0);
        Node end = path == null ? null : path.getEndNode();
        // The path must end on the place's column and within one block of its height; a path that
        // stops short gives false.
        return end != null
                && end.x == place.getX()
                && end.z == place.getZ()
                && Math.abs(end.y - place.getY()) <= 1;
    }

    @Override
    protected void start(ServerLevel world, Villager villager, long time) {
        // Work items are shown only and must never drop when the villager dies.
        villager.setDropChance(EquipmentSlot.MAINHAND, 0f);
        // Stations near fire are walked to freely while at work; stop sets the usual malus back.
        villager.setPathfindingMalus(PathType.FIRE_IN_NEIGHBOR, 0f);
        job = NONE;
        made = ItemStack.EMPTY;
        current = -1;
        showUntil = 0;
        lost = false;
        spot = null;
        // Marks the villager occupied from the start, before any spot is chosen.
        AT_WORK.set(villager, new AtWork(null, null, null, plan.size(), steps.size()));
    }

    @Override
    protected void tick(ServerLevel world, Villager villager, long time) {
        Making making = making(villager);
        // The round or job changed or ended: the previous craft finishes first, so its item is
        // shown before the next one is planned.
        if (job != NONE && (making == null || making.key() != job)) {
            done(world, villager, time);
        }
        // During the show window, and when nothing is being made, the villager stands still and
        // the finished item stays in hand.
        if (time < showUntil || making == null) {
            stay(villager);
            return;
        }
        if (making.key() != job) {
            job = making.key();
            made = making.item();
            current = -1;
            // A new job with the same step pattern keeps the current plan; only a different
            // pattern plans again, and a plan that binds nothing ends the routine.
            if (!WorkSteps.of(professionOf(villager), made.getItem()).equals(steps)
                    && !planFor(world, villager, time)) {
                lost = true;
                return;
            }
        }

        // The step comes from progress, so a job that jumps ahead moves the villager straight to
        // the later step and releases the earlier station.
        int step = stepAt(making.done());
        if (step != current) {
            // Releases the old step's station and look target before the new step is seated.
            leave(world, villager);
            current = step;
        }
        Planned planned = plan.get(current);

        if (spot == null) {
            // A free spot is looked for only on every 20th tick while waiting; on the other ticks
            // spot stays null and the villager waits where it stands.
            spot = ticks++ % 20 == 0 ? freeSpot(world, villager, planned) : null;
            if (spot == null) {
                stay(villager);
                hold(villager, inHand(villager));
                return;
            }
            ticks = 0;
            // Claims the spot as a target before arriving, so freeSpot in other villagers already
            // treats it as taken while this one walks there.
            AT_WORK.set(villager, new AtWork(
                    null, spot.station(), spot.place(), plan.size(), steps.size()
            ));
        }
        Spot spot = this.spot;

        // ticks counts from zero at seating and again on arrival, so the station is checked on the
        // first tick of each phase and every 20 ticks after.
        if (ticks % 20 == 0 && !stillThere(world, planned, spot)) {
            // The block changed under us: the routine stops.
            lost = true;
            return;
        }

        if (!arrived) {
            if (isAt(villager, spot.place())) {
                arrive(world, villager, spot);
            } else if (++ticks > WALK_TICKS) {
                gaveUp = true;
                arrive(world, villager, spot);
            } else {
                walkTo(villager, spot.place());
            }
        }
        if (arrived) {
            // A villager that arrived but was pushed off its spot walks back, unless it gave up on
            // reaching it.
            if (!gaveUp && !isAt(villager, spot.place())) {
                walkTo(villager, spot.place());
            } else {
                stay(villager);
            }
            villager.getBrain().setMemory(
                    MemoryModuleType.LOOK_TARGET, new BlockPosTracker(spot.station())
            );
            // Effects play only within 4.5 blocks of the station's centre, so one that gave up far
            // away is shown facing the station without effects.
            if (villager.position().distanceToSqr(Vec3.atCenterOf(spot.station())) < 4.5 * 4.5) {
                planned.step().effect().play(world, villager, spot.station(), ticks);
            }
            ticks++;
        }
        hold(villager, inHand(villager));
    }

    private void arrive(ServerLevel world, Villager villager, Spot spot) {
        arrived = true;
        ticks = 0;
        AT_WORK.set(
                villager,
                new AtWork(spot.station(), spot.station(), spot.place(), plan.size(), steps.size())
        );
        if (!gaveUp) {
            light(world, spot.station());
        }
    }

    /** Puts the previous station behind us: effects stop with it. */
    private void leave(ServerLevel world, Villager villager) {
        spot = null;
        arrived = false;
        gaveUp = false;
        ticks = 0;
        putOut(world);
        villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
        // Writing AtWork only while it is present keeps stop, which removes it afterwards, from
        // leaving it set.
        if (AT_WORK.has(villager)) {
            AT_WORK.set(villager, new AtWork(null, null, null, plan.size(), steps.size()));
        }
    }

    /** Lights what can be lit: a cold furnace, a dead campfire, an
     *  unlit candle. Anything already burning is left alone. */
    private void light(ServerLevel world, BlockPos station) {
        BlockState state = world.getBlockState(station);
        boolean lightable = state.getBlock() instanceof AbstractFurnaceBlock
                ? !state.getValue(BlockStateProperties.LIT)
                : state.is(BlockTags.CAMPFIRES)
                ? CampfireBlock.canLight(state)
                : state.is(BlockTags.CANDLES) && CandleBlock.canLight(state);
        if (lightable) {
            // lit remembers only the last block this behavior lit; putOut relies on it to return
            // that block to unlit.
            world.setBlockAndUpdate(station, state.setValue(BlockStateProperties.LIT, true));
            lit = station.immutable();
        }
    }

    /** Puts out what this behavior lit, unless a furnace there still
     *  has fuel burning. */
    private void putOut(ServerLevel world) {
        if (lit == null) {
            return;
        }
        BlockState state = world.getBlockState(lit);
        // A furnace whose fuel still burns stays lit even though this behavior lit it.
        boolean fueled = world.getBlockEntity(lit) instanceof FurnaceAccessor furnace
                && furnace.fairtrade$litTimeRemaining() > 0;
        if (state.hasProperty(BlockStateProperties.LIT)
                && state.getValue(BlockStateProperties.LIT) && !fueled) {
            world.setBlockAndUpdate(lit, state.setValue(BlockStateProperties.LIT, false));
        }
        lit = null;
    }

    /** Which planned step the elapsed progress is in, read off the step
     *  shares. */
    private int stepAt(double done) {
        // Example: shares 2, 1 and 1 give a total of 4; done 0.6 gives 2.4, which is past step 0
        // and inside step 1.
        int total = 0;
        for (Planned planned : plan) {
            total += planned.step().share();
        }
        double at = done * total;
        for (int i = 0; i < plan.size(); i++) {
            at -= plan.get(i).step().share();
            if (at < 0) {
                return i;
            }
        }
        // Guards done at 1, or a rounding excess, from running past the last step.
        return plan.size() - 1;
    }

    /**
     * What they are carrying at this point in the craft: the newest
     * hand change that has already happened. A {@code holds} step
     * takes effect at its own step only once the villager has arrived;
     * a step that makes the result puts the finished item in hand for
     * every later step.
     */
    private ItemStack inHand(Villager villager) {
        Planned planned = plan.get(current);
        ItemStack held = ItemStack.EMPTY;
        // Walks the pattern up to the current step, so a later step's hand change overrides an
        // earlier one.
        for (int index = 0; index <= planned.index(); index++) {
            WorkSteps.Step step = steps.get(index);
            boolean here = index == planned.index();
            if (step.holds() != null && (!here || arrived)) {
                held = new ItemStack(step.holds());
            }
            // A result-making step hands out the finished item only once it is behind the current
            // step.
            if (step.makesResult() && !here) {
                held = made.copy();
            }
        }
        return held;
    }

    /** Leaves the station and shows what was made until the timer runs
     *  out. */
    private void done(ServerLevel world, Villager villager, long time) {
        leave(world, villager);
        if (!made.isEmpty()) {
            hold(villager, made);
            // The show timer starts only when something was made; an empty item leaves the hand as
            // it is.
            showUntil = time + SHOW_TICKS;
        }
        job = NONE;
        made = ItemStack.EMPTY;
        current = -1;
    }

    /** Whether the block a step works is still the right station, and
     *  the spot to stand on is still standable unless the walk was
     *  given up. */
    private boolean stillThere(ServerLevel world, Planned planned, Spot spot) {
        BlockState station = world.getBlockState(spot.station());
        boolean stationThere = planned.step().station() == null
                ? !station.isAir()
                : planned.step().station().test(station);
        return stationThere && (gaveUp || standable(world, spot.place()));
    }

    private static void walkTo(Villager villager, BlockPos place) {
        villager.getBrain().setMemory(
                MemoryModuleType.WALK_TARGET, new WalkTarget(place, SPEED, 0)
        );
    }

    private static void stay(Villager villager) {
        // Walking to its own block holds the villager in place, so other behaviors' walk targets
        // do not pull it off.
        villager.getBrain().setMemory(
                MemoryModuleType.WALK_TARGET, new WalkTarget(villager.blockPosition(), SPEED, 0)
        );
    }

    private static boolean isAt(Villager villager, BlockPos place) {
        // Within the block's horizontal cell and within one block of its floor height.
        return Math.abs(villager.getX() - (place.getX() + 0.5)) < 0.5
                && Math.abs(villager.getZ() - (place.getZ() + 0.5)) < 0.5
                && Math.abs(villager.getY() - place.getY()) < 1;
    }

    /** Holds {@code stack} as work equipment: one marked copy per
     *  item, replaced only when the shown item changes, so held-slot
     *  states do not churn. Empty clears the hand. */
    private static void hold(Villager villager, ItemStack stack) {
        ItemStack held = villager.getMainHandItem();
        // An empty request is satisfied by an empty hand; otherwise a marked work item of the same
        // kind already held stops the replacement.
        if (stack.isEmpty() ? held.isEmpty() : ItemStack.isSameItem(held, stack) && isWorkItem(held)) {
            return;
        }
        ItemStack marked = stack.copy();
        if (!marked.isEmpty()) {
            CompoundTag tag = new CompoundTag();
            tag.putBoolean(MARK, true);
            marked.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
        }
        villager.setItemSlot(EquipmentSlot.MAINHAND, marked);
    }

    @Override
    protected void stop(ServerLevel world, Villager villager, long time) {
        // leave runs first so its AtWork write happens before the attachment is removed.
        leave(world, villager);
        AT_WORK.remove(villager);
        villager.setPathfindingMalus(
                PathType.FIRE_IN_NEIGHBOR, PathType.FIRE_IN_NEIGHBOR.getMalus()
        );
        hold(villager, ItemStack.EMPTY);
        // Clears the standing target this routine kept setting, so the villager is free to move
        // again.
        villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
    }

}
