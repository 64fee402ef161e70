package top.theillusivec4.curios;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;

import top.theillusivec4.curios.client.gui.CuriosScreen;
import top.theillusivec4.curios.common.inventory.container.CuriosContainer;
import top.theillusivec4.curios.common.network.client.CPacketOpenCurios;
import top.theillusivec4.curios.common.network.client.CPacketPage;
import top.theillusivec4.curios.common.network.client.CPacketToggleCosmetics;

/**
 * Stand-in-internal part of Curios (not Curios' API): each player's curio slot types and their stacks, keyed by the
 * player's UUID so the client and the integrated server see the same slots, and the payload handlers. The launcher
 * calls {@link #init(IEventBus)} with the mod bus when the world file lists {@code curios}, and
 * {@link #setSlots(UUID, Map, boolean)} to give a player slots.
 */
public final class CuriosStandIn {
    private record Slots(Map<String, Integer> counts, boolean cosmetics) {
    }

    private static final Map<UUID, Slots> SLOTS = new ConcurrentHashMap<>();
    private static final Map<String, SimpleContainer> STACKS = new ConcurrentHashMap<>();
    private static final AtomicInteger CONTAINER_IDS = new AtomicInteger(100);

    private CuriosStandIn() {
    }

    /** Gives the player curio slots: identifier (ring, necklace...) to count, in order; cosmetics adds a cosmetic set. */
    public static void setSlots(UUID player, Map<String, Integer> counts, boolean cosmetics) {
        SLOTS.put(player, new Slots(new LinkedHashMap<>(counts), cosmetics));
    }

    /** The player's slot types in order (identifier to count); empty when none were given. */
    public static Map<String, Integer> slots(UUID player) {
        Slots slots = SLOTS.get(player);
        return slots == null ? Map.of() : slots.counts();
    }

    /** Whether the player's slots have a cosmetic set. */
    public static boolean cosmetics(UUID player) {
        Slots slots = SLOTS.get(player);
        return slots != null && slots.cosmetics();
    }

    /** The stacks of one slot type of the player (the cosmetic set apart), shared by both sides. */
    public static SimpleContainer stacks(UUID player, String identifier, boolean cosmetic) {
        int size = Math.max(1, slots(player).getOrDefault(identifier, 0));
        String key = player + "/" + identifier + (cosmetic ? "/cosmetic/" : "/") + size;
        return STACKS.computeIfAbsent(key, k -> new SimpleContainer(size));
    }

    // ---------------------------------------------------------------- networking

    /** Registers Curios' payload handlers on the mod bus. */
    public static void init(IEventBus modBus) {
        modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            PayloadRegistrar registrar = event.registrar("curios");
            registrar.playToServer(CPacketOpenCurios.TYPE, CPacketOpenCurios.STREAM_CODEC, CuriosStandIn::openOnServer);
            registrar.playToServer(CPacketPage.TYPE, CPacketPage.STREAM_CODEC, CuriosStandIn::pageOnServer);
            registrar.playToServer(CPacketToggleCosmetics.TYPE, CPacketToggleCosmetics.STREAM_CODEC,
                    CuriosStandIn::toggleOnServer);
            registrar.playToClient(OpenScreen.TYPE, OpenScreen.STREAM_CODEC, CuriosStandIn::openOnClient);
        });
    }

    /** Server side of the open request: opens a Curios container with the carried stack and tells the client. */
    private static void openOnServer(CPacketOpenCurios payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        int id = CONTAINER_IDS.incrementAndGet();
        CuriosContainer menu = new CuriosContainer(id, player);
        // The menu is set directly rather than through ServerPlayer.openMenu, so no slot sync or
        // listener is set up, unlike Curios.
        menu.setCarried(payload.carried());
        player.containerMenu = menu;
        PacketDistributor.sendToPlayer(player, new OpenScreen(id, payload.carried()));
    }

    private static void pageOnServer(CPacketPage payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof CuriosContainer menu && menu.containerId == payload.windowId()) {
            if (payload.next()) menu.nextPage();
            else menu.prevPage();
        }
    }

    private static void toggleOnServer(CPacketToggleCosmetics payload, IPayloadContext context) {
        if (context.player().containerMenu instanceof CuriosContainer menu && menu.containerId == payload.windowId()) {
            menu.toggleCosmetics();
        }
    }

    /** Client side of the open: the client's Curios container and screen. */
    private static void openOnClient(OpenScreen payload, IPayloadContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        CuriosContainer menu = new CuriosContainer(payload.containerId(), player);
        menu.setCarried(payload.carried());
        player.containerMenu = menu;
        minecraft.setScreen(new CuriosScreen(menu, player.getInventory(), Component.translatable("container.crafting")));
    }

    /** The server's answer to an open request (Curios opens its menu through the game's open-screen packet). */
    public record OpenScreen(int containerId, ItemStack carried) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenScreen> TYPE =
                new CustomPacketPayload.Type<>(ResourceLocation.fromNamespaceAndPath("curios", "open_screen"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreen> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> buf.writeUtf(payload.containerId() + " " + writeStack(payload.carried()), 32767),
                buf -> {
                    String[] parts = buf.readUtf(32767).split(" ", 2);
                    return new OpenScreen(Integer.parseInt(parts[0]), readStack(parts.length > 1 ? parts[1] : ""));
                });

        @Override
        public CustomPacketPayload.Type<OpenScreen> type() {
            return TYPE;
        }
    }

    /** A stack as "namespace:path count" (empty for an empty stack), for the payload codecs. */
    public static String writeStack(ItemStack stack) {
        // Only the item id and count are kept, so data components such as enchantments or custom
        // names are dropped, unlike Minecraft's item stack codec, which sends them.
        if (stack == null || stack.isEmpty()) return "";
        return BuiltInRegistries.ITEM.getKey(stack.getItem()) + " " + stack.getCount();
    }

    public static ItemStack readStack(String text) {
        String[] parts = text.trim().split(" ");
        if (parts.length < 2) return ItemStack.EMPTY;
        return new ItemStack(BuiltInRegistries.ITEM.get(ResourceLocation.parse(parts[0])), Integer.parseInt(parts[1]));
    }
}
