package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

/**
 * Stand-in-internal helper (no game counterpart): finds {@code <root>/<namespace>/...} files on the classpath,
 * in directories and jars alike. Used by the stand-in resource manager and language.
 */
public final class ClasspathAssets {
    private ClasspathAssets() {
    }

    public static ClassLoader loader() {
        ClassLoader cl = Thread.currentThread().getContextClassLoader();
        return cl != null ? cl : ClasspathAssets.class.getClassLoader();
    }

    /** Every URL of {@code path} on the classpath, in classpath order. */
    public static List<URL> findAll(String path) {
        List<URL> out = new ArrayList<>();
        try {
            Enumeration<URL> e = loader().getResources(path);
            while (e.hasMoreElements()) out.add(e.nextElement());
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out;
    }

    /** The first URL of {@code path} on the classpath, or null. */
    public static URL find(String path) {
        return loader().getResource(path);
    }

    /** The namespaces (direct sub-folders) under {@code root} ("assets" or "data") on the whole classpath. */
    public static Set<String> namespaces(String root) {
        Set<String> out = new LinkedHashSet<>();
        for (URL url : findAll(root)) {
            try {
                if ("file".equals(url.getProtocol())) {
                    try (Stream<Path> list = Files.list(Path.of(url.toURI()))) {
                        list.filter(Files::isDirectory).forEach(p -> out.add(p.getFileName().toString()));
                    }
                } else if ("jar".equals(url.getProtocol()) && url.openConnection() instanceof JarURLConnection jc) {
                    jc.setUseCaches(false);
                    String prefix = root + "/";
                    try (JarFile jar = jc.getJarFile()) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            String name = entries.nextElement().getName();
                            if (name.startsWith(prefix)) {
                                int slash = name.indexOf('/', prefix.length());
                                if (slash > prefix.length()) out.add(name.substring(prefix.length(), slash));
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException ignored) {
                // an unreadable classpath root adds nothing
            }
        }
        return out;
    }

    /**
     * Every file under the folder {@code dir} (relative names under dir, '/'-separated) mapped to its first URL.
     */
    public static Map<String, URL> list(String dir) {
        Map<String, URL> out = new LinkedHashMap<>();
        for (String file : listFiles(dir)) {
            URL url = find(dir + "/" + file);
            if (url != null) out.putIfAbsent(file, url);
        }
        return out;
    }

    private static List<String> listFiles(String dir) {
        List<String> out = new ArrayList<>();
        for (URL root : findAll(dir)) {
            try {
                if ("file".equals(root.getProtocol())) {
                    Path base = Path.of(root.toURI());
                    try (Stream<Path> walk = Files.walk(base)) {
                        walk.filter(Files::isRegularFile)
                            .forEach(p -> out.add(base.relativize(p).toString().replace('\\', '/')));
                    }
                } else if ("jar".equals(root.getProtocol())) {
                    URLConnection c = root.openConnection();
                    if (c instanceof JarURLConnection jc) {
                        jc.setUseCaches(false);
                        try (JarFile jar = jc.getJarFile()) {
                            String prefix = dir.endsWith("/") ? dir : dir + "/";
                            Enumeration<JarEntry> entries = jar.entries();
                            while (entries.hasMoreElements()) {
                                JarEntry entry = entries.nextElement();
                                if (!entry.isDirectory() && entry.getName().startsWith(prefix)) {
                                    out.add(entry.getName().substring(prefix.length()));
                                }
                            }
                        }
                    }
                }
            } catch (IOException | URISyntaxException ignored) {
                // an unreadable classpath root adds nothing
            }
        }
        return out;
    }
}
