package com.fensalia.fairtrade.speech;

import com.fensalia.fairtrade.network.SpeechPayload;
import com.fensalia.fairtrade.platform.Platform;
import com.fensalia.fairtrade.text.ServerText;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.npc.villager.Villager;

import org.jspecify.annotations.Nullable;

/**
 * Goes between the characters and whatever is allowed to show them: a bubble over their heads for
 * players who can receive it, otherwise a chat or overlay message.
 */
public final class Speech {

    private Speech() {}

    /**
     * What a player whose client cannot receive bubbles sees: a chat line or an overlay message.
     */
    public enum Fallback {
        CHAT,
        OVERLAY
    }

    /** How far away, in blocks, a player can still hear a speaker. */
    public static final double HEAR = 16;

    /**
     * Shared across all speakers; the no-repeat rule holds per family, not per speaker.
     */
    private static final LinePicker PICKER = new LinePicker();
    /**
     * Scheduled actions, run and removed by tick; cleared along with the picker by clear.
     */
    private static final List<Pending> PENDING = new ArrayList<>();

    /** A line and everything needed to show it, either as a bubble or as a message. */
    public record Line(Entity speaker, Component text, SpeechStyle.Look look, Fallback fallback,
            @Nullable ChatFormatting tone, Component note, int ticks) {

        public Line look(final SpeechStyle.Look look) {
            return new Line(speaker, text, look, fallback, tone, note, ticks);
        }

        public Line overlay() {
            return new Line(speaker, text, look, Fallback.OVERLAY, tone, note, ticks);
        }

        public Line tone(final ChatFormatting tone) {
            return new Line(speaker, text, look, fallback, tone, note, ticks);
        }

        /** What is appended after the words. */
        public Line note(final Component note) {
            return new Line(speaker, text, look, fallback, tone, note, ticks);
        }

        /** The whole line as a message: the speaker's name, the words in their tone, then any note. */
        public Component full() {
            // The text is copied so applying the tone never changes the component held by the
            // record.
            MutableComponent words = text.copy();
            if (tone != null) {
                words.withStyle(tone);
            }
            MutableComponent line = ServerText.tr("fairtrade.speech.line", name(speaker), words);
            // An empty note adds nothing, so no trailing space appears.
            return note.getString().isEmpty()
                    ? line
                    : Component.empty().append(line).append(" ").append(note);
        }
    }

    public static Line line(final Entity speaker, final Component text) {
        // SAY look, chat fallback, no tone or note; lifetime comes from the plain text's length.
        return new Line(speaker, text, SpeechStyle.Look.SAY, Fallback.CHAT, null, Component.empty(), BubbleMath.ticks(text.getString().length()));
    }

    /**
     * The one way to choose among a family's variants — every producer goes through this so none of
     * them repeats the same variant twice in a row.
     */
    public static MutableComponent pick(
            final SpeechLines.Family family, final RandomSource random, final Object... args) {
        return ServerText.tr(family.key(PICKER.pick(family.prefix(), family.variants(), random::nextInt)), args);
    }

    /** The speaker's own name, set in their profession's colour. */
    public static MutableComponent name(final Entity speaker) {
        return speaker.getDisplayName().copy().withColor(SpeechStyle.professionColor(profession(speaker)));
    }

    private static String profession(final Entity speaker) {
        // Babies and non-villagers get an empty profession, which professionColor treats as
        // "none".
        if (speaker instanceof Villager villager && !villager.isBaby()) {
            return villager.getVillagerData().profession().unwrapKey()
                    .map(key -> key.identifier().toString())
                    .orElse("");
        }
        return "";
    }

    /** Sends the line to every player close enough to hear the speaker; only on a server level. */
    public static void say(final Line line) {
        if (!(line.speaker().level() instanceof ServerLevel level)) {
            return;
        }
        for (ServerPlayer player : level.players()) {
            if (hears(player, line.speaker())) {
                send(player, line);
            }
        }
    }

    /** Sends the line to a single player, regardless of distance. */
    public static void sayTo(final ServerPlayer player, final Line line) {
        send(player, line);
    }

    public static boolean hears(final ServerPlayer player, final Entity speaker) {
        // Players in another level never hear, whatever the distance.
        return player.level() == speaker.level() && player.distanceTo(speaker) <= HEAR;
    }

    /**
     * Runs the action after the given number of ticks, and only if the speaker is still alive and
     * present then.
     */
    public static void later(final Entity speaker, final int ticks, final Runnable action) {
        if (!(speaker.level() instanceof ServerLevel level)) {
            return;
        }
        // A negative delay is treated as zero, so the action runs on the next tick call at the
        // earliest.
        PENDING.add(new Pending(speaker, level.getServer().getTickCount() + Math.max(0, ticks), action));
    }

    public static void tick(final MinecraftServer server) {
        if (PENDING.isEmpty()) {
            return;
        }
        final int now = server.getTickCount();
        // Due entries are collected first and run afterwards, so an action that calls later adds
        // to PENDING outside the iteration.
        final List<Pending> due = new ArrayList<>();
        final Iterator<Pending> it = PENDING.iterator();
        while (it.hasNext()) {
            final Pending pending = it.next();
            if (pending.at() <= now) {
                it.remove();
                due.add(pending);
            }
        }
        for (Pending pending : due) {
            // The speaker is checked only when the action comes due; a dead or removed speaker
            // means the action is dropped silently.
            if (pending.speaker().isAlive() && !pending.speaker().isRemoved()) {
                pending.action().run();
            }
        }
    }

    public static void clear() {
        PENDING.clear();
        PICKER.clear();
    }

    private record Pending(Entity speaker, int at, Runnable action) {
    }

    private static void send(final ServerPlayer player, final Line line) {
        // Clients that can receive the payload get the bubble data, including the full message and
        // the overlay choice; others get a plain message.
        if (Platform.INSTANCE.canSend(player, SpeechPayload.TYPE)) {
            Platform.INSTANCE.send(player, SpeechPayload.of(
                    line.speaker().getId(), line.text(), line.full(), line.note(), line.look(), line.fallback() == Fallback.OVERLAY, line.ticks()));
        } else if (line.fallback() == Fallback.OVERLAY) {
            player.sendOverlayMessage(line.full());
        } else {
            player.sendSystemMessage(line.full());
        }
    }
}
