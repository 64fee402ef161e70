package net.minecraft.server.packs.resources;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.PackResources;
import net.minecraft.server.packs.PackType;

/**
 * Stand-in-internal resource manager (the game's MultiPackResourceManager over the loaded packs): reads
 * {@code <assets|data>/<namespace>/<path>} from the classpath.
 */
public class ClasspathResourceManager implements ResourceManager {
    private static final String PACK_ID = "classpath";
    private final PackType type;

    public ClasspathResourceManager(PackType type) {
        this.type = type;
    }

    public ClasspathResourceManager() {
        this(PackType.CLIENT_RESOURCES);
    }

    private String file(ResourceLocation location) {
        return type.getDirectory() + "/" + location.getNamespace() + "/" + location.getPath();
    }

    private static Resource resource(URL url) {
        return new Resource(PACK_ID, url::openStream);
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation location) {
        URL url = ClasspathAssets.find(file(location));
        return url == null ? Optional.empty() : Optional.of(resource(url));
    }

    @Override
    public Set<String> getNamespaces() {
        return ClasspathAssets.namespaces(type.getDirectory());
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> out = new ArrayList<>();
        for (URL url : ClasspathAssets.findAll(file(location))) out.add(resource(url));
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (String ns : getNamespaces()) {
            String dir = type.getDirectory() + "/" + ns + "/" + path;
            for (Map.Entry<String, URL> e : ClasspathAssets.list(dir).entrySet()) {
                ResourceLocation id = ResourceLocation.tryBuild(ns, path + "/" + e.getKey());
                if (id != null && filter.test(id)) out.put(id, resource(e.getValue()));
            }
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, List<Resource>> listResourceStacks(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, List<Resource>> out = new TreeMap<>();
        for (ResourceLocation id : listResources(path, filter).keySet()) out.put(id, getResourceStack(id));
        return out;
    }

    @Override
    public Stream<PackResources> listPacks() {
        return Stream.empty();
    }

    /** Stand-in-internal: opens a classpath file directly. */
    public static InputStream openClasspath(String path) throws java.io.IOException {
        URL url = ClasspathAssets.find(path);
        if (url == null) throw new java.io.FileNotFoundException(path);
        return url.openStream();
    }

    @Override
    public String toString() {
        return "ClasspathResourceManager[" + type + "]";
    }
}
