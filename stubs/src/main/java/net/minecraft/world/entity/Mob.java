// Stand-in for Minecraft's Mob.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.ai.control.JumpControl;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.pathfinder.PathType;

/** A living entity with AI: navigation, look and jump controls, a target. */
public abstract class Mob extends LivingEntity {
    protected final PathNavigation navigation;
    protected final LookControl lookControl;
    protected final JumpControl jumpControl;
    private LivingEntity target;
    private final Map<PathType, Float> pathfindingMalus = new EnumMap<>(PathType.class);

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = createNavigation(level);
        this.lookControl = new LookControl(this);
        this.jumpControl = new JumpControl(this);
    }

    protected PathNavigation createNavigation(Level level) { return new PathNavigation(this, level); }

    /** The server's AI step each tick: the mob's own AI, then its navigation and controls. */
    @Override
    public void tick() {
        super.tick();
        if (level() instanceof ServerLevel server && isAlive()) {
            // The mob's own AI step runs before navigation ticks here. Minecraft ticks navigation
            // first and also ticks a move control.
            customServerAiStep(server);
            navigation.tick();
            lookControl.tick();
            jumpControl.tick();
        }
    }

    protected void customServerAiStep(ServerLevel level) {}

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        InteractionResult result = mobInteract(player, hand);
        return result != null ? result : InteractionResult.PASS;
    }

    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }
    public JumpControl getJumpControl() { return jumpControl; }
    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity target) { this.target = target; }
    public boolean isLeashed() { return false; }
    public float getPathfindingMalus(PathType type) { return pathfindingMalus.getOrDefault(type, type.getMalus()); }
    public void setPathfindingMalus(PathType type, float malus) { pathfindingMalus.put(type, malus); }
    /** Nothing reads it: the stand-in drops no equipment when a mob dies. */
    public void setDropChance(EquipmentSlot slot, float chance) {}
    /**
     * Volume and pitch are fixed at 1.0, unlike Minecraft, which uses the mob's sound volume and a
     * randomised voice pitch.
     */
    public void makeSound(SoundEvent sound) { if (sound != null) playSound(sound, 1.0F, 1.0F); }

}
