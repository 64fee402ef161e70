/*
 * Recolours the Great Sage client screens by rewriting integer colour literals inside their
 * drawing code. Both handlers watch for the same fixed set of literals. Mixin passes each handler
 * the literal found at a load site, and the host bytecode then uses whatever GreatSageTint.blue
 * returns in its place. Instance methods of the targets go to the instance handler and static
 * methods go to the static one, because a ModifyConstant handler must match the staticness of the
 * method it is injected into. @Pseudo together with require = 0 lets the mixin load without error
 * when the target classes or any listed method are absent.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.greatsage.GreatSageTint;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.Constant;
import org.spongepowered.asm.mixin.injection.ModifyConstant;

/** Passes the Great Sage palette colour constants through {@link GreatSageTint#blue(int)}. */
@Pseudo
@Mixin(targets = {
        "dev.dedek.greatsage.client.AnalysisBoard",
        "dev.dedek.greatsage.client.AnnouncementOverlay",
        "dev.dedek.greatsage.client.ArchiveView",
        "dev.dedek.greatsage.client.BattleView",
        "dev.dedek.greatsage.client.CapstoneBreak",
        "dev.dedek.greatsage.client.CompactAnnouncement",
        "dev.dedek.greatsage.client.EvolutionFx",
        "dev.dedek.greatsage.client.RaceCarousel",
        "dev.dedek.greatsage.client.RaphaelFx",
        "dev.dedek.greatsage.client.SageBackdrop",
        "dev.dedek.greatsage.client.SageCore",
        "dev.dedek.greatsage.client.SageDialogue",
        "dev.dedek.greatsage.client.SageFilters",
        "dev.dedek.greatsage.client.SageMenuFx",
        "dev.dedek.greatsage.client.SageMenuScreen",
        "dev.dedek.greatsage.client.SageTips",
        "dev.dedek.greatsage.client.SettingsView",
        "dev.dedek.greatsage.client.SkillCatalogue",
        "dev.dedek.greatsage.client.SkillGraph",
        "dev.dedek.greatsage.client.SkillTreeView",
        "dev.dedek.greatsage.client.Subtitles",
        "dev.dedek.greatsage.client.VoiceHud",
        "dev.dedek.greatsage.client.VoiceInstallOverlay",
        "dev.dedek.greatsage.client.VoiceLanguageScreen"
}, remap = false)
public abstract class MixinGreatSagePalette {

    // Each entry is a full name plus descriptor, and it is tried against every target class. A
    // class with no method of that exact signature yields no match, and require = 0 turns a
    // zero-match result into a silent no-op instead of a load failure. Constants are matched by
    // exact int value, so the six-digit and eight-digit forms are separate entries. A colour
    // produced by arithmetic at runtime is never intercepted, even if it equals a listed value.
    // remap = false keeps these names exactly as written.
    @ModifyConstant(
            method = {
                    "box(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFIZLdev/dedek/greatsage/client/AnalysisClient$Slot;IZDD)V",
                    "button(Lnet/minecraft/client/gui/GuiGraphics;Ldev/dedek/greatsage/client/voice/VoiceLanguage;IIIIF)V",
                    "button(Lnet/minecraft/client/gui/GuiGraphics;[FLjava/lang/String;IIF)V",
                    "capstoneReport(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "chip(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Lcom/mojang/blaze3d/vertex/PoseStack;Ldev/dedek/greatsage/client/SageFilters$Slot;ZZI)V",
                    "confirm(Lnet/minecraft/client/gui/GuiGraphics;IIFLjava/lang/String;Ljava/lang/String;)V",
                    "entryButton(Lnet/minecraft/client/gui/GuiGraphics;[FLjava/lang/String;FIF)V",
                    "funnel(Lnet/minecraft/client/gui/GuiGraphics;IIFLdev/dedek/greatsage/client/SageFilters;)V",
                    "gauge(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "grid(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/util/List;FFFFFFLnet/minecraft/resources/ResourceLocation;Ljava/lang/String;)V",
                    "header(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFI)V",
                    "heading(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "hint(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;F)V",
                    "hints(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFI)V",
                    "line(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Lcom/mojang/blaze3d/vertex/PoseStack;IIILjava/lang/String;Ljava/lang/String;I)I",
                    "links(Lnet/minecraft/client/gui/GuiGraphics;Ljava/util/List;F)V",
                    "magnifier(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "node(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFLjava/lang/String;IFZFZ)V",
                    "node(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/client/SkillTreeView$Placed;IZ)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFFFDD)V",
                    "renderAnalyze(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "renderBackground(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderBattle(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderDetail(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFF)V",
                    "renderDetail(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFFF)V",
                    "renderList(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFFDD)V",
                    "renderMain(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderResources(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderTiers(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFFF)V",
                    "reserve(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFLjava/util/List;I)V",
                    "row(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/client/BattleView$Entry;FFFIZ)V",
                    "row(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/client/SettingsView$Entry;FFFIZ)V",
                    "row(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/client/SkillCatalogue$Entry;FFFIZ)V",
                    "scrollHint(Lnet/minecraft/client/gui/GuiGraphics;[FF)V",
                    "searchField(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "thread(Lnet/minecraft/client/gui/GuiGraphics;FFFFFIF)V",
                    "tools(Lnet/minecraft/client/gui/GuiGraphics;IIFLdev/dedek/greatsage/client/SageFilters;II)V",
                    "tooltip(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/SageNode;FFI)V"
            },
            constant = {
                    @Constant(intValue = 0x020805),
                    @Constant(intValue = 0x02100A),
                    @Constant(intValue = 0x03100B),
                    @Constant(intValue = 0x03110C),
                    @Constant(intValue = 0x04140E),
                    @Constant(intValue = 0x061C13),
                    @Constant(intValue = 0x071A12),
                    @Constant(intValue = 0x08221A),
                    @Constant(intValue = 0x0A1512),
                    @Constant(intValue = 0x0A1F17),
                    @Constant(intValue = 0x0B2419),
                    @Constant(intValue = 0x1A3A2A),
                    @Constant(intValue = 0x1F4A3A),
                    @Constant(intValue = 0x2A4438),
                    @Constant(intValue = 0x2E5C4C),
                    @Constant(intValue = 0x2E7D5B),
                    @Constant(intValue = 0x3E5249),
                    @Constant(intValue = 0x3FA88C),
                    @Constant(intValue = 0x4F6A5E),
                    @Constant(intValue = 0x5F7668),
                    @Constant(intValue = 0x5FB068),
                    @Constant(intValue = 0x6F8C7E),
                    @Constant(intValue = 0x7BE08A),
                    @Constant(intValue = 0x7FA593),
                    @Constant(intValue = 0x8FA69A),
                    @Constant(intValue = 0x8FE9C0),
                    @Constant(intValue = 0x9BF0A8),
                    @Constant(intValue = 0xA8BCB0),
                    @Constant(intValue = 0xBFD4C9),
                    @Constant(intValue = 0xDFFCEC),
                    @Constant(intValue = 0x668FE9C0),
                    @Constant(intValue = 0xBB03110C),
                    @Constant(intValue = 0xFF2E5C4C),
                    @Constant(intValue = 0xFF8FE0A0),
                    @Constant(intValue = 0xFF8FE9C0),
                    @Constant(intValue = 0xFFDFFCEC)
            },
            require = 0,
            remap = false)
    private int tensuragui$blue(int color) {
        // This runs once per matching literal each time the host method executes, so its cost
        // falls on every frame in which the listed draw methods run. The argument is the original
        // literal; for example, 0xFF2E5C4C arrives as that exact int. Whatever blue returns
        // replaces the literal on the stack, so the host computes with it as if it had been
        // written there. Returning the argument unchanged leaves the original colour in place.
        return GreatSageTint.blue(color);
    }

    // This list holds static methods of the targets and must stay separate from the instance list.
    // A static method placed under the instance handler, or the reverse, cannot be injected, and
    // with require = 0 that failure is silent, leaving that method's colours untouched. The
    // constant set must be kept identical to the one above whenever a value is added or removed.
    // Otherwise the same colour is recoloured in instance methods but not in static ones. Lambda
    // bodies compile to synthetic methods, which is why lambda$nameOf$0 is named here directly.
    @ModifyConstant(
            method = {
                    "bubble(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;FFFF)V",
                    "bubble(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/client/Announcement;FFFF)V",
                    "cells(Lnet/minecraft/client/gui/GuiGraphics;FFFFII)V",
                    "clouds(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "color(Lio/github/manasmods/manascore/race/api/ManasRace$Difficulty;)I",
                    "crystallise(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFF)V",
                    "draw(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/Minecraft;II)V",
                    "drawBloom(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ljava/util/List;[FFFFF)V",
                    "drawFrame(Lnet/minecraft/client/gui/GuiGraphics;FFFFFF)V",
                    "drawLine(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/gui/Font;Ldev/dedek/greatsage/client/Announcement$Line;FFFFIZ)V",
                    "drawMotes(Lnet/minecraft/client/gui/GuiGraphics;FFFFF)V",
                    "drawOrbits(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFI)V",
                    "drawRays(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFF)V",
                    "drawStar(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFF)V",
                    "drawVeil(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "field(Lnet/minecraft/client/gui/GuiGraphics;IIFZIF)V",
                    "glyph(Lnet/minecraft/client/gui/GuiGraphics;FFFFIF)V",
                    "hexagon(Lnet/minecraft/client/gui/GuiGraphics;FFIIZZ)V",
                    "intake(Lnet/minecraft/client/gui/GuiGraphics;FFFFFF)V",
                    "lambda$nameOf$0(Lnet/minecraft/resources/ResourceLocation;Lio/github/manasmods/manascore/skill/api/ManasSkillInstance;)Ljava/lang/String;",
                    "motes(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "orbitRings(Lnet/minecraft/client/gui/GuiGraphics;FFFFFF)V",
                    "paint(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;FFF)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;FF)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;FFF)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "scanBox(Lnet/minecraft/client/gui/GuiGraphics;IILjava/util/List;FFF)V",
                    "shards(Lorg/joml/Matrix4f;F)V",
                    "shell(Lnet/minecraft/client/gui/GuiGraphics;FFFFFFF)V",
                    "tierColor(Ljava/lang/String;)I"
            },
            constant = {
                    @Constant(intValue = 0x020805),
                    @Constant(intValue = 0x02100A),
                    @Constant(intValue = 0x03100B),
                    @Constant(intValue = 0x03110C),
                    @Constant(intValue = 0x04140E),
                    @Constant(intValue = 0x061C13),
                    @Constant(intValue = 0x071A12),
                    @Constant(intValue = 0x08221A),
                    @Constant(intValue = 0x0A1512),
                    @Constant(intValue = 0x0A1F17),
                    @Constant(intValue = 0x0B2419),
                    @Constant(intValue = 0x1A3A2A),
                    @Constant(intValue = 0x1F4A3A),
                    @Constant(intValue = 0x2A4438),
                    @Constant(intValue = 0x2E5C4C),
                    @Constant(intValue = 0x2E7D5B),
                    @Constant(intValue = 0x3E5249),
                    @Constant(intValue = 0x3FA88C),
                    @Constant(intValue = 0x4F6A5E),
                    @Constant(intValue = 0x5F7668),
                    @Constant(intValue = 0x5FB068),
                    @Constant(intValue = 0x6F8C7E),
                    @Constant(intValue = 0x7BE08A),
                    @Constant(intValue = 0x7FA593),
                    @Constant(intValue = 0x8FA69A),
                    @Constant(intValue = 0x8FE9C0),
                    @Constant(intValue = 0x9BF0A8),
                    @Constant(intValue = 0xA8BCB0),
                    @Constant(intValue = 0xBFD4C9),
                    @Constant(intValue = 0xDFFCEC),
                    @Constant(intValue = 0x668FE9C0),
                    @Constant(intValue = 0xBB03110C),
                    @Constant(intValue = 0xFF2E5C4C),
                    @Constant(intValue = 0xFF8FE0A0),
                    @Constant(intValue = 0xFF8FE9C0),
                    @Constant(intValue = 0xFFDFFCEC)
            },
            require = 0,
            remap = false)
    private static int tensuragui$blueStatic(int color) {
        // This is the static twin of the instance handler. It has no host instance to read, so the
        // replacement depends only on the incoming literal and on GreatSageTint.
        return GreatSageTint.blue(color);
    }
}
