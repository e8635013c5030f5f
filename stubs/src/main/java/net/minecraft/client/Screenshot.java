// Stand-in for Minecraft's Screenshot.
package net.minecraft.client;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import javax.imageio.ImageIO;

/** Saves what the client shows (HUD and open screen) as a PNG. */
public final class Screenshot {
    private Screenshot() {
    }

    public static void grab(Minecraft minecraft, Path file) {
        try {
            if (file.getParent() != null) Files.createDirectories(file.getParent());
            ImageIO.write(minecraft.renderGui(), "png", file.toFile());
        } catch (IOException e) {
            throw new UncheckedIOException("Could not save screenshot " + file, e);
        }
        System.out.println("[screenshot] " + file);
    }
}
