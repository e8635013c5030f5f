// The stand-in host's launcher: loads the chosen loader's mod jar with Mixin applied and starts the stand-in game.
package host.launch;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.llamalad7.mixinextras.MixinExtrasBootstrap;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.spongepowered.asm.launch.MixinBootstrap;
import org.spongepowered.asm.mixin.MixinEnvironment;
import org.spongepowered.asm.mixin.Mixins;

/**
 * {@code Launcher fabric|neoforge [mod jar]}: reads the mixin configs that the jar's metadata names,
 * sets Mixin up over {@link HostClassLoader}, then hands over to {@code host.Session} inside that loader.
 */
public final class Launcher {
    private Launcher() {}

    public static void main(String[] args) throws Exception {
        String loaderName = args.length > 0 ? args[0] : "fabric";
        if (!loaderName.equals("fabric") && !loaderName.equals("neoforge")) throw new IllegalArgumentException("loader: fabric or neoforge");
        Path jar = args.length > 1 ? Path.of(args[1]) : Path.of("mod/target/fairtrade-1.0.0-" + loaderName + ".jar");
        if (!Files.isRegularFile(jar)) throw new IllegalArgumentException("no mod jar at " + jar + " (build it with mvn package)");
        ClassLoader loader = boot(loaderName, jar);
        Thread.currentThread().setContextClassLoader(loader);
        Method main = Class.forName("host.Session", true, loader).getMethod("main", String.class, Path.class, InputStream.class);
        main.invoke(null, loaderName, jar, System.in);
    }

    /** The host's class loader with Mixin and MixinExtras ready and the jar's mixin configs added. */
    public static synchronized ClassLoader boot(String loaderName, Path jar) throws IOException {
        // NeoForge's event bus logs through log4j-api: its plain logger, not a missing backend.
        System.setProperty("log4j2.loggerContextFactory", "org.apache.logging.log4j.simple.SimpleLoggerContextFactory");
        URL stubs = Launcher.class.getProtectionDomain().getCodeSource().getLocation();
        URL mod = jar.toUri().toURL();
        List<String> configs = new ArrayList<>();
        try (URLClassLoader metadata = new URLClassLoader(new URL[] {mod}, null)) {
            configs.addAll(loaderName.equals("fabric") ? fabricConfigs(read(metadata, "fabric.mod.json")) : neoforgeConfigs(read(metadata, "META-INF/neoforge.mods.toml")));
        }
        HostClassLoader loader = new HostClassLoader(new URL[] {stubs, mod}, Launcher.class.getClassLoader());
        if (HostMixinService.loader != null) throw new IllegalStateException("the host boots once per process");
        HostMixinService.loader = loader;
        MixinBootstrap.init();
        loader.transformer = HostMixinService.factory.createTransformer();
        MixinExtrasBootstrap.init();
        // One process holds the client and the integrated server, so client mixins apply too.
        MixinEnvironment.getDefaultEnvironment().setSide(MixinEnvironment.Side.CLIENT);
        configs.forEach(Mixins::addConfiguration);
        gotoPhase(MixinEnvironment.Phase.INIT);
        gotoPhase(MixinEnvironment.Phase.DEFAULT);
        return loader;
    }

    private static void gotoPhase(MixinEnvironment.Phase phase) {
        try {
            Method m = MixinEnvironment.class.getDeclaredMethod("gotoPhase", MixinEnvironment.Phase.class);
            m.setAccessible(true);
            m.invoke(null, phase);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot move Mixin to phase " + phase, e);
        }
    }

    private static String read(ClassLoader jar, String name) throws IOException {
        try (InputStream in = jar.getResourceAsStream(name)) {
            if (in == null) throw new IOException("the mod jar has no " + name);
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    private static List<String> fabricConfigs(String json) {
        List<String> out = new ArrayList<>();
        JsonObject root = JsonParser.parseString(json).getAsJsonObject();
        if (root.has("mixins")) for (JsonElement e : root.getAsJsonArray("mixins")) {
            out.add(e.isJsonObject() ? e.getAsJsonObject().get("config").getAsString() : e.getAsString());
        }
        return out;
    }

    private static List<String> neoforgeConfigs(String toml) {
        List<String> out = new ArrayList<>();
        Matcher m = Pattern.compile("(?m)^\\s*config\\s*=\\s*\"([^\"]+)\"").matcher(toml);
        while (m.find()) out.add(m.group(1));
        return out;
    }
}
