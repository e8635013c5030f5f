package com.fensalia.fairtrade.crafting;

import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.LeisureMath;
import com.fensalia.fairtrade.market.Markets;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.speech.Speech;
import com.fensalia.fairtrade.speech.SpeechLines;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trader.TraderInspector;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.component.ItemLore;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

import org.jspecify.annotations.Nullable;

/**
 * Trader crafting: when one of a trader's own offers sells out, they remake it at their
 * shop over time.
 *
 * <p>Jobs only start and run while crafting is enabled in the config.
 */
public final class Crafting {
    public static final Attachment<CraftingState> STATE = Platform.INSTANCE.attachment(FairTrade.id("crafting"), CraftingState.CODEC);

    private static final int UPDATE_INTERVAL = 20;

    private static final int TICKS_PER_MINUTE = 1200;

    /** How far, in blocks, a trader may be from their shop and still get on with the work. */
    public static final double WORKPLACE = 12.0;

    private Crafting() {
    }

    public static void init() {
        WorkRoutine.init();
        Restocks.init();
    }

    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled && config.crafting.enabled;
    }

    // --- trading: the moment the job starts ----------------------------------------

    /**
     * A player has used up the last of an offer. If the trader sells it rather than buys
     * it, start a job to remake it, or tell the player why not.
     */
    public static void onTrade(Villager villager, ServerLevel level, @Nullable ServerPlayer player, MerchantOffer offer) {
        // Only a sell offer that has just sold out starts a job; purchases are never remade.
        if (!enabled() || !offer.isOutOfStock() || Markets.isPurchase(offer)) return;

        int slot = villager.getOffers().indexOf(offer);
        CraftingState state = state(villager, level);
        // An offer not in the list or already being made is ignored, so one offer never has two
        // jobs.
        if (slot < 0 || state.making(slot)) return;

        FairTradeConfig config = ConfigManager.get();
        Component result = offer.getResult().getHoverName();
        // The daily cap counts finished jobs only, read from state already rolled over to today.
        if (state.madeToday(slot) >= config.crafting.timesPerDay) {
            tell(villager, player, ServerText.tr("fairtrade.crafting.enough_today", result));
            return;
        }

        TraderInspector.Inspection inspection = TraderInspector.inspect(villager, level, config, false);
        // No shop reads as tier 0, which refuses the job.
        int tier = inspection.shop() != null ? inspection.shop().tier() : 0;
        if (tier <= 0) {
            tell(villager, player, ServerText.tr("fairtrade.crafting.no_shop", result));
            return;
        }

        // A missing key station refuses the job; missing quality stations only make the
        // goods worse.
        Lacks lacks = lacks(level, villager, offer.getResult().getItem());
        if (lacks.key() != null) {
            tell(villager, player, ServerText.tr("fairtrade.crafting.cannot", result, need(lacks.key())));
            return;
        }

        // Config minutes become ticks at 1200 a minute; 2.5 minutes is 3000 ticks.
        int duration = (int) Math.round(config.crafting.minutes(tier) * TICKS_PER_MINUTE);
        STATE.set(villager, state.withJob(new CraftingState.Job(slot, 0, duration)));

        // The new job is not yet in state.jobs(), so its duration is passed as the extra ticks and
        // the wait covers the queue ahead plus this job.
        int left = minutesLeft(state.jobs(), duration);
        tell(villager, player, lacks.flaws().isEmpty()
                ? Speech.pick(SpeechLines.CRAFTING_STARTED, villager.getRandom(), result, left, verb(villager))
                : ServerText.tr("fairtrade.crafting.started_worse", result, left, verb(villager)));
    }

    /**
     * What the trader is missing in order to make an item.
     *
     * <p>{@code key} is the first missing step that blocks the job, if any; {@code flaws}
     * are the missing steps that only lower the quality, one per kind of flaw.
     */
    public record Lacks(WorkSteps.@Nullable Step key, List<WorkSteps.Step> flaws) {
        static final Lacks NOTHING = new Lacks(null, List.of());
    }

    /**
     * Report which of the steps for making this item the trader's workplace lacks.
     * Nothing is lacking when stations don't matter in the config.
     */
    public static Lacks lacks(ServerLevel level, Villager villager, Item made) {
        // With stations switched off nothing is ever lacking, so jobs always start and goods are
        // never worn.
        if (!ConfigManager.get().crafting.stationsMatter) return Lacks.NOTHING;

        WorkSteps.Step key = null;
        List<WorkSteps.Step> flaws = new ArrayList<>();
        for (WorkSteps.Step step : WorkRoutine.missingSteps(level, villager, made)) {
            // Only the first missing key step is kept; later ones would refuse the job just the
            // same.
            if (step.need() == WorkSteps.Need.KEY && key == null) {
                key = step;
            } else if (step.need() == WorkSteps.Need.QUALITY
                    && flaws.stream().noneMatch(f -> step.flaw().equals(f.flaw()))) {
                flaws.add(step);
            }
        }
        return new Lacks(key, flaws);
    }

    /**
     * What to say when a recipe cannot be made: which workstation it needs, or a general
     * line when there is no text for that station.
     */
    public static Component need(WorkSteps.Step missing) {
        // Steps with no station use the workstation text; a station with no text of its own falls
        // back to the default line.
        String key = "fairtrade.crafting.need." + (missing.station() == null ? "workstation" : missing.station().name());
        return ServerText.fallback(key) != null ? ServerText.tr(key) : ServerText.tr("fairtrade.crafting.need.default");
    }

    /**
     * What missing quality stations cost the goods: a damaged tool with a caption per
     * flaw, or fewer items. The originals are remembered so they can be restored.
     */
    private static CraftingState quality(Villager villager, CraftingState state, int slot, List<WorkSteps.Step> flaws) {
        // Start from the unworn goods so penalties never stack.
        CraftingState base = restore(villager, state, slot);
        if (flaws.isEmpty()) return base;

        ItemStack result = villager.getOffers().get(slot).getResult();
        ItemLore before = result.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
        CraftingState.Worn worn = new CraftingState.Worn(slot, result.getCount(), result.getDamageValue(),
                before.lines().size());

        if (result.isDamageableItem()) {
            int max = result.getMaxDamage();
            // Each flaw wears off a quarter of durability, capped one short of breaking; max 100,
            // damage 0, two flaws gives 50, and four or more flaws give 99.
            result.setDamageValue(Math.min(max - 1, worn.damage() + max * flaws.size() / 4));

            // One red caption line per flaw.
            ItemLore lore = before;
            for (WorkSteps.Step flaw : flaws) {
                lore = lore.withLineAdded(ServerText.tr("fairtrade.crafting.flaw." + flaw.flaw())
                        .withStyle(ChatFormatting.RED));
            }
            result.set(DataComponents.LORE, lore);
        } else if (worn.count() > 1) {
            // A third fewer per missing station, never fewer than one
            result.setCount(Math.max(1, Math.round(worn.count() * (1f - flaws.size() / 3f))));
        } else {
            // A single undamageable item has nothing to lose, so no worn mark is saved.
            return base;
        }
        // withWorn keeps an existing mark, but restore has just removed any, so this mark holds
        // the unworn goods.
        return base.withWorn(worn);
    }

    /**
     * Undo an earlier quality penalty on an offer's goods from the saved originals.
     */
    private static CraftingState restore(Villager villager, CraftingState state, int slot) {
        var saved = state.worn(slot);
        // If the offer is gone there is nothing to restore, but its mark is still dropped so it
        // cannot land on a later offer in that slot.
        if (saved.isEmpty() || slot >= villager.getOffers().size()) {
            return saved.isEmpty() ? state : state.withoutWorn(slot);
        }
        ItemStack result = villager.getOffers().get(slot).getResult();
        result.setCount(saved.get().count());
        result.setDamageValue(saved.get().damage());

        // Keep the lore lines that were there before and drop the flaw lines added after them.
        ItemLore lore = result.getOrDefault(DataComponents.LORE, ItemLore.EMPTY);
        // Goods that had no lore lose the component entirely rather than keep an empty one.
        if (saved.get().loreLines() == 0) {
            result.remove(DataComponents.LORE);
        } else if (lore.lines().size() > saved.get().loreLines()) {
            result.set(DataComponents.LORE, new ItemLore(lore.lines().subList(0, saved.get().loreLines())));
        }
        return state.withoutWorn(slot);
    }

    /**
     * An offer has been restocked: undo any quality penalty on its goods.
     */
    public static void restocked(Villager villager, MerchantOffer offer) {
        CraftingState state = STATE.get(villager);
        int slot = villager.getOffers().indexOf(offer);
        // No state or no mark means the goods were never worn, so state is left unwritten.
        if (state == null || slot < 0 || state.worn(slot).isEmpty()) return;
        STATE.set(villager, restore(villager, state, slot));
    }

    /**
     * Start a job on the first offer the trader sells and can make at their shop, emptying
     * its stock. Returns whether a job was started.
     */
    public static boolean showOff(Villager villager, ServerLevel level) {
        MerchantOffers offers = villager.getOffers();
        TraderInspector.Inspection inspection = TraderInspector.inspect(villager, level, ConfigManager.get(), false);
        int tier = inspection.shop() != null ? inspection.shop().tier() : 0;
        // Without a shop the loop never runs and no job starts.
        for (int slot = 0; slot < offers.size() && tier > 0; slot++) {
            MerchantOffer offer = offers.get(slot);
            if (Markets.isPurchase(offer)
                    || lacks(level, villager, offer.getResult().getItem()).key() != null) continue;

            // The offer is emptied first so the job filter in tick keeps it; jobs on offers in
            // stock are dropped.
            offer.setToOutOfStock();
            int duration = (int) Math.round(ConfigManager.get().crafting.minutes(tier) * TICKS_PER_MINUTE);
            STATE.set(villager, state(villager, level).withJob(new CraftingState.Job(slot, 0, duration)));
            return true;
        }
        return false;
    }

    private static boolean demo(Villager villager) {
        return villager.entityTags().contains("fairtrade_demo");
    }

    public static void onTradeOpened(Villager villager, ServerPlayer player) {
        CraftingState state = STATE.get(villager);
        if (!enabled() || state == null || state.jobs().isEmpty()) return;

        MerchantOffers offers = villager.getOffers();
        // Only a last job whose offer still exists is named; the wait covers every queued job.
        if (state.jobs().getLast().offer() < offers.size()) {
            tell(villager, player, Speech.pick(SpeechLines.CRAFTING_BUSY, villager.getRandom(),
                    offers.get(state.jobs().getLast().offer()).getResult().getHoverName(), minutesLeft(state.jobs(), 0)));
        }
    }

    /**
     * Whether this offer is being made right now.
     */
    public static boolean beingMade(Villager villager, MerchantOffer offer) {
        CraftingState state = STATE.get(villager);
        return state != null && !state.jobs().isEmpty() && enabled()
                && state.making(villager.getOffers().indexOf(offer));
    }

    public static List<CraftingState.Job> jobs(Villager villager) {
        CraftingState state = STATE.get(villager);
        return state == null ? List.of() : state.jobs();
    }

    // --- the tick path --------------------------------------------------------------

    /**
     * Advance the first job every {@link #UPDATE_INTERVAL} ticks while the trader is
     * working and not trading, and finish it once its time is up.
     */
    public static void tick(Villager villager, ServerLevel level) {
        // Adding the entity id spreads traders over different ticks, so not all of them update in
        // the same one.
        if ((villager.tickCount + villager.getId()) % UPDATE_INTERVAL != 0) return;

        // Off work and not trading: put the work item away.
        if (!WorkRoutine.atWork(villager) && villager.getTradingPlayer() == null
                && WorkRoutine.isWorkItem(villager.getMainHandItem())) {
            villager.setItemSlot(EquipmentSlot.MAINHAND, ItemStack.EMPTY);
        }
        CraftingState state = STATE.get(villager);
        // With crafting off, queued jobs are kept but not advanced, and resume when it is back on.
        if (state == null || state.jobs().isEmpty() || !enabled()) {
            // Demo traders start a job of their own while working.
            if (enabled() && demo(villager) && villager.getTradingPlayer() == null
                    && working(villager, level)) {
                showOff(villager, level);
            }
            return;
        }

        MerchantOffers offers = villager.getOffers();
        // Jobs whose offer was restocked or removed are dropped here before any progress.
        List<CraftingState.Job> jobs = new ArrayList<>(state.jobs().stream()
                // Drop jobs whose offer is gone or back in stock.
                .filter(job -> job.offer() < offers.size() && offers.get(job.offer()).isOutOfStock())
                .toList());

        // No progress while someone is trading or the trader is not at work.
        if (!jobs.isEmpty() && villager.getTradingPlayer() == null && working(villager, level)) {
            // Only the front job moves forward; the rest wait their turn.
            CraftingState.Job job = jobs.getFirst();
            job = new CraftingState.Job(job.offer(), job.progress() + UPDATE_INTERVAL, job.duration());

            // A finished job waits for the trader to stand on the ground, and keeps its progress
            // until then.
            if (job.ticksLeft() <= 0 && villager.onGround()) {
                jobs.removeFirst();

                // The goods come out as the workplace is now; a missing key station spoils the job.
                var offer = offers.get(job.offer());
                Lacks came = lacks(level, villager, offer.getResult().getItem());
                // If the workplace lost a key station meanwhile, the job is dropped with no goods
                // and no count.
                if (came.key() == null) {
                    offer.resetUses();
                    // The day rolls over before counting, so a job that ends after midnight counts
                    // toward the new day.
                    state = quality(villager, state.on(today(level)).made(job.offer()),
                            job.offer(), came.flaws());
                    finished(villager, level);
                }
            } else {
                jobs.set(0, job);
            }
        }
        // Written every update, even when nothing advanced, so dropped jobs are cleared.
        STATE.set(villager, state.withJobs(jobs));
    }

    /**
     * Whether the trader is in work hours, has a shop, is free to move and is within
     * {@link #WORKPLACE} blocks of it.
     */
    public static boolean working(Villager villager, ServerLevel level) {
        TraderInspector.Inspection inspection = TraderInspector.inspect(villager, level, ConfigManager.get(), false);
        var facts = inspection.facts();
        return facts.workHours() && facts.hasShop() && !facts.inVehicle() && !facts.confined()
                && inspection.distance() <= WORKPLACE;
    }

    private static void finished(Villager villager, ServerLevel level) {
        level.sendParticles(ParticleTypes.HAPPY_VILLAGER, villager.getX(), villager.getY() + 1.8,
                villager.getZ(), 6, 0.3, 0.3, 0.3, 0);
        var sound = villager.getVillagerData().profession().value().workSound();
        if (sound != null) {
            level.playSound(null, villager.blockPosition(), sound, SoundSource.NEUTRAL, 1.0f, 1.0f);
        }
    }

    // --- helpers --------------------------------------------------------------------

    private static CraftingState state(Villager villager, ServerLevel level) {
        CraftingState state = STATE.get(villager);
        long today = today(level);
        return state == null ? CraftingState.fresh(today) : state.on(today);
    }

    private static long today(ServerLevel level) {
        return LeisureMath.day(level.getOverworldClockTime());
    }

    /** Minutes until all jobs and the extra ticks are done, at least one. */
    private static int minutesLeft(List<CraftingState.Job> jobs, int extra) {
        int ticks = extra;
        for (CraftingState.Job job : jobs) ticks += job.ticksLeft();
        // Rounds up and never reports zero; 1300 ticks gives 2 minutes.
        return Math.max(1, (int) Math.ceil(ticks / (double) TICKS_PER_MINUTE));
    }

    /**
     * What the trader is presented as doing: their profession's verb, with a fallback for
     * professions that lines were not written for.
     */
    private static Component verb(Villager villager) {
        String pro = villager.getVillagerData().profession().unwrapKey()
                .map(key -> key.identifier().getPath()).orElse("");
        String key = "fairtrade.crafting.verb." + pro;
        return ServerText.fallback(key) != null ? ServerText.tr(key) : ServerText.tr("fairtrade.crafting.verb.default");
    }

    private static void tell(Villager villager, @Nullable ServerPlayer player, Component words) {
        // Nothing is said with no player or with trade feedback turned off.
        if (player != null && ConfigManager.get().messages.tradeFeedback) {
            Speech.sayTo(player, Speech.line(villager, words).overlay());
        }
    }
}
