/*
 * Supplies Jade's bell tooltip with a village trust summary from VillageTrust, but only while the
 * mod's config is enabled; the provider is one shared INSTANCE with a fixed UID.
 */
package com.fensalia.fairtrade.compat;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.trust.VillageTrust;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BellBlockEntity;

import snownee.jade.api.BlockAccessor;
import snownee.jade.api.IServerDataProvider;

/**
 * Server-side data for the bell tooltip: writes the village trust summary for the looking player
 * into Jade's data tag.
 */
public final class JadeBellData implements IServerDataProvider<BlockAccessor> {

    public static final JadeBellData INSTANCE = new JadeBellData();

    public static final Identifier UID = FairTrade.id("bell");

    /**
     * Private, so INSTANCE stays the only instance.
     */
    private JadeBellData() {
    }

    @Override
    public void appendServerData(final CompoundTag data, final BlockAccessor accessor) {
        // Leaves data untouched when the mod is disabled, the level is not server-side, or the
        // block entity is not a bell; the pattern also binds the ServerLevel used below.
        if (!ConfigManager.get().enabled || !(accessor.getLevel() instanceof ServerLevel level)
                || !(accessor.getBlockEntity() instanceof BellBlockEntity)) {
            return;
        }
        VillageTrust.describe(data, level, accessor.getPosition(), accessor.getPlayer());
    }

    @Override
    public Identifier getUid() {
        return UID;
    }
}
