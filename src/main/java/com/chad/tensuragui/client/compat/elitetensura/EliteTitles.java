package com.chad.tensuragui.client.compat.elitetensura;

import com.johnadmin.elitetensura.client.screen.codex.TitlesTab;
import com.johnadmin.elitetensura.network.packet.c2s.RequestTitleDataPacket;
import com.johnadmin.elitetensura.network.packet.s2c.SyncTitleDataPacket;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.Util;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * Read-only Elite Titles bridge. It requests ELT's own synchronised data and
 * presents the active title without duplicating title entitlement or picker logic.
 */
public final class EliteTitles {
    private static final long MINIMUM_REQUEST_INTERVAL_MILLIS = 15_000L;

    /** Active title, detached from upstream records. */
    public record Title(String name, String rarity, List<String> bonuses) {}

    /**
     * Half of Long.MIN_VALUE keeps now minus lastRequest from overflowing, so the very first call
     * always passes the interval check.
     */
    private static long lastRequest = Long.MIN_VALUE / 2L;

    private EliteTitles() {}

    /** Requests title data at most once every 15 seconds. */
    public static void request() {
        long now = Util.getMillis();
        // A clock reading within 15000 ms of the last send returns without sending, so repeated
        // calls cost nothing.
        if (now - lastRequest < MINIMUM_REQUEST_INTERVAL_MILLIS) return;
        // The timestamp is recorded before sending, so a failing send still blocks retries for the
        // full interval.
        lastRequest = now;
        PacketDistributor.sendToServer(new RequestTitleDataPacket());
    }

    /** True once the server has sent a title snapshot. */
    public static boolean synced() {
        // Null means no sync has arrived; an empty list still counts as synced.
        return TitlesTab.State.a != null;
    }

    /** Snapshot of the active title with formatting stripped. */
    public static @Nullable Title active() {
        var entries = TitlesTab.State.a;
        if (entries == null) return null;
        for (Object candidate : entries) {
            // Entries of any other type are skipped rather than failing the cast.
            if (!(candidate instanceof SyncTitleDataPacket.TitleEntry entry)) continue;
            // Both flags must be set for an entry to count; the first match wins.
            if (!entry.f() || !entry.e()) continue;
            List<String> bonuses = new ArrayList<>();
            for (Object bonus : entry.g()) {
                var clean = ChatFormatting.stripFormatting(String.valueOf(bonus));
                // Bonuses that strip to blank are dropped and the rest are trimmed.
                if (clean != null && !clean.isBlank()) bonuses.add(clean.trim());
            }
            var upstreamName = ChatFormatting.stripFormatting(entry.b());
            // If stripping yields null, the raw name is kept so the title is never nameless.
            return new Title(upstreamName == null ? entry.b() : upstreamName,
                    entry.c(), List.copyOf(bonuses));
        }
        return null;
    }
}
