package top.theillusivec4.curios.common.inventory;

/** Stand-in for top.theillusivec4.curios.common.inventory.CurioSlot: skeleton, to be filled from the callers. */
public class CurioSlot {
}
