package net.p3pp3rf1y.sophisticatedbackpacks;

import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.client.gui.BackpackScreen;
import net.p3pp3rf1y.sophisticatedbackpacks.common.gui.BackpackContainer;
import net.p3pp3rf1y.sophisticatedbackpacks.network.BackpackOpenPayload;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;

/**
 * Stand-in-internal part of Sophisticated Backpacks (not its API): backpack contents and installed upgrades, keyed by
 * the player's UUID, inventory handler and slot so both sides see the same backpack, and the payload handlers. The
 * launcher calls {@link #init(IEventBus)} with the mod bus when the world file lists {@code sophisticatedbackpacks},
 * {@link #give} to put a backpack in a player's inventory and {@link #installUpgrades} to give it upgrades.
 */
public final class BackpacksStandIn {
    private static final Map<String, SimpleContainer> CONTAINERS = new ConcurrentHashMap<>();
    private static final Map<String, List<String>> UPGRADES = new ConcurrentHashMap<>();
    private static final AtomicInteger CONTAINER_IDS = new AtomicInteger(1000);

    private BackpacksStandIn() {
    }

    /** Puts a backpack into a main inventory slot of the player (do it for the client and the server player). */
    public static ItemStack give(Player player, int inventorySlot, BackpackItem backpack) {
        ItemStack stack = new ItemStack(backpack, 1);
        player.getInventory().setItem(inventorySlot, stack);
        return stack;
    }

    /** Installs upgrades that have settings (one settings tab each) in the backpack at a handler slot. */
    public static void installUpgrades(UUID player, String handlerName, int slot, List<String> upgrades) {
        UPGRADES.put(key(player, handlerName, slot), List.copyOf(upgrades));
    }

    public static List<String> upgrades(UUID player, String handlerName, int slot) {
        return UPGRADES.getOrDefault(key(player, handlerName, slot), List.of());
    }

    /** The stacks stored in the backpack at a handler slot. */
    public static SimpleContainer contents(UUID player, String handlerName, int slot, int size) {
        // Contents stay with player, handler, slot and size, not with the backpack: moved to
        // another slot or given another size, it shows a fresh empty container.
        return CONTAINERS.computeIfAbsent(key(player, handlerName, slot) + "/storage/" + size,
                k -> new SimpleContainer(Math.max(1, size)));
    }

    /** The upgrade stacks of the backpack at a handler slot. */
    public static SimpleContainer upgradeSlots(UUID player, String handlerName, int slot, int size) {
        return CONTAINERS.computeIfAbsent(key(player, handlerName, slot) + "/upgrades/" + size,
                k -> new SimpleContainer(Math.max(1, size)));
    }

    private static String key(UUID player, String handlerName, int slot) {
        return player + "/" + handlerName + "/" + slot;
    }

    // ---------------------------------------------------------------- networking

    /** Registers Sophisticated Backpacks' payload handlers on the mod bus. */
    public static void init(IEventBus modBus) {
        modBus.addListener((final RegisterPayloadHandlersEvent event) -> {
            var registrar = event.registrar("sophisticatedbackpacks");
            registrar.playToServer(BackpackOpenPayload.TYPE, BackpackOpenPayload.STREAM_CODEC, BackpacksStandIn::openOnServer);
            registrar.playToClient(OpenScreen.TYPE, OpenScreen.STREAM_CODEC, BackpacksStandIn::openOnClient);
        });
    }

    /** Server side of the open request: opens the backpack's container when the slot holds a backpack. */
    private static void openOnServer(BackpackOpenPayload payload, IPayloadContext context) {
        if (!(context.player() instanceof ServerPlayer player)) return;
        ItemStack stack = PlayerInventoryProvider.get().getBackpack(player, payload.handlerName(), payload.slotIndex());
        if (!(stack.getItem() instanceof BackpackItem item)) return;
        // Ids come from one shared counter starting at 1001, not from the game's per-player
        // container counter used when opening a menu.
        int id = CONTAINER_IDS.incrementAndGet();
        player.containerMenu = new BackpackContainer(id, player, payload.handlerName(), payload.slotIndex(), item);
        PacketDistributor.sendToPlayer(player, new OpenScreen(id, payload.handlerName(), payload.slotIndex()));
    }

    private static void openOnClient(OpenScreen payload, IPayloadContext context) {
        Minecraft minecraft = Minecraft.getInstance();
        LocalPlayer player = minecraft.player;
        if (player == null) return;
        ItemStack stack = PlayerInventoryProvider.get().getBackpack(player, payload.handlerName(), payload.slot());
        if (!(stack.getItem() instanceof BackpackItem item)) return;
        BackpackContainer menu = new BackpackContainer(payload.containerId(), player, payload.handlerName(),
                payload.slot(), item);
        player.containerMenu = menu;
        minecraft.setScreen(new BackpackScreen(menu, player.getInventory(), stack.getHoverName()));
    }

    /** The server's answer to an open request (the mod opens its menu through the game's open-screen packet). */
    public record OpenScreen(int containerId, String handlerName, int slot) implements CustomPacketPayload {
        public static final CustomPacketPayload.Type<OpenScreen> TYPE = new CustomPacketPayload.Type<>(
                ResourceLocation.fromNamespaceAndPath("sophisticatedbackpacks", "open_screen"));
        public static final StreamCodec<RegistryFriendlyByteBuf, OpenScreen> STREAM_CODEC = StreamCodec.ofMember(
                (payload, buf) -> buf.writeUtf(payload.containerId() + "\n" + payload.handlerName() + "\n" + payload.slot(), 32767),
                buf -> {
                    String[] parts = buf.readUtf(32767).split("\n", -1);
                    return new OpenScreen(Integer.parseInt(parts[0]), parts[1], Integer.parseInt(parts[2]));
                });

        @Override
        public CustomPacketPayload.Type<OpenScreen> type() {
            return TYPE;
        }
    }
}
