package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.fensalia.fairtrade.jobsite.JobSites;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Casting in every direction: from eye level, does a solid wall stand within
 * radius R, in at least N of the 8 horizontal directions?
 *
 * <p>Reads {@link ShopContext#level() the world directly} rather than the
 * context scan.
 *
 * <p>Workstations do not count as walls even though they are solid; any other
 * block with a collision shape does.
 */
public record EnclosureCondition(int radius, int min) implements ShopCondition {

    public static final String TYPE = "enclosure";

    /** The four cardinal and four diagonal rays. */
    private static final int DIRECTIONS = 8;

    public static final MapCodec<EnclosureCondition> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            Codec.intRange(1, 8)
                    .optionalFieldOf("radius", 5).forGetter(EnclosureCondition::radius),
            Codec.intRange(1, DIRECTIONS)
                    .optionalFieldOf("min", 5).forGetter(EnclosureCondition::min)
    ).apply(i, EnclosureCondition::new));

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        ServerLevel level = context.level();
        // Rays start one block above the anchor, at eye level.
        BlockPos eye = context.anchor().above();

        int walled = 0;
        // The 3x3 grid minus its centre gives exactly the 8 directions, which is why min is capped
        // at DIRECTIONS.
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                if ((dx != 0 || dz != 0) && solidWithin(level, eye, dx, dz)) {
                    walled++;
                }
            }
        }
        return new ConditionResult(
                walled >= min,
                ServerText.tr("fairtrade.detail.sides", walled, min),
                List.of()
        );
    }

    /**
     * Walks the ray up to the radius and reports whether it meets a solid
     * block that is not a workstation.
     */
    private boolean solidWithin(ServerLevel level, BlockPos from, int dx, int dz) {
        for (int step = 1; step <= radius; step++) {
            // Diagonal rays step along both x and z, so a diagonal ray of radius 5 reaches about 7
            // blocks in straight-line distance.
            BlockPos pos = from.offset(dx * step, 0, dz * step);
            BlockState state = level.getBlockState(pos);
            // Any collision shape counts as wall, partial blocks included, but workstations are
            // skipped and the ray continues past them.
            if (!state.getCollisionShape(level, pos).isEmpty() && !JobSites.isWorkstation(state)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.enclosure", radius);
    }
}
