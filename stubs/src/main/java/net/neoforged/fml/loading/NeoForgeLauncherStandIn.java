// Host side of the NeoForge/FML stand-in: reads neoforge.mods.toml, constructs the @Mod classes and fires the mod-bus events.
package net.neoforged.fml.loading;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Constructor;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

import host.GameHooks;
import net.minecraft.client.Minecraft;
import net.minecraft.core.registries.BuiltInRegistries;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.ModList;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.gui.IConfigScreenFactory;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.internal.NeoForgeGameHooks;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.registries.NeoForgeRegistries;
import net.neoforged.neoforge.registries.RegisterEvent;
import snownee.jade.api.IWailaPlugin;
import snownee.jade.api.WailaPlugin;
import snownee.jade.impl.JadeStandIn;

public final class NeoForgeLauncherStandIn {
    /**
     * Only the first modId assignment in the file is read, so a second declared mod is ignored,
     * where FML loads every mod the file declares.
     */
    private static final Pattern MOD_ID = Pattern.compile("(?m)^\\s*modId\\s*=\\s*\"([^\"]+)\"");

    private static ModContainer container;

    private NeoForgeLauncherStandIn() {}

    /**
     * Reads the mod id from the jar's {@code META-INF/neoforge.mods.toml}, constructs the jar's {@code @Mod} classes
     * for this side through {@code loader}, fires the mod-bus events, loads the Jade plugins and installs the
     * NeoForge game hooks.
     */
    public static void launch(ClassLoader loader, Path modJar, Path configDir, boolean client) throws ReflectiveOperationException, IOException {
        Dist dist = client ? Dist.CLIENT : Dist.DEDICATED_SERVER;
        List<Class<?>> mods = new ArrayList<>();
        List<Class<?>> plugins = new ArrayList<>();
        String modId;
        try (ZipFile jar = new ZipFile(modJar.toFile())) {
            ZipEntry toml = jar.getEntry("META-INF/neoforge.mods.toml");
            if (toml == null) throw new IOException("No META-INF/neoforge.mods.toml in " + modJar);
            Matcher matcher = MOD_ID.matcher(read(jar, toml));
            if (!matcher.find()) throw new IOException("No modId in " + modJar + "'s neoforge.mods.toml");
            modId = matcher.group(1);
            // Only classes whose constant pool names an annotation type are loaded to read it.
            for (Enumeration<? extends ZipEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                ZipEntry entry = entries.nextElement();
                if (!entry.getName().endsWith(".class") || entry.getName().endsWith("module-info.class")) continue;
                String bytes = read(jar, entry);
                // Searching the raw bytes for the annotation descriptor stands in for FML's class
                // scan; the isAnnotationPresent checks below drop a class that only mentions the
                // annotation.
                boolean mod = bytes.contains("Lnet/neoforged/fml/common/Mod;");
                boolean plugin = bytes.contains("Lsnownee/jade/api/WailaPlugin;");
                if (!mod && !plugin) continue;
                Class<?> type = Class.forName(entry.getName().replace('/', '.').replace(".class", ""), false, loader);
                if (mod && type.isAnnotationPresent(Mod.class)) mods.add(type);
                if (plugin && type.isAnnotationPresent(WailaPlugin.class)) plugins.add(type);
            }
        }
        FMLPaths.CONFIGDIR.set(configDir);
        // Only these four ids report as loaded, whereas FML's list holds every mod actually
        // loaded.
        ModList.set(new ModList(Set.of("minecraft", "neoforge", "jade", modId)));
        container = new ModContainer();
        IEventBus modBus = BusBuilder.builder().build();
        // Classes for both sides first, then the side-only ones.
        mods.sort(Comparator.comparingInt(type -> -type.getAnnotation(Mod.class).dist().length));
        for (Class<?> type : mods) {
            Mod mod = type.getAnnotation(Mod.class);
            if (!mod.value().equals(modId)) throw new IllegalStateException(type.getName() + " claims mod id " + mod.value() + ", not " + modId);
            if (Arrays.asList(mod.dist()).contains(dist)) construct(type, modBus, dist);
        }
        // FML posts a RegisterEvent for every registry; only these five are posted here.
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK));
        modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
        modBus.post(new RegisterEvent(BuiltInRegistries.BLOCK_ENTITY_TYPE));
        modBus.post(new RegisterEvent(BuiltInRegistries.MAP_DECORATION_TYPE));
        modBus.post(new RegisterEvent(NeoForgeRegistries.ATTACHMENT_TYPES));
        modBus.post(new RegisterPayloadHandlersEvent());
        RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent();
        if (client) {
            modBus.post(new RegisterClientPayloadHandlersEvent());
            modBus.post(new RegisterKeyMappingsEvent());
            modBus.post(layers);
            modBus.post(new EntityRenderersEvent.RegisterRenderers());
        }
        for (Class<?> type : plugins) JadeStandIn.load((IWailaPlugin) type.getDeclaredConstructor().newInstance(), client);
        GameHooks.set(new NeoForgeGameHooks(layers.layers()));
    }

    /** Fills each constructor parameter by its type: the mod bus, the mod's container or the side. */
    private static void construct(Class<?> type, IEventBus modBus, Dist dist) throws ReflectiveOperationException {
        // FML rejects a mod class with more than one public constructor; here the first one
        // getConstructors returns is used.
        Constructor<?> constructor = type.getConstructors()[0];
        Object[] args = Arrays.stream(constructor.getParameterTypes()).map(param -> param == IEventBus.class ? modBus
                : param == ModContainer.class ? container
                : param == Dist.class ? dist
                : null).toArray();
        if (Arrays.asList(args).contains(null)) throw new IllegalStateException("Cannot construct " + type.getName() + ": unknown parameter");
        constructor.newInstance(args);
    }

    /** Opens the mod's config screen over the current one, as the mod list's config button does; false when it has none. */
    public static boolean openConfigScreen() {
        Minecraft minecraft = Minecraft.getInstance();
        return container.getCustomExtension(IConfigScreenFactory.class).map(factory -> {
            minecraft.setScreen(factory.createScreen(container, minecraft.gui.screen()));
            return true;
        }).orElse(false);
    }

    private static String read(ZipFile jar, ZipEntry entry) throws IOException {
        try (InputStream in = jar.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }
}
