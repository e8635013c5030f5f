// Stand-in for Minecraft's ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import java.util.List;

/** An item stack lying in the world. */
public class ItemEntity extends Entity {
    private ItemStack item = ItemStack.EMPTY;

    public ItemEntity(EntityType<? extends ItemEntity> type, Level level) {
        super(type, level);
    }

    public ItemEntity(Level level, double x, double y, double z, ItemStack item) {
        this(EntityTypes.ITEM, level);
        setPos(x, y, z);
        this.item = item;
    }

    /** Picked up by a player it touches (their box grown by 1, 0.5, 1), after a 10-tick delay. */
    @Override
    public void tick() {
        super.tick();
        for (net.minecraft.world.entity.player.Player player : List.copyOf(level().players())) {
            if (player.getBoundingBox().inflate(1.0, 0.5, 1.0).intersects(getBoundingBox())) playerTouch(player);
        }
    }

    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (level().isClientSide() || isRemoved() || tickCount < 10) return;
        player.getInventory().add(item);
        if (item.isEmpty()) discard();
    }

    public ItemStack getItem() { return item; }
}
