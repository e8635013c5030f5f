package com.fensalia.fairtrade.laws;

import com.mojang.serialization.Codec;
import com.fensalia.fairtrade.FairTrade;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.config.FairTradeConfig;
import com.fensalia.fairtrade.core.OwnershipMath;
import com.fensalia.fairtrade.core.TrustMath;
import com.fensalia.fairtrade.platform.Attachment;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;
import com.fensalia.fairtrade.trust.Elders;
import com.fensalia.fairtrade.trust.VillageTrust;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.UUIDUtil;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.permissions.Permissions;
import net.minecraft.world.entity.npc.villager.Villager;

import org.jspecify.annotations.Nullable;

/**
 * Хто володіє селом і хто може змінювати його закони та розпорядки мешканців.
 */
public final class Ownership {

    /** Одна доба в мілісекундах. */
    private static final long MILLIS_PER_DAY = 24L * 60L * 60L * 1000L;

    /** Коли кожного гравця бачили востаннє (мілісекунди епохи), зберігається у верхньому світі. */
    private static final Attachment<Map<UUID, Long>> LAST_SEEN = Platform.INSTANCE.<Map<UUID, Long>>attachment(FairTrade.id("last_seen"), Codec.unboundedMap(UUIDUtil.STRING_CODEC, Codec.LONG));

    private Ownership() {}

    public static void init() {}

    public static void seen(MinecraftServer server, UUID player) {
        seenAt(server, player, System.currentTimeMillis());
    }

    public static void seenAt(MinecraftServer server, UUID player, long epochMillis) {
        // The stored map is copied because the default `Map.of()` is immutable. Writing the map
        // back stores the change.
        Map<UUID, Long> lastSeen = new HashMap<>(LAST_SEEN.getOrElse(server.overworld(), Map.of()));
        lastSeen.put(player, epochMillis);
        LAST_SEEN.set(server.overworld(), lastSeen);
    }

    /** Гравець у мережі вважається баченим саме зараз. */
    public static Optional<Long> lastSeen(MinecraftServer server, UUID player) {
        if (server.getPlayerList().getPlayer(player) != null)
            return Optional.of(System.currentTimeMillis());
        return Optional.ofNullable(LAST_SEEN.getOrElse(server.overworld(), Map.of()).get(player));
    }

    /** Одиночна гра: не виділений сервер і не відкритий для мережі. */
    public static boolean isSolo(MinecraftServer server) {
        return !server.isDedicatedServer() && !server.isPublished();
    }

    public static boolean isOperator(ServerPlayer player) {
        return player.permissions().hasPermission(Permissions.COMMANDS_GAMEMASTER);
    }

    /**
     * Закони дзвона; якщо власника не було довше за {@code autoReleaseDays}, дзвін
     * переходить до найсвіжішого члена ради або звільняється.
     */
    public static @Nullable VillageLaws current(ServerLevel level, BlockPos bell) {
        VillageLaws laws = Laws.villageLaws(level, bell);
        int days = ConfigManager.get().laws.autoReleaseDays;
        // With no laws, no owner, or autoReleaseDays of 0 or less, ownership never expires.
        if (laws == null || laws.owner().isEmpty() || days <= 0)
            return laws;

        MinecraftServer server = level.getServer();
        UUID owner = laws.owner().get();
        Optional<Long> ownerSeen = lastSeen(server, owner);
        long now = System.currentTimeMillis();

        // An owner with no record starts a new countdown now instead of losing the bell at once.
        if (ownerSeen.isEmpty()) {
            seen(server, owner);
            return laws;
        }
        // days is an int times a long, so the product is a long and cannot overflow as an int. For
        // example, 7 days is 604800000 ms.
        if (now - ownerSeen.get() <= days * MILLIS_PER_DAY)
            return laws;

        VillageLaws.Member heir = null;
        long heirSeen = Long.MIN_VALUE;
        for (VillageLaws.Member member : laws.council()) {
            Optional<Long> seen = lastSeen(server, member.id());
            // The heir is the council member seen most recently within the same window.
            if (seen.isPresent() && now - seen.get() <= days * MILLIS_PER_DAY && seen.get() > heirSeen) {
                heir = member;
                heirSeen = seen.get();
            }
        }
        VillageLaws updated = heir != null
                ? laws.transferTo(heir).withoutCouncilMember(owner)
                : laws.released();
        FairTrade.LOGGER.info(
                "Owner {} of the bell at {} was away over {} days: the bell goes to {}",
                laws.ownerName(), bell, days, heir != null ? heir.name() : "nobody");
        Laws.setVillageLaws(level, bell, updated);
        return updated;
    }

    /** Закони без власника може правити будь-хто; інакше — власник, рада й оператори. */
    public static boolean canEdit(ServerPlayer player, @Nullable VillageLaws laws) {
        return laws == null || laws.owner().isEmpty() || laws.isOwner(player.getUUID()) || laws.isCouncil(player.getUUID()) || isOperator(player);
    }

    /** Керувати селом можуть лише власник і оператори. */
    public static boolean canManage(ServerPlayer player, @Nullable VillageLaws laws) {
        return laws != null && laws.isOwned() && (laws.isOwner(player.getUUID()) || isOperator(player));
    }

    /** У селі з власником діє {@link #canEdit}; без нього — налаштування {@link SchedulePermission}. */
    public static boolean canSchedule(ServerPlayer player, Villager villager, @Nullable VillageLaws village) {
        // In an owned village only the village rules apply. The `scheduleWithoutOwner` setting is
        // ignored.
        if (village != null && village.isOwned()) {
            return canEdit(player, village);
        }
        if (isOperator(player))
            return true;
        FairTradeConfig.Laws config = ConfigManager.get().laws;
        PersonalSchedule personal = Laws.PERSONAL_SCHEDULE.get(villager);
        return switch (config.scheduleWithoutOwner) {
            case ANYONE -> true;
            case FIRST_SETTER -> personal == null
                    || personal.setBy().isEmpty()
                    || personal.setBy().get().equals(player.getUUID());
            case OPERATORS -> false;
        };
    }

    /**
     * Чи може гравець заволодіти селом цього дзвона: за правилом із налаштувань, довірою села
     * до гравця і тим, чи поруч старійшина.
     */
    public static OwnershipMath.Verdict mayClaim(ServerPlayer player, ServerLevel level, BlockPos bell) {
        FairTradeConfig.Ownership config = ConfigManager.get().ownership;
        VillageTrust.View view = VillageTrust.view(level, bell, player);
        // With trust off, or no village at the bell, there is no standing to judge, so the claim
        // is free.
        if (view == null)
            return OwnershipMath.Verdict.ALLOWED;
        Villager elder = Elders.loaded(level, bell);
        boolean elderNear = elder != null && elder.blockPosition().closerThan(bell, config.elderRadius);
        return OwnershipMath.claim(config.rule(isSolo(level.getServer())), view.adults(), view.step(),
                view.trust(), Elders.at(level, bell) != null, elderNear);
    }

    /** Чому гравцеві не можна заволодіти селом: дзвін уже має власника, або замало довіри. */
    public static Component lockedReason(ServerPlayer player, ServerLevel level, BlockPos bell,
                                         @Nullable VillageLaws laws) {
        if (laws != null && laws.isOwned())
            return ServerText.tr("fairtrade.laws.not_owner", laws.ownerName());
        OwnershipMath.Rule rule = ConfigManager.get().ownership.rule(isSolo(level.getServer()));
        VillageTrust.View view = VillageTrust.view(level, bell, player);
        TrustMath.Step now = view != null ? view.step() : TrustMath.Step.STRANGER;
        // In easy solo mode the lighter step is the one asked for.
        TrustMath.Step needed = rule.solo() && rule.soloMode() == OwnershipMath.Solo.EASY ? rule.soloStep() : rule.step();
        return ServerText.tr("fairtrade.laws.claim_locked",
                ServerText.tr("fairtrade.trust.step." + needed.key()),
                ServerText.tr("fairtrade.trust.step." + now.key()));
    }

    /** Ім'я того, хто розпоряджається мешканцем, або {@code "?"}. */
    public static String rulerName(@Nullable VillageLaws laws, Villager villager) {
        if (laws != null && laws.isOwned())
            return laws.ownerName();
        PersonalSchedule personal = Laws.PERSONAL_SCHEDULE.get(villager);
        return personal != null && !personal.setByName().isEmpty() ? personal.setByName() : "?";
    }
}
