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
 * {@code <assets|data>/<namespace>/<path>} from the classpath, with the given packs (bottom to top) layered over it.
 */
public class ClasspathResourceManager implements ResourceManager {
    private static final String PACK_ID = "classpath";
    private final PackType type;
    /** Packs layered over the classpath, bottom to top (the repository's selected order). */
    private final List<PackResources> packs;

    public ClasspathResourceManager(PackType type) {
        this(type, List.of());
    }

    public ClasspathResourceManager(PackType type, List<PackResources> packs) {
        this.type = type;
        this.packs = List.copyOf(packs);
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
        for (PackResources pack : packs.reversed()) {
            IoSupplier<InputStream> in = pack.getResource(type, location);
            if (in != null) return Optional.of(new Resource(pack.packId(), in));
        }
        URL url = ClasspathAssets.find(file(location));
        return url == null ? Optional.empty() : Optional.of(resource(url));
    }

    @Override
    public Set<String> getNamespaces() {
        Set<String> out = new java.util.LinkedHashSet<>(ClasspathAssets.namespaces(type.getDirectory()));
        for (PackResources pack : packs) out.addAll(pack.getNamespaces(type));
        return out;
    }

    @Override
    public List<Resource> getResourceStack(ResourceLocation location) {
        List<Resource> out = new ArrayList<>();
        for (URL url : ClasspathAssets.findAll(file(location))) out.add(resource(url));
        for (PackResources pack : packs) {
            IoSupplier<InputStream> in = pack.getResource(type, location);
            if (in != null) out.add(new Resource(pack.packId(), in));
        }
        return out;
    }

    @Override
    public Map<ResourceLocation, Resource> listResources(String path, Predicate<ResourceLocation> filter) {
        Map<ResourceLocation, Resource> out = new TreeMap<>();
        for (String ns : getNamespaces()) {
            String dir = type.getDirectory() + "/" + ns + "/" + path;
            for (Map.Entry<String, URL> e : ClasspathAssets.list(dir).entrySet()) {
                ResourceLocation id = ResourceLocation.tryBuild(ns, path + "/" + e.getKey());
                // Files ending in .mcmeta are listed as resources of their own here, while
                // Minecraft attaches them as metadata instead.
                if (id != null && filter.test(id)) out.put(id, resource(e.getValue()));
            }
            for (PackResources pack : packs) {
                pack.listResources(type, ns, path, (id, in) -> {
                    if (filter.test(id)) out.put(id, new Resource(pack.packId(), in));
                });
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
        return packs.stream();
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
