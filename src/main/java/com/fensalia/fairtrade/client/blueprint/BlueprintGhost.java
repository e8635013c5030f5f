package com.fensalia.fairtrade.client.blueprint;

import com.fensalia.fairtrade.blueprint.BlueprintMaterials;
import com.fensalia.fairtrade.blueprint.BlueprintPlacement;
import com.fensalia.fairtrade.blueprint.BlueprintShape;
import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.network.BuildBlueprintPayload;
import com.fensalia.fairtrade.network.GhostDonePayload;
import com.fensalia.fairtrade.network.SharedGhostPayload;

import it.unimi.dsi.fastutil.longs.LongOpenHashSet;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Options;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

import org.jspecify.annotations.Nullable;

/**
 * The blueprint the player is currently placing: a translucent preview plus, computed on the
 * client against what is really in the world, what is still missing and what is in the wrong
 * place.
 *
 * <p>Shape is checked, not full state: only the properties in {@link #SHAPE_PROPERTIES} are
 * compared.
 *
 * <p><b>Sharing:</b> {@link #receive(SharedGhostPayload)} takes another player's broadcast and
 * shows it as a second ghost. Such a ghost has {@link #ownerName} set.
 */
public final class BlueprintGhost {

    /** How far the cursor is picked while the ghost follows it. */
    private static final double REACH = 48;
    /** Re-check the ghost every this many ticks, unless the player is moving it. */
    private static final int CHECK_TICKS = 5;

    /** The properties compared when deciding whether a block is the right one; the rest of the
     *  state is ignored. */
    private static final List<Property<?>> SHAPE_PROPERTIES = List.of(BlockStateProperties.HORIZONTAL_FACING,
            BlockStateProperties.FACING, BlockStateProperties.FACING_HOPPER, BlockStateProperties.AXIS,
            BlockStateProperties.HORIZONTAL_AXIS, BlockStateProperties.HALF, BlockStateProperties.SLAB_TYPE,
            BlockStateProperties.DOUBLE_BLOCK_HALF, BlockStateProperties.BED_PART,
            BlockStateProperties.DOOR_HINGE, BlockStateProperties.ATTACH_FACE,
            BlockStateProperties.ROTATION_16, BlockStateProperties.HANGING);

    private static @Nullable BlueprintGhost current;
    /** Ghosts broadcast by other players, keyed by sender. */
    private static final Map<UUID, BlueprintGhost> SHARED = new HashMap<>();

    private final Identifier id;
    /** Null for your own ghost, the player's name for a shared one. */
    private @Nullable String ownerName;
    private final Component name;
    private final BlueprintShape shape;
    private final ResourceKey<Level> dimension;

    private BlockPos origin = BlockPos.ZERO;
    private Rotation rotation = Rotation.NONE;
    /** True while the player is still moving it and has not committed to a spot yet. */
    private boolean following = true;

    /** Which floors are drawn. */
    private Layers layers = Layers.ALL;

    /** The axis the move keys shift the ghost along — null is off. */
    private Direction.@Nullable Axis moveAxis;
    /** The visible layer — the only one in {@link Layers#ONLY}, the top one in {@link Layers#UP_TO}. */
    private int layer;

    /** Cells that are empty or replaceable and still need their block. */
    private List<Cell> missing = List.of();
    /** Where the block that is there is the wrong one. */
    private List<Cell> wrong = List.of();
    /** Positions from {@link #missing} whose wanted block renders solid; see {@link #hidesFace}. */
    private final LongOpenHashSet missingSolid = new LongOpenHashSet();
    /** How much is left per floor. */
    private int[] left = new int[0];
    private int done;
    private int total;
    private boolean finishedSaid;
    private int ticks;

    private BlueprintGhost(Identifier id, Component name, BlueprintShape shape,
            ResourceKey<Level> dimension) {
        this.id = id;
        this.name = name;
        this.shape = shape;
        this.dimension = dimension;
    }

    /** Which floors the preview shows. */
    public enum Layers {
        ALL,
        ONLY,
        UP_TO;

        public String key() {
            return name().toLowerCase(Locale.ROOT);
        }

        Layers next() {
            return values()[(ordinal() + 1) % values().length];
        }
    }

    /** One thing that still has to happen: where, in what state and on which floor. */
    record Cell(BlockPos pos, BlockState state, int layer) {
    }

    /** Opens a new ghost following the cursor, replacing any open one, turned to face the player. */
    public static void show(Identifier id, Component name, BlueprintShape shape) {
        Minecraft minecraft = Minecraft.getInstance();
        if (minecraft.level == null) return;
        // The dimension is fixed when the ghost opens. tickOwn drops the ghost once the player is
        // in another dimension.
        current = new BlueprintGhost(id, name, shape, minecraft.level.dimension());
        current.rotation = rotationFacing(minecraft);
    }

    public static @Nullable BlueprintGhost current() {
        return current;
    }

    /** Your own ghost — but only if it is exactly the one that was asked for, not just any. */
    public static Optional<BlueprintGhost> of(Identifier id) {
        return Optional.ofNullable(current).filter(ghost -> ghost.id.equals(id));
    }

    public static void hide() {
        current = null;
    }

    /** Takes everything away: your own ghost and all shared ones. */
    public static void clear() {
        current = null;
        SHARED.clear();
        GhostSharing.clear();
    }

    /** Shows or updates a shared preview; {@code shown == false} takes that sender's away. */
    public static void receive(SharedGhostPayload payload) {
        if (!payload.shown()) {
            SHARED.remove(payload.owner());
            return;
        }
        BlueprintGhost before = SHARED.get(payload.owner());
        BlueprintShape shape = payload.shape()
                .orElse(before != null && before.id.equals(payload.id()) ? before.shape : null);
        if (shape == null) return;

        // The existing ghost is updated in place only when the blueprint id matches. A new id
        // builds a fresh ghost, which resets its counts and the finished flag.
        BlueprintGhost ghost = before != null && before.id.equals(payload.id()) ? before
                : new BlueprintGhost(payload.id(),
                        Component.translatable("fairtrade.ghost.shared_name",
                                Component.translatableWithFallback(payload.name(), payload.name()),
                                payload.ownerName()),
                        shape,
                        ResourceKey.create(Registries.DIMENSION, payload.dimension()));
        ghost.ownerName = payload.ownerName();
        // The layers value arrives as an ordinal and is clamped into range, so an out-of-range
        // number shows the nearest mode instead of throwing. With the three modes, -1 becomes ALL
        // and 7 becomes UP_TO.
        ghost.layers = Layers.values()[Math.clamp(payload.layers(), 0, Layers.values().length - 1)];
        // Clamped to the ghost's height by setLayer, so a floor beyond this shape is never
        // focused.
        ghost.setLayer(payload.layer());
        ghost.placeAt(payload.origin(), payload.rotation());
        // The overlay message is shown only when a new ghost object is stored, not on every
        // position or floor update from the same sender.
        if (before != ghost) {
            SHARED.put(payload.owner(), ghost);
            Minecraft.getInstance().gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.shared_by",
                    payload.ownerName(), Component.translatableWithFallback(payload.name(), payload.name())), false);
        }
    }

    /** Everyone whose preview you can see right now. */
    public static Map<UUID, BlueprintGhost> shared() {
        // A copy, so callers cannot change the map and later receive calls do not alter what they
        // iterate.
        return Map.copyOf(SHARED);
    }

    public Identifier id() {
        return id;
    }

    public boolean following() {
        return following;
    }

    /** Back to the cursor to place it again. */
    public void move() {
        following = true;
    }

    public void placeAt(BlockPos origin, Rotation rotation) {
        this.origin = origin.immutable();
        this.rotation = rotation;
        following = false;
        check();
    }

    public BlockPos origin() {
        return origin;
    }

    public Rotation rotation() {
        return rotation;
    }

    /** Maps local blueprint coordinates to the world for the current origin and rotation. */
    public BlueprintPlacement placement() {
        return BlueprintPlacement.of(origin, rotation, shape);
    }

    /** Where a local {@code (x, y, z)} lands in the world — the same mapping that was checked. */
    public BlockPos world(int x, int y, int z) {
        return placement().world(x, y, z);
    }

    /** How many blocks of the blueprint are already as expected. */
    public int done() {
        return done;
    }

    public int total() {
        return total;
    }

    public int wrong() {
        return wrong.size();
    }

    public Layers layers() {
        return layers;
    }

    /** The focused floor — also the one with the {@link Layers#UP_TO} boundary. */
    public int layer() {
        return layer;
    }

    public int height() {
        return shape.height();
    }

    /** How much is left on a floor; 0 outside the blueprint. */
    public int left(int layer) {
        return layer >= 0 && layer < left.length ? left[layer] : 0;
    }

    public void setLayer(int layer) {
        // Clamps to the range 0 to height minus 1. A shape of height 0 would give an upper bound
        // below the lower one.
        this.layer = Math.clamp(layer, 0, shape.height() - 1);
    }

    public void setLayers(Layers layers) {
        // When switching to a half display, jump directly to the first floor that still has gaps —
        // otherwise you only see empty space by default.
        if (this.layers == Layers.ALL && layers != Layers.ALL) {
            for (int y = 0; y < left.length; y++) {
                if (left[y] > 0) {
                    layer = y;
                    break;
                }
            }
        }
        this.layers = layers;
    }

    public void nextLayers() {
        setLayers(layers.next());
    }

    /** The render and counting filter: is this block inside the shown floors? */
    private boolean shows(int layer) {
        return switch (layers) {
            case ALL -> true;
            case ONLY -> layer == this.layer;
            case UP_TO -> layer <= this.layer;
        };
    }

    /** The HUD line for the current floor display. */
    public Component layersText() {
        return Component.translatable("fairtrade.ghost.layers." + layers.key(), layer + 1, shape.height());
    }

    /** Asks the server to build the placed ghost. */
    public void buildNow() {
        // A ghost that is still following has no committed origin, so nothing is sent until it is
        // placed.
        if (following || !ClientPlatform.INSTANCE.canSend(BuildBlueprintPayload.TYPE)) {
            return;
        }
        ClientPlatform.INSTANCE.send(new BuildBlueprintPayload(id, origin, rotation,
                ConfigManager.get().client.animatedBuild));
    }

    /** The rotation that turns the blueprint to face the player. */
    private static Rotation rotationFacing(Minecraft minecraft) {
        if (minecraft.player == null) return Rotation.NONE;
        return switch (minecraft.player.getDirection()) {
            case SOUTH -> Rotation.CLOCKWISE_180;
            case WEST -> Rotation.CLOCKWISE_90;
            case EAST -> Rotation.COUNTERCLOCKWISE_90;
            default -> Rotation.NONE;
        };
    }

    /** Per client tick: the materials panel, the shared ghosts, the share key and your own ghost,
     *  then your own ghost's state is synced for sharing. */
    public static void tick(Minecraft minecraft) {
        Map<GhostKeys.Key, Integer> presses = GhostKeys.presses();
        MaterialsPanel.tick(minecraft);

        // Shared ghosts in the current dimension are re-checked every few ticks.
        for (BlueprintGhost shared : SHARED.values()) {
            // The tick counter is only advanced while the shared ghost is in the player's
            // dimension, so ghosts elsewhere are never checked.
            if (minecraft.level != null && minecraft.level.dimension().equals(shared.dimension)
                    && ++shared.ticks % CHECK_TICKS == 0) {
                shared.check();
            }
        }

        if (presses.getOrDefault(GhostKeys.Key.SHARE, 0) > 0) {
            openSharing(minecraft);
        }

        // The sync runs in a finally block, so a throw in tickOwn still reports the current ghost,
        // or its removal, to GhostSharing.
        try {
            tickOwn(minecraft, presses);
        } finally {
            // Always runs, also when your own ghost was just removed.
            GhostSharing.sync(current);
        }
    }

    /** The share screen, or the message why it cannot open. */
    private static void openSharing(Minecraft minecraft) {
        Component refusal = current == null ? Component.translatable("fairtrade.ghost.share.no_ghost")
                : current.following ? Component.translatable("fairtrade.ghost.share.not_placed")
                : !GhostSharing.available()
                        ? Component.translatable("fairtrade.ghost.share.off") : null;
        if (refusal != null) {
            minecraft.gui.hud.setOverlayMessage(refusal, false);
        } else if (minecraft.gui.screen() == null) {
            minecraft.gui.setScreen(new ShareGhostScreen());
        }
    }

    /** Your own ghost: keys, following, checking, finishing. */
    private static void tickOwn(Minecraft minecraft, Map<GhostKeys.Key, Integer> presses) {
        BlueprintGhost ghost = current;
        if (ghost == null) return;
        if (minecraft.level == null || minecraft.player == null
                || !minecraft.level.dimension().equals(ghost.dimension)) {
            // Leaving the world or the ghost's dimension drops the ghost.
            current = null;
            return;
        }

        ghost.keys(minecraft, presses);
        if (ghost.following) {
            ghost.follow(minecraft);
            // Cancelled while following.
            if (current == null) return;
        }
        // While following, the ghost is checked every tick so the preview keeps up with the
        // cursor. Once placed, it is checked every CHECK_TICKS ticks, for example on ticks 5, 10
        // and 15.
        if (ghost.following || ++ghost.ticks % CHECK_TICKS == 0) {
            ghost.check();
        }
        // The finishedSaid flag makes this fire once per ghost. It is never reset, so moving the
        // ghost after finishing does not announce it again. A blueprint with total 0 never counts
        // as finished.
        if (!ghost.following && !ghost.finishedSaid && ghost.total > 0 && ghost.done == ghost.total) {
            ghost.finishedSaid = true;
            minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.done", ghost.name), false);
            minecraft.getSoundManager().play(
                    SimpleSoundInstance.forUI(SoundEvents.UI_TOAST_CHALLENGE_COMPLETE, 1, 0.6f));
            // Tells the server the ghost is finished.
            if (ClientPlatform.INSTANCE.canSend(GhostDonePayload.TYPE)) {
                ClientPlatform.INSTANCE.send(new GhostDonePayload(ghost.id, ghost.origin, ghost.rotation));
            }
            if (ConfigManager.get().client.hideFinishedGhost) {
                current = null;
            }
        }
    }

    /** The ghost keys: floors, next floor to build, materials panel, moving. */
    private void keys(Minecraft minecraft, Map<GhostKeys.Key, Integer> presses) {
        // An odd number of presses toggles the panel.
        if (presses.getOrDefault(GhostKeys.Key.MATERIALS, 0) % 2 == 1) {
            MaterialsPanel.toggle();
        }
        int modes = presses.getOrDefault(GhostKeys.Key.LAYERS, 0);
        // Up and down presses in the same tick net out. For example, three up and one down gives a
        // step of +2.
        int steps = presses.getOrDefault(GhostKeys.Key.LAYER_UP, 0)
                - presses.getOrDefault(GhostKeys.Key.LAYER_DOWN, 0);
        boolean next = presses.getOrDefault(GhostKeys.Key.NEXT_LAYER, 0) > 0;
        // Each press advances the mode once; three presses cycle ALL, ONLY, UP_TO and back to ALL.
        for (int i = 0; i < modes; i++) {
            nextLayers();
        }
        if (steps != 0) {
            // Stepping floors also leaves the {@link Layers#ALL} overview.
            if (layers == Layers.ALL) {
                setLayers(Layers.ONLY);
            }
            // setLayer clamps the result, so stepping past the top or bottom stops at the last
            // floor.
            setLayer(layer + steps);
        }
        if (next) {
            nextLayerToBuild(minecraft);
        } else if (modes > 0 || steps != 0) {
            minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.layers", layersText()), false);
        }

        moveKeys(minecraft, presses);
    }

    /**
     * Skips ahead to the next floor that still has something to build, wrapping around to the
     * bottom, and focuses on it.
     */
    public void nextLayerToBuild(Minecraft minecraft) {
        // Leave the {@link Layers#ALL} overview so the found floor is shown on its own.
        if (layers == Layers.ALL) {
            // This sets the field directly rather than calling setLayers, so the jump to the first
            // floor with gaps does not happen; the search below picks the floor instead.
            layers = Layers.ONLY;
        }
        int height = shape.height();
        for (int step = 1; step <= height; step++) {
            // The search starts one floor above the focused one and wraps around. With height 4
            // and layer 2, floors 3, 0, 1 and then 2 itself are tried, so the focused floor is
            // checked last.
            int candidate = (layer + step) % height;
            if (left(candidate) > 0) {
                layer = candidate;
                // Another floor may need other materials.
                MaterialsPanel.restart();
                minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.layers", layersText()),
                        false);
                return;
            }
        }
        minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.all_layers_done"), false);
    }

    /**
     * Slides the ghost along a chosen axis. One button cycles the axis
     * (off -> X -> Y -> Z -> off).
     */
    private void moveKeys(Minecraft minecraft, Map<GhostKeys.Key, Integer> presses) {
        int axes = presses.getOrDefault(GhostKeys.Key.MOVE_AXIS, 0);
        for (int i = 0; i < axes; i++) {
            // Several presses in one tick cycle several times. For example, two presses from off
            // land on Y.
            moveAxis = moveAxis == null ? Direction.Axis.X : switch (moveAxis) {
                case X -> Direction.Axis.Y;
                case Y -> Direction.Axis.Z;
                case Z -> null;
            };
        }
        int moves = presses.getOrDefault(GhostKeys.Key.MOVE_PLUS, 0)
                + presses.getOrDefault(GhostKeys.Key.MOVE_PLUS_2, 0)
                - presses.getOrDefault(GhostKeys.Key.MOVE_MINUS, 0)
                - presses.getOrDefault(GhostKeys.Key.MOVE_MINUS_2, 0);
        // Moves are ignored while following, since the cursor sets the origin every tick and would
        // undo them.
        if (moves != 0 && moveAxis != null && !following) {
            origin = origin.relative(moveAxis, moves);
            check();
        }
        if (axes > 0 || moves != 0) {
            minecraft.gui.hud.setOverlayMessage(moveAxis == null
                    ? Component.translatable("fairtrade.ghost.move_off")
                    : Component.translatable("fairtrade.ghost.move",
                            moveAxis.getName().toUpperCase(Locale.ROOT)), false);
        }
    }

    /**
     * What is still needed for the missing and wrong blocks on the shown floors, largest count
     * first.
     */
    public List<BlueprintMaterials.Material> stillNeeded() {
        Map<Item, Integer> needed = new HashMap<>();
        for (List<Cell> cells : List.of(missing, wrong)) {
            for (Cell cell : cells) {
                if (!shows(cell.layer())) continue;
                for (ItemStack stack : BlueprintMaterials.items(cell.state())) {
                    needed.merge(stack.getItem(), stack.getCount(), Integer::sum);
                }
            }
        }
        List<BlueprintMaterials.Material> list = new ArrayList<>();
        needed.forEach((item, count) -> list.add(new BlueprintMaterials.Material(item, count)));
        // Equal counts are ordered by description id, so the list keeps a stable order between
        // checks.
        list.sort(Comparator.comparingInt(BlueprintMaterials.Material::count).reversed()
                .thenComparing(material -> material.item().getDescriptionId()));
        return list;
    }

    /** For the materials panel: changes whenever the ghost or the shown floors change. */
    String panelKey() {
        // ALL uses -1 as the floor, so changing the focused floor in the overview does not change
        // the key.
        return id + "/" + layers + "/" + (layers == Layers.ALL ? -1 : layer);
    }

    public Component name() {
        return name;
    }

    public Direction.@Nullable Axis moveAxis() {
        return moveAxis;
    }

    /** Where you point is where the blueprint goes — clicks place it and turn it. */
    private void follow(Minecraft minecraft) {
        HitResult hit = minecraft.player.pick(REACH, 1, false);
        // On a block hit, the ghost goes on the neighbouring cell of the face that was hit, not
        // inside the block. On a miss, it goes to the cell at the end of the pick ray.
        BlockPos target = hit instanceof BlockHitResult block && hit.getType() == HitResult.Type.BLOCK
                ? block.getBlockPos().relative(block.getDirection())
                : BlockPos.containing(hit.getLocation());
        BlueprintPlacement placement = placement();
        // Centres the footprint on the target.
        origin = target.offset(-(placement.turnedWidth() / 2), 0, -(placement.turnedDepth() / 2));

        // Clicks belong to an open screen, not to the ghost.
        if (minecraft.gui.screen() != null) return;
        Options options = minecraft.options;
        // Every queued attack click turns the ghost a quarter, so two clicks in one tick turn it
        // 180 degrees.
        while (options.keyAttack.consumeClick()) {
            rotation = rotation.getRotated(Rotation.CLOCKWISE_90);
        }
        // Keep the attack from reaching the world.
        options.keyAttack.setDown(false);
        while (options.keyUse.consumeClick()) {
            // Shift-click cancels the ghost without placing it.
            if (minecraft.player.isShiftKeyDown()) {
                current = null;
                minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.cancelled"), false);
                options.keyUse.setDown(false);
                return;
            }
            // Only the flag is cleared; the origin from this tick stays as the placed position.
            // The next tickOwn check then runs once more before the slower rhythm begins.
            following = false;
            minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.placed"), false);
        }
        // Keep the use click from also interacting with the world.
        options.keyUse.setDown(false);

        // The ticks counter is shared with the check rhythm, so the hint repeats about every 20
        // following ticks.
        if (following && ticks++ % 20 == 0) {
            minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.following"), false);
        }
    }

    /**
     * Looks through the world on the client and counts what is there and what is meant to be.
     * <p>
     * When the focused floor of your own placed ghost gets finished, the focus moves up to the
     * next floor that still has something left.
     */
    private void check() {
        Minecraft minecraft = Minecraft.getInstance();
        Level level = minecraft.level;
        if (level == null) return;

        BlueprintPlacement placement = placement();
        List<Cell> missingNow = new ArrayList<>();
        List<Cell> wrongNow = new ArrayList<>();
        int[] leftNow = new int[shape.height()];
        // Cleared in place rather than replaced, since the set is final; it is refilled below, so
        // it only holds positions from the newest check.
        missingSolid.clear();
        int doneNow = 0;
        int totalNow = 0;
        for (int y = 0; y < shape.height(); y++) {
            for (int z = 0; z < shape.depth(); z++) {
                for (int x = 0; x < shape.width(); x++) {
                    BlockState state = shape.get(x, y, z);
                    // Air in the blueprint needs nothing.
                    if (state == null || state.isAir()) continue;
                    totalNow++;
                    // The blueprint state is rotated first so both the comparison and the drawn
                    // preview use the turned facing, not the stored one.
                    BlockState wanted = state.rotate(rotation);
                    BlockPos pos = placement.world(x, y, z);
                    BlockState there = level.getBlockState(pos);
                    // A match counts as done even on a floor that is not shown. Done and total
                    // always cover the whole blueprint, whatever the floor display.
                    if (same(wanted, there)) {
                        doneNow++;
                        continue;
                    }
                    // Wrong blocks count toward a floor's left total as well as missing ones, so a
                    // floor is only finished once every wrong block is replaced too.
                    leftNow[y]++;
                    // Empty or replaceable cells are missing; anything else there is wrong.
                    if (there.isAir() || there.canBeReplaced()) {
                        missingNow.add(new Cell(pos, wanted, y));
                        // Only solid-rendering missing blocks go into this set, so faces next to a
                        // missing glass or slab stay drawn.
                        if (wanted.isSolidRender()) {
                            missingSolid.add(pos.asLong());
                        }
                    } else {
                        wrongNow.add(new Cell(pos, wanted, y));
                    }
                }
            }
        }

        // Computed before the new counts are stored, because it compares the previous left count
        // of the focused floor with the fresh one. Only your own placed ghost in a half display
        // jumps floors; shared ghosts keep the floor their owner sent.
        boolean layerFinished = !following && ownerName == null && layers != Layers.ALL
                && left(layer) > 0 && leftNow[layer] == 0;
        missing = missingNow;
        wrong = wrongNow;
        left = leftNow;
        done = doneNow;
        total = totalNow;

        if (layerFinished) {
            // Only floors above the finished one are searched, with no wrap to the bottom. If
            // nothing above is left, the focus stays on the finished floor and no message is
            // shown.
            for (int y = layer + 1; y < leftNow.length; y++) {
                if (leftNow[y] > 0) {
                    int finished = layer;
                    layer = y;
                    minecraft.gui.hud.setOverlayMessage(Component.translatable("fairtrade.ghost.layer_done", finished + 1,
                            y + 1, leftNow.length), false);
                    break;
                }
            }
        }
    }

    /** Whether a block is the one that is supposed to be there — on shape, not full state. */
    private static boolean same(BlockState wanted, BlockState there) {
        // The block type must match first. Then a listed property is only compared when both
        // states have it, so any other state differences are ignored.
        if (!there.is(wanted.getBlock())) return false;
        for (Property<?> property : SHAPE_PROPERTIES) {
            if (wanted.hasProperty(property) && there.hasProperty(property)
                    && !wanted.getValue(property).equals(there.getValue(property))) return false;
        }
        return true;
    }

    /** Every ghost that should be drawn right now: your own, and the shared ones in this
     *  level's dimension. */
    static List<BlueprintGhost> drawn(Level level) {
        List<BlueprintGhost> drawn = new ArrayList<>();
        if (current != null) {
            drawn.add(current);
        }
        for (BlueprintGhost shared : SHARED.values()) {
            if (shared.dimension.equals(level.dimension())) {
                drawn.add(shared);
            }
        }
        return drawn;
    }

    /** The lowest floor on display: only the focused one on its own. */
    int shownBottom() {
        // UP_TO starts at floor 0 and ALL shows every floor, so both begin at the bottom.
        return layers == Layers.ONLY ? layer : 0;
    }

    /** One past the highest floor on display. */
    int shownTop() {
        return layers == Layers.ALL ? shape.height() : layer + 1;
    }

    List<Cell> missingShown() {
        return missing.stream().filter(cell -> shows(cell.layer())).toList();
    }

    List<Cell> wrongShown() {
        return wrong.stream().filter(cell -> shows(cell.layer())).toList();
    }

    /** Whether a face next to this position is hidden — only when a missing solid block stands
     *  there and the given floor is shown. */
    boolean hidesFace(BlockPos next, int layer) {
        // The face is hidden only while its own floor is shown. A missing block on a hidden floor
        // does not cull faces on shown floors.
        return missingSolid.contains(next.asLong()) && shows(layer);
    }
}
