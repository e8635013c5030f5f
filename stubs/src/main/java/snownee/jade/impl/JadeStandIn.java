// Host side of the Jade stand-in: keeps what plugins register and builds the tooltip for what the player looks at.
package snownee.jade.impl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import snownee.jade.api.BlockAccessor;
import snownee.jade.api.EntityAccessor;
import snownee.jade.api.IBlockComponentProvider;
import snownee.jade.api.IEntityComponentProvider;
import snownee.jade.api.IServerDataProvider;
import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.config.IPluginConfig;

public final class JadeStandIn implements IWailaCommonRegistration, IWailaClientRegistration, IPluginConfig {
    private static final JadeStandIn INSTANCE = new JadeStandIn();

    private record For<P>(Class<?> target, P provider) {}

    private final List<For<IServerDataProvider<EntityAccessor>>> entityData = new ArrayList<>();
    private final List<For<IServerDataProvider<BlockAccessor>>> blockData = new ArrayList<>();
    private final List<For<IEntityComponentProvider>> entityComponents = new ArrayList<>();
    private final List<For<IBlockComponentProvider>> blockComponents = new ArrayList<>();
    private final Map<Identifier, Boolean> config = new HashMap<>();

    private JadeStandIn() {}

    /** Runs a plugin's common registration, and its client one on a client. */
    public static void load(IWailaPlugin plugin, boolean client) {
        plugin.register(INSTANCE);
        if (client) plugin.registerClient(INSTANCE);
    }

    /** The tooltip lines Jade would show for the entity looked at (the server's entity). */
    public static List<Component> lookAt(Entity entity) {
        // Jade gathers server data on the server and syncs it to the client for the component
        // providers; here both steps run in one call on the server's entity, with no network step
        // between them.
        CompoundTag data = new CompoundTag();
        EntityAccessor accessor = new EntityAccessor(entity, data);
        for (var entry : INSTANCE.entityData) {
            if (entry.target.isInstance(entity)) entry.provider.appendServerData(data, accessor);
        }
        List<Component> lines = new ArrayList<>();
        for (var entry : INSTANCE.entityComponents) {
            if (entry.target.isInstance(entity) && INSTANCE.get(entry.provider.getUid())) entry.provider.appendTooltip(lines::add, accessor, INSTANCE);
        }
        return lines;
    }

    /** The tooltip lines Jade would show for the block at {@code pos} in the player's level. */
    public static List<Component> lookAt(ServerPlayer player, BlockPos pos) {
        ServerLevel level = player.level();
        BlockState state = level.getBlockState(pos);
        BlockEntity blockEntity = level.getBlockEntity(pos);
        CompoundTag data = new CompoundTag();
        BlockAccessor accessor = new BlockAccessor(player, level, pos, blockEntity, data);
        for (var entry : INSTANCE.blockData) {
            if (entry.target.isInstance(blockEntity)) entry.provider.appendServerData(data, accessor);
        }
        List<Component> lines = new ArrayList<>();
        for (var entry : INSTANCE.blockComponents) {
            if (entry.target.isInstance(state.getBlock()) && INSTANCE.get(entry.provider.getUid())) entry.provider.appendTooltip(lines::add, accessor, INSTANCE);
        }
        return lines;
    }

    @Override
    public void registerEntityDataProvider(IServerDataProvider<EntityAccessor> provider, Class<? extends Entity> entityClass) {
        entityData.add(new For<>(entityClass, provider));
    }

    @Override
    public void registerBlockDataProvider(IServerDataProvider<BlockAccessor> provider, Class<? extends BlockEntity> blockEntityClass) {
        blockData.add(new For<>(blockEntityClass, provider));
    }

    @Override
    public void addConfig(Identifier key, boolean defaultValue) {
        config.putIfAbsent(key, defaultValue);
    }

    @Override
    public void registerEntityComponent(IEntityComponentProvider provider, Class<? extends Entity> entityClass) {
        entityComponents.add(new For<>(entityClass, provider));
    }

    @Override
    public void registerBlockComponent(IBlockComponentProvider provider, Class<? extends Block> blockClass) {
        blockComponents.add(new For<>(blockClass, provider));
    }

    /** A provider whose uid has no config entry is on. */
    @Override
    public boolean get(Identifier key) {
        return config.getOrDefault(key, true);
    }
}
