package net.minecraft.client.main;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import io.github.manasmods.manascore.race.api.ManasRace;
import io.github.manasmods.manascore.race.api.RaceAPI;
import io.github.manasmods.manascore.skill.api.SkillAPI;
import io.github.manasmods.tensura.TensuraWorld;
import io.github.manasmods.tensura.race.TensuraRace;
import io.github.manasmods.tensura.race.template.DefaultRace;
import io.github.manasmods.tensura.race.template.EvolutionRequirement;
import io.github.manasmods.tensura.storage.TensuraPlayerData;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AnvilMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.DispenserMenu;
import net.minecraft.world.inventory.MenuConstructor;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.CreativeModeTabRegistry;
import net.p3pp3rf1y.sophisticatedbackpacks.BackpacksStandIn;
import net.p3pp3rf1y.sophisticatedbackpacks.backpack.BackpackItem;
import net.p3pp3rf1y.sophisticatedbackpacks.util.PlayerInventoryProvider;
import org.crypticdev.stextras.quest.definition.QuestCategory;
import org.crypticdev.stextras.quest.definition.QuestDefinition;
import org.crypticdev.stextras.quest.registry.QuestRegistry;
import org.crypticdev.stextras.storage.STExtarsStorage;
import top.theillusivec4.curios.CuriosStandIn;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import static net.minecraft.client.main.Main.array;
import static net.minecraft.client.main.Main.intOr;
import static net.minecraft.client.main.Main.strOr;

/**
 * Stand-in launcher's reader of the world file's game content: the races and skills the stand-in Tensura
 * registers, the items and containers, and the player's race, skills, mastery, energies, inventory and curios.
 */
final class WorldFile {

    private static final List<MenuType<ChestMenu>> CHESTS = List.of(MenuType.GENERIC_9x1, MenuType.GENERIC_9x2,
        MenuType.GENERIC_9x3, MenuType.GENERIC_9x4, MenuType.GENERIC_9x5, MenuType.GENERIC_9x6);
    private static JsonObject containers = new JsonObject();

    private WorldFile() {}

    /** {@code skills: [{id, name, type}]}, {@code races: [{id, name, difficulty, starting, evolutions, ep, skills}]}. */
    static void registries(JsonObject world) {
        items(world);
        containers = world.has("containers") ? world.getAsJsonObject("containers") : new JsonObject();
        for (JsonElement e : array(world, "skills")) {
            JsonObject s = e.getAsJsonObject();
            TensuraWorld.registerSkill(s.get("id").getAsString(), strOr(s, "name", null), strOr(s, "type", "COMMON"));
            if (s.has("modes")) TensuraWorld.setModes(s.get("id").getAsString(),
                array(s, "modes").asList().stream().map(JsonElement::getAsString).toList());
        }
        for (JsonElement e : array(world, "races")) {
            JsonObject r = e.getAsJsonObject();
            String difficulty = strOr(r, "difficulty", null);
            DefaultRace race = TensuraWorld.registerRace(r.get("id").getAsString(), strOr(r, "name", null),
                difficulty == null ? null : ManasRace.Difficulty.valueOf(difficulty.toUpperCase(Locale.ROOT)));
            race.setStartingRace(!r.has("starting") || r.get("starting").getAsBoolean());
            for (JsonElement next : array(r, "evolutions")) race.addNextEvolution(ResourceLocation.parse(next.getAsString()));
            for (JsonElement skill : array(r, "intrinsic")) race.addIntrinsicSkill(ResourceLocation.parse(skill.getAsString()));
        }
        // Requirements sit on the race evolved into: an EP threshold and skills to own, sharing the 100%.
        for (JsonElement e : array(world, "races")) {
            JsonObject r = e.getAsJsonObject();
            TensuraRace race = (TensuraRace) RaceAPI.getRaceRegistry().get(ResourceLocation.parse(r.get("id").getAsString()));
            float weight = 100f / Math.max(1, (r.has("ep") ? 1 : 0) + array(r, "needs").size());
            if (r.has("ep")) race.addRequirement(new EvolutionRequirement.EPRequirement(r.get("ep").getAsDouble()), weight);
            for (JsonElement skill : array(r, "needs")) race.addRequirement(new EvolutionRequirement.AbilityRequirement(
                SkillAPI.getSkillRegistry().get(ResourceLocation.parse(skill.getAsString())), false), weight);
        }
    }

    /** {@code player: {name, mode, race, magicule: [now, max], aura: [now, max], skills: [{id, mastery}]}}. */
    static void player(JsonObject p, LocalPlayer client, ServerPlayer server) {
        if (p.has("race")) TensuraWorld.setRace(client.getUUID(), p.get("race").getAsString());
        TensuraPlayerData data = TensuraWorld.data(client.getUUID());
        if (p.has("magicule")) data.setMagicule(p.getAsJsonArray("magicule").get(0).getAsDouble(),
            p.getAsJsonArray("magicule").get(1).getAsDouble());
        if (p.has("aura")) data.setAura(p.getAsJsonArray("aura").get(0).getAsDouble(),
            p.getAsJsonArray("aura").get(1).getAsDouble());
        for (JsonElement e : array(p, "skills")) {
            JsonObject s = e.getAsJsonObject();
            TensuraWorld.giveSkill(client.getUUID(), s.get("id").getAsString(),
                s.has("mastery") ? s.get("mastery").getAsDouble() : 0);
        }
        inventory(p, client, server);
        curios(p, client);
        progress(p, client.getUUID());
    }

    /**
     * {@code items: [{id, name, tags, tab}]}: registered under their ids with their names and item tags, and listed in a
     * creative tab titled {@code tab} (else the namespace). A Sophisticated Backpacks {@code ...backpack} is a backpack
     * ({@code slots}, {@code upgrades}: 27 and 1 unless given).
     */
    private static void items(JsonObject world) {
        Map<String, List<Item>> tabs = new LinkedHashMap<>();
        for (JsonElement e : array(world, "items")) {
            JsonObject i = e.getAsJsonObject();
            ResourceLocation id = ResourceLocation.parse(i.get("id").getAsString());
            Item item = Registry.register(BuiltInRegistries.ITEM, id,
                id.getNamespace().equals("sophisticatedbackpacks") && id.getPath().endsWith("backpack")
                    ? new BackpackItem(intOr(i, "slots", 27), intOr(i, "upgrades", 1)) : new Item(new Item.Properties()));
            if (i.has("name")) item.setName(Component.literal(i.get("name").getAsString()));
            for (JsonElement tag : array(i, "tags")) ((MappedRegistry<Item>) BuiltInRegistries.ITEM)
                .addToTag(TagKey.create(Registries.ITEM, ResourceLocation.parse(tag.getAsString())), item);
            tabs.computeIfAbsent(strOr(i, "tab", id.getNamespace()), t -> new ArrayList<>()).add(item);
        }
        List<CreativeModeTab> sorted = new ArrayList<>(CreativeModeTabRegistry.getSortedCreativeModeTabs());
        tabs.forEach((title, items) -> sorted.add(Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB,
            ResourceLocation.fromNamespaceAndPath(BuiltInRegistries.ITEM.getKey(items.getFirst()).getNamespace(),
                title.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_.-]", "_")),
            CreativeModeTab.builder().title(Component.literal(title)).icon(() -> new ItemStack(items.getFirst()))
                .displayItems((params, out) -> items.forEach(out::accept)).build())));
        CreativeModeTabRegistry.setSortedCreativeModeTabs(sorted);
    }

    /** A stack of {@code {id, count}}; an id the world file does not list is registered as a plain item. */
    private static ItemStack stack(JsonObject s) {
        ResourceLocation id = ResourceLocation.parse(s.get("id").getAsString());
        Item item = BuiltInRegistries.ITEM.containsKey(id) ? BuiltInRegistries.ITEM.get(id)
            : Registry.register(BuiltInRegistries.ITEM, id, new Item(new Item.Properties()));
        return new ItemStack(item, intOr(s, "count", 1));
    }

    /** Puts the stacks of {@code items: [{slot, id, count}]} into the container. */
    private static void fill(SimpleContainer container, JsonObject o) {
        for (JsonElement e : array(o, "items")) container.setItem(e.getAsJsonObject().get("slot").getAsInt(), stack(e.getAsJsonObject()));
    }

    /**
     * {@code player.items: [{slot, id, count, items}]} in both sides' inventories (0-8 the hotbar, 9-35 the rest, 36-39
     * armor, 40 the offhand); a backpack's {@code items: [{slot, id, count}]} are its storage.
     */
    private static void inventory(JsonObject p, LocalPlayer client, ServerPlayer server) {
        for (JsonElement e : array(p, "items")) {
            JsonObject s = e.getAsJsonObject();
            int slot = s.get("slot").getAsInt();
            for (Player player : List.of(client, server)) {
                ItemStack stack = stack(s);
                if (stack.getItem() instanceof BackpackItem pack) BackpacksStandIn.give(player, slot, pack);
                else player.getInventory().setItem(slot, stack);
            }
            if (client.getInventory().getItem(slot).getItem() instanceof BackpackItem pack) {
                fill(BackpacksStandIn.contents(client.getUUID(), PlayerInventoryProvider.MAIN_INVENTORY, slot, pack.getNumberOfSlots()), s);
            }
        }
    }

    /** {@code player.curios: {slots: {ring: 2, ...}, cosmetics, equipped: [{slot, index, id}]}}, kept for both sides. */
    private static void curios(JsonObject p, LocalPlayer client) {
        if (!p.has("curios")) return;
        JsonObject c = p.getAsJsonObject("curios");
        Map<String, Integer> slots = new LinkedHashMap<>();
        if (c.has("slots")) c.getAsJsonObject("slots").entrySet().forEach(s -> slots.put(s.getKey(), s.getValue().getAsInt()));
        CuriosStandIn.setSlots(client.getUUID(), slots, c.has("cosmetics") && c.get("cosmetics").getAsBoolean());
        for (JsonElement e : array(c, "equipped")) {
            JsonObject s = e.getAsJsonObject();
            CuriosStandIn.stacks(client.getUUID(), s.get("slot").getAsString(), false).setItem(intOr(s, "index", 0), stack(s));
        }
    }

    /**
     * {@code open <block>}: the server opens the block's menu as when the player uses it, the client its screen.
     * {@code containers: {chest: {title, rows, items: [{slot, id, count}]}, dispenser: {...}, anvil: {...}}}.
     */
    static void open(String block) {
        // Each call builds new contents from the world file, so items moved in an opened container
        // are gone the next time it opens. In the game, a chest's or dispenser's block entity
        // keeps its items between openings.
        JsonObject c = containers.has(block) ? containers.getAsJsonObject(block) : new JsonObject();
        int rows = Math.clamp(intOr(c, "rows", 3), 1, 6);
        SimpleContainer contents = new SimpleContainer(switch (block) {
            case "chest" -> rows * 9;
            case "dispenser" -> 9;
            case "anvil" -> 2;
            default -> throw new IllegalArgumentException("no container " + block);
        });
        fill(contents, c);
        MenuConstructor menu = switch (block) {
            case "chest" -> (id, inventory, player) -> new ChestMenu(CHESTS.get(rows - 1), id, inventory, contents, rows);
            case "dispenser" -> (id, inventory, player) -> new DispenserMenu(id, inventory, contents);
            default -> (id, inventory, player) -> new AnvilMenu(id, inventory, contents);
        };
        // The menu always goes to the first player on the singleplayer server, not to a player who
        // used a block as in the game.
        ServerPlayer server = Minecraft.getInstance().getSingleplayerServer().getPlayerList().getPlayers().getFirst();
        server.openMenu(new SimpleMenuProvider(menu, Component.literal(strOr(c, "title", block))));
    }

    /**
     * {@code player: {skillLocks, awakening: {demonLordSeed, heroEgg, souls}, stextras: {soulGrade, soulLevels,
     * prestige, lockable, dailyQuests: [{id, name, amount, progress, done}], raceQuests: [{..., race}]}}}.
     */
    static void progress(JsonObject p, UUID player) {
        TensuraPlayerData data = TensuraWorld.data(player);
        if (p.has("skillLocks")) data.setBonusSkillLock(p.get("skillLocks").getAsInt());
        if (p.has("awakening")) {
            JsonObject a = p.getAsJsonObject("awakening");
            data.setDemonLordSeed(a.has("demonLordSeed") && a.get("demonLordSeed").getAsBoolean());
            data.setHeroEgg(a.has("heroEgg") && a.get("heroEgg").getAsBoolean());
            data.setSoulPoints(intOr(a, "souls", 0));
        }
        if (!p.has("stextras")) return;
        JsonObject st = p.getAsJsonObject("stextras");
        STExtarsStorage.Data ste = STExtarsStorage.of(player);
        ste.setSoulGrade(intOr(st, "soulGrade", 0));
        data.setResetCounter(intOr(st, "prestige", 0));
        for (JsonElement level : array(st, "soulLevels")) {
            STExtarsStorage.Player.CONFIG_PRESTIGE.soulGradeLevelThresholds.add(level.getAsInt());
        }
        for (JsonElement id : array(st, "lockable")) STExtarsStorage.Player.CONFIG_SKILL_LOCK.validSkillsTOLock.add(id.getAsString());
        for (String track : List.of("dailyQuests", "raceQuests")) {
            for (JsonElement e : array(st, track)) {
                JsonObject q = e.getAsJsonObject();
                QuestDefinition quest = new QuestDefinition(ResourceLocation.parse(q.get("id").getAsString()),
                    track.equals("dailyQuests") ? QuestCategory.DAILY : QuestCategory.RACE_PRESTIGE);
                quest.name = strOr(q, "name", null);
                quest.amount = intOr(q, "amount", 0);
                String race = strOr(q, "race", strOr(p, "race", null));
                if (quest.category == QuestCategory.RACE_PRESTIGE && race != null) quest.raceId = ResourceLocation.parse(race);
                QuestRegistry.INSTANCE.register(quest);
                ste.startQuest(quest);
                ste.setProgress(quest.id, intOr(q, "progress", 0));
                if (q.has("done") && q.get("done").getAsBoolean()) ste.completeQuest(quest);
            }
        }
    }
}
