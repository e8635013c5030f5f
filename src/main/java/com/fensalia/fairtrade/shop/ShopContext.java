/*
 * Holds one evaluation's view of a shop around a job-site anchor, so conditions can ask the same
 * questions without repeating world queries. It computes and memoizes the non-air blocks in a
 * vertical cylinder around the anchor, the anchor's workstation status and the nearby occupied job
 * sites used for decoration ownership. Trade-spot light is read fresh on each call. Each memoized
 * result reflects the world at its first call, so later block changes are not seen by the same
 * instance.
 */
package com.fensalia.fairtrade.shop;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiType;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LightLayer;
import net.minecraft.world.level.block.state.BlockState;

import org.jspecify.annotations.Nullable;

public final class ShopContext {
   private final ServerLevel level;
   private final BlockPos anchor;
   private final Holder<VillagerProfession> profession;
   /**
    * Horizontal radius of the scan cylinder, and the reach of the neighbour search through
    * scanRadius * 2 + 1.
    */
   private final int scanRadius;
   /**
    * Blocks scanned above and below the anchor's layer.
    */
   private final int scanHeight;
   @Nullable
   private List<ShopContext.ScannedBlock> scan;
   private ShopContext.@Nullable Workstation workstation;
   @Nullable
   private List<BlockPos> neighbours;

   public ShopContext(ServerLevel level, BlockPos anchor, Holder<VillagerProfession> profession, int scanRadius, int scanHeight) {
      this.level = level;
      // immutable() keeps the stored anchor fixed even when the caller passes a MutableBlockPos
      // and reuses it later.
      this.anchor = anchor.immutable();
      this.profession = profession;
      this.scanRadius = scanRadius;
      this.scanHeight = scanHeight;
   }

   public ServerLevel level() {
      return this.level;
   }

   public BlockPos anchor() {
      return this.anchor;
   }

   public Holder<VillagerProfession> profession() {
      return this.profession;
   }

   // A position belongs to this shop unless another occupied job site is strictly closer to it.
   public boolean ownsDecoration(BlockPos pos) {
      if (this.neighbours == null) {
         // The search radius scanRadius * 2 + 1 (9 for radius 4) reaches job sites whose own scans
         // could overlap this one. The anchor is filtered out so it never competes with itself.
         this.neighbours = this.level
            .getPoiManager()
            .getInRange(type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE), this.anchor, this.scanRadius * 2 + 1, PoiManager.Occupancy.IS_OCCUPIED)
            .map(PoiRecord::getPos)
            .filter(p -> !p.equals(this.anchor))
            .toList();
      }

      // Squared distances keep the same order as real distances, so no square root is needed.
      double own = pos.distSqr(this.anchor);

      for (BlockPos other : this.neighbours) {
         // Ties keep the block: a position 9 squared from both this anchor and a neighbour counts
         // for both shops.
         if (pos.distSqr(other) < own) {
            return false;
         }
      }

      return true;
   }

   public List<ShopContext.ScannedBlock> scan() {
      if (this.scan == null) {
         List<ShopContext.ScannedBlock> blocks = new ArrayList<>();
         BlockPos.MutableBlockPos pos = new BlockPos.MutableBlockPos();

         // Offsets run in order dx, then dz, then dy, each ascending, and that is the order of the
         // cached list.
         for (int dx = -this.scanRadius; dx <= this.scanRadius; dx++) {
            for (int dz = -this.scanRadius; dz <= this.scanRadius; dz++) {
               // Keeps columns inside the circle: with radius 2, offset (1, 1) passes (2 <= 4) and
               // (2, 1) is dropped (5 > 4).
               if (dx * dx + dz * dz <= this.scanRadius * this.scanRadius) {
                  for (int dy = -this.scanHeight; dy <= this.scanHeight; dy++) {
                     // The anchor block itself is never part of the scan.
                     if (dx != 0 || dy != 0 || dz != 0) {
                        // One mutable position is reused for every lookup, so offsets and states
                        // are stored rather than the position object.
                        pos.setWithOffset(this.anchor, dx, dy, dz);
                        BlockState state = this.level.getBlockState(pos);
                        if (!state.isAir()) {
                           blocks.add(new ShopContext.ScannedBlock(dx, dy, dz, state));
                        }
                     }
                  }
               }
            }
         }

         this.scan = blocks;
      }

      return this.scan;
   }

   public ShopContext.Workstation workstation() {
      // computeWorkstation never returns null, so the status is computed only once per context.
      if (this.workstation == null) {
         this.workstation = this.computeWorkstation();
      }

      return this.workstation;
   }

   private ShopContext.Workstation computeWorkstation() {
      PoiManager poiManager = this.level.getPoiManager();
      Optional<Holder<PoiType>> type = poiManager.getType(this.anchor);
      // MISSING covers both an anchor with no POI and a POI whose type is not the profession's
      // held job site.
      if (!type.isEmpty() && this.profession.value().heldJobSite().test(type.get())) {
         // Claimed status comes from finding the anchor among the occupied POIs of the anchor's
         // own chunk.
         boolean claimed = poiManager.getInChunk(t -> true, ChunkPos.containing(this.anchor), PoiManager.Occupancy.IS_OCCUPIED)
            .anyMatch(record -> record.getPos().equals(this.anchor));
         return claimed ? ShopContext.Workstation.CLAIMED : ShopContext.Workstation.UNCLAIMED;
      } else {
         return ShopContext.Workstation.MISSING;
      }
   }

   /**
    * Returns the brightest light among the five neighbours other than the one below that are not
    * full collision blocks. If all five are full blocks, it falls back to the light directly above
    * the anchor.
    */
   public int tradeSpotLight(boolean blockLightOnly) {
      int best = 0;
      boolean foundOpenCell = false;

      for (Direction direction : Direction.values()) {
         if (direction != Direction.DOWN) {
            BlockPos pos = this.anchor.relative(direction);
            if (!this.level.getBlockState(pos).isCollisionShapeFullBlock(this.level, pos)) {
               foundOpenCell = true;
               best = Math.max(best, this.light(pos, blockLightOnly));
            }
         }
      }

      return foundOpenCell ? best : this.light(this.anchor.above(), blockLightOnly);
   }

   private int light(BlockPos pos, boolean blockLightOnly) {
      // blockLightOnly reads the block-light layer alone; otherwise the level's combined local
      // brightness is used.
      return blockLightOnly ? this.level.getBrightness(LightLayer.BLOCK, pos) : this.level.getMaxLocalRawBrightness(pos);
   }

   public static enum Workstation {
      MISSING,
      UNCLAIMED,
      CLAIMED;
   }

   public record ScannedBlock(int dx, int dy, int dz, BlockState state) {
      /**
       * Applies the scan's cylinder test to a smaller shape so a condition can filter the cached
       * scan; e.g. radius 3, height 1 keeps (2, 1, 2) since 8 <= 9 and |1| <= 1.
       */
      public boolean within(int radius, int height) {
         return this.dx * this.dx + this.dz * this.dz <= radius * radius && Math.abs(this.dy) <= height;
      }

      public BlockPos pos(BlockPos anchor) {
         return anchor.offset(this.dx, this.dy, this.dz);
      }
   }
}
