package net.minecraft.server.packs.repository;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Minecraft's net.minecraft.server.packs.repository.PackRepository: collects the packs its sources
 * offer on {@link #reload()}; required and automatically added packs are selected.
 */
public class PackRepository {
    private final List<RepositorySource> sources = new ArrayList<>();
    private Map<String, Pack> available = Map.of();
    private final List<Pack> selected = new ArrayList<>();

    public PackRepository(RepositorySource... sources) {
        this.sources.addAll(List.of(sources));
    }

    /** Stand-in-internal: adds a source (NeoForge's pack finders end up here). */
    public void addPackFinder(RepositorySource source) {
        sources.add(source);
    }

    public void reload() {
        Map<String, Pack> found = new LinkedHashMap<>();
        for (RepositorySource source : sources) source.loadPacks(p -> found.put(p.getId(), p));
        available = found;
        selected.removeIf(p -> !found.containsKey(p.getId()));
        for (Pack p : found.values()) {
            boolean chosen = selected.stream().anyMatch(s -> s.getId().equals(p.getId()));
            // Packs whose source adds them automatically are selected here on each reload, while
            // Minecraft's reload adds only required packs.
            if (!chosen && (p.isRequired() || p.getPackSource().shouldAddAutomatically())) {
                // Fixed positions are ignored here, so TOP appends and BOTTOM prepends, while
                // Minecraft places new packs around fixed ones.
                if (p.getDefaultPosition() == Pack.Position.TOP) selected.add(p);
                else selected.add(0, p);
            }
        }
        selected.replaceAll(p -> found.getOrDefault(p.getId(), p));
    }

    public Collection<String> getAvailableIds() {
        return available.keySet();
    }

    public Collection<Pack> getAvailablePacks() {
        return available.values();
    }

    public Pack getPack(String id) {
        return available.get(id);
    }

    public boolean isAvailable(String id) {
        return available.containsKey(id);
    }

    public Collection<Pack> getSelectedPacks() {
        return Collections.unmodifiableList(selected);
    }

    /** The selected packs opened, bottom to top (what a resource reload layers). */
    public List<net.minecraft.server.packs.PackResources> openAllSelected() {
        return selected.stream().map(Pack::open).toList();
    }

    public Collection<String> getSelectedIds() {
        return selected.stream().map(Pack::getId).toList();
    }

    public boolean addPack(String id) {
        Pack p = available.get(id);
        if (p == null || selected.contains(p)) return false;
        selected.add(p);
        return true;
    }

    public boolean removePack(String id) {
        return selected.removeIf(p -> p.getId().equals(id) && !p.isRequired());
    }
}
