package com.johnadmin.elitetensura.client.screen.codex;

import java.util.List;

import com.johnadmin.elitetensura.network.packet.s2c.SyncTitleDataPacket;

/** Stand-in for Elite Tensura's Codex titles tab: keeps the titles the server last synced. */
public final class TitlesTab {
    private TitlesTab() {
    }

    /** The tab's client state (obfuscated names kept). */
    public static final class State {
        /** The synced titles; null until the first sync. */
        public static volatile List<SyncTitleDataPacket.TitleEntry> a;

        private State() {
        }
    }
}
