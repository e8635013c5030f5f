// Stand-in for FML's ModList.
package net.neoforged.fml;

import java.util.Set;

public final class ModList {
    private static ModList instance;

    private final Set<String> mods;

    /**
     * This constructor and set exist only in the stub.
     */
    public ModList(Set<String> mods) {
        this.mods = Set.copyOf(mods);
    }

    public static ModList get() {
        if (instance == null) throw new IllegalStateException("FML stand-in not started");
        return instance;
    }

    public static void set(ModList list) {
        instance = list;
    }

    public boolean isLoaded(String modId) {
        return mods.contains(modId);
    }
}
