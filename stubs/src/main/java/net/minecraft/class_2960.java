// Stand-in for Minecraft's identifier (class_2960): a namespace and a path, "namespace:path".
package net.minecraft;

public final class class_2960 {
    final String namespace;
    final String path;

    private class_2960(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    public static class_2960 method_60655(String namespace, String path) {
        class_2960 id = method_43902(namespace, path);
        if (id == null) {
            // This throws IllegalArgumentException, whereas the game throws its own
            // invalid-identifier exception type.
            throw new IllegalArgumentException("Invalid identifier: " + namespace + ":" + path);
        }
        return id;
    }

    public static class_2960 method_60656(String path) {
        return method_60655("minecraft", path);
    }

    /** The identifier, or null when the namespace or path has characters identifiers cannot hold. */
    public static class_2960 method_43902(String namespace, String path) {
        if (namespace == null || path == null || !namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]*")) {
            return null;
        }
        return new class_2960(namespace, path);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2960 id && id.namespace.equals(namespace) && id.path.equals(path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
