// Stand-in for Minecraft's Minecraft.
package net.minecraft.client;

import com.mojang.blaze3d.platform.Window;
import host.GameHooks;
import java.awt.image.BufferedImage;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.CharacterEvent;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import org.jspecify.annotations.Nullable;

/** The client: its player, level, screens, font, options and sounds, in the same process as the server. */
public class Minecraft {
    private static @Nullable Minecraft instance;

    public final Font font = new Font();
    public final Options options = new Options();
    public final Gui gui = new Gui(this);
    public @Nullable LocalPlayer player;
    public @Nullable ClientLevel level;

    private final Window window = new Window(854, 480, 2);
    private final SoundManager soundManager = new SoundManager();
    private @Nullable IntegratedServer singleplayerServer;
    private @Nullable ClientPacketListener connection;
    private @Nullable LevelRenderer levelRenderer;
    private double mouseX;
    private double mouseY;

    public Minecraft() {
        instance = this;
    }

    public static Minecraft getInstance() {
        if (instance == null) throw new IllegalStateException("The client has not been started");
        return instance;
    }

    /** Joins the integrated server as the given player: the client's level and player are views of the server's. */
    public void joinLocalServer(IntegratedServer server, ServerPlayer serverPlayer) {
        singleplayerServer = server;
        connection = new ClientPacketListener(server, serverPlayer);
        level = new ClientLevel((ServerLevel) serverPlayer.level());
        player = new LocalPlayer(this, level, connection, serverPlayer);
    }

    public void disconnect() {
        gui.setScreen(null);
        GameHooks.get().clientDisconnected(this);
        player = null;
        level = null;
        connection = null;
        singleplayerServer = null;
    }

    public void setScreen(@Nullable Screen screen) {
        gui.setScreen(screen);
    }

    /** One client tick. */
    public void tick() {
        if (player != null) player.syncFromServer();
        gui.hud.tick();
        GameHooks.get().clientTickStart(this);
        Screen screen = gui.screen();
        if (screen != null) screen.tick();
    }

    /** A mouse click at GUI coordinates: goes to the open screen, or else counts for attack/use. */
    public void mouseClick(double x, double y, int button) {
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        MouseButtonEvent event = new MouseButtonEvent(x, y, button);
        if (screen != null) {
            screen.mouseClicked(event, false);
            screen.mouseReleased(event);
        } else {
            KeyMapping.click(button);
        }
    }

    /** The mouse wheel turned at GUI coordinates (a negative amount scrolls down): goes to the open screen. */
    public void mouseScroll(double x, double y, double amount) {
        mouseX = x;
        mouseY = y;
        Screen screen = gui.screen();
        if (screen != null) screen.mouseScrolled(x, y, 0, amount);
    }

    /** A key pressed and released: goes to the open screen, or else to the key mappings. */
    public void keyPress(int key) {
        Screen screen = gui.screen();
        if (screen != null) {
            screen.keyPressed(new KeyEvent(key));
        } else {
            KeyMapping.click(key);
        }
    }

    /** Typed text, one character at a time, to the open screen. */
    public void type(String text) {
        Screen screen = gui.screen();
        if (screen == null) return;
        text.codePoints().forEach(c -> screen.charTyped(new CharacterEvent(c)));
    }

    /** Paints the HUD and the open screen, with its tooltip, onto a picture the size of the window. */
    public BufferedImage renderGui() {
        GuiGraphicsExtractor graphics = new GuiGraphicsExtractor(window);
        if (player != null) {
            player.syncFromServer();
            gui.hud.extractRenderState(graphics, font);
            GameHooks.get().drawHud(graphics, getDeltaTracker());
        }
        Screen screen = gui.screen();
        if (screen != null) screen.extractRenderState(graphics, (int) mouseX, (int) mouseY, 1.0F);
        graphics.renderDeferredElements();
        return graphics.image();
    }

    /** Collects one frame of the level seen from the player (see {@link LevelRenderer}). */
    public SubmitNodeCollector renderLevel() {
        if (player == null || level == null) return new SubmitNodeCollector();
        player.syncFromServer();
        if (levelRenderer == null) levelRenderer = new LevelRenderer();
        return levelRenderer.renderLevel(level, player);
    }

    public @Nullable ClientPacketListener getConnection() {
        return connection;
    }

    public @Nullable IntegratedServer getSingleplayerServer() {
        return singleplayerServer;
    }

    public boolean isLocalServer() {
        return singleplayerServer != null;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public DeltaTracker getDeltaTracker() {
        return DeltaTracker.ONE;
    }

    public Window getWindow() {
        return window;
    }
}
