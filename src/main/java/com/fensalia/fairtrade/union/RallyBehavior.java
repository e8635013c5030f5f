/*
 * Drives a villager's rally while Union.rallying returns an entry for it. Depending on that entry,
 * it walks to a given spot, runs loops around the center as a child, follows the thanked player as
 * the giver, or takes and holds a post on a ring around the center. While doing so it hands the
 * villager a marked sign, flag or poppy and shouts with particles and sounds. start resets the
 * per-run fields, and each tick goes through rally under the profiler. The instance fields carry
 * the chosen post and walk progress from tick to tick, and stop clears the post. Items made here
 * carry a custom-data mark, so isPlacard and stop can recognise them and leave other held items
 * alone.
 */
package com.fensalia.fairtrade.union;

import com.google.common.collect.ImmutableMap;
import com.fensalia.fairtrade.content.FairTradeContent;
import com.fensalia.fairtrade.crafting.WorkAnimation;
import com.fensalia.fairtrade.debug.ModProfiler;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.entity.ai.behavior.BlockPosTracker;
import net.minecraft.world.entity.ai.behavior.EntityTracker;
import net.minecraft.world.entity.ai.memory.MemoryModuleType;
import net.minecraft.world.entity.ai.memory.MemoryStatus;
import net.minecraft.world.entity.ai.memory.WalkTarget;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.component.CustomData;
import net.minecraft.world.item.component.CustomModelData;
import net.minecraft.world.item.component.ResolvableProfile;
import net.minecraft.world.level.pathfinder.PathType;
import net.minecraft.world.level.pathfinder.WalkNodeEvaluator;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * 組合の集会で村人を持ち場へ歩かせ，板を持たせて叫ばせる行動。
 * 子供は中心の周りを駆け回る。
 */
public final class RallyBehavior extends Behavior<Villager> {
	public static final int PRIORITY = 1;

	private static final float SPEED = 0.6F;
	private static final double WATCH_RANGE = 16.0;
	/**
	 * Ring radius in blocks around the bell center; picket rallies use the tighter PICKET_RING.
	 */
	private static final int BELL_RING = 4;
	private static final int PICKET_RING = 3;
	/**
	 * Used twice: placeNear splits the circle into this many slots (22.5° each), and the child
	 * loop makes at most this many attempts.
	 */
	private static final int TRIES = 16;
	/**
	 * Tick budget for reaching the post before giving up; the constructor also passes WALK_TICKS *
	 * 120 = 72000 as the behavior's maximum duration.
	 */
	private static final int WALK_TICKS = 600;
	/**
	 * A villager counts as stuck once CANT_REACH_WALK_TARGET_SINCE is more than this many game
	 * ticks old.
	 */
	private static final long STUCK_TICKS = 40L;
	private static final int CENTER_MOVES = 2;
	private static final int CHILD_RING_EXTRA = 2;
	/**
	 * Children advance 1/8 turn (45°) per pick, and after a full circle of failed picks the
	 * turning direction flips.
	 */
	private static final int CHILD_STEPS = 8;
	private static final float CHILD_SPEED = 0.7F;
	private static final int CHILD_RUN_TICKS = 60;
	private static final double CHILD_ARRIVED = 1.5;
	/**
	 * A child that moves less than 0.03 blocks per tick for more than CHILD_STILL_TICKS ticks
	 * picks a new target.
	 */
	private static final double STILL_DISTANCE = 0.03;
	private static final int CHILD_STILL_TICKS = 20;
	private static final int CHILD_CLIMB = 1;
	/**
	 * Vertical offsets in trial order, same level first and then alternating up and down, cut off
	 * by the climb argument of placeNear.
	 */
	private static final int[] CLIMBS = {0, 1, -1, 2, -2};

	public static final String FLAG_PICTURE = "flag";

	/**
	 * Custom-data key whose presence marks an item as handed out by this behavior.
	 */
	private static final String MARK = "fairtrade_rally";

	/**
	 * Rally center at the moment the current place was picked, used to detect when the rally has
	 * moved.
	 */
	private @Nullable BlockPos center;
	private @Nullable BlockPos place;
	private int ticks;
	/**
	 * Set once the villager reached its post or gave up; shouting only happens while it is set.
	 */
	private boolean arrived;
	private boolean gaveUp;
	/**
	 * Game time of the next shout, re-rolled after each shout.
	 */
	private long nextShout;
	/**
	 * The child's current angle on its orbit, advanced by direction times 45° per pick.
	 */
	private double angle;
	private int direction = 1;
	private @Nullable Vec3 lastPosition;
	private int still;

	public RallyBehavior() {
		// Both memories only need to be registered, and the run may last up to 72000 ticks.
		super(ImmutableMap.of(MemoryModuleType.WALK_TARGET, MemoryStatus.REGISTERED,
				MemoryModuleType.LOOK_TARGET, MemoryStatus.REGISTERED), WALK_TICKS * 120);
	}

	/**
	 * 陳情内容の板。犯人がオンラインで犯人の絵なら，その顔を載せる。
	 */
	public static ItemStack placard(Villager villager, ServerLevel level, UnionState.Rally rally) {
		// With no placard item in the content, this falls back to a plain marked oak sign that has
		// no picture.
		var sign = FairTradeContent.placard();
		if (sign == null) {
			return marked(new ItemStack(Items.OAK_SIGN));
		}
		var culprit = level.getServer().getPlayerList().getPlayer(rally.culprit());
		// Union.PLACARD_PICTURE wins when present; otherwise the picture comes from
		// UnionMath.placardPicture, fed with the UUID, the demands, whether the culprit is online,
		// and whether a promise was broken.
		var picture = Union.PLACARD_PICTURE.getOrElse(villager, UnionMath.placardPicture(
				villager.getUUID(), rally.demands(), culprit != null, rally.promiseBroken()));
		var stack = picture(sign, picture);
		// The culprit's profile is attached only when the culprit is online and the chosen picture
		// is "culprit".
		if (culprit != null && picture.equals("culprit")) {
			stack.set(DataComponents.PROFILE, ResolvableProfile.createResolved(culprit.getGameProfile()));
		}
		return stack;
	}

	/** 旗の絵の板。板が無ければ空。 */
	public static ItemStack flag() {
		var sign = FairTradeContent.placard();
		return sign != null ? picture(sign, FLAG_PICTURE) : ItemStack.EMPTY;
	}

	private static ItemStack picture(Item sign, String picture) {
		var stack = marked(new ItemStack(sign));
		// The picture name is stored as the only string of CustomModelData, so an item model can
		// select on it.
		stack.set(DataComponents.CUSTOM_MODEL_DATA, new CustomModelData(List.of(), List.of(),
				List.of(picture), List.of()));
		return stack;
	}

	private static ItemStack marked(ItemStack stack) {
		var tag = new CompoundTag();
		// Replaces any existing custom data with a tag that holds just the mark.
		tag.putBoolean(MARK, true);
		stack.set(DataComponents.CUSTOM_DATA, CustomData.of(tag));
		return stack;
	}

	/** 持ち物の選び方。感謝なら旗（無ければ花），子供や陳情なしなら旗，それ以外は陳情の板。 */
	public static ItemStack rallyItem(Villager villager, ServerLevel level, Union.Rallying rallying) {
		if (rallying.thanks()) {
			var flag = flag();
			return flag.isEmpty() ? marked(new ItemStack(Items.POPPY)) : flag;
		}
		return rallying.child() || rallying.rally() == null
				? flag() : placard(villager, level, rallying.rally());
	}

	public static boolean isPlacard(ItemStack stack) {
		var data = stack.get(DataComponents.CUSTOM_DATA);
		// Flags, poppies and fallback oak signs from this class all count, because each one passes
		// through marked.
		return data != null && data.copyTag().contains(MARK);
	}

	@Override
	protected boolean checkExtraStartConditions(ServerLevel level, Villager villager) {
		// The behavior does not start while the villager is trading, but canStillUse keeps a
		// running rally going through a trade.
		return Union.rallying(villager) != null && villager.getTradingPlayer() == null;
	}

	@Override
	protected boolean canStillUse(ServerLevel level, Villager villager, long timestamp) {
		return Union.rallying(villager) != null;
	}

	@Override
	protected void start(ServerLevel level, Villager villager, long timestamp) {
		this.center = null;
		this.place = null;
		// The first shout comes 20 to 79 ticks after the start.
		this.nextShout = timestamp + 20L + villager.getRandom().nextInt(60);
		// The child orbit starts from the same UUID-based angle that adults use for their posts.
		this.angle = startAngle(villager);
		this.direction = villager.getRandom().nextBoolean() ? 1 : -1;
		this.lastPosition = null;
		this.still = 0;
		villager.setDropChance(EquipmentSlot.MAINHAND, 0F);
	}

	@Override
	protected void tick(ServerLevel level, Villager villager, long timestamp) {
		var started = ModProfiler.start();
		rally(level, villager, timestamp);
		ModProfiler.stop(ModProfiler.Section.UNION, started);
	}

	private void rally(ServerLevel level, Villager villager, long timestamp) {
		var rallying = Union.rallying(villager);
		if (rallying == null) {
			return;
		}
		// An explicit walk target overrides every other mode, and clearing place makes the next
		// normal tick pick a fresh post.
		if (rallying.walkTo() != null) {
			villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
					new WalkTarget(rallying.walkTo(), SPEED, 1));
			villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET,
					new BlockPosTracker(rallying.walkTo()));
			this.place = null;
			return;
		}
		// はしゃぐ子供の駆け回り
		if (rallying.child()) {
			runAround(level, villager, rallying, timestamp);
			return;
		}
		// 感謝の品を渡す役なら，そのプレイヤーを追う
		var thanked = Union.thanked(level, rallying);
		if (rallying.giver() && thanked != null) {
			villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET, new WalkTarget(thanked, SPEED, 1));
			villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, new EntityTracker(thanked, true));
			this.place = null;
			return;
		}
		// A new post is picked when none exists or when the center has moved 2.5 blocks or more.
		// For example, a 3-block shift re-picks, while a 2-block shift keeps the old post.
		if (this.place == null || this.center == null
				|| !rallying.center().closerThan(this.center, 2.5)) {
			this.center = rallying.center();
			this.place = placeFor(level, villager, rallying);
			this.ticks = 0;
			this.arrived = false;
			this.gaveUp = false;
		}
		if (!this.arrived) {
			var stuck = villager.getBrain().getMemory(MemoryModuleType.CANT_REACH_WALK_TARGET_SINCE);
			// near checks within 1 block horizontally of the block center and under 2 blocks
			// vertically.
			if (near(villager, this.place, 1.0)) {
				this.arrived = true;
			} else if (++this.ticks > WALK_TICKS
					|| (stuck.isPresent() && level.getGameTime() - stuck.get() > STUCK_TICKS)) {
				this.arrived = true;
				this.gaveUp = true;
			} else {
				villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
						new WalkTarget(this.place, SPEED, 0));
			}
		}
		// 着いたら（または諦めたら）その場に留まる。持ち場から離れすぎたら歩き直す
		if (this.arrived) {
			// The villager holds still by targeting its own block. Those that gave up stay
			// anywhere, while the others must remain within 2.5 blocks of the post.
			if (this.gaveUp || near(villager, this.place, 2.5)) {
				villager.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
						new WalkTarget(villager.blockPosition(), SPEED, 0));
			} else {
				// 押し出された: 次のtickで連れ戻す
				this.arrived = false;
			}
		}
		// 見る先: 感謝の相手，なければ近くのプレイヤー（犯人優先），誰もいなければピケなら中心の上，それ以外は鐘
		var watched = thanked != null ? thanked : watched(level, villager, rallying);
		var look = watched != null ? new EntityTracker(watched, true)
				: new BlockPosTracker(rallying.picket()
						? this.center.above() : rallying.bell());
		villager.getBrain().setMemory(MemoryModuleType.LOOK_TARGET, look);
		// 板を持っておらず取引中でもなければ持たせる
		if (!isPlacard(villager.getMainHandItem()) && villager.getTradingPlayer() == null) {
			villager.setItemSlot(EquipmentSlot.MAINHAND, rallyItem(villager, level, rallying));
		}
		// Shouts happen only after arriving, every 60 to 159 ticks, with a sound on about one
		// shout in three.
		if (this.arrived && timestamp >= this.nextShout) {
			this.nextShout = timestamp + 60L + villager.getRandom().nextInt(100);
			WorkAnimation.swing(level, villager);
			if (rallying.thanks()) {
				level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(),
						villager.getEyeY() + 0.4, villager.getZ(), 2, 0.2, 0.1, 0.2, 0);
				if (villager.getRandom().nextInt(3) == 0) {
					villager.playSound(SoundEvents.VILLAGER_CELEBRATE, 0.6F,
							0.9F + villager.getRandom().nextFloat() * 0.3F);
				}
			} else {
				level.sendParticles(ParticleTypes.ANGRY_VILLAGER, villager.getX(),
						villager.getEyeY() + 0.4, villager.getZ(), 1, 0.2, 0.1, 0.2, 0);
				if (villager.getRandom().nextInt(3) == 0) {
					villager.playSound(SoundEvents.VILLAGER_NO, 0.6F,
							0.8F + villager.getRandom().nextFloat() * 0.3F);
				}
			}
		}
	}

	/** 視線が通っていて一番近いプレイヤー。犯人が見えればそれを優先する。 */
	private static @Nullable Player watched(ServerLevel level, Villager villager, Union.Rallying rallying) {
		Player best = null;
		// The best distance starts at the squared range, so only players within 16 blocks (256
		// squared) can be chosen.
		double bestDistance = WATCH_RANGE * WATCH_RANGE;
		for (Player player : level.players()) {
			if (player.isSpectator() || !player.isAlive()) {
				continue;
			}
			var distance = player.distanceToSqr(villager);
			if (distance > WATCH_RANGE * WATCH_RANGE || !villager.hasLineOfSight(player)) {
				continue;
			}
			// A visible culprit in range is returned at once, even when another player is closer.
			if (rallying.rally() != null && player.getUUID().equals(rallying.rally().culprit())) {
				return player;
			}
			if (distance < bestDistance) {
				best = player;
				bestDistance = distance;
			}
		}
		return best;
	}

	/** 持たせた板を片付け，歩き先と見る先を消す。 */
	@Override
	protected void stop(ServerLevel level, Villager villager, long timestamp) {
		// Only marked items are removed, so anything else the villager holds is kept.
		if (isPlacard(villager.getMainHandItem())) {
			villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
		}
		villager.getBrain().eraseMemory(MemoryModuleType.WALK_TARGET);
		villager.getBrain().eraseMemory(MemoryModuleType.LOOK_TARGET);
		this.center = null;
		this.place = null;
	}

	/** 子供の駆け回り。やや外側の円周を走って，着いたら次を探す。 */
	private void runAround(ServerLevel level, Villager child, Union.Rallying rallying, long timestamp) {
		// Counts consecutive ticks in which the child moved less than 0.03 blocks, and resets to 0
		// on any larger move.
		this.still = this.lastPosition != null
				&& child.position().distanceToSqr(this.lastPosition) < STILL_DISTANCE * STILL_DISTANCE
						? this.still + 1 : 0;
		this.lastPosition = child.position();
		// Children re-pick on any change of center (exact equality), on coming within 1.5 blocks,
		// after 60 ticks, or after more than 20 still ticks.
		if (this.place == null || !rallying.center().equals(this.center)
				|| near(child, this.place, CHILD_ARRIVED) || ++this.ticks > CHILD_RUN_TICKS
				|| this.still > CHILD_STILL_TICKS) {
			// 次の場所を選ぶ前に，たまに向きを変えて跳ねる
			if (this.place != null) { // 最初の選択では何もしない
				if (child.getRandom().nextInt(5) == 0) {
					this.direction = -this.direction; // たまに逆回り
				}
				if (child.onGround() && child.getRandom().nextInt(3) == 0) {
					child.getJumpControl().jump();
					level.sendParticles(ParticleTypes.HAPPY_VILLAGER, child.getX(),
							child.getEyeY() + 0.3, child.getZ(), 2, 0.2, 0.1, 0.2, 0);
				}
			}
			this.center = rallying.center();
			// Children circle outside the adults' ring: 3 + 2 = 5 blocks for a picket and 4 + 2 =
			// 6 for a bell.
			var radius = (rallying.picket() ? PICKET_RING : BELL_RING) + CHILD_RING_EXTRA;
			BlockPos next = null;
			// Keeps stepping 45° until the target is not already within 1.5 blocks of the child.
			// Tries 9 to 16 run in the reversed direction, and if all of them are near, the last
			// result is used anyway.
			for (var i = 0; i < TRIES && (next == null || near(child, next, CHILD_ARRIVED)); i++) {
				if (i == CHILD_STEPS) {
					this.direction = -this.direction;
				}
				this.angle += this.direction * Mth.TWO_PI / CHILD_STEPS;
				// A climb of 1 limits children to offsets 0, +1 and -1.
				next = placeNear(child, this.center, radius, this.angle, CHILD_CLIMB);
			}
			this.place = next;
			this.ticks = 0;
			this.still = 0;
		}
		child.getBrain().setMemory(MemoryModuleType.WALK_TARGET,
				new WalkTarget(this.place, CHILD_SPEED, 0));
		// 板を持っていなければ持たせる
		if (!isPlacard(child.getMainHandItem())) {
			var flag = rallyItem(child, level, rallying);
			// flag() is empty when no placard item exists, and in that case the child's hand is
			// left unchanged.
			if (!flag.isEmpty()) {
				child.setItemSlot(EquipmentSlot.MAINHAND, flag);
			}
		}
		if (timestamp >= this.nextShout) {
			// Children shout every 80 to 199 ticks, whether or not they have reached their target.
			this.nextShout = timestamp + 80L + child.getRandom().nextInt(120);
			child.makeSound(SoundEvents.VILLAGER_CELEBRATE);
		}
	}

	private static boolean near(Villager villager, BlockPos place, double distance) {
		// The horizontal distance is measured to the block center at the villager's own height,
		// and the height gap is checked separately. For example, a villager at x 10.5, z 12.5 is
		// exactly 1.0 from block (10, y, 13) and counts as near for distance 1.
		return villager.position().distanceToSqr(place.getX() + 0.5, villager.getY(), place.getZ() + 0.5)
				<= distance * distance && Math.abs(villager.getY() - place.getY()) < 2.0;
	}

	private static BlockPos placeFor(ServerLevel level, Villager villager, Union.Rallying rallying) {
		var radius = rallying.picket() ? PICKET_RING : BELL_RING;
		// Adults use their UUID angle and may step up or down to 2 blocks.
		return placeNear(villager, rallying.center(), radius, startAngle(villager), CENTER_MOVES);
	}

	/** 見張り番の持ち場の出発角。UUID由来なので再起動で位置が変わらない。 */
	public static double startAngle(Villager villager) {
		// The low 16 bits of the UUID are scaled to [0, 2π). For example, 0x4000 gives 16384 /
		// 65536 = 0.25 of a turn, which is π/2.
		return (villager.getUUID().getLeastSignificantBits() & 0xFFFFL) / 65536.0 * Mth.TWO_PI;
	}

	/**
	 * 中心から半径radiusの円周を出発角から左右交互に探し，climb段以内で歩ける場所を返す。
	 * 見つからなければ中心。
	 */
	public static BlockPos placeNear(Mob villager, BlockPos center, int radius, double start, int climb) {
		for (var i = 0; i < TRIES; i++) {
			// With 16 tries the steps run from -7 to +8, so every one of the 16 slots around the
			// circle is visited once, nearest to the start angle first.
			var step = (i + 1) / 2 * (i % 2 == 0 ? -1 : 1); // 0, +1, -1, +2, -2, …
			var angle = start + step * Mth.TWO_PI / TRIES;
			// Adding 0.5 before flooring rounds to the nearest block. For example, radius 4 at
			// angle 0 gives the offset (4, 0, 0).
			var column = center.offset(
					Mth.floor(Math.cos(angle) * radius + 0.5), 0,
					Mth.floor(Math.sin(angle) * radius + 0.5));
			for (var dy : CLIMBS) {
				if (Math.abs(dy) > climb) {
					continue;
				}
				var pos = column.above(dy);
				// The first walkable height in CLIMBS order wins.
				if (WalkNodeEvaluator.getPathTypeStatic(villager, pos) == PathType.WALKABLE) {
					return pos;
				}
			}
		}
		// If no slot is walkable at any allowed height, the villager is sent to the center itself.
		return center;
	}
}
