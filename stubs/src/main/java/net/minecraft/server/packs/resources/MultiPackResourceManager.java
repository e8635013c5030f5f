// Stand-in for Minecraft's MultiPackResourceManager.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.Enumeration;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import net.minecraft.resources.Identifier;
import net.minecraft.server.packs.PackType;

/**
 * The resources of one pack type read from the class path: every jar or folder holding
 * {@code data/<namespace>/<path>} (or {@code assets/...}) is a pack.
 */
public class MultiPackResourceManager implements ResourceManager {
    private final Map<Identifier, Resource> resources = new TreeMap<>();

    /**
     * Builds its packs from the class loader; vanilla's constructor takes the list of packs
     * instead.
     */
    public MultiPackResourceManager(PackType type, ClassLoader loader) {
        String root = type.getDirectory();
        try {
            Set<URL> jars = new LinkedHashSet<>();
            // A jar without folder entries is still found through its manifest.
            for (String probe : List.of(root, "META-INF/MANIFEST.MF")) {
                for (URL url : Collections.list(loader.getResources(probe))) {
                    if (url.getProtocol().equals("jar")) {
                        jars.add(((JarURLConnection) url.openConnection()).getJarFileURL());
                    } else if (url.getProtocol().equals("file") && probe.equals(root)) {
                        readFolder(Path.of(url.toURI()));
                    }
                }
            }
            for (URL jar : jars) {
                readJar(jar, root);
            }
        } catch (IOException | java.net.URISyntaxException e) {
            throw new IllegalStateException("cannot read " + root + " from the class path", e);
        }
    }

    private void readJar(URL jarUrl, String root) throws IOException {
        String file = Path.of(toUri(jarUrl)).toString();
        try (JarFile jar = new JarFile(file)) {
            for (Enumeration<JarEntry> entries = jar.entries(); entries.hasMoreElements(); ) {
                JarEntry entry = entries.nextElement();
                String name = entry.getName();
                if (!entry.isDirectory() && name.startsWith(root + "/")) {
                    add(name.substring(root.length() + 1), () -> {
                        JarFile open = new JarFile(file);
                        return new java.io.FilterInputStream(open.getInputStream(open.getEntry(name))) {
                            @Override
                            public void close() throws IOException {
                                super.close();
                                open.close();
                            }
                        };
                    });
                }
            }
        }
    }

    private static java.net.URI toUri(URL url) {
        try {
            return url.toURI();
        } catch (java.net.URISyntaxException e) {
            throw new IllegalArgumentException(e);
        }
    }

    private void readFolder(Path folder) throws IOException {
        try (Stream<Path> files = Files.walk(folder)) {
            files.filter(Files::isRegularFile).forEach(path -> add(
                    folder.relativize(path).toString().replace('\\', '/'), () -> Files.newInputStream(path)));
        } catch (UncheckedIOException e) {
            throw e.getCause();
        }
    }

    /** {@code relative} is "<namespace>/<path>"; the first pack to give a file wins. */
    private void add(String relative, IoSupplier<java.io.InputStream> opener) {
        int slash = relative.indexOf('/');
        if (slash <= 0) {
            return;
        }
        Identifier id = Identifier.tryParse(relative.substring(0, slash) + ":" + relative.substring(slash + 1));
        if (id != null) {
            // Keeps the first pack's file; vanilla gives priority to the highest pack on its list,
            // so later packs override earlier ones.
            resources.putIfAbsent(id, new Resource(opener));
        }
    }

    @Override
    public Map<Identifier, Resource> listResources(String path, Predicate<Identifier> filter) {
        Map<Identifier, Resource> found = new TreeMap<>();
        resources.forEach((id, resource) -> {
            if (id.getPath().startsWith(path + "/") && filter.test(id)) {
                found.put(id, resource);
            }
        });
        return found;
    }
}
