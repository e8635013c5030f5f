// The stand-in host's class loader: loads the stand-in game and the mod jar child-first, each class passed through Mixin.
package host.launch;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Enumeration;
import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Classes found in its own URLs (the stand-in host and the mod jar) are defined here after Mixin has
 * transformed them; the JDK, the launcher's package and the served libraries come from the parent.
 * Mixin reads the mixin classes' bytes as resources; of them only accessor interfaces are ever loaded.
 */
public final class HostClassLoader extends ClassLoader {
    static { registerAsParallelCapable(); }

    private final URLClassLoader own;
    IMixinTransformer transformer;

    HostClassLoader(URL[] urls, ClassLoader parent) {
        super("fairtrade-host", parent);
        this.own = new URLClassLoader(urls, null);
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null && childFirst(name)) {
                byte[] bytes = bytes(name);
                if (bytes != null) {
                    if (transformer != null) bytes = transformer.transformClassBytes(name, name, bytes);
                    c = defineClass(name, bytes, 0, bytes.length);
                }
            }
            if (c == null) c = getParent().loadClass(name);
            if (resolve) resolveClass(c);
            return c;
        }
    }

    private boolean childFirst(String name) {
        return !name.startsWith("java.") && !name.startsWith("host.launch.");
    }

    /** The class file from the host's own URLs, or null where they do not hold it. */
    byte[] bytes(String name) {
        URL url = own.findResource(name.replace('.', '/') + ".class");
        if (url == null) return null;
        try (InputStream in = url.openStream()) {
            return in.readAllBytes();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public URL getResource(String name) {
        URL url = own.findResource(name);
        return url != null ? url : getParent().getResource(name);
    }

    @Override
    public Enumeration<URL> getResources(String name) throws IOException {
        Enumeration<URL> mine = own.findResources(name);
        return mine.hasMoreElements() ? mine : getParent().getResources(name);
    }
}
