package net.minecraft.resources;

import java.util.function.UnaryOperator;
import net.minecraft.ResourceLocationException;

/** Stand-in for Minecraft's net.minecraft.resources.ResourceLocation: a namespaced id "namespace:path". */
public final class ResourceLocation implements Comparable<ResourceLocation> {
    public static final char NAMESPACE_SEPARATOR = ':';
    public static final String DEFAULT_NAMESPACE = "minecraft";
    public static final String REALMS_NAMESPACE = "realms";

    private final String namespace;
    private final String path;

    private ResourceLocation(String namespace, String path) {
        this.namespace = namespace;
        this.path = path;
    }

    private static ResourceLocation createUntrusted(String namespace, String path) {
        if (!isValidNamespace(namespace)) {
            throw new ResourceLocationException("Non [a-z0-9_.-] character in namespace of location: " + namespace + ":" + path);
        }
        if (!isValidPath(path)) {
            throw new ResourceLocationException("Non [a-z0-9/._-] character in path of location: " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        return createUntrusted(namespace, path);
    }

    public static ResourceLocation parse(String location) {
        int i = location.indexOf(NAMESPACE_SEPARATOR);
        if (i >= 0) {
            String path = location.substring(i + 1);
            return i == 0 ? withDefaultNamespace(path) : createUntrusted(location.substring(0, i), path);
        }
        return withDefaultNamespace(location);
    }

    public static ResourceLocation withDefaultNamespace(String path) {
        return createUntrusted(DEFAULT_NAMESPACE, path);
    }

    public static ResourceLocation bySeparator(String location, char separator) {
        int i = location.indexOf(separator);
        if (i >= 0) {
            String path = location.substring(i + 1);
            return i == 0 ? withDefaultNamespace(path) : createUntrusted(location.substring(0, i), path);
        }
        return withDefaultNamespace(location);
    }

    public static ResourceLocation tryParse(String location) {
        // A null location gives null in this stub; Minecraft's tryParse has no null check and
        // fails on null.
        if (location == null) return null;
        int i = location.indexOf(NAMESPACE_SEPARATOR);
        String namespace = DEFAULT_NAMESPACE;
        String path = location;
        if (i >= 0) {
            path = location.substring(i + 1);
            if (i != 0) namespace = location.substring(0, i);
        }
        return tryBuild(namespace, path);
    }

    public static ResourceLocation tryBuild(String namespace, String path) {
        // A null namespace or path gives null in this stub; Minecraft's tryBuild checks neither
        // and fails on null.
        if (namespace == null || path == null) return null;
        return isValidNamespace(namespace) && isValidPath(path) ? new ResourceLocation(namespace, path) : null;
    }

    public static ResourceLocation tryBySeparator(String location, char separator) {
        int i = location.indexOf(separator);
        String namespace = DEFAULT_NAMESPACE;
        String path = location;
        if (i >= 0) {
            path = location.substring(i + 1);
            if (i != 0) namespace = location.substring(0, i);
        }
        return tryBuild(namespace, path);
    }

    public static boolean isValidNamespace(String namespace) {
        for (int i = 0; i < namespace.length(); i++) {
            if (!validNamespaceChar(namespace.charAt(i))) return false;
        }
        return true;
    }

    public static boolean isValidPath(String path) {
        for (int i = 0; i < path.length(); i++) {
            if (!validPathChar(path.charAt(i))) return false;
        }
        return true;
    }

    public static boolean validNamespaceChar(char c) {
        return c == '_' || c == '-' || c >= 'a' && c <= 'z' || c >= '0' && c <= '9' || c == '.';
    }

    public static boolean validPathChar(char c) {
        return validNamespaceChar(c) || c == '/';
    }

    public static boolean isAllowedInResourceLocation(char c) {
        return validPathChar(c) || c == ':';
    }

    public String getNamespace() {
        return namespace;
    }

    public String getPath() {
        return path;
    }

    public ResourceLocation withPath(String newPath) {
        return createUntrusted(namespace, newPath);
    }

    public ResourceLocation withPath(UnaryOperator<String> op) {
        return withPath(op.apply(path));
    }

    public ResourceLocation withPrefix(String prefix) {
        return withPath(prefix + path);
    }

    public ResourceLocation withSuffix(String suffix) {
        return withPath(path + suffix);
    }

    public String toDebugFileName() {
        return toString().replace('/', '_').replace(':', '_');
    }

    public String toLanguageKey() {
        return namespace + "." + path;
    }

    public String toShortLanguageKey() {
        return namespace.equals(DEFAULT_NAMESPACE) ? path : toLanguageKey();
    }

    public String toLanguageKey(String type) {
        return type + "." + toLanguageKey();
    }

    public String toLanguageKey(String type, String key) {
        return type + "." + toLanguageKey() + "." + key;
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof ResourceLocation other && namespace.equals(other.namespace) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return 31 * namespace.hashCode() + path.hashCode();
    }

    @Override
    public int compareTo(ResourceLocation other) {
        int c = path.compareTo(other.path);
        return c != 0 ? c : namespace.compareTo(other.namespace);
    }
}
