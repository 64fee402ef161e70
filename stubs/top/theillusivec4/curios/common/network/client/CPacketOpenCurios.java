package top.theillusivec4.curios.common.network.client;

/** Stand-in for top.theillusivec4.curios.common.network.client.CPacketOpenCurios: skeleton, to be filled from the callers. */
public class CPacketOpenCurios {
}
