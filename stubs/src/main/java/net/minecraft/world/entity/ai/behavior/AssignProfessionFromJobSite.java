// Stand-in for Minecraft's AssignProfessionFromJobSite.
package net.minecraft.world.entity.ai.behavior;

import java.util.Set;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * A villager within 2 blocks of its potential job site makes it its job site; a jobless one then takes the
 * profession that holds that site's kind of point of interest.
 */
public class AssignProfessionFromJobSite extends OneShot<Villager> {
    @Override
    public boolean trigger(ServerLevel level, Villager villager, long time) {
        GlobalPos site = villager.getBrain().getMemory(MemoryModuleType.POTENTIAL_JOB_SITE).orElse(null);
        if (site == null || !site.dimension().equals(level.dimension()) || !villager.blockPosition().closerThan(site.pos(), 2.0)) return false;
        // Minecraft broadcasts the VILLAGER_HAPPY entity event when a job site is taken, but this
        // stub sends no entity event.
        villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
        villager.getBrain().setMemory(MemoryModuleType.JOB_SITE, site);
        if (villager.getVillagerData().profession().is(VillagerProfession.NONE)) {
            level.getPoiManager().getType(site.pos()).flatMap(type -> BuiltInRegistries.VILLAGER_PROFESSION.listElements()
                    .filter(profession -> profession.value().heldJobSite().test(type)).findFirst())
                    .ifPresent(profession -> {
                        villager.setVillagerData(villager.getVillagerData().withProfession(profession));
                        villager.refreshBrain(level);
                    });
        }
        return true;
    }

    @Override
    public Set<MemoryModuleType<?>> getRequiredMemories() { return Set.of(MemoryModuleType.POTENTIAL_JOB_SITE, MemoryModuleType.JOB_SITE); }
}
