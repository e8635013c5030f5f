// Stand-in for Jade's EntityAccessor: the entity looked at and the data its server providers wrote.
package snownee.jade.api;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;

public final class EntityAccessor {
    private final Entity entity;
    private final CompoundTag serverData;

    public EntityAccessor(Entity entity, CompoundTag serverData) {
        this.entity = entity;
        this.serverData = serverData;
    }

    public Entity getEntity() {
        return entity;
    }

    public CompoundTag getServerData() {
        return serverData;
    }
}
