package net.p3pp3rf1y.sophisticatedcore.client.gui.controls;

/** Stand-in for net.p3pp3rf1y.sophisticatedcore.client.gui.controls.TextBox: skeleton, to be filled from the callers. */
public class TextBox {
}
