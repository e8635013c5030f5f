/*
 * Checks that the anchor stands inside a house built as part of a generated village. It finds the
 * village structure covering the anchor, then looks only at pieces whose bounds contain the anchor
 * and that were placed from a single template. It judges a piece by its template path. A house
 * passes if it is a farm, or if something above the anchor blocks the view of the sky.
 */
package com.fensalia.fairtrade.shop.rule;

import com.mojang.serialization.MapCodec;
import com.fensalia.fairtrade.shop.ShopContext;
import com.fensalia.fairtrade.text.ServerText;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.StructurePiece;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.pools.SinglePoolElement;

/**
 * Passes when the anchor lies inside a village house piece that is either a
 * farm or has no sky view above the anchor.
 */
public record VillageHouseCondition() implements ShopCondition {

    public static final String TYPE = "village_house";

    public static final VillageHouseCondition INSTANCE = new VillageHouseCondition();

    public static final MapCodec<VillageHouseCondition> CODEC = MapCodec.unit(INSTANCE);

    @Override
    public String type() {
        return TYPE;
    }

    @Override
    public ConditionResult test(ShopContext context) {
        BlockPos pos = context.anchor();
        // A result that is not valid means no village piece covers the anchor, which fails at
        // once.
        StructureStart village = context.level().structureManager()
                .getStructureWithPieceAt(pos, StructureTags.VILLAGE);
        if (!village.isValid()) {
            return ConditionResult.of(false);
        }
        for (StructurePiece piece : village.getPieces()) {
            // A village holds many pieces, so only the ones whose bounding box contains the anchor
            // matter.
            if (!piece.getBoundingBox().isInside(pos)) {
                continue;
            }
            // Only single-template pieces carry a template location to inspect, so other piece
            // types are skipped.
            if (piece instanceof PoolElementStructurePiece pooled
                    && pooled.getElement() instanceof SinglePoolElement single) {
                String template = single.getTemplateLocation().getPath();
                // Farms have no roof, so they pass without the sky check. Any other house needs
                // cover over the block above the anchor.
                if (template.contains("/houses/")
                        && (template.contains("farm") || !context.level().canSeeSky(pos.above()))) {
                    return ConditionResult.of(true);
                }
            }
        }
        // Also reached when the village covers the anchor but no house piece matches.
        return ConditionResult.of(false);
    }

    @Override
    public Component describe() {
        return ServerText.tr("fairtrade.condition.village_house");
    }
}
