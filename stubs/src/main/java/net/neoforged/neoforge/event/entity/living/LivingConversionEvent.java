// Stand-in for NeoForge's LivingConversionEvent.
package net.neoforged.neoforge.event.entity.living;

import net.minecraft.world.entity.LivingEntity;
import net.neoforged.bus.api.Event;

public abstract class LivingConversionEvent extends Event {
    private final LivingEntity entity;

    protected LivingConversionEvent(LivingEntity entity) {
        this.entity = entity;
    }

    /** The entity being converted (the one that goes away). */
    public LivingEntity getEntity() {
        return entity;
    }

    /** Posted once the converted entity has replaced the old one. */
    public static class Post extends LivingConversionEvent {
        public Post(LivingEntity entity) {
            super(entity);
        }
    }
}
