package top.theillusivec4.curios.client.gui;

/** Stand-in for top.theillusivec4.curios.client.gui.CuriosScreen: skeleton, to be filled from the callers. */
public class CuriosScreen {
}
