// Stand-in for Minecraft's Player.
package net.minecraft.world.entity.player;

import com.mojang.authlib.GameProfile;
import host.GameHooks;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.MerchantOffers;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

/** A player: profile, inventory (the main hand is the selected hotbar slot), abilities and the open menu. */
public abstract class Player extends LivingEntity {
    private final GameProfile gameProfile;
    private final Inventory inventory = new Inventory(this);
    private final Abilities abilities = new Abilities();
    /** The open menu, or null when none is open. */
    public AbstractContainerMenu containerMenu;

    protected Player(Level level, GameProfile gameProfile) {
        super(EntityTypes.PLAYER, level);
        this.gameProfile = gameProfile;
        setUUID(gameProfile.id());
    }

    public GameProfile getGameProfile() { return gameProfile; }
    public Inventory getInventory() { return inventory; }
    public Abilities getAbilities() { return abilities; }
    public String getScoreboardName() { return gameProfile.name(); }
    @Override public Component getName() { return Component.literal(gameProfile.name()); }
    /**
     * Fixed at 1.62 here whatever the pose, unlike Minecraft, where crouching or swimming lowers
     * the eyes.
     */
    @Override public float getEyeHeight() { return 1.62F; }

    public boolean isCreative() { return abilities.instabuild; }
    public boolean hasInfiniteMaterials() { return abilities.instabuild; }
    public boolean isSecondaryUseActive() { return isShiftKeyDown(); }

    @Override
    public ItemStack getItemBySlot(EquipmentSlot slot) {
        return slot == EquipmentSlot.MAINHAND ? inventory.getSelectedItem() : super.getItemBySlot(slot);
    }

    @Override
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) {
        if (slot == EquipmentSlot.MAINHAND) inventory.setSelectedItem(stack);
        else super.setItemSlot(slot, stack);
    }

    public boolean isWithinBlockInteractionRange(BlockPos pos, double extra) {
        // A fixed 4.5 measured to the block's centre, unlike Minecraft, which reads the player's
        // block interaction range attribute and measures to the block's box.
        double range = 4.5 + extra;
        return getEyePosition().distanceToSqr(Vec3.atCenterOf(pos)) <= range * range;
    }

    /** None here; the server player has its operator level. */
    public PermissionSet permissions() { return PermissionSet.NO_PERMISSIONS; }

    public boolean mayInteract(ServerLevel level, BlockPos pos) { return true; }

    /** Using an entity: the loader may take it; otherwise the entity answers. */
    public InteractionResult interactOn(Entity entity, InteractionHand hand) {
        InteractionResult result = GameHooks.get().useEntity(this, level(), hand, entity, new EntityHitResult(entity, entity.position()));
        if (result != InteractionResult.PASS) return result;
        return entity.interact(this, hand);
    }

    public void closeContainer() {
        AbstractContainerMenu menu = containerMenu;
        // Left null here, unlike Minecraft, where the player falls back to its own inventory menu.
        containerMenu = null;
        if (menu != null) menu.removed(this);
    }

    /** Sending offers to the client; the server player shows them. */
    public void sendMerchantOffers(int containerId, MerchantOffers offers, int level, int xp, boolean showProgress, boolean canRestock) {}
}
