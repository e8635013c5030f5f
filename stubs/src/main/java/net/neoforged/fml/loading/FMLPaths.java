// Stand-in for FML's FMLPaths.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    CONFIGDIR;

    private Path path;

    public Path get() {
        if (path == null) throw new IllegalStateException(name() + " is not set");
        return path;
    }

    /** Host side: sets the folder. */
    public void set(Path path) {
        this.path = path;
    }
}
