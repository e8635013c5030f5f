/*
 * Holds the items a board displays, in a fixed set of slots, plus runtime fields that track the
 * keeper's working state and any running errand. Only the items travel to the client: getUpdateTag
 * writes nothing else, and getUpdatePacket sends that tag.
 */
package com.fensalia.fairtrade.content;

import com.mojang.logging.LogUtils;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.util.ProblemReporter;
import net.minecraft.world.ContainerHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.storage.TagValueOutput;
import net.minecraft.world.level.storage.ValueInput;

/**
 * Items shown on a board: written on the server in {@link Showcases#update}
 * and sent to the client in the update tag.
 */
public class ShowcaseBlockEntity extends BlockEntity {

    public static final int SLOTS = 3;

    /**
     * Fixed at SLOTS entries; unused slots hold ItemStack.EMPTY, never null.
     */
    private final NonNullList<ItemStack> shown = NonNullList.withSize(SLOTS, ItemStack.EMPTY);
    /** Last observed working state and errand start; runtime-only, not saved. */
    boolean open;
    /**
     * False until the first update after load or placement, so that pass adopts the working state
     * without starting an errand.
     */
    boolean settled;
    /**
     * -1 means no errand is running; otherwise it is the game time the errand began.
     */
    long errandSince = -1L;

    public ShowcaseBlockEntity(BlockPos pos, BlockState state) {
        super(FairTradeContent.showcaseEntity(), pos, state);
    }

    public NonNullList<ItemStack> shown() {
        return shown;
    }

    /**
     * Pads missing goods with EMPTY and ignores any beyond SLOTS, copying only slots that differ;
     * for example, one good leaves slots 1 and 2 empty.
     */
    boolean show(List<ItemStack> goods) {
        boolean changed = false;
        for (int slot = 0; slot < SLOTS; slot++) {
            ItemStack next = slot < goods.size() ? goods.get(slot) : ItemStack.EMPTY;
            if (!ItemStack.matches(shown.get(slot), next)) {
                shown.set(slot, next.copy());
                changed = true;
            }
        }
        return changed;
    }

    @Override
    protected void loadAdditional(ValueInput input) {
        super.loadAdditional(input);
        // Cleared first so slots absent from the saved data end up empty instead of keeping old
        // stacks.
        shown.clear();
        ContainerHelper.loadAllItems(input, shown);
    }

    @Override
    public ClientboundBlockEntityDataPacket getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        try (ProblemReporter.ScopedCollector problems = new ProblemReporter.ScopedCollector(problemPath(),
                LogUtils.getLogger())) {
            TagValueOutput output = TagValueOutput.createWithContext(problems, registries);
            // Passing true writes the list even when every slot is empty, so the client also
            // clears its display.
            ContainerHelper.saveAllItems(output, shown, true);
            return output.buildResult();
        }
    }
}
