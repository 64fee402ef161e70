package net.minecraft.server.packs.repository;

/** Stand-in for Minecraft's net.minecraft.server.packs.repository.KnownPack: a pack known by namespace, id and version. */
public record KnownPack(String namespace, String id, String version) {
}
