/*
 * Surveys acquirable job-site POIs around a position and reports, for each one, how far the
 * nearest bell is and which tier its shop would reach once claimed. survey gathers the sites,
 * optionally only those inside village structures, and the bells in a wider range. Each site with
 * a known profession is scored as claimed, with workstation requirements ignored, and the sites
 * are sorted by bell distance. run shows the summary lines in chat and writes them and the
 * per-site details to the log.
 */
package com.fensalia.fairtrade.command;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.core.ShopScoring;
import com.fensalia.fairtrade.shop.ShopEvaluation;
import com.fensalia.fairtrade.shop.ShopRegistry;
import com.fensalia.fairtrade.shop.rule.WorkstationCondition;
import com.fensalia.fairtrade.trader.Workstations;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.PoiTypeTags;
import net.minecraft.tags.StructureTags;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.entity.ai.village.poi.PoiRecord;
import net.minecraft.world.entity.ai.village.poi.PoiTypes;
import net.minecraft.world.entity.npc.villager.VillagerProfession;

/**
 * Lists every job site within a radius with its distance to the nearest bell and the tier its shop
 * would reach once claimed.
 */
public final class VillageSurvey {
	public static final int DEFAULT_RADIUS = 128;
	/**
	 * Bells are searched 96 blocks beyond the site radius, so a site near the edge can still find
	 * a bell that lies outside the radius.
	 */
	private static final int BELL_MARGIN = 96;

	private VillageSurvey() {
	}

	/**
	 * claimed comes from POI occupancy. summarize uses potentialTier as an index into a four-slot
	 * array, so it must stay between 0 and 3.
	 */
	public record Site(BlockPos pos, String profession, double bellDistance, boolean claimed,
			int potentialTier, int points) {
	}

	/**
	 * The number of sites is the command result, and it is 0 when nothing was found.
	 */
	static int run(CommandSourceStack source, int radius) {
		List<Site> sites = survey(source.getLevel(), BlockPos.containing(source.getPosition()), radius, false);
		if (sites.isEmpty()) {
			source.sendFailure(Component.literal("No job sites within " + radius + " blocks"));
			return 0;
		}
		for (String line : summarize(sites, radius)) {
			source.sendSuccess(() -> Component.literal(line), false);
			FairTrade.LOGGER.info("[village survey] {}", line);
		}
		// Per-site detail goes only to the log and not to chat.
		for (Site site : sites) {
			FairTrade.LOGGER.info("[village survey] {} {} bell={} claimed={} tier={} points={}",
					site.profession(), site.pos().toShortString(), fmt(site.bellDistance()),
					site.claimed(), site.potentialTier(), site.points());
		}
		return sites.size();
	}

	public static List<Site> survey(ServerLevel level, BlockPos center, int radius, boolean villageStructuresOnly) {
		PoiManager poiManager = level.getPoiManager();
		// Occupancy.ANY returns both free and taken job sites.
		List<PoiRecord> jobSites = poiManager.getInRange(type -> type.is(PoiTypeTags.ACQUIRABLE_JOB_SITE),
						center, radius, PoiManager.Occupancy.ANY)
				.filter(jobSite -> !villageStructuresOnly
						|| level.structureManager().getStructureWithPieceAt(jobSite.getPos(),
								StructureTags.VILLAGE).isValid())
				.toList();
		List<BlockPos> bells = poiManager.getInRange(type -> type.is(PoiTypes.MEETING), center,
				radius + BELL_MARGIN, PoiManager.Occupancy.ANY).map(PoiRecord::getPos).toList();

		List<Site> sites = new ArrayList<>();
		for (PoiRecord record : jobSites) {
			Optional<Holder<VillagerProfession>> profession = Workstations.professionFor(record.getPoiType());
			// POI types with no profession mapping are skipped and do not count as sites.
			if (profession.isEmpty()) {
				continue;
			}
			BlockPos pos = record.getPos();
			// The distance is Euclidean (sqrt of distSqr) to the closest bell, or positive
			// infinity when no bell was found.
			double bellDistance = bells.stream().mapToDouble(bell -> Math.sqrt(bell.distSqr(pos))).min()
					.orElse(Double.POSITIVE_INFINITY);
			// Score the shop as if its workstation were already claimed.
			ShopEvaluation shop = ShopRegistry.INSTANCE.get(level, pos, profession.get(), true);
			// Failed workstation conditions are treated as passed, and every other required
			// condition must really pass.
			boolean requiredExceptClaim = shop.required().stream()
					.allMatch(report -> report.passed() || report.condition() instanceof WorkstationCondition);
			ShopScoring.Score score = shop.score();
			// The score is recomputed from the same figures, with only the required flag replaced
			// by the one above.
			int potential = ShopScoring.score(requiredExceptClaim, score.points(), score.tier2Points(),
					score.maxPoints(), score.maxTier2Points(), score.tier2Threshold(), score.tier3Threshold(),
					score.lockedTier(), score.grantedTier()).tier();
			sites.add(new Site(pos, profession.get().getRegisteredName(), bellDistance, record.isOccupied(),
					potential, score.points()));
		}
		// Sorting is ascending, so sites with no bell (infinite distance) come last.
		sites.sort(Comparator.comparingDouble(Site::bellDistance));
		return sites;
	}

	public static List<String> summarize(List<Site> sites, int radius) {
		List<String> lines = new ArrayList<>();
		// Infinite distances are dropped, and the rest are sorted so that positions can serve as
		// percentiles.
		double[] distances = sites.stream().mapToDouble(Site::bellDistance)
				.filter(Double::isFinite).sorted().toArray();
		int[] tiers = new int[4];
		long claimed = 0;
		for (Site site : sites) {
			tiers[site.potentialTier()]++;
			if (site.claimed()) {
				claimed++;
			}
		}
		lines.add("Village survey, radius " + radius + ": " + sites.size() + " job sites ("
				+ claimed + " claimed)");
		if (distances.length > 0) {
			// For 10 distances, the median is index 10/2 = 5 and p90 is index floor(9 * 0.9) = 8.
			lines.add(String.format(Locale.ROOT, "Bell distance: min %s, median %s, p90 %s, max %s",
					fmt(distances[0]), fmt(distances[distances.length / 2]),
					fmt(distances[(int) Math.floor((distances.length - 1) * 0.9)]),
					fmt(distances[distances.length - 1])));
			// The counts use strictly greater than, so a distance of exactly 48 is not counted as
			// beyond 48.
			lines.add("Beyond 48: " + countAbove(distances, 48) + ", beyond 64: " + countAbove(distances, 64)
					+ ", beyond 80: " + countAbove(distances, 80));
		}
		// Only infinite distances were filtered out, so this difference is the number of sites
		// with no bell.
		int noBell = sites.size() - distances.length;
		if (noBell > 0) {
			lines.add("No bell found for " + noBell + " sites");
		}
		lines.add("Tiers once claimed: 0=" + tiers[0] + " 1=" + tiers[1] + " 2=" + tiers[2] + " 3=" + tiers[3]);
		return lines;
	}

	private static long countAbove(double[] values, double limit) {
		long count = 0;
		for (double value : values) {
			if (value > limit) {
				count++;
			}
		}
		return count;
	}

	/**
	 * Infinite values print as "-", and finite ones with one decimal.
	 */
	private static String fmt(double value) {
		return Double.isFinite(value) ? String.format(Locale.ROOT, "%.1f", value) : "-";
	}
}
