// Stand-in for Minecraft's BlockBehaviour.
package net.minecraft.world.level.block.state;

import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import org.jspecify.annotations.Nullable;

/** What a block does; {@link Block} and the blocks' own classes override these hooks. */
public abstract class BlockBehaviour {
    protected final Properties properties;
    protected final @Nullable ResourceKey<Block> id;

    protected BlockBehaviour(Properties properties) {
        this.properties = properties;
        this.id = properties.id;
    }

    protected abstract Block asBlock();

    /** The vanilla drop list: the block's own item, if it has one. */
    protected List<ItemStack> getDrops(BlockState state, LootParams.Builder params) {
        // This stub ignores the loot table, so silk touch, fortune and special drops are lost;
        // Minecraft's drops come from the block's loot table.
        ItemStack stack = new ItemStack(asBlock().asItem());
        return stack.isEmpty() ? List.of() : List.of(stack);
    }

    protected float getDestroyProgress(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float speed = state.getDestroySpeed(level, pos);
        if (speed < 0) return 0.0F;
        // The player is ignored here; Minecraft divides the player's dig speed by hardness, then
        // by 30, or by 100 without the right tool.
        return speed == 0 ? 1.0F : 1.0F / speed / 30.0F;
    }

    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    protected InteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos, Player player,
            InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.TRY_WITH_EMPTY_HAND;
    }

    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {}

    protected void tick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {}

    protected boolean hasAnalogOutputSignal(BlockState state) { return false; }

    protected int getAnalogOutputSignal(BlockState state, Level level, BlockPos pos, Direction direction) { return 0; }

    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos) {
        return properties.hasCollision ? Shapes.block() : Shapes.empty();
    }

    protected FluidState getFluidState(BlockState state) { return FluidState.EMPTY; }

    protected boolean canBeReplaced(BlockState state) { return state.isAir(); }

    /** Turns every horizontal facing, axis and 16-step rotation the state has. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected BlockState rotate(BlockState state, Rotation rotation) {
        // Minecraft's default returns the state unchanged and leaves turning to each block's
        // override; this stub turns every matching property itself.
        BlockState turned = state;
        for (Property property : state.getProperties()) {
            Comparable value = state.getValue(property);
            Comparable next = value;
            if (value instanceof Direction direction && direction.getAxis() != Direction.Axis.Y) {
                next = rotation.rotate(direction);
            } else if (value instanceof Direction.Axis axis && axis != Direction.Axis.Y
                    && (rotation == Rotation.CLOCKWISE_90 || rotation == Rotation.COUNTERCLOCKWISE_90)) {
                next = axis == Direction.Axis.X ? Direction.Axis.Z : Direction.Axis.X;
            } else if (property.getName().equals("rotation") && value instanceof Integer steps) {
                next = rotation.rotate(steps, 16);
            }
            if (property.getPossibleValues().contains(next)) turned = turned.setValue(property, next);
        }
        return turned;
    }

    /** The settings a block is made with. */
    public static class Properties {
        @Nullable ResourceKey<Block> id;
        MapColor mapColor = MapColor.NONE;
        float destroyTime;
        boolean hasCollision = true;
        boolean canOcclude = true;
        boolean ignitedByLava;
        boolean replaceable;
        boolean isAir;
        SoundType soundType = SoundType.STONE;
        ToIntFunction<BlockState> lightEmission = state -> 0;

        public static Properties of() { return new Properties(); }

        public Properties setId(ResourceKey<Block> id) { this.id = id; return this; }

        public Properties mapColor(MapColor color) { this.mapColor = color; return this; }

        /**
         * Only hardness is set in this stub; Minecraft's strength(f) also sets explosion
         * resistance to f.
         */
        public Properties strength(float strength) { this.destroyTime = strength; return this; }

        public Properties sound(SoundType sound) { this.soundType = sound; return this; }

        public Properties noOcclusion() { this.canOcclude = false; return this; }

        public Properties noCollision() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties lightLevel(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }

        public Properties ignitedByLava() { this.ignitedByLava = true; return this; }

        public Properties replaceable() { this.replaceable = true; return this; }

        /**
         * Here air() also makes the block replaceable and collisionless; in Minecraft those come
         * from separate calls.
         */
        public Properties air() { this.isAir = true; this.replaceable = true; return noCollision(); }
    }

    /** A block with its property values; {@link BlockState} is the one kind. */
    public abstract static class BlockStateBase {
        protected final Block owner;
        protected final Map<Property<?>, Comparable<?>> values;

        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            this.owner = owner;
            this.values = values;
        }

        protected abstract BlockState asState();

        public Block getBlock() { return owner; }

        public boolean is(Block block) { return owner == block; }

        public boolean is(TagKey<Block> tag) { return owner.isIn(tag); }

        public boolean isAir() { return owner.properties.isAir; }

        public float getDestroySpeed(BlockGetter level, BlockPos pos) { return owner.properties.destroyTime; }

        public float getDestroyProgress(Player player, BlockGetter level, BlockPos pos) {
            return owner.getDestroyProgress(asState(), player, level, pos);
        }

        public List<ItemStack> getDrops(LootParams.Builder params) { return owner.getDrops(asState(), params); }

        public VoxelShape getCollisionShape(BlockGetter level, BlockPos pos) {
            return owner.getCollisionShape(asState(), level, pos);
        }

        public boolean isCollisionShapeFullBlock(BlockGetter level, BlockPos pos) {
            // This stub compares by identity, so only the Shapes.block() instance counts;
            // Minecraft tests whether the shape fills the whole cube, so an equal box built
            // another way also counts.
            return getCollisionShape(level, pos) == Shapes.block();
        }

        public boolean isSolidRender() { return owner.properties.canOcclude && owner.properties.hasCollision; }

        public boolean canBeReplaced() { return owner.properties.replaceable || owner.canBeReplaced(asState()); }

        public FluidState getFluidState() { return owner.getFluidState(asState()); }

        public MapColor getMapColor(BlockGetter level, BlockPos pos) { return owner.properties.mapColor; }

        public int getLightEmission() { return owner.properties.lightEmission.applyAsInt(asState()); }

        public SoundType getSoundType() { return owner.properties.soundType; }

        public boolean hasBlockEntity() { return owner instanceof net.minecraft.world.level.block.EntityBlock; }

        public BlockState rotate(Rotation rotation) { return owner.rotate(asState(), rotation); }

        public InteractionResult useItemOn(ItemStack stack, Level level, Player player, InteractionHand hand, BlockHitResult hit) {
            return owner.useItemOn(stack, asState(), level, hit.getBlockPos(), player, hand, hit);
        }

        public InteractionResult useWithoutItem(Level level, Player player, BlockHitResult hit) {
            return owner.useWithoutItem(asState(), level, hit.getBlockPos(), player, hit);
        }

        public void onPlace(Level level, BlockPos pos, BlockState oldState, boolean movedByPiston) {
            owner.onPlace(asState(), level, pos, oldState, movedByPiston);
        }

        public void tick(ServerLevel level, BlockPos pos, RandomSource random) { owner.tick(asState(), level, pos, random); }

        public boolean hasAnalogOutputSignal() { return owner.hasAnalogOutputSignal(asState()); }

        public int getAnalogOutputSignal(Level level, BlockPos pos, Direction direction) {
            return owner.getAnalogOutputSignal(asState(), level, pos, direction);
        }
    }
}
