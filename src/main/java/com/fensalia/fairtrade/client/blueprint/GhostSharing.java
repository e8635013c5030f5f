package com.fensalia.fairtrade.client.blueprint;

import com.fensalia.fairtrade.client.platform.ClientPlatform;
import com.fensalia.fairtrade.network.ShareGhostPayload;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.network.chat.Component;

import org.jspecify.annotations.Nullable;

/**
 * Who may see your own blueprint ghost, and the one sender of {@link ShareGhostPayload}: each
 * tick {@link #sync} compares what should be shown with what was last sent, and sends only a
 * change.
 */
public final class GhostSharing {

    /** The most chosen players the payload carries. */
    private static final int MAX_CHOSEN = 64;

    /** One of {@link ShareGhostPayload#ONLY_ME}, {@link ShareGhostPayload#EVERYONE} or
     *  {@link ShareGhostPayload#CHOSEN}. */
    private static int audience = ShareGhostPayload.ONLY_ME;
    /** The chosen players and their names, in the order they were picked. */
    private static final Map<UUID, String> CHOSEN = new LinkedHashMap<>();
    /** What the server was last told is shown; null when nothing is shown. */
    private static @Nullable ShareGhostPayload sent;

    private GhostSharing() {
    }

    public static int audience() {
        return audience;
    }

    public static void onlyMe() {
        audience = ShareGhostPayload.ONLY_ME;
    }

    public static void everyone() {
        audience = ShareGhostPayload.EVERYONE;
    }

    /** The players in the tab list, except yourself. */
    public static List<PlayerInfo> others(Minecraft minecraft) {
        List<PlayerInfo> others = new ArrayList<>();
        if (minecraft.getConnection() == null || minecraft.player == null) return others;
        for (PlayerInfo player : minecraft.getConnection().getOnlinePlayers()) {
            if (!player.getProfile().id().equals(minecraft.player.getUUID())) {
                others.add(player);
            }
        }
        return others;
    }

    /** Whether this player is one of the chosen — only while the ghost goes to chosen players. */
    public static boolean chosen(UUID id) {
        return audience == ShareGhostPayload.CHOSEN && CHOSEN.containsKey(id);
    }

    /**
     * Adds or removes a player. Picking a player after "only me" or "everyone" starts a fresh
     * choice; removing the last one goes back to "only me".
     */
    public static void toggle(UUID id, String name) {
        if (audience != ShareGhostPayload.CHOSEN) {
            CHOSEN.clear();
        }
        if (CHOSEN.remove(id) == null && CHOSEN.size() < MAX_CHOSEN) {
            CHOSEN.put(id, name);
        }
        audience = CHOSEN.isEmpty() ? ShareGhostPayload.ONLY_ME : ShareGhostPayload.CHOSEN;
    }

    /** The current choice in words. */
    public static Component describe() {
        return switch (audience) {
            case ShareGhostPayload.EVERYONE -> Component.translatable("fairtrade.ghost.share.now.everyone");
            case ShareGhostPayload.CHOSEN -> Component.translatable("fairtrade.ghost.share.now.chosen",
                    String.join(", ", CHOSEN.values()));
            default -> Component.translatable("fairtrade.ghost.share.now.only_me");
        };
    }

    /** False when the server does not take shared ghosts. */
    public static boolean available() {
        return ClientPlatform.INSTANCE.canSend(ShareGhostPayload.TYPE);
    }

    /**
     * Tells the server when what should be shown has changed. A ghost that is gone or still
     * following is shown to nobody.
     */
    public static void sync(@Nullable BlueprintGhost own) {
        ShareGhostPayload wanted = own == null || own.following() || audience == ShareGhostPayload.ONLY_ME ? null
                : new ShareGhostPayload(own.id(), own.origin(), own.rotation(), own.layers().ordinal(),
                        own.layer(), audience, audience == ShareGhostPayload.CHOSEN
                                ? List.copyOf(CHOSEN.keySet()) : List.of());
        if (Objects.equals(wanted, sent) || !available()) return;
        if (wanted != null) {
            ClientPlatform.INSTANCE.send(wanted);
        } else {
            // Only a ghost that was shown needs taking back; the server reads no more than the
            // audience then.
            ClientPlatform.INSTANCE.send(new ShareGhostPayload(sent.id(), sent.origin(), sent.rotation(),
                    sent.layers(), sent.layer(), ShareGhostPayload.ONLY_ME, List.of()));
        }
        sent = wanted;
    }

    /** Back to "only me", with nothing chosen and nothing sent. */
    public static void clear() {
        audience = ShareGhostPayload.ONLY_ME;
        CHOSEN.clear();
        sent = null;
    }
}
