package top.theillusivec4.curios.common.network.client;

/** Stand-in for top.theillusivec4.curios.common.network.client.CPacketPage: skeleton, to be filled from the callers. */
public class CPacketPage {
}
