/*
 * Picks the description text for a skill entry from several optional sources and builds the
 * compact paragraphs shown for a selected mode. text ranks Rebalanced corrected text, Fox wiki
 * text and then the skill's own description. paragraphs prefers Rebalanced compact numbers and
 * falls back to a compacted description. version folds the sources' generation counters into one
 * number for callers to compare.
 */
package com.chad.tensuragui.client.menu.data;

import com.chad.tensuragui.client.compat.rebalanced.SkillNumbersTabCompat;
import com.chad.tensuragui.client.rebirth.data.RebirthResources;
import com.chad.tensuragui.client.rebirth.data.compat.FoxWikiTextCompat;
import com.chad.tensuragui.client.rebirth.data.compat.RebalancedTipsCompat;
import com.chad.tensuragui.compat.Mods;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;

/** Builds ability descriptions from Rebalanced tips, the Fox wiki text, or the skill's own description. */
public final class AbilityDescriptions {
    private AbilityDescriptions() {
    }

    public static long version() {
        // Without Rebalanced this part is 0. Otherwise, snapshot 2 and compact 5 give 2*31 + 5 =
        // 67.
        long rebalanced = Mods.tensuraRebalanced()
                ? RebalancedTipsCompat.snapshotVersion() * 31L
                + SkillNumbersTabCompat.compactVersion() : 0L;
        // Generation 3 combined with that 67 gives 3*31 + 67 = 160.
        return RebirthResources.INSTANCE.generation() * 31L + rebalanced;
    }

    public static List<String> text(Player player, SkillEntry entry) {
        boolean rebalanced = Mods.tensuraRebalanced();
        List<String> corrected = rebalanced
                ? RebalancedTipsCompat.correctedText(player, entry.id()) : List.of();
        // Corrected text wins outright when Rebalanced marks it as replacing the wiki, or when the
        // Fox wiki mod is absent.
        if (!corrected.isEmpty() && (RebalancedTipsCompat.replacesWiki(entry.id())
                || !Mods.foxWiki())) {
            return DescriptionText.paragraphs(corrected);
        }
        // Wiki text is skipped for entries Rebalanced hides. A null string, or one that yields no
        // paragraphs, falls through.
        if (Mods.foxWiki() && (!rebalanced || !RebalancedTipsCompat.hidden(entry.id()))) {
            String raw = FoxWikiTextCompat.description(entry.id());
            if (raw != null) {
                List<String> milestones = DescriptionText.paragraphs(List.of(raw));
                if (!milestones.isEmpty()) {
                    return milestones;
                }
            }
        }
        // Corrected text that lost only to the wiki is used when the wiki gave nothing.
        if (!corrected.isEmpty()) {
            return DescriptionText.paragraphs(corrected);
        }
        // The skill's own description is the last resort. Runtime errors and LinkageError, such as
        // from a missing class, yield an empty list.
        try {
            return DescriptionText.paragraphs(List.of(
                    entry.skill().getSkillDescription().getString()));
        } catch (RuntimeException | LinkageError ignored) {
            return List.of();
        }
    }

    public static List<Component> paragraphs(Player player, SkillEntry entry, int mode) {
        List<Component> out = new ArrayList<>();
        // The mode header line is added only for skills that have modes.
        if (entry.modes() > 0) {
            out.add(Component.translatable("tensura_gui.abilities.selected_mode",
                    entry.modeName(mode)).withStyle(ChatFormatting.AQUA));
        }
        // The mode name is passed as plain text, or as an empty string for modeless skills.
        List<String> raw = Mods.tensuraRebalanced()
                ? SkillNumbersTabCompat.compact(player, entry.id(), mode,
                entry.modes() > 0 ? entry.modeName(mode).getString() : "")
                : List.of();
        if (raw.isEmpty()) {
            try {
                raw = DescriptionText.compactFallback(
                        entry.skill().getSkillDescription().getString());
            } catch (RuntimeException | LinkageError ignored) {
                raw = List.of();
            }
        }
        for (String value : raw) {
            out.add(compactParagraph(value));
        }
        // The shift hint, after a blank line, appears only when Rebalanced has a detailed block
        // for this skill.
        if (Mods.tensuraRebalanced() && !SkillNumbersTabCompat.block(
                player, entry.id()).isEmpty()) {
            out.add(Component.empty());
            out.add(Component.translatable("tensura_gui.abilities.shift_details")
                    .withStyle(ChatFormatting.GRAY));
        }
        return List.copyOf(out);
    }

    public static Component compactParagraph(String value) {
        // "Mastered: +10%" becomes a gold bold "Mastered:" followed by a plain " +10%". Any other
        // string stays a single plain literal.
        if (value.startsWith("Mastered:")) {
            return Component.empty()
                    .append(Component.literal("Mastered:").withStyle(
                            ChatFormatting.GOLD, ChatFormatting.BOLD))
                    .append(Component.literal(value.substring("Mastered:".length())));
        }
        return Component.literal(value);
    }
}
