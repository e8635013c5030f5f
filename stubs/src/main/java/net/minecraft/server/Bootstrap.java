// Stand-in for Minecraft's Bootstrap: fills the built-in registries before any mod registers into them.
package net.minecraft.server;

import java.util.List;

public final class Bootstrap {
    private static boolean done;

    private Bootstrap() {}

    /** Loads the classes whose static fields register the vanilla entries, in the game's order. */
    public static synchronized void bootStrap() {
        if (done) return;
        done = true;
        for (Class<?> c : List.of(net.minecraft.sounds.SoundEvents.class, net.minecraft.core.particles.ParticleTypes.class,
                net.minecraft.world.level.block.Blocks.class, net.minecraft.world.item.Items.class,
                net.minecraft.world.level.block.entity.BlockEntityType.class, net.minecraft.world.entity.EntityTypes.class,
                net.minecraft.world.entity.ai.village.poi.PoiTypes.class, net.minecraft.world.entity.npc.villager.VillagerProfession.class,
                net.minecraft.world.item.enchantment.Enchantments.class, net.minecraft.world.item.alchemy.Potions.class,
                net.minecraft.world.effect.MobEffects.class)) {
            try {
                Class.forName(c.getName(), true, c.getClassLoader());
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        net.minecraft.world.item.trading.VillagerTrades.bootstrap();
    }
}
