// Stand-in for Minecraft's AssignProfessionFromJobSite.
package net.minecraft.world.entity.ai.behavior;

import java.util.Set;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/** A jobless villager with a job site takes the profession that holds that site's kind of point of interest. */
public class AssignProfessionFromJobSite extends OneShot<Villager> {
    @Override
    public boolean trigger(ServerLevel level, Villager villager, long time) {
        GlobalPos site = villager.getBrain().getMemory(MemoryModuleType.JOB_SITE).orElse(null);
        if (site == null || !site.dimension().equals(level.dimension())
                || !villager.getVillagerData().profession().is(VillagerProfession.NONE)) return false;
        return level.getPoiManager().getType(site.pos()).flatMap(type -> BuiltInRegistries.VILLAGER_PROFESSION.listElements()
                .filter(profession -> profession.value().heldJobSite().test(type)).findFirst())
                .map(profession -> {
                    villager.setVillagerData(villager.getVillagerData().withProfession(profession));
                    villager.refreshBrain(level);
                    return true;
                }).orElse(false);
    }

    @Override
    public Set<MemoryModuleType<?>> getRequiredMemories() { return Set.of(MemoryModuleType.JOB_SITE); }
}
