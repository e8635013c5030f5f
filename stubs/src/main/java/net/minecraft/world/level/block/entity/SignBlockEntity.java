// Stand-in for Minecraft's SignBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.state.BlockState;

/** A sign's two faces of text and its wax. */
public class SignBlockEntity extends BlockEntity {
    private SignText frontText = new SignText();
    private SignText backText = new SignText();
    private boolean waxed;

    public SignBlockEntity(BlockPos pos, BlockState state) {
        super(BlockEntityType.SIGN, pos, state);
    }

    /** Puts the text on one face; true when it differs from what was there. */
    public boolean setText(SignText text, SignTextSlot slot) {
        if (text.equals(slot == SignTextSlot.FRONT ? frontText : backText)) return false;
        if (slot == SignTextSlot.FRONT) frontText = text; else backText = text;
        setChanged();
        return true;
    }

    public boolean setWaxed(boolean waxed) {
        boolean changed = this.waxed != waxed;
        this.waxed = waxed;
        return changed;
    }
}
