package net.neoforged.fml.loading;

/** Stand-in for net.neoforged.fml.loading.LoadingModList: skeleton, to be filled from the callers. */
public class LoadingModList {
}
