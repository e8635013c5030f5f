// Stand-in for Fabric Loader's FabricLoader.
package net.fabricmc.loader.api;

import java.nio.file.Path;
import java.util.Set;

/** The loader's state as the host set it up (see FabricLauncherStandIn). */
public final class FabricLoader {
    private static FabricLoader instance;

    private final Path configDir;
    private final Set<String> mods;

    public FabricLoader(Path configDir, Set<String> mods) {
        this.configDir = configDir;
        this.mods = Set.copyOf(mods);
    }

    public static FabricLoader getInstance() {
        // Throws until setInstance has run, unlike Fabric Loader, whose getInstance returns the
        // running loader.
        if (instance == null) throw new IllegalStateException("Fabric Loader stand-in not started");
        return instance;
    }

    public static void setInstance(FabricLoader loader) {
        instance = loader;
    }

    public Path getConfigDir() {
        return configDir;
    }

    public boolean isModLoaded(String id) {
        return mods.contains(id);
    }
}
