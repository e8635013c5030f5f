package com.fensalia.fairtrade.trust;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.calendar.Days;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.contract.Contracts;
import com.fensalia.fairtrade.core.ElderMath;
import com.fensalia.fairtrade.laws.Laws;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.union.Union;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.level.block.entity.BellBlockEntity;

import org.jspecify.annotations.Nullable;

/**
 * The village's **elder** — one villager per village bell.
 *
 *   - **Selection** keeps an elder who is still fit and present, and replaces one who is present but
 *     unfit, or who has been absent too long ({@link ElderMath#lapsed}). A dying elder is dropped right
 *     away by {@link #gone}. The replacement is picked among the fit villagers by {@link ElderMath#choose}.
 *   - Selection is re-run per village at most every {@value #LOOK_EVERY} ticks, driven by the villagers'
 *     own ticks.
 *   - The {@code fairtrade_elder} tag is stamped on the elder's own NBT ({@link #describe}).
 *
 * An unnamed villager keeps its profession as its title.
 */
public final class Elders {
    private Elders() {
    }

    /**
     * The per-bell record, on the world, not the entity: the elder is kept while out of loaded range,
     * and outlives entity reloads. One entry per village, keyed by {@link BlockPos#asLong} as a string.
     */
    private static final Attachment<Map<String, ElderMath.Elder>> ELDERS = Platform.INSTANCE.attachment(
            FairTrade.id("elders"), Codec.unboundedMap(Codec.STRING, ElderMath.Elder.CODEC));

    /** How often a live village re-runs selection, in game ticks. */
    private static final long LOOK_EVERY = 100L;

    /** Ticks between the wax-on sparkles above an elder's head. */
    private static final int SPARKLE_EVERY = 60;

    /** How far, in blocks from the bell, a new elder is announced. */
    private static final double NEWS_RADIUS = 48.0;

    /** The key set in an elder's saved data by {@link #describe}. */
    public static final String JADE_ELDER = "fairtrade_elder";

    /** The game time each village was last looked at, keyed by its bell. */
    private static final Map<GlobalPos, Long> LOOKED = new HashMap<>();

    /**
     * Force the class to load, so the {@link #ELDERS} attachment registers before a world opens.
     */
    public static void init() {
    }

    /** Forgets when the villages were last looked at. */
    public static void clear() {
        // LOOKED lives only in memory, so after a clear every village runs selection at the next
        // acting tick of any of its villagers.
        LOOKED.clear();
    }

    /**
     * Whether elders exist at all — the {@code elder} block must be on, and so must the whole mod.
     */
    public static boolean enabled() {
        FairTradeConfig config = ConfigManager.get();
        return config.enabled && config.elder.enabled;
    }

    /** The stored elder of the village at a bell, or {@code null}. */
    public static ElderMath.@Nullable Elder at(ServerLevel level, BlockPos bell) {
        // A level with no attachment reads as an empty map, so every bell there has no elder.
        return ELDERS.getOrElse(level, Map.of()).get(key(bell));
    }

    /** Whether this villager is the elder of the village it lives in. */
    public static boolean isElder(Villager villager, ServerLevel level) {
        // Babies are never elders, even if a stored record names one.
        if (!enabled() || villager.isBaby()) {
            return false;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        ElderMath.Elder elder = bell == null ? null : at(level, bell);
        return elder != null && elder.id().equals(villager.getUUID());
    }

    /**
     * The village's elder, but only if it is loaded and alive; {@code null} otherwise.
     */
    @Nullable
    public static Villager loaded(ServerLevel level, BlockPos bell) {
        ElderMath.Elder elder = enabled() ? at(level, bell) : null;
        // Only this level is searched by UUID, so an elder that is unloaded, or loaded but dead,
        // gives null here even though its record stays stored.
        return elder != null && level.getEntity(elder.id()) instanceof Villager villager && villager.isAlive()
                ? villager
                : null;
    }

    /**
     * An elder's name: its title if the villager is loaded, otherwise the kept name, translated when it
     * is a translation key.
     */
    public static Component name(ServerLevel level, ElderMath.Elder elder) {
        if (level.getEntity(elder.id()) instanceof Villager villager) {
            return title(villager);
        }
        // Any kept name starting with "entity." is translated, including a custom name that
        // happens to begin that way.
        return elder.name().startsWith("entity.") ? ServerText.tr(elder.name()) : Component.literal(elder.name());
    }

    /** The name it was given, if it was given one; the profession if not. */
    public static Component title(Villager villager) {
        return villager.hasCustomName() ? villager.getDisplayName() : villager.getVillagerData().profession().value().name();
    }

    /** What the record keeps the elder under: the custom name if it has one, else the profession's key or text. */
    private static String keptName(Villager villager) {
        // The null check covers getCustomName's nullable return, even after hasCustomName.
        if (villager.hasCustomName() && villager.getCustomName() != null) {
            return villager.getCustomName().getString();
        }
        Component profession = villager.getVillagerData().profession().value().name();
        // A profession name is kept as its translation key rather than resolved text, so name()
        // can translate it again when the villager is not loaded.
        return profession.getContents() instanceof TranslatableContents translatable ? translatable.getKey() : profession.getString();
    }

    /** Whether a villager can hold the seat at all. */
    private static boolean fit(Villager villager) {
        // Fit means alive, grown, not hired, and holding a real profession; NONE and NITWIT are
        // both excluded.
        return villager.isAlive()
                && !villager.isBaby()
                && !Contracts.isHired(villager)
                && !villager.getVillagerData().profession().is(VillagerProfession.NONE)
                && !villager.getVillagerData().profession().is(VillagerProfession.NITWIT);
    }

    /**
     * Per-villager tick, acting once a second for grown villagers that belong to a bell.
     */
    public static void tick(Villager villager, ServerLevel level) {
        // The villager's own tickCount is used, so villagers act on different game ticks, each
        // once every 20 of its ticks.
        if (!enabled() || villager.isBaby() || villager.tickCount % 20 != 0) {
            return;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        if (bell == null) {
            return;
        }
        // ElderCall runs every acting tick, without the LOOK_EVERY limit that applies to
        // selection.
        ElderCall.tick(villager, level, bell);
        // Re-run selection once per village per interval, or when the game time went back.
        GlobalPos village = GlobalPos.of(level.dimension(), bell);
        long now = level.getGameTime();
        Long looked = LOOKED.get(village);
        // LOOKED is written before update, so the other villagers of the same village skip
        // selection until the interval passes. Looked at 1000, the next run comes at 1100 or
        // later.
        if (looked == null || now - looked >= LOOK_EVERY || now < looked) {
            LOOKED.put(village, now);
            update(level, bell);
        }
        // SPARKLE_EVERY is a multiple of 20, so it lines up with the acting ticks above. At 60, an
        // elder sparkles on every third acting tick.
        if (ConfigManager.get().elder.particles && villager.tickCount % SPARKLE_EVERY == 0 && isElder(villager, level)) {
            level.sendParticles(ParticleTypes.WAX_ON, villager.getX(), villager.getEyeY() + 0.7, villager.getZ(),
                    2, 0.2, 0.1, 0.2, 0.0);
        }
    }

    /**
     * Keep an elder who is present and still fit, keep an absent one until the absence lapses, and
     * otherwise choose a new elder among the fit villagers of the bell.
     * Returns whoever now holds the seat, or {@code null} if there is none.
     */
    public static ElderMath.@Nullable Elder update(ServerLevel level, BlockPos bell) {
        if (!enabled()) {
            return null;
        }
        long today = Days.today(level);
        List<Villager> villagers = new ArrayList<>(Union.villagersOf(level, bell));
        ElderMath.Elder elder = at(level, bell);
        if (elder != null) {
            Optional<Villager> found = villagers.stream().filter(v -> v.getUUID().equals(elder.id())).findFirst();
            if (found.isPresent() && fit(found.get())) {
                // The reference compare writes the attachment only when seenOn returned a
                // different record.
                ElderMath.Elder seen = elder.seenOn(today, keptName(found.get()));
                if (seen != elder) {
                    store(level, bell, seen);
                }
                return seen;
            }
            // Present but unfit, or alive elsewhere: the seat is given up now.
            boolean unfit = found.isPresent() || level.getEntity(elder.id()) instanceof Villager loaded && loaded.isAlive();
            // An elder that is absent and not loaded keeps the seat until absentDays have lapsed.
            if (!unfit && !ElderMath.lapsed(elder, today, ConfigManager.get().elder.absentDays)) {
                return elder;
            }
        }
        List<ElderMath.Candidate> candidates = new ArrayList<>();
        for (Villager villager : villagers) {
            if (fit(villager)) {
                candidates.add(new ElderMath.Candidate(villager.getUUID(), villager.getVillagerData().level(),
                        villager.getVillagerXp()));
            }
        }
        Optional<UUID> chosen = ElderMath.choose(candidates);
        if (chosen.isEmpty()) {
            // With nobody fit, the stored record is left as it is and returned.
            return elder;
        }
        // Throws if choose returns an id that is not in this list.
        Villager next = villagers.stream().filter(v -> v.getUUID().equals(chosen.get())).findFirst().orElseThrow();
        // Both days of the new record start at today.
        ElderMath.Elder chosenElder = new ElderMath.Elder(next.getUUID(), keptName(next), today, today);
        store(level, bell, chosenElder);
        announce(level, bell, next);
        return chosenElder;
    }

    /** Chat line to the players within {@link #NEWS_RADIUS} of the bell. */
    private static void announce(ServerLevel level, BlockPos bell, Villager elder) {
        Component line = ServerText.tr("fairtrade.elder.new", bell.getX(), bell.getZ(), title(elder))
                .withStyle(ChatFormatting.GOLD);
        for (ServerPlayer player : level.players()) {
            // closerThan is strict and measured in 3D, and only players in this level are checked.
            if (player.blockPosition().closerThan(bell, NEWS_RADIUS)) {
                player.sendSystemMessage(line);
            }
        }
        FairTrade.debug("{} is now the elder of the village at {}", elder, bell);
    }

    /**
     * An entity has died: if it was the elder of its village, the seat is empty now.
     */
    public static void gone(Entity entity) {
        if (!enabled() || !(entity instanceof Villager villager) || !(villager.level() instanceof ServerLevel level)) {
            return;
        }
        BlockPos bell = Laws.bellOf(villager, level);
        ElderMath.Elder elder = bell == null ? null : at(level, bell);
        if (elder != null && elder.id().equals(villager.getUUID())) {
            store(level, bell, null);
            // Succession happens at the next look.
            LOOKED.remove(GlobalPos.of(level.dimension(), bell));
        }
    }

    /**
     * Drop every seat whose bell position is loaded but no longer holds a bell.
     */
    public static void forgetLostBells(MinecraftServer server) {
        for (ServerLevel level : server.getAllLevels()) {
            Map<String, ElderMath.Elder> elders = ELDERS.get(level);
            if (elders == null) {
                continue;
            }
            // The keys are copied because store writes the attachment during the loop.
            for (String key : List.copyOf(elders.keySet())) {
                BlockPos bell = BlockPos.of(Long.parseLong(key));
                // Unloaded bell positions are skipped, so a bell removed while its chunk is
                // unloaded is dropped only after the chunk loads again.
                if (level.isLoaded(bell) && !(level.getBlockEntity(bell) instanceof BellBlockEntity)) {
                    store(level, bell, null);
                }
            }
        }
    }

    /**
     * Stamp the {@code fairtrade_elder} tag onto an elder's data.
     */
    public static void describe(CompoundTag data, Villager villager, ServerLevel level) {
        if (isElder(villager, level)) {
            data.putBoolean(JADE_ELDER, true);
        }
    }

    /** Write one village's seat, or take it away with {@code null}; an empty map removes the attachment. */
    private static void store(ServerLevel level, BlockPos bell, ElderMath.@Nullable Elder elder) {
        // The stored map is copied and replaced, never changed in place.
        Map<String, ElderMath.Elder> elders = new HashMap<>(ELDERS.getOrElse(level, Map.of()));
        if (elder == null) {
            // Removing a seat that does not exist writes nothing.
            if (elders.remove(key(bell)) == null) {
                return;
            }
        } else {
            elders.put(key(bell), elder);
        }
        // Setting null removes the attachment once no village has an elder.
        ELDERS.set(level, elders.isEmpty() ? null : elders);
    }

    private static String key(BlockPos bell) {
        // The key is the decimal form of BlockPos#asLong, and forgetLostBells parses it back the
        // same way.
        return Long.toString(bell.asLong());
    }
}
