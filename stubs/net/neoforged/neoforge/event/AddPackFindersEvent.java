package net.neoforged.neoforge.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.server.packs.PackType;
import net.minecraft.server.packs.repository.RepositorySource;
import net.neoforged.bus.api.Event;
import net.neoforged.fml.event.IModBusEvent;

/**
 * Stand-in for NeoForge's net.neoforged.neoforge.event.AddPackFindersEvent: mods add pack sources
 * to the resource or data pack repository (mod bus). The launcher reads them back.
 */
public class AddPackFindersEvent extends Event implements IModBusEvent {
    private final PackType packType;
    private final boolean trusted;
    private final List<RepositorySource> sources = new ArrayList<>();

    public AddPackFindersEvent(PackType packType, boolean trusted) {
        this.packType = packType;
        this.trusted = trusted;
    }

    public PackType getPackType() {
        return packType;
    }

    public boolean isTrusted() {
        return trusted;
    }

    public void addRepositorySource(RepositorySource source) {
        sources.add(source);
    }

    /** Stand-in-internal: the sources added, in order. */
    public List<RepositorySource> getSources() {
        return Collections.unmodifiableList(sources);
    }
}
