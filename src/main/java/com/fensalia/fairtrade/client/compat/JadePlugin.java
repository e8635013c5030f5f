/*
 * Hooks the mod into Jade. The common side registers the providers that fill server data for
 * villagers and bell block entities. The client side adds a config toggle for each, on by default,
 * and attaches the tooltip renderers that read that data.
 */
package com.fensalia.fairtrade.client.compat;

import com.fensalia.fairtrade.compat.JadeBellData;
import com.fensalia.fairtrade.compat.JadeVillagerData;

import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.level.block.BellBlock;
import net.minecraft.world.level.block.entity.BellBlockEntity;

import snownee.jade.api.IWailaClientRegistration;
import snownee.jade.api.IWailaCommonRegistration;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;

/** Jade plugin: registers the villager and bell data providers and their tooltips. */
@WailaPlugin
public class JadePlugin implements IWailaPlugin {

    @Override
    public void register(final IWailaCommonRegistration registration) {
        registration.registerEntityDataProvider(JadeVillagerData.INSTANCE, Villager.class);
        registration.registerBlockDataProvider(JadeBellData.INSTANCE, BellBlockEntity.class);
    }

    @Override
    public void registerClient(final IWailaClientRegistration registration) {
        registration.addConfig(JadeVillagerData.UID, true);
        registration.addConfig(JadeBellData.UID, true);
        registration.registerEntityComponent(JadeVillagerTooltip.INSTANCE, Villager.class);
        // The bell tooltip is keyed on the block class, while its data provider is keyed on the
        // block entity class.
        registration.registerBlockComponent(JadeBellTooltip.INSTANCE, BellBlock.class);
    }
}
