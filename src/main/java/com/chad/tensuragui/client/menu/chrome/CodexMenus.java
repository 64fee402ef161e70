package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.compat.elitetensura.EliteTensuraCompat;
import com.chad.tensuragui.client.compat.foxwiki.FoxWikiCompat;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.menu.action.MenuActions;
import com.chad.tensuragui.client.menu.data.CodexData;
import com.chad.tensuragui.client.menu.data.QuestData;
import com.chad.tensuragui.client.menu.view.PrestigeView;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel;
import com.chad.tensuragui.client.rebirth.RaceCompendium;
import com.chad.tensuragui.client.rebirth.tree.EvolutionTree;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.compat.Mods;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

/**
 * The {@link Popover} menus opened from the Codex tray: the archives of honours and the settings menu. Built-in
 * honours detect their mod through {@link Mods} and only touch the compat classes when that mod is present.
 */
public final class CodexMenus {

    /** One honour entry: a mod feature with its glyph or texture icon, the providing mod and its action. */
    public record Honour(String id, @Nullable Sprite glyph, @Nullable ResourceLocation texture, String modId, Runnable action) {
        public Component title() {
            return Component.translatable("tensura_gui.honour." + id);
        }

        public Component desc() {
            return Component.translatable("tensura_gui.honour." + id + ".desc");
        }

        /** The tooltip line naming the mod that provides this honour. */
        public Component from() {
            return Component.translatable("tensura_gui.tooltip.from_mod", CodexData.modName(modId));
        }
    }

    /** Tensura's settings cog, used for the settings entries. */
    public static final ResourceLocation SETTINGS_ICON =
            ResourceLocation.fromNamespaceAndPath("tensura", "textures/gui/settings_icon.png");

    private CodexMenus() {
    }

    /**
     * The honours available for the installed mods, in display order. The skill-lock and evolution-tree entries
     * are left out while the Inventory tab is open; {@code settings} appends the Tensura settings entry.
     */
    public static List<Honour> honours(boolean settings) {
        List<Honour> out = new ArrayList<>();
        // The Inventory check reads the current screen at call time, so the list changes with the
        // active tab.
        boolean inventoryView = Minecraft.getInstance().screen instanceof UnifiedMenuScreen m
                && m.tab() == MenuTab.INVENTORY;
        if (Mods.tensuraQuests()) {
            // A null texture means the entry is drawn from the glyph sprite.
            out.add(new Honour("quest_book", Sprites.Icon.QUEST, null, "tensura_quests", QuestData::openBook));
        }
        if (Mods.eliteTensura()) {
            out.add(new Honour("codex", Sprites.Icon.CODEX, null, "elitetensura",
                    () -> MenuActions.leaveMenuThen(EliteTensuraCompat::openCodex)));
        }
        if (Mods.foxWiki()) {
            out.add(new Honour("archive", Sprites.Icon.SCROLL, null, "foxablazeaqzl_wiki",
                    () -> MenuActions.leaveMenuThen(FoxWikiCompat::openWiki)));
        }
        if (Mods.slimeThroneExtras() && !inventoryView) {
            out.add(new Honour("skill_lock", Sprites.Icon.LOCK, null, "stextras",
                    () -> PrestigeView.open(PrestigeModel.Section.SKILL_LOCKS)));
        }
        if (!inventoryView) {
            out.add(new Honour("evolution_tree", Sprites.Icon.TREE, null,
                    EvolutionTree.available() ? "tensura_gui" : "tensura",
                    () -> EvolutionTree.openFromCodex(null)));
        }
        if (RaceCompendium.available()) {
            out.add(new Honour("races", Sprites.Icon.BOOK, null, "tensura_gui", RaceCompendium::openFromCodex));
        }
        if (settings) {
            // The settings entry has no glyph and uses SETTINGS_ICON as its texture instead.
            out.add(new Honour("settings", null, SETTINGS_ICON, "tensura", MenuActions::openTensuraSettings));
        }
        return out;
    }

    /**
     * The Archives popover, each entry wired to its honour's action. {@code quests} is the quest-claim count; a
     * positive value is appended to the Quest Book title and added as the second line of its tooltip.
     */
    public static Popover archives(BooleanSupplier enabled, int quests) {
        List<Popover.Entry> list = new ArrayList<>();
        // honours(false) leaves the settings entry out of the Archives.
        for (Honour honour : honours(false)) {
            Component title = honour.title();
            // A mutable copy, so the claim line can be inserted at index 1.
            List<Component> lore = new ArrayList<>(List.of(honour.title(), honour.desc(), honour.from()));
            if (quests > 0 && honour.id().equals("quest_book")) {
                // The literal count is tinted with a colour that has no alpha byte. The same hue
                // is used for the claim line.
                title = honour.title().copy().append(Component.literal("  " + quests).withColor(0xF0CC6E));
                lore.add(1, Component.translatable("tensura_gui.honour.quest_book.claim", quests).withColor(0xF0CC6E));
            }
            list.add(new Popover.Entry(honour.glyph(), title, enabled, honour.action(), lore));
        }
        return new Popover(list, 20, 150);
    }

    /** The tray tooltip: the archives heading, the wrapped list of honour names and the quest-claim count. */
    public static List<Component> archivesTooltip(int quests) {
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("tensura_gui.codex.tray.archives"));
        StringBuilder names = new StringBuilder();
        for (Honour honour : honours(false)) {
            if (names.length() > 0) {
                names.append(", ");
            }
            names.append(honour.title().getString());
        }
        for (Component line : FitText.wrap(Component.literal(names.toString()), 200)) {
            // The alpha byte is masked off because component colours take RGB only.
            lines.add(line.copy().withColor(Palette.muted() & 0xFFFFFF));
        }
        if (quests > 0) {
            lines.add(Component.translatable("tensura_gui.codex.tray.archives.claim", quests).withColor(0xF0CC6E));
        }
        return lines;
    }

    /** The settings popover: Tensura's config and the interface settings entry. */
    public static Popover settings(BooleanSupplier enabled, Runnable portraitRow) {
        List<Popover.Entry> list = new ArrayList<>();
        list.add(new Popover.Entry(null, Component.translatable("tensura_gui.codex.settings.tensura"), enabled,
                MenuActions::openTensuraSettings,
                List.of(Component.translatable("tensura_gui.codex.settings.tensura"), Component.translatable("tensura_gui.honour.settings.desc")),
                SETTINGS_ICON));
        // The interface entry is always enabled, independent of the enabled supplier passed in.
        list.add(new Popover.Entry(Sprites.Icon.EYE, Component.translatable("tensura_gui.codex.settings.interface"), () -> true,
                portraitRow, List.of(Component.translatable("tensura_gui.codex.settings.interface"),
                        Component.translatable("tensura_gui.codex.settings.interface.desc"))));
        return new Popover(list, 20, 0);
    }
}
