package dev.ftb.mods.ftblibrary.api.client;

/** Stand-in for dev.ftb.mods.ftblibrary.api.client.FTBLibraryClientApi: skeleton, to be filled from the callers. */
public class FTBLibraryClientApi {
}
