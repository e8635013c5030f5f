package com.fensalia.fairtrade.jobsite;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.laws.Ownership;
import com.fensalia.fairtrade.laws.VillageLaws;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;

import org.jspecify.annotations.Nullable;

/**
 * Who rules a workstation: its recorded title holder in first place, the
 * settlement of its neighborhood otherwise.
 */
public final class JobSiteRights {

    private JobSiteRights() {}

    /**
     * Whether the player may manage the site: always in solo play or as an
     * operator, otherwise as its owner or as a ruler of the surrounding village.
     */
    public static boolean controls(ServerPlayer player, ServerLevel level, BlockPos pos) {
        if (Ownership.isSolo(level.getServer()) || Ownership.isOperator(player)) {
            return true;
        }
        JobSite site = JobSites.get(level, pos);
        Optional<UUID> owner = site != null ? site.owner() : Optional.empty();
        // A recorded owner controls the site whatever the village says.
        if (owner.isPresent() && owner.get().equals(player.getUUID())) {
            return true;
        }
        VillageLaws village = villageOf(level, pos);
        if (village != null && village.isOwned()) {
            // Only owners and council members of an owned village rule it; in an owned village
            // anyone else is refused even at an unowned site.
            boolean rules = village.isOwner(player.getUUID()) || village.isCouncil(player.getUUID());
            // village rulers override a shop owner only when configured to
            return rules && (owner.isEmpty() || ConfigManager.get().shops.villageOwnerOverridesShops);
        }
        // With no owned village nearby, an unowned site is open to everyone and an owned one only
        // to its owner.
        return owner.isEmpty();
    }

    /** Who is read as ruling the place: the titled site, else the settlement. */
    public static String ruler(ServerLevel level, BlockPos pos) {
        JobSite site = JobSites.get(level, pos);
        if (site != null && site.owner().isPresent()) {
            // An owner recorded without a name shows as "?".
            return site.ownerName().isEmpty() ? "?" : site.ownerName();
        }
        VillageLaws village = villageOf(level, pos);
        return village != null && village.isOwned() ? village.ownerName() : "?";
    }

    public static @Nullable VillageLaws villageOf(ServerLevel level, BlockPos pos) {
        // The nearest bell within 80 blocks of any occupancy decides the village; none in reach
        // gives null.
        return level.getPoiManager()
                .findClosest(type -> type.is(PoiTypes.MEETING), pos, 80, PoiManager.Occupancy.ANY)
                .map(bell -> Ownership.current(level, bell))
                .orElse(null);
    }
}
