/*
 * Keeps one timed speech bubble per entity id in a static map and draws it as a camera-facing card
 * above that entity. `receive` stores the payload's text, look and lifetime when the client speech
 * mode allows bubbles, and may also send the line to chat or the overlay. Each frame, `submit`
 * walks the map, removes entries whose entity is missing, dead or past its life, and places the
 * rest above the interpolated position. `draw` then wraps and centres the text and adds a card
 * with a tail. Times come from a monotonic millisecond clock, and `showing` reads the same map
 * without pruning it.
 */
package com.fensalia.fairtrade.client.speech;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.fensalia.fairtrade.client.version.PoseBridge;
import com.fensalia.fairtrade.config.ConfigManager;
import com.fensalia.fairtrade.network.SpeechPayload;
import com.fensalia.fairtrade.speech.BubbleMath;
import com.fensalia.fairtrade.speech.SpeechMode;
import com.fensalia.fairtrade.speech.SpeechStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Speech bubbles kept on the client, one per speaking entity. Text and look
 * arrive once on {@link SpeechPayload}; the client keeps the clock and draws
 * the bubble above the entity's interpolated position. A bubble whose entity
 * is gone, dead, or whose time is up is dropped.
 */
public final class SpeechBubbles {

    /**
     * Keyed by entity id, so a new payload for the same entity replaces its bubble and restarts
     * its clock.
     */
    private static final Map<Integer, Bubble> BUBBLES = new HashMap<>();

    /**
     * Wrap width and line height, both in font pixels.
     */
    private static final int WIDTH = 140;
    private static final int LINE = 10;
    /**
     * Font pixels to blocks, before the look's own scale; at scale 1 a 140-pixel line spans 3.5
     * blocks.
     */
    private static final float PIXEL = 0.025F;
    private static final double OVER_HEAD = 0.55;
    private static final double OVER_NAME = 0.35;
    /**
     * Packed light with block and sky light at maximum, so the bubble looks the same in darkness.
     */
    private static final int FULL_BRIGHT = 0xF000F0;
    private static final double BACKGROUND_ALPHA = 0.85;
    private static final float TAIL_HALF = 3.0F;
    private static final float TAIL_HIGH = 4.0F;
    /**
     * Small negative z, so the card sits just behind the text, which is drawn at z 0.
     */
    private static final float BEHIND = -0.01F;

    private SpeechBubbles() {}

    private record Bubble(Component text, SpeechStyle.Look look, long start, long life) {}

    public static void receive(SpeechPayload payload) {
        Minecraft minecraft = Minecraft.getInstance();
        SpeechMode mode = ConfigManager.get().client.speech;
        if (mode.bubbles()) {
            // Life is in milliseconds at 50 ms per tick; for example, 60 ticks gives a 3000 ms
            // bubble.
            BUBBLES.put(payload.entity(), new Bubble(
                payload.text(), payload.look(), now(), payload.ticks() * 50L));
            // Chat is off, so the note goes to the overlay instead.
            if (!mode.chat() && !payload.note().getString().isEmpty()) {
                minecraft.gui.hud.setOverlayMessage(payload.note(), false);
            }
        }
        // Independent of the bubble branch, so with both modes on, a line shows as a bubble and in
        // chat or the overlay.
        if (mode.chat()) {
            if (payload.overlay()) {
                minecraft.gui.hud.setOverlayMessage(payload.line(), false);
            } else {
                minecraft.gui.hud.getChat().addClientSystemMessage(payload.line());
            }
        }
    }

    public static void submit(
        SubmitNodeCollector collector, PoseStack poseStack, CameraRenderState camera) {
        Minecraft minecraft = Minecraft.getInstance();
        ClientLevel level = minecraft.level;
        if (BUBBLES.isEmpty() || level == null) {
            return; // nothing is said, or there is no world
        }
        long now = now();
        // Fraction of the current tick, used to interpolate the entity's position so the bubble
        // moves smoothly between ticks.
        float partialTick = minecraft.getDeltaTracker().getGameTimeDeltaPartialTick(false);
        Font font = minecraft.font;

        // An explicit iterator lets expired entries be removed during the walk.
        Iterator<Map.Entry<Integer, Bubble>> iterator = BUBBLES.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<Integer, Bubble> entry = iterator.next();
            Bubble bubble = entry.getValue();
            Entity speaker = level.getEntity(entry.getKey());
            long age = now - bubble.start();
            // An age equal to the life already counts as expired, which matches the strict
            // less-than in `showing`.
            if (speaker == null || !speaker.isAlive() || age >= bubble.life()) {
                iterator.remove(); // speaker gone or bubble expired
                continue;
            }

            // For a 1.8-block-tall entity with its name shown, the anchor is 1.8 + 0.55 + 0.35 =
            // 2.7 blocks above its feet.
            Vec3 at = speaker.getPosition(partialTick)
                .add(0, speaker.getBbHeight() + OVER_HEAD
                    + (speaker.shouldShowName() ? OVER_NAME : 0), 0);
            double alpha = BubbleMath.alpha(age, bubble.life());
            // A bubble that is out of range or faded is skipped but kept, so it reappears if the
            // camera comes closer while it still has time left.
            if (!BubbleMath.heard(at.distanceTo(camera.pos)) || alpha <= 0.03) {
                continue; // too far to hear, or faded out
            }

            poseStack.pushPose();
            // The position is made relative to the camera and the pose is turned to face it. The
            // negative y scale then flips font coordinates, which grow downward, so the text
            // stands upright.
            poseStack.translate(at.x - camera.pos.x, at.y - camera.pos.y, at.z - camera.pos.z);
            PoseBridge.rotate(poseStack, camera.orientation);
            float scale = PIXEL * bubble.look().scale();
            poseStack.scale(scale, -scale, scale);
            draw(collector, poseStack, font, bubble, age, alpha);
            poseStack.popPose();
        }
    }

    private static void draw(
        SubmitNodeCollector collector, PoseStack poseStack, Font font,
        Bubble bubble, long age, double alpha) {
        SpeechStyle.Look look = bubble.look();
        // Shake gives x and y offsets in font pixels from the bubble's age; looks that don't shake
        // use zero.
        double[] shake = look.shakes() ? BubbleMath.shake(age) : new double[] {0, 0};
        int text = SpeechStyle.withAlpha(look.text(), alpha);
        // The card fades with the text but is never more than 85% as opaque.
        int background = SpeechStyle.withAlpha(look.background(), alpha * BACKGROUND_ALPHA);

        List<FormattedCharSequence> lines = font.split(bubble.text(), WIDTH);
        int widest = 0;
        for (FormattedCharSequence line : lines) {
            widest = Math.max(widest, font.width(line));
        }

        // Each line centred; the card is sized to the widest line.
        float dx = (float) shake[0];
        // The text block sits above the anchor: for 2 lines with no shake, top is -25, the lines
        // start at -25 and -15, bottom is -6 and the tail tip reaches -2.
        float top = -lines.size() * LINE - 5 + (float) shake[1];
        for (int i = 0; i < lines.size(); i++) {
            FormattedCharSequence line = lines.get(i);
            collector.submitText(poseStack, -font.width(line) / 2.0F + dx, top + i * LINE,
                line, false, Font.DisplayMode.NORMAL, FULL_BRIGHT, text, 0, 0);
        }

        // Background card with a one-pixel border, and a tail below it, just behind the text.
        float left = -widest / 2.0F - 1 + dx;
        float right = widest / 2.0F + 1 + dx;
        // The card reaches one pixel past the widest line on each side and one pixel above the
        // first line.
        float bottom = top + lines.size() * LINE - 1;
        collector.submitCustomGeometry(poseStack, RenderTypes.debugQuads(),
            (pose, buffer) -> {
                quad(pose, buffer, left, top - 1, right, top - 1, right, bottom, left, bottom, background);
                // The tail is a triangle sent as a quad whose last two vertices coincide at the
                // tip.
                quad(pose, buffer, dx - TAIL_HALF, bottom, dx + TAIL_HALF, bottom,
                    dx, bottom + TAIL_HIGH, dx, bottom + TAIL_HIGH, background);
            });
    }

    private static void quad(PoseStack.Pose pose, VertexConsumer buffer,
        float x0, float y0, float x1, float y1, float x2, float y2, float x3, float y3, int color) {
        // Vertices in reverse order, so the face points at the camera.
        buffer.addVertex(pose, x0, y0, BEHIND).setColor(color);
        buffer.addVertex(pose, x3, y3, BEHIND).setColor(color);
        buffer.addVertex(pose, x2, y2, BEHIND).setColor(color);
        buffer.addVertex(pose, x1, y1, BEHIND).setColor(color);
    }

    private static long now() {
        // `nanoTime` is monotonic, so bubble ages are unaffected by changes to the system clock.
        return System.nanoTime() / 1_000_000L;
    }

    /** Looks of the bubbles still showing. */
    public static List<SpeechStyle.Look> showing() {
        // Filters by time only; an entry whose entity is already gone stays in the map until the
        // next `submit`.
        List<SpeechStyle.Look> looks = new ArrayList<>();
        long now = now();
        for (Bubble bubble : BUBBLES.values()) {
            if (now - bubble.start() < bubble.life()) {
                looks.add(bubble.look());
            }
        }
        return looks;
    }

    public static void clear() {
        BUBBLES.clear();
    }
}
