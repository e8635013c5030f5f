package com.fensalia.fairtrade.mixin;

import net.minecraft.class_1309;
import net.minecraft.class_1657;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.gen.Accessor;

/**
 * Read-only accessors for a living entity's last-hurt-by-player fields: the player and the
 * remaining memory time.
 */
@Mixin(class_1309.class)
public interface LivingEntityAccessor {
	/**
	 * Reads the stored fields directly, with no side effects on the entity.
	 */
	@Accessor("field_6258")
	class_1657 fairtrade$lastHurtByPlayer();

	@Accessor("field_6238")
	int fairtrade$lastHurtByPlayerTime();
}
