package net.neoforged.fml.loading;

/** Stand-in for net.neoforged.fml.loading.FMLPaths: skeleton, to be filled from the callers. */
public class FMLPaths {
}
