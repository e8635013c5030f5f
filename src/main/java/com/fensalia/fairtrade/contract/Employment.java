/*
 * Holds the saved form of one villager's contract. CODEC reads a required employer UUID and an
 * optional former_job_site. It also reads a profession that defaults to NONE when missing. The
 * leading DataFormat.field() value is read but dropped by the constructor lambda, so it is never
 * kept on the record.
 */
package com.fensalia.fairtrade.contract;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.GlobalPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * One villager hired by one player, with the job site they had before and the profession they
 * held when hired.
 */
public record Employment(UUID employer, Optional<GlobalPos> formerJobSite, ResourceKey<VillagerProfession> profession) {
    /**
     * For example, data holding only an employer decodes to an empty former job site and the NONE
     * profession.
     */
    public static final Codec<Employment> CODEC = RecordCodecBuilder.create(i -> i.group(
                    DataFormat.field(),
                    UUIDUtil.CODEC.fieldOf("employer").forGetter(Employment::employer),
                    GlobalPos.CODEC.optionalFieldOf("former_job_site").forGetter(Employment::formerJobSite),
                    ResourceKey.codec(Registries.VILLAGER_PROFESSION).optionalFieldOf("profession", VillagerProfession.NONE)
                            .forGetter(Employment::profession))
            .apply(i, (format, employer, formerJobSite, profession) -> new Employment(employer, formerJobSite, profession)));
}
