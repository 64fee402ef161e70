package org.crypticdev.stextras.net.C2S;

/** Stand-in for org.crypticdev.stextras.net.C2S.OpenPrestigeScreenPacket: skeleton, to be filled from the callers. */
public class OpenPrestigeScreenPacket {
}
