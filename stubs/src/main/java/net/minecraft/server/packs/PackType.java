// Stand-in for Minecraft's PackType.
package net.minecraft.server.packs;

public enum PackType {
    /**
     * Vanilla also has CLIENT_RESOURCES for assets.
     */
    SERVER_DATA("data");

    private final String directory;

    PackType(String directory) {
        this.directory = directory;
    }

    public String getDirectory() {
        return directory;
    }
}
