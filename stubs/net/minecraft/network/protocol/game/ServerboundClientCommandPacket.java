package net.minecraft.network.protocol.game;

/** Stand-in for net.minecraft.network.protocol.game.ServerboundClientCommandPacket: skeleton, to be filled from the callers. */
public class ServerboundClientCommandPacket {
}
