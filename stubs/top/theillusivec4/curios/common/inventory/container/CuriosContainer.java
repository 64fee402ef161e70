package top.theillusivec4.curios.common.inventory.container;

/** Stand-in for top.theillusivec4.curios.common.inventory.container.CuriosContainer: skeleton, to be filled from the callers. */
public class CuriosContainer {
}
