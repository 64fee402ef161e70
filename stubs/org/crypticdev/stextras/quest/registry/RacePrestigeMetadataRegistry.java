package org.crypticdev.stextras.quest.registry;

/** Stand-in for org.crypticdev.stextras.quest.registry.RacePrestigeMetadataRegistry: skeleton, to be filled from the callers. */
public class RacePrestigeMetadataRegistry {
}
