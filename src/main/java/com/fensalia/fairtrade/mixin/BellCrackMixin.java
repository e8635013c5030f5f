/*
 * Adds two kinds of per-bell state to the vanilla bell block entity and routes them through saving
 * and client sync. The crack flag is saved with the chunk, but only when true. The keepers string
 * is never saved. On the server, getUpdateTag asks BellLocks for a fresh value each time it builds
 * a tag, and loadAdditional copies the received value into the field, so the accessor returns
 * whatever arrived last.
 */
package com.fensalia.fairtrade.mixin;

import com.fensalia.fairtrade.laws.BellLocks;
import com.fensalia.fairtrade.laws.CrackedBell;
import com.fensalia.fairtrade.laws.KeptBell;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BellBlockEntity;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Unique;

/**
 * Gives every bell block entity a crack flag and a keepers string, and sends both
 * to the client with the block entity (see {@link BellLocks}).
 */
@Mixin(BellBlockEntity.class)
public abstract class BellCrackMixin extends BlockEntity implements CrackedBell, KeptBell {

    /**
     * Starts false; loadAdditional overwrites it from the tag each load.
     */
    @Unique
    private boolean fairtrade$cracked;

    /** Keepers as last received; on the server they are computed by {@link BellLocks#lock}. */
    @Unique
    private String fairtrade$keepers = "";

    @Override
    public String fairtrade$keepers() {
        return this.fairtrade$keepers;
    }

    private BellCrackMixin(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        super(type, pos, state);
    }

    @Override
    public boolean fairtrade$cracked() {
        return this.fairtrade$cracked;
    }

    @Override
    public void fairtrade$setCracked(boolean cracked) {
        this.fairtrade$cracked = cracked;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // A missing key reads as false, so bells saved before this state existed load uncracked.
        this.fairtrade$cracked = input.getBooleanOr("fairtrade_cracked", false);
        // On the server this is usually empty, because saveAdditional never writes keepers.
        this.fairtrade$keepers = input.getStringOr("fairtrade_keepers", "");
    }

    @Override
    protected void saveAdditional(ValueOutput output) {
        super.saveAdditional(output);
        // Writing only true leaves an uncracked bell's saved data identical to vanilla's, and
        // loading restores false from the absent key.
        if (this.fairtrade$cracked) {
            output.putBoolean("fairtrade_cracked", true);
        }
        // Keepers are not saved; getUpdateTag recomputes them.
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        // create(this) fills the packet from getUpdateTag, so each update carries the crack flag
        // and freshly computed keepers.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // Starts empty, so the sync tag holds only these fairtrade keys.
        CompoundTag tag = new CompoundTag();
        if (this.fairtrade$cracked) {
            tag.putBoolean("fairtrade_cracked", true);
        }
        // Keepers are computed only on a server level; a tag built elsewhere omits the key and
        // loads as empty.
        if (this.level instanceof ServerLevel server) {
            tag.putString("fairtrade_keepers", BellLocks.lock(server, this.worldPosition));
        }
        return tag;
    }
}
