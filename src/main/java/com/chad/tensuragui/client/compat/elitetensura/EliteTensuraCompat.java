package com.chad.tensuragui.client.compat.elitetensura;

import com.johnadmin.elitetensura.client.screen.codex.CodexScreen;

/**
 * Thin bridge to Elite Tensura's Codex screen. Every class touching ELT stays
 * in this optional package.
 */
public final class EliteTensuraCompat {
    private EliteTensuraCompat() {}

    /** Opens the Codex on its first tab. */
    public static void openCodex() {
        CodexScreen.a(CodexScreen.Tab.a);
    }

}
