// Stand-in for Minecraft's LivingEntity.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;
import host.GameHooks;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.ai.Brain;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** An entity with health, equipment, effects and a brain. */
public abstract class LivingEntity extends Entity {
    private float health;
    private boolean dead;
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private final Map<Holder<MobEffect>, MobEffectInstance> effects = new HashMap<>();
    private Player lastHurtByPlayer;
    private int lastHurtByPlayerMemoryTime;
    private boolean sleeping;
    protected Brain<?> brain = new Brain<>();

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        // Max health is a fixed 20 in this stub, while Minecraft reads the max health attribute,
        // so every subclass starts at 20 unless it overrides getMaxHealth.
        this.health = getMaxHealth();
    }

    @Override
    public void tick() {
        super.tick();
        if (lastHurtByPlayerMemoryTime > 0 && --lastHurtByPlayerMemoryTime == 0) lastHurtByPlayer = null;
    }

    public Brain<?> getBrain() { return brain; }

    // Health
    public float getMaxHealth() { return 20.0F; }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.max(0.0F, Math.min(health, getMaxHealth())); }
    public boolean isDeadOrDying() { return health <= 0.0F; }
    @Override public boolean isAlive() { return !isRemoved() && health > 0.0F; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float amount) {
        if (dead || isRemoved() || amount <= 0.0F) return false;
        if (source.getEntity() instanceof Player player) {
            lastHurtByPlayer = player;
            lastHurtByPlayerMemoryTime = 100;
        }
        // The full amount is taken on every hit. Minecraft also applies invulnerability ticks,
        // armour and effect reductions.
        setHealth(health - amount);
        if (isDeadOrDying()) die(source);
        return true;
    }

    @Override
    public void kill(ServerLevel level) { hurtServer(level, level.damageSources().genericKill(), Float.MAX_VALUE); }

    /** Tells the loader, then leaves the level. */
    public void die(DamageSource source) {
        if (dead) return;
        dead = true;
        health = 0.0F;
        GameHooks.get().livingDeath(this, source);
        // Removes the entity at once, whereas Minecraft keeps a dead entity in the level for a
        // short death animation first.
        discard();
    }

    public Player getLastHurtByPlayer() { return lastHurtByPlayer; }
    public int getLastHurtByPlayerMemoryTime() { return lastHurtByPlayerMemoryTime; }

    // Equipment
    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) {
        return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
    }
    public void setItemInHand(InteractionHand hand, ItemStack stack) {
        setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack);
    }

    // Effects
    public boolean addEffect(MobEffectInstance effect) {
        effects.put(effect.getEffect(), effect);
        return true;
    }
    public MobEffectInstance getEffect(Holder<MobEffect> effect) { return effects.get(effect); }

    // Misc
    public boolean isBaby() { return false; }
    public boolean isSleeping() { return sleeping; }
    public void startSleeping() { sleeping = true; }
    public void stopSleeping() { sleeping = false; }
    public boolean hasLineOfSight(Entity other) { return other.level() == level() && distanceToSqr(other) < 128.0 * 128.0; }
}
