// Stand-in for Fabric Loader's Knot class loader: defines the game's and the mods' classes through Mixin.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.List;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

/**
 * Child-first for the given package prefixes (class bytes read from the parent's resources, passed
 * through Mixin's transformer, then defined here); everything else goes to the parent.
 */
public final class HostClassLoader extends ClassLoader {
    static {
        registerAsParallelCapable();
    }

    private final List<String> prefixes;
    private final IMixinTransformer transformer;

    HostClassLoader(ClassLoader parent, List<String> prefixes, IMixinTransformer transformer) {
        super("standin", parent);
        this.prefixes = List.copyOf(prefixes);
        this.transformer = transformer;
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        if (prefixes.stream().noneMatch(name::startsWith)) return super.loadClass(name, resolve);
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                // Null bytes still go through: Mixin generates some classes itself.
                byte[] bytes = transformer.transformClassBytes(name, name, bytes(getParent(), name));
                if (bytes == null) throw new ClassNotFoundException(name);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }

    /** The class file of a dotted class name from {@code loader}'s resources, or null. */
    static byte[] bytes(ClassLoader loader, String name) {
        try (InputStream in = loader.getResourceAsStream(name.replace('.', '/') + ".class")) {
            return in == null ? null : in.readAllBytes();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
