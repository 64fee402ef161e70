package net.neoforged.api.distmarker;

/** Stand-in for net.neoforged.api.distmarker.Dist: skeleton, to be filled from the callers. */
public class Dist {
}
