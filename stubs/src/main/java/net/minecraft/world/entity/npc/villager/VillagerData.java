// Stand-in for Minecraft's VillagerData.
package net.minecraft.world.entity.npc.villager;

import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;

/** A villager's profession and level (1 novice .. 5 master). */
public record VillagerData(Holder<VillagerProfession> profession, int level) {
    /**
     * Unlike Minecraft's record, this one carries no villager type (biome variant), only
     * profession and level.
     */
    public static final int MIN_VILLAGER_LEVEL = 1;
    public static final int MAX_VILLAGER_LEVEL = 5;
    private static final int[] NEXT_LEVEL_XP = {0, 10, 70, 150, 250};

    public VillagerData {
        level = Math.max(MIN_VILLAGER_LEVEL, Math.min(MAX_VILLAGER_LEVEL, level));
    }

    public VillagerData withProfession(Holder<VillagerProfession> profession) { return new VillagerData(profession, level); }

    public VillagerData withProfession(RegistryAccess access, ResourceKey<VillagerProfession> profession) {
        return withProfession(access.lookupOrThrow(Registries.VILLAGER_PROFESSION).getOrThrow(profession));
    }

    public VillagerData withLevel(int level) { return new VillagerData(profession, level); }

    public static int getMaxXpPerLevel(int level) { return canLevelUp(level) ? NEXT_LEVEL_XP[level] : 0; }
    public static boolean canLevelUp(int level) { return level >= MIN_VILLAGER_LEVEL && level < MAX_VILLAGER_LEVEL; }
}
