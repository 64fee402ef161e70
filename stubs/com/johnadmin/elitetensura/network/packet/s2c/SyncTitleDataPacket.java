package com.johnadmin.elitetensura.network.packet.s2c;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in for Elite Tensura's SyncTitleDataPacket: the server sends the player's titles; the client keeps them in
 * {@code TitlesTab.State.a} (handled by {@code EliteTensuraStandIn}). The add-on's members are obfuscated, so the
 * entry's components keep its one-letter names.
 */
public record SyncTitleDataPacket(List<TitleEntry> entries) implements CustomPacketPayload {
    public static final CustomPacketPayload.Type<SyncTitleDataPacket> TYPE =
            new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("elitetensura", "sync_title_data"));
    public static final StreamCodec<RegistryFriendlyByteBuf, SyncTitleDataPacket> STREAM_CODEC = StreamCodec.ofMember(
            (payload, buf) -> {
                StringBuilder text = new StringBuilder();
                for (TitleEntry entry : payload.entries()) {
                    text.append(String.join("\u0001", entry.a(), entry.b(), entry.c(), entry.d(),
                            Boolean.toString(entry.e()), Boolean.toString(entry.f()), String.join("\u0002", entry.g())))
                            .append('\u0000');
                }
                buf.writeUtf(text.toString(), 262144);
            },
            buf -> {
                List<TitleEntry> entries = new ArrayList<>();
                for (String line : buf.readUtf(262144).split("\u0000")) {
                    if (line.isEmpty()) continue;
                    String[] f = line.split("\u0001", -1);
                    entries.add(new TitleEntry(f[0], f[1], f[2], f[3], Boolean.parseBoolean(f[4]), Boolean.parseBoolean(f[5]),
                            f[6].isEmpty() ? List.of() : List.of(f[6].split("\u0002"))));
                }
                return new SyncTitleDataPacket(entries);
            });

    /**
     * One title: a id, b name, c rarity, d description, e unlocked, f active (the one worn), g bonus lines.
     */
    public record TitleEntry(String a, String b, String c, String d, boolean e, boolean f, List<String> g) {
        public TitleEntry {
            g = List.copyOf(g);
        }
    }

    @Override
    public CustomPacketPayload.Type<SyncTitleDataPacket> type() {
        return TYPE;
    }
}
