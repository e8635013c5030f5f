package com.fensalia.fairtrade.laws;

import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.FatigueMath;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.npc.villager.Villager;

/**
 * The sounds and particles a worker shows at each fatigue level, as far as the effects config
 * allows them.
 */
public final class FatigueEffects {
	private FatigueEffects() {}

	/** Rolls the chance for this level's effects once. */
	public static void play(Villager villager, ServerLevel level, FatigueMath.Level fatigue) {
		FairTradeConfig.Effects config = ConfigManager.get().effects;
		RandomSource random = villager.getRandom();

		// Each call rolls at most once per effect, so how often sighs appear depends on how often
		// play is called.
		switch (fatigue) {
			case TIRED -> {
				// an occasional sigh and nothing else
				if (config.fatigueSounds && random.nextInt(40) == 0) sigh(villager, level, 0.6f);
			}
			// One in twenty for the sigh and one in four for the droplets, rolled independently.
			case EXHAUSTED -> {
				// sighs more often and lower in pitch
				if (config.fatigueSounds && random.nextInt(20) == 0) sigh(villager, level, 0.5f);
				if (config.fatigueParticles && random.nextInt(4) == 0) {
					// a few droplets above the head
					level.sendParticles(ParticleTypes.SPLASH, villager.getX(),
							villager.getEyeY() + 0.3, villager.getZ(), 4, 0.2, 0.1, 0.2, 0.0);
				}
			}
			// A collapsed villager that is awake makes no sound at all.
			case COLLAPSED -> {
				// only sighs while asleep
				if (villager.isSleeping() && config.fatigueSounds && random.nextInt(8) == 0) {
					sigh(villager, level, 0.4f);
				}
			}
			// Any other level, rested included, shows nothing.
			default -> {}
		}
	}

	/**
	 * A null player sends the sound to everyone nearby, the villager's own observers included.
	 */
	private static void sigh(Villager villager, ServerLevel level, float pitch) {
		level.playSound(null, villager.getX(), villager.getY(), villager.getZ(),
				SoundEvents.VILLAGER_AMBIENT, SoundSource.NEUTRAL, 0.7f, pitch);
	}

}
