package com.fensalia.fairtrade.affinity;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.advancement.FairTradeAdvancements;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.core.AffinityMath;
import com.fensalia.fairtrade.core.FatigueMath;
import com.fensalia.fairtrade.core.StateResolver;
import com.fensalia.fairtrade.core.TraderAssessment;
import com.fensalia.fairtrade.core.TraderState;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.TraderInspector;
import com.fensalia.fairtrade.trust.Outcasts;
import com.fensalia.fairtrade.trust.VillageTrust;
import com.fensalia.fairtrade.union.Union;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.UUIDUtil;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

import org.jspecify.annotations.Nullable;

/**
 * Per-player affinity a villager holds: trades, tips and placed orders raise the bond, and the
 * bond feeds a trade discount ({@link #discountTenths}) and the nameplate data ({@link #describe}).
 *
 * <p>Bonds are stored as an attachment on the villager, keyed by player uuid, so they go away
 * with the villager.
 */
public final class Affinity {
	private Affinity() {
	}

	/** Entity data keys the nameplate renderer reads. */
	public static final String BAND = "fairtrade_affinity";
	/**
	 * Written only for creative viewers, as the current points floored to a whole number.
	 */
	public static final String POINTS = "fairtrade_affinity_points";
	/**
	 * The discount in tenths of a percent, written only while the friendly price actually applies.
	 */
	public static final String DISCOUNT = "fairtrade_affinity_discount";
	/**
	 * Mistreatment reason keys joined by commas, written only when they are what blocks a discount
	 * the points would earn.
	 */
	public static final String REASONS = "fairtrade_affinity_reasons";

	/** player uuid -> bond, attached to the villager. */
	private static final Attachment<Map<UUID, AffinityMath.Bond>> BONDS = Platform.INSTANCE.attachment(
			FairTrade.id("affinity"), (Codec) Codec.unboundedMap(UUIDUtil.STRING_CODEC, AffinityMath.Bond.CODEC));

	public static void init() {
	}

	public static boolean enabled() {
		FairTradeConfig config = ConfigManager.get();
		return config.enabled && config.affinity.enabled;
	}

	/**
	 * The bond with decay folded in lazily: nothing is swept on a timer, so a read after an idle
	 * absence cools the stored points down to today.
	 */
	public static AffinityMath.Bond bond(Villager villager, UUID player) {
		// Off the server level the stored bond comes back without decay, since there is no day to
		// cool it to.
		var stored = saved(villager, player);
		return villager.level() instanceof ServerLevel level
				? ConfigManager.get().affinity.math().cooled(stored, today(level))
				: stored;
	}

	/** The stored bond, raw — what {@link #gain} builds on. */
	private static AffinityMath.Bond saved(Villager villager, UUID player) {
		// A villager with no attachment, or no entry for this player, reads as Bond.NONE.
		return BONDS.getOrElse(villager, Map.of()).getOrDefault(player, AffinityMath.Bond.NONE);
	}

	/** The in-game day the lazy decay math reads. */
	private static long today(ServerLevel level) {
		return Days.today(level);
	}

	public static double points(Villager villager, UUID player) {
		return bond(villager, player).points();
	}

	public static AffinityMath.Band band(Villager villager, UUID player) {
		return ConfigManager.get().affinity.math().band(points(villager, player));
	}

	/** Test/diagnostic hook: seed a bond directly. The peak follows the set. */
	public static void setPoints(Villager villager, UUID player, double points) {
		var old = saved(villager, player);
		// Seeded points are held within 0 and the configured cap.
		var value = Math.clamp(points, 0.0, ConfigManager.get().affinity.cap);
		// Stamp at today, so a seeded value does not instantly decay under a stale timestamp.
		var day = villager.level() instanceof ServerLevel level ? today(level) : old.last();
		// The points and the peak both take the seeded value; the day and today fields are carried
		// over unchanged.
		save(villager, player, new AffinityMath.Bond(value, old.day(), old.today(), value, day));
	}

	/** Test/diagnostic hook: pretend the last reinforcement was {@code days} ago, so tests can
	 *  verify the lazy fold without waiting in-game days. */
	public static void age(Villager villager, UUID player, int days) {
		var old = saved(villager, player);
		// Only a bond with points and a real reinforcement stamp is aged; Long.MIN_VALUE marks one
		// never stamped, and subtracting from it would overflow.
		if (old.points() > 0.0 && old.last() != Long.MIN_VALUE) {
			save(villager, player, new AffinityMath.Bond(old.points(), old.day(), old.today(), old.peak(), old.last() - days));
		}
	}

	/**
	 * Reinforce from a settled trade. The caller's assessment is reused when passed; otherwise the
	 * villager is inspected here.
	 */
	public static void onTrade(Villager villager, ServerLevel level, ServerPlayer player, @Nullable TraderAssessment assessment) {
		gain(villager, level, player, AffinityMath.Source.TRADE, assessment);
	}

	/** Reinforce from a tip. */
	public static void onTip(Villager villager, ServerLevel level, ServerPlayer player) {
		gain(villager, level, player, AffinityMath.Source.TIP, null);
	}

	/** Reinforce from a placed special order. */
	public static void onOrder(Villager villager, ServerLevel level, ServerPlayer player) {
		gain(villager, level, player, AffinityMath.Source.ORDER, null);
	}

	/**
	 * The condition the bond reads right now: mistreated when any {@link #mistreatment} reason
	 * applies, otherwise decent at the shop and off-shop elsewhere.
	 */
	public static AffinityMath.Conditions conditions(Villager villager, ServerLevel level, @Nullable TraderAssessment assessment) {
		var found = assessed(villager, level, assessment);
		// Mistreatment wins over location, so a mistreated trader at its shop still reads
		// MISTREATED.
		if (!mistreatment(villager, level, found).isEmpty()) return AffinityMath.Conditions.MISTREATED;
		return found.atShop() ? AffinityMath.Conditions.DECENT : AffinityMath.Conditions.OFF_SHOP;
	}

	/** The caller's assessment when passed, else a fresh inspection. */
	private static TraderAssessment assessed(Villager villager, ServerLevel level, @Nullable TraderAssessment assessment) {
		var config = ConfigManager.get();
		// Passing the caller's assessment saves a second inspection within the same trade.
		return assessment != null ? assessment
				: StateResolver.resolve(TraderInspector.inspect(villager, level, config, false).facts(), config.pricingSettings());
	}

	/**
	 * Why the trader is treated poorly — empty when none apply. The discount reads these through
	 * {@link #discountTenths}; the nameplate reads them to say why the discount was missed.
	 */
	public static List<String> mistreatment(Villager villager, ServerLevel level, @Nullable TraderAssessment assessment) {
		var config = ConfigManager.get();
		var found = assessed(villager, level, assessment);
		var reasons = new ArrayList<String>();
		if (found.penalties().contains(TraderState.CONFINED)) reasons.add("confined");
		if (found.penalties().contains(TraderState.IN_VEHICLE)) reasons.add("in_vehicle");
		var fatigue = Laws.level(villager);
		// Any fatigue level other than RESTED adds its own key as the reason.
		if (fatigue != FatigueMath.Level.RESTED) reasons.add(fatigue.key());
		if (Union.overworked(villager, level, config)) reasons.add("overworked");
		if (Union.striking(villager, level)) reasons.add("striking");
		if (Contracts.isHired(villager)) reasons.add("hired");
		return reasons;
	}

	/** Turns a mistreatment reason list into a comma-separated line. */
	public static Component mistreatmentText(List<String> reasons) {
		MutableComponent text = Component.empty();
		for (var i = 0; i < reasons.size(); i++) {
			// Each reason maps to the key "fairtrade.affinity.reason.<reason>"; only the first
			// entry has no separator, and an empty list gives an empty line.
			text.append(i == 0 ? "" : ", ").append(ServerText.tr("fairtrade.affinity.reason." + reasons.get(i)));
		}
		return text;
	}

	/**
	 * The discount a friendly buyer gets at this shop right now, in tenths of a percent (15 =
	 * 1.5%). Mistreatment removes it entirely.
	 */
	public static int discountTenths(Villager villager, ServerLevel level, Player player, @Nullable TraderAssessment assessment) {
		if (!enabled() || villager.isBaby()) return 0;
		// Reads the cooled points, so an idle absence shrinks the discount before any new gain.
		var tenths = ConfigManager.get().affinity.math().discountTenths(points(villager, player.getUUID()));
		// Conditions are only inspected when the points earn a discount at all; mistreatment
		// removes the discount entirely rather than reducing it.
		return tenths > 0 && conditions(villager, level, assessment) != AffinityMath.Conditions.MISTREATED ? tenths : 0;
	}

	/** The multiplier for a price line (1.0 when no discount is owed). */
	public static double priceMultiplier(Villager villager, ServerLevel level, Player player, @Nullable TraderAssessment assessment) {
		// For example, 15 tenths gives 1.0 - 15 / 1000.0 = 0.985.
		return 1.0 - discountTenths(villager, level, player, assessment) / 1000.0;
	}

	private static void gain(Villager villager, ServerLevel level, ServerPlayer player, AffinityMath.Source source, @Nullable TraderAssessment assessment) {
		// Babies, dead villagers and spectators never gain affinity.
		if (!enabled() || villager.isBaby() || !villager.isAlive() || player.isSpectator()) return;
		if (Outcasts.outcast(villager, level, player)) return; // outcasts earn no affinity
		var math = ConfigManager.get().affinity.math();
		var day = today(level);
		var old = saved(villager, player.getUUID());
		var conditions = conditions(villager, level, assessment);
		// A scarred player earns no better than off-shop, even under decent conditions.
		if (conditions == AffinityMath.Conditions.DECENT && Outcasts.scarred(villager, level, player.getUUID())) {
			conditions = AffinityMath.Conditions.OFF_SHOP;
		}
		// The gain starts from the raw stored bond, not the cooled one.
		var bond = math.gain(old, day, source, conditions);
		// A reference check: gain must hand back the same instance when nothing changed, or the
		// save and the VillageTrust callback run on every call.
		if (bond == old) return; // nothing changed
		save(villager, player.getUUID(), bond);

		// Announce a band only when it rises above where the old points stand after today's decay.
		var band = math.band(bond.points());
		// The old points are cooled to today first, so winning back a band lost to decay announces
		// it again.
		if (band.ordinal() > math.band(math.cooled(old, day).points()).ordinal()) {
			villager.makeSound(band.ordinal() >= AffinityMath.Band.FRIEND.ordinal()
					? SoundEvents.VILLAGER_CELEBRATE : SoundEvents.VILLAGER_YES);
			// One band higher means one more heart: band ordinal plus two.
			level.sendParticles(ParticleTypes.HEART,
					villager.getX(), villager.getEyeY() + 0.5, villager.getZ(),
					2 + band.ordinal(), 0.3, 0.2, 0.3, 0.0);
			player.sendOverlayMessage(ServerText.tr("fairtrade.affinity.now." + band.key(), villager.getDisplayName())
					.withStyle(ChatFormatting.GREEN));
		}
		// Checked on every gain, not only when the band rises, so a bond already at FRIEND or
		// above still triggers the award.
		if (band.ordinal() >= AffinityMath.Band.FRIEND.ordinal()) {
			FairTradeAdvancements.award(player, FairTradeAdvancements.FIRST_FRIEND);
		}
		// Reaching the configured cap is what counts, not the band.
		if (bond.points() >= ConfigManager.get().affinity.cap) {
			FairTradeAdvancements.award(player, FairTradeAdvancements.CLOSE_FRIEND);
		}
	}

	private static void save(Villager villager, UUID player, AffinityMath.Bond bond) {
		// When the result is empty the attachment is cleared to null instead of storing an empty
		// map.
		var next = AffinityMath.with(BONDS.getOrElse(villager, Map.of()), player, bond);
		BONDS.set(villager, next.isEmpty() ? null : Map.copyOf(next));
		// Runs on every save, including the setPoints and age hooks.
		VillageTrust.onBond(villager, player);
	}

	/**
	 * Write the viewer's band onto the entity data the nameplate renderer reads. Nothing is written
	 * without a viewer or without points. While the friendly price actually applies,
	 * {@link #DISCOUNT} is written; otherwise, if mistreatment is what blocks it, {@link #REASONS}.
	 * Creative viewers also get the raw {@link #POINTS}.
	 */
	public static void describe(CompoundTag data, Villager villager, @Nullable Player viewer, @Nullable TraderAssessment assessment) {
		if (!enabled() || viewer == null) return;
		var points = points(villager, viewer.getUUID());
		// A player with no points leaves the tag untouched, so the nameplate shows nothing for
		// strangers.
		if (points <= 0) return;
		data.putString(BAND, ConfigManager.get().affinity.math().band(points).key());
		if (villager.level() instanceof ServerLevel level) {
			var tenths = discountTenths(villager, level, viewer, assessment);
			if (tenths > 0) {
				data.putInt(DISCOUNT, tenths);
			} else {
				var reasons = mistreatment(villager, level, assessment);
				// Reasons are shown only when the points would earn a discount, so there is
				// nothing to explain below the discount bands.
				if (!reasons.isEmpty() && ConfigManager.get().affinity.math().discountTenths(points) > 0) {
					data.putString(REASONS, String.join(",", reasons));
				}
			}
		}
		// Whole points only; the floor turns 12.9 into 12.
		if (viewer.isCreative()) data.putInt(POINTS, (int) Math.floor(points));
	}
}
