// Stand-in for Minecraft's VillagerProfession.
package net.minecraft.world.entity.npc.villager;

import java.util.function.Predicate;
import net.minecraft.core.Holder;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.item.trading.TradeSet;

/**
 * A villager's job: its name, which point of interest it holds and may take as job site, its work
 * sound and the trade set of each level ("minecraft:farmer/level_1"...). The vanilla ones are
 * registered into {@link BuiltInRegistries#VILLAGER_PROFESSION}.
 */
public record VillagerProfession(Component name, Predicate<Holder<PoiType>> heldJobSite,
        Predicate<Holder<PoiType>> acquirableJobSite, SoundEvent workSound, String tradeSetPrefix) {
    /**
     * Minecraft tests the acquirable_job_site tag here; this stub accepts any keyed type but home
     * and meeting, which among the types it registers is the same thirteen.
     */
    public static final Predicate<Holder<PoiType>> ALL_ACQUIRABLE_JOBS = holder -> holder.unwrapKey()
            .map(key -> !key.equals(PoiTypes.HOME) && !key.equals(PoiTypes.MEETING)).orElse(false);

    public static final ResourceKey<VillagerProfession> NONE = jobless("none", ALL_ACQUIRABLE_JOBS);
    public static final ResourceKey<VillagerProfession> ARMORER = register("armorer", PoiTypes.ARMORER);
    public static final ResourceKey<VillagerProfession> BUTCHER = register("butcher", PoiTypes.BUTCHER);
    public static final ResourceKey<VillagerProfession> CARTOGRAPHER = register("cartographer", PoiTypes.CARTOGRAPHER);
    public static final ResourceKey<VillagerProfession> CLERIC = register("cleric", PoiTypes.CLERIC);
    /**
     * Minecraft's farmer also requests items such as wheat and seeds and takes farmland as a
     * secondary point of interest; this record has neither field.
     */
    public static final ResourceKey<VillagerProfession> FARMER = register("farmer", PoiTypes.FARMER);
    public static final ResourceKey<VillagerProfession> FISHERMAN = register("fisherman", PoiTypes.FISHERMAN);
    public static final ResourceKey<VillagerProfession> FLETCHER = register("fletcher", PoiTypes.FLETCHER);
    public static final ResourceKey<VillagerProfession> LEATHERWORKER = register("leatherworker", PoiTypes.LEATHERWORKER);
    public static final ResourceKey<VillagerProfession> LIBRARIAN = register("librarian", PoiTypes.LIBRARIAN);
    public static final ResourceKey<VillagerProfession> MASON = register("mason", PoiTypes.MASON);
    public static final ResourceKey<VillagerProfession> NITWIT = jobless("nitwit", holder -> false);
    public static final ResourceKey<VillagerProfession> SHEPHERD = register("shepherd", PoiTypes.SHEPHERD);
    public static final ResourceKey<VillagerProfession> TOOLSMITH = register("toolsmith", PoiTypes.TOOLSMITH);
    public static final ResourceKey<VillagerProfession> WEAPONSMITH = register("weaponsmith", PoiTypes.WEAPONSMITH);

    /** The trade set for a villager level 1..5, or null for jobs that do not trade. */
    public ResourceKey<TradeSet> getTrades(int level) {
        return tradeSetPrefix == null ? null
                : ResourceKey.create(Registries.TRADE_SET, Identifier.withDefaultNamespace(tradeSetPrefix + "/level_" + level));
    }

    private static ResourceKey<VillagerProfession> register(String name, ResourceKey<PoiType> jobSite) {
        Predicate<Holder<PoiType>> site = holder -> holder.is(jobSite);
        // Built here with the vanilla id, not taken from Minecraft's registered sound events.
        return register(name, site, site, SoundEvent.createVariableRangeEvent(Identifier.withDefaultNamespace("entity.villager.work_" + name)), name);
    }

    private static ResourceKey<VillagerProfession> jobless(String name, Predicate<Holder<PoiType>> acquirable) {
        return register(name, holder -> false, acquirable, null, null);
    }

    private static ResourceKey<VillagerProfession> register(String name, Predicate<Holder<PoiType>> held,
            Predicate<Holder<PoiType>> acquirable, SoundEvent workSound, String trades) {
        ResourceKey<VillagerProfession> key = ResourceKey.create(Registries.VILLAGER_PROFESSION, Identifier.withDefaultNamespace(name));
        Component title = Component.translatable("entity.minecraft.villager." + name);
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, key, new VillagerProfession(title, held, acquirable, workSound, trades));
        return key;
    }
}
