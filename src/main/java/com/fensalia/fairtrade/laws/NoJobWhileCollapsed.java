/*
 * Builds a one-shot brain behavior that runs only while the villager remembers a potential job
 * site. For a collapsed villager under fatigue rules, it frees that site, forgets it, clears the
 * walk target so the villager stops heading there, and reports true. Otherwise it changes nothing
 * and returns false.
 */
package com.fensalia.fairtrade.laws;

import net.minecraft.world.entity.ai.behavior.OneShot;
import net.minecraft.world.entity.ai.behavior.declarative.BehaviorBuilder;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * Мешканець на лікарняному не бере нової роботи: ми звільняємо знайдене ним
 * потенційне робоче місце і скасовуємо шлях до нього.
 */
public final class NoJobWhileCollapsed {

    public static final int PRIORITY = 9;

    private NoJobWhileCollapsed() {}

    public static OneShot<Villager> create() {
        return BehaviorBuilder.create(i -> i.group(i.present(MemoryModuleType.POTENTIAL_JOB_SITE)).apply(i, potentialJobSite -> (level, villager, timestamp) -> {
            if (Laws.fatigueApplies(villager) && Laws.fatigue(villager).collapsed()) {
                // The site is released before the memory is erased, so the workstation is free for
                // others to claim.
                villager.releasePoi(MemoryModuleType.POTENTIAL_JOB_SITE);
                villager.getBrain().eraseMemory(MemoryModuleType.POTENTIAL_JOB_SITE);
                villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
                return true;
            }
            return false;
        }));
    }
}
