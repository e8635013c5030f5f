/*
 * Holds one recorded workstation: its position, block id, optional owner with a stored display
 * name, and optional bound villager, stored through CODEC. The record is immutable; withBound
 * returns a new copy, and isEmpty reports when neither owner nor binding is recorded.
 */
package com.fensalia.fairtrade.jobsite;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.core.DataFormat;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.resources.Identifier;

/** A recorded workstation: its owner and the villager bound to it. */
public record JobSite(BlockPos pos, Identifier block, Optional<UUID> owner,
        String ownerName, Optional<UUID> bound) {

    /**
     * A missing owner_name decodes to "", and the value read by DataFormat.field() is dropped when
     * the record is built.
     */
    public static final Codec<JobSite> CODEC = RecordCodecBuilder.create(i -> i.group(
            BlockPos.CODEC.fieldOf("pos").forGetter(JobSite::pos),
            Identifier.CODEC.fieldOf("block").forGetter(JobSite::block),
            UUIDUtil.CODEC.optionalFieldOf("owner").forGetter(JobSite::owner),
            Codec.STRING.optionalFieldOf("owner_name", "").forGetter(JobSite::ownerName),
            UUIDUtil.CODEC.optionalFieldOf("bound").forGetter(JobSite::bound),
            DataFormat.field())
            .apply(i, (pos, block, owner, ownerName, bound, format) ->
                    new JobSite(pos, block, owner, ownerName, bound)));

    public JobSite {
        // Storing an immutable copy means a mutable BlockPos passed in cannot later change the
        // recorded position.
        pos = pos.immutable();
    }

    public boolean isOwner(UUID player) {
        // A site with no owner answers false for every player.
        return owner.map(player::equals).orElse(false);
    }

    /** Whether the named villager is bound to this site. */
    public boolean isBoundTo(UUID villager) {
        return bound.map(villager::equals).orElse(false);
    }

    public JobSite withBound(Optional<UUID> villager) {
        // Keeps every other field and swaps only the binding; passing empty clears it.
        return new JobSite(pos, block, owner, ownerName, villager);
    }

    /** Whether the site records neither an owner nor a bound villager. */
    public boolean isEmpty() {
        // An empty site can have a block and an owner name but no UUIDs.
        return owner.isEmpty() && bound.isEmpty();
    }
}
