package com.johnadmin.elitetensura.network.packet.s2c;

/** Stand-in for com.johnadmin.elitetensura.network.packet.s2c.SyncTitleDataPacket: skeleton, to be filled from the callers. */
public class SyncTitleDataPacket {
}
