// The stand-in host's game session: the loader, the integrated server with one player, the client, and the player's verbs.
package host;

import com.mojang.authlib.GameProfile;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import com.terraformersmc.modmenu.ModMenuStandIn;
import net.fabricmc.loader.impl.FabricLauncherStandIn;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.inventory.MerchantScreen;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.Bootstrap;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.level.ServerPlayerGameMode;
import net.minecraft.server.permissions.PermissionSet;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.neoforged.fml.loading.NeoForgeLauncherStandIn;
import org.lwjgl.glfw.GLFW;
import snownee.jade.impl.JadeStandIn;

/**
 * Started by {@code host.launch.Launcher} inside the host's class loader. {@link #start} runs the loader's entry
 * points, starts the server with one flat level and one operator player and joins the client; {@link #run} does one
 * line of input and returns what it printed.
 */
public final class Session {
    private final String loader;
    private final IntegratedServer server;
    private final ServerPlayer player;
    private final Minecraft minecraft;

    private Session(String loader, IntegratedServer server, ServerPlayer player, Minecraft minecraft) {
        this.loader = loader;
        this.server = server;
        this.player = player;
        this.minecraft = minecraft;
    }

    /** Reads standard input line by line until {@code quit}. */
    public static void main(String loader, Path jar, InputStream in) throws Exception {
        Session session = start(loader, jar);
        BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        // Blank lines and lines starting with # are skipped without an echo. stop runs once the
        // loop ends, whether on quit or at the end of input.
        for (String line; (line = reader.readLine()) != null; ) {
            if (line.isBlank() || line.startsWith("#")) continue;
            System.out.println("> " + line);
            if (line.trim().equals("quit")) break;
            session.run(line);
        }
        session.stop();
    }

    public static Session start(String loader, Path jar) throws Exception {
        Path configDir = Path.of("run", loader, "config");
        Files.createDirectories(configDir);
        Bootstrap.bootStrap();
        ClassLoader classes = Session.class.getClassLoader();
        if (loader.equals("fabric")) FabricLauncherStandIn.launch(classes, configDir, true);
        else NeoForgeLauncherStandIn.launch(classes, jar, configDir, true);
        Minecraft minecraft = new Minecraft();
        IntegratedServer server = new IntegratedServer();
        server.start();
        ServerLevel level = server.overworld();
        ServerPlayer player = new ServerPlayer(server, level, new GameProfile(UUID.nameUUIDFromBytes("Dev".getBytes(StandardCharsets.UTF_8)), "Dev"));
        player.setPermissions(PermissionSet.ALL_PERMISSIONS);
        player.setPos(0.5, -60, 0.5);
        server.getPlayerList().placeNewPlayer(player);
        minecraft.joinLocalServer(server, player);
        System.out.println("[host] " + loader + " started; player Dev at 0 -60 0");
        return new Session(loader, server, player, minecraft);
    }

    public void stop() {
        minecraft.disconnect();
        server.stop();
    }

    /** Does one line and returns what it printed (it is printed too). */
    public String run(String line) {
        PrintStream out = System.out;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        // While the line runs, System.out writes through a Tee to both the saved stream and the
        // buffer. The finally block restores the saved stream even when the verb throws.
        System.setOut(new PrintStream(new Tee(out, captured), true, StandardCharsets.UTF_8));
        try {
            verb(line.trim());
            // The game draws a frame every tick; widgets placed while drawing take the next input there.
            if (minecraft.gui.screen() != null) minecraft.renderGui();
        } catch (Exception e) {
            System.out.println("[host] error: " + e);
        } finally {
            System.out.flush();
            System.setOut(out);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    private void verb(String line) throws Exception {
        if (line.startsWith("/")) {
            server.getCommands().performPrefixedCommand(player.createCommandSourceStack(), line);
            afterUse();
            return;
        }
        // No argument count is checked. A verb missing an argument throws
        // ArrayIndexOutOfBoundsException, which run catches and prints as a host error.
        String[] a = line.split("\\s+");
        ServerLevel level = player.level();
        switch (a[0]) {
            case "give" -> {
                Item item = BuiltInRegistries.ITEM.getValue(Identifier.parse(a[1]));
                ItemStack stack = new ItemStack(item, a.length > 2 ? Integer.parseInt(a[2]) : 1);
                player.getInventory().setSelectedItem(stack);
                System.out.println("[host] holding " + stack.getCount() + " " + stack.getHoverName().getString());
            }
            case "hold" -> player.getInventory().setSelectedSlot(Integer.parseInt(a[1]));
            case "sneak" -> player.setShiftKeyDown(a[1].equals("on"));
            case "use" -> {
                // One word uses the held item, and four words (use x y z) use it on that block.
                // Any other count takes a[1] as an entity key.
                if (a.length == 1) {
                    report(player.gameMode.useItem(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND));
                } else if (a.length == 4) {
                    report(player.gameMode.useItemOn(player, level, player.getMainHandItem(), InteractionHand.MAIN_HAND, ServerPlayerGameMode.hitOn(pos(a, 1))));
                } else {
                    report(player.interactOn(entity(a[1]), InteractionHand.MAIN_HAND));
                }
                afterUse();
            }
            case "attack" -> {
                Entity target = entity(a[1]);
                target.hurtServer(level, level.damageSources().playerAttack(player), 2.0F);
            }
            case "break" -> System.out.println("[host] " + (player.gameMode.destroyBlock(pos(a, 1)) ? "broken" : "not broken"));
            case "place" -> report(player.gameMode.place(level, player.getMainHandItem(), pos(a, 1)));
            case "trade" -> {
                if (!(player.containerMenu instanceof MerchantMenu menu)) throw new IllegalStateException("no trading screen is open");
                int index = Integer.parseInt(a[1]);
                menu.setSelectionHint(index);
                menu.tryMoveItems(index);
                ItemStack result = menu.takeResult(player);
                System.out.println("[host] " + (result.isEmpty() ? "no trade" : "took " + result.getCount() + " " + result.getHoverName().getString()));
            }
            case "close" -> {
                player.closeContainer();
                minecraft.setScreen(null);
            }
            case "click" -> minecraft.mouseClick(Double.parseDouble(a[1]), Double.parseDouble(a[2]), a.length > 3 ? Integer.parseInt(a[3]) : 0);
            case "scroll" -> minecraft.mouseScroll(Double.parseDouble(a[1]), Double.parseDouble(a[2]), Double.parseDouble(a[3]));
            // Everything after the first space goes out unsplit, so "type a b" types "a b". For a
            // bare "type", indexOf gives -1 + 1 = 0, and the word "type" itself is typed.
            case "type" -> minecraft.type(line.substring(line.indexOf(' ') + 1));
            case "key" -> minecraft.keyPress(glfwKey("GLFW_KEY_" + a[1].toUpperCase()));
            case "look" -> {
                if (a.length > 1) face(a.length == 4 ? net.minecraft.world.phys.Vec3.atCenterOf(pos(a, 1)) : entity(a[1]).getBoundingBox().getCenter());
                look();
            }
            case "modconfig" -> System.out.println("[host] config screen " + ((loader.equals("fabric")
                    ? ModMenuStandIn.openConfigScreen("fairtrade") : NeoForgeLauncherStandIn.openConfigScreen()) ? "opened" : "missing"));
            case "tick" -> tick(a.length > 1 ? Integer.parseInt(a[1]) : 1);
            case "screenshot" -> {
                int submits = minecraft.renderLevel().submitted().size();
                Screenshot.grab(minecraft, Path.of(a[1]));
                System.out.println("[host] screenshot " + a[1] + " (" + submits + " world submits)");
            }
            case "frame" -> minecraft.renderLevel().submitted().forEach(s -> System.out.println("[frame] " + s.kind() + " " + s.what()
                    + String.format(java.util.Locale.ROOT, " @ %.2f,%.2f,%.2f x%.2f", s.pose().m30(), s.pose().m31(), s.pose().m32(), s.pose().getScale(new org.joml.Vector3f()).x)));
            case "entities" -> {
                for (Entity e : level.getEntities()) {
                    System.out.println("[entity] #" + e.getId() + " " + BuiltInRegistries.ENTITY_TYPE.getKey(e.getType())
                            + (e.getCustomName() != null ? " \"" + e.getCustomName().getString() + "\"" : "")
                            + " at " + e.blockPosition().toShortString());
                }
            }
            default -> System.out.println("[host] unknown verb: " + a[0]);
        }
    }

    private void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            server.tickServer(() -> true);
            // Mirroring the trading menu after each server tick lets a menu opened or closed
            // during that tick show on the client before minecraft.tick runs.
            afterUse();
            minecraft.tick();
        }
    }

    /** A trading menu opened on the server shows as the trading screen on the client; closed there, it closes here. */
    private void afterUse() {
        if (player.containerMenu instanceof MerchantMenu menu && !(minecraft.gui.screen() instanceof MerchantScreen)) {
            minecraft.setScreen(new MerchantScreen(menu, player.getInventory(), Component.literal("Trading")));
        } else if (!(player.containerMenu instanceof MerchantMenu) && minecraft.gui.screen() instanceof MerchantScreen) {
            minecraft.setScreen(null);
        }
    }

    /** A GLFW key constant read from the class file: loading the GLFW class would need its native library. */
    private static int glfwKey(String name) throws java.io.IOException {
        int[] key = {-1};
        try (InputStream in = GLFW.class.getClassLoader().getResourceAsStream("org/lwjgl/glfw/GLFW.class")) {
            new org.objectweb.asm.ClassReader(in).accept(new org.objectweb.asm.ClassVisitor(org.objectweb.asm.Opcodes.ASM9) {
                @Override
                public org.objectweb.asm.FieldVisitor visitField(int access, String field, String descriptor, String signature, Object value) {
                    // Only an Integer constant value under the exact field name is taken. The -1
                    // sentinel is left when none matches, and that case throws below.
                    if (field.equals(name) && value instanceof Integer i) key[0] = i;
                    return null;
                }
            }, org.objectweb.asm.ClassReader.SKIP_CODE);
        }
        if (key[0] < 0) throw new IllegalArgumentException("no key " + name);
        return key[0];
    }

    /** Turns the player to face a point, as the mouse would. */
    private void face(net.minecraft.world.phys.Vec3 target) {
        net.minecraft.world.phys.Vec3 d = target.subtract(player.getEyePosition());
        // Yaw is atan2(-dx, dz) in degrees, so a target straight along +z gives 0 and one along -x
        // gives 90. Pitch is negative when the target is above the eyes.
        player.setYRot((float) Math.toDegrees(Math.atan2(-d.x, d.z)));
        player.setXRot((float) Math.toDegrees(-Math.atan2(d.y, Math.sqrt(d.x * d.x + d.z * d.z))));
        minecraft.player.syncFromServer();
    }

    private void look() {
        HitResult hit = minecraft.player.pick(5.0, 1.0F, false);
        List<Component> lines = hit instanceof EntityHitResult e ? JadeStandIn.lookAt(e.getEntity())
                : hit instanceof BlockHitResult b && hit.getType() != HitResult.Type.MISS ? JadeStandIn.lookAt(player, b.getBlockPos()) : List.of();
        if (lines.isEmpty()) System.out.println("[jade] nothing");
        lines.forEach(l -> System.out.println("[jade] " + l.getString()));
    }

    private static void report(InteractionResult result) {
        System.out.println("[host] " + result.getClass().getSimpleName().toLowerCase());
    }

    private static BlockPos pos(String[] a, int from) {
        return new BlockPos(Integer.parseInt(a[from]), Integer.parseInt(a[from + 1]), Integer.parseInt(a[from + 2]));
    }

    /** An entity by id, custom name or type (the nearest one). */
    private Entity entity(String key) {
        ServerLevel level = player.level();
        // A key matches by numeric id, by custom name ignoring case, or by the type path without
        // its namespace. The player itself is excluded, and the nearest match by squared distance
        // wins.
        return level.getEntities().stream()
                .filter(e -> key.equals(String.valueOf(e.getId()))
                        || e.getCustomName() != null && key.equalsIgnoreCase(e.getCustomName().getString())
                        || key.equals(BuiltInRegistries.ENTITY_TYPE.getKey(e.getType()).getPath()))
                .filter(e -> e != player)
                .min((x, y) -> Double.compare(x.distanceToSqr(player), y.distanceToSqr(player)))
                .orElseThrow(() -> new IllegalArgumentException("no entity " + key));
    }

    /** Writes to two streams. */
    private static final class Tee extends OutputStream {
        private final OutputStream first;
        private final OutputStream second;

        Tee(OutputStream first, OutputStream second) {
            this.first = first;
            this.second = second;
        }

        @Override
        public void write(int b) throws java.io.IOException {
            first.write(b);
            second.write(b);
        }
    }
}
