package com.johnadmin.elitetensura.network.packet.c2s;

/** Stand-in for com.johnadmin.elitetensura.network.packet.c2s.RequestTitleDataPacket: skeleton, to be filled from the callers. */
public class RequestTitleDataPacket {
}
