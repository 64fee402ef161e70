package dev.architectury.networking;

/** Stand-in for dev.architectury.networking.NetworkManager: skeleton, to be filled from the callers. */
public class NetworkManager {
}
