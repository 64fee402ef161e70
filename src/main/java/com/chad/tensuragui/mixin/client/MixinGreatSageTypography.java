/*
 * Swaps the Font that Great Sage screens and overlays use for the one GreatSageTint.font supplies.
 * It does this by intercepting reads of their own font fields and of the game's shared font. Each
 * read is replaced at the point of use, so drawing, text measuring and mouse hit-testing in the
 * listed methods all see the same substituted font. As with the palette mixin, instance methods go
 * to the instance handler and static methods to the static one. @Pseudo plus require = 0 keep a
 * missing class, method or field read from stopping the game from loading. The target set is the
 * palette set plus seven further classes.
 */
package com.chad.tensuragui.mixin.client;

import com.chad.tensuragui.client.compat.greatsage.GreatSageTint;
import com.llamalad7.mixinextras.injector.ModifyExpressionValue;

import net.minecraft.client.gui.Font;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;

/** Routes every font read in the Great Sage screens through {@link GreatSageTint#font(Font)}. */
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
        "dev.dedek.greatsage.client.VoiceLanguageScreen",

        "dev.dedek.greatsage.client.AssessOverlay",
        "dev.dedek.greatsage.client.RaphaelEvolution",
        "dev.dedek.greatsage.client.ReincarnationScene",
        "dev.dedek.greatsage.client.SceneFont",
        "dev.dedek.greatsage.client.SigilReveal",
        "dev.dedek.greatsage.client.SkillBanner",
        "dev.dedek.greatsage.client.UniqueReveal"
}, remap = false)
public abstract class MixinGreatSageTypography {

    // Every read of any of the four listed fields inside any listed method is wrapped, so both a
    // screen's own font field and Minecraft's font are caught; a method that reads none of them is
    // left as it is. Input and layout methods such as filterClick, mouseScrolled, mainBox and
    // filterPanelBox are included so that boxes computed from text width match what the render
    // methods draw. Leaving one out would measure with the original font while drawing with the
    // replaced one.
    @ModifyExpressionValue(
            method = {
                    "button(Lnet/minecraft/client/gui/GuiGraphics;Ldev/dedek/greatsage/client/voice/VoiceLanguage;IIIIF)V",
                    "button(Lnet/minecraft/client/gui/GuiGraphics;[FLjava/lang/String;IIF)V",
                    "capstoneReport(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "centered(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/network/chat/Component;FIF)V",
                    "confirm(Lnet/minecraft/client/gui/GuiGraphics;IIFLjava/lang/String;Ljava/lang/String;)V",
                    "entryButton(Lnet/minecraft/client/gui/GuiGraphics;[FLjava/lang/String;FIF)V",
                    "filterClick(DD)Z",
                    "filterPanelBox(Ldev/dedek/greatsage/client/SageFilters;)[F",
                    "gauge(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "heading(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "hint(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;F)V",
                    "latin(Lnet/minecraft/client/gui/GuiGraphics;IFFF)V",
                    "latin(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "mainBox(ILjava/lang/String;)[F",
                    "mouseScrolled(DDDD)Z",
                    "overLater(DD)Z",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderAnalyze(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "renderArchive(Lnet/minecraft/client/gui/GuiGraphics;IIFF)V",
                    "renderBattle(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderMain(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderResources(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderSettings(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderSkills(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "renderTree(Lnet/minecraft/client/gui/GuiGraphics;IIF)V",
                    "searchField(Lnet/minecraft/client/gui/GuiGraphics;F)V",
                    "small(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/network/chat/Component;IIFI)V",
                    "subtitle(Lnet/minecraft/client/gui/GuiGraphics;)V",
                    "text(Lnet/minecraft/client/gui/GuiGraphics;FFFFIF)V",
                    "tools(Lnet/minecraft/client/gui/GuiGraphics;IIFLdev/dedek/greatsage/client/SageFilters;II)V"
            },
            at = {
                    @At(value = "FIELD", target = "Ldev/dedek/greatsage/client/ReincarnationScene;font:Lnet/minecraft/client/gui/Font;"),
                    @At(value = "FIELD", target = "Ldev/dedek/greatsage/client/SageMenuScreen;font:Lnet/minecraft/client/gui/Font;"),
                    @At(value = "FIELD", target = "Ldev/dedek/greatsage/client/VoiceLanguageScreen;font:Lnet/minecraft/client/gui/Font;"),
                    @At(value = "FIELD", target = "Lnet/minecraft/client/Minecraft;font:Lnet/minecraft/client/gui/Font;")
            },
            require = 0)
    private Font tensuragui$sageFont(Font font) {
        // This receives the font that the field read produced and returns the value that read
        // expression takes. If the host stores it in a local, later uses keep the substituted
        // font. A second field read in the same method is wrapped again on its own.
        return GreatSageTint.font(font);
    }

    // These are static methods of the targets, including width and trackedWidth, which return
    // measurements. Wrapping their font reads keeps those widths consistent with the drawPlain and
    // drawTracked calls that paint the text. A host method that changes between static and
    // instance must move between this list and the one above, since a handler with the wrong
    // staticness is not applied and require = 0 hides that.
    @ModifyExpressionValue(
            method = {
                    "draw(Lnet/minecraft/client/gui/GuiGraphics;Ldev/dedek/greatsage/client/Announcement;FF)V",
                    "draw(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/DeltaTracker;)V",
                    "draw(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/client/Minecraft;II)V",
                    "draw(Lnet/minecraft/client/gui/GuiGraphics;Lnet/minecraft/network/chat/Component;FFFIF)V",
                    "drawPlain(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;FFFIF)V",
                    "drawTracked(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;FFFIF)V",
                    "failure(Lnet/minecraft/client/gui/GuiGraphics;FFFLjava/util/Random;)V",
                    "paint(Lnet/minecraft/client/gui/GuiGraphics;Ljava/lang/String;FFF)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;)V",
                    "render(Lnet/minecraft/client/gui/GuiGraphics;FFF)V",
                    "scanBox(Lnet/minecraft/client/gui/GuiGraphics;IILjava/util/List;FFF)V",
                    "shatterSeal(Lnet/minecraft/client/gui/GuiGraphics;IILjava/lang/String;FF)V",
                    "subtitle(Lnet/minecraft/client/gui/GuiGraphics;IILdev/dedek/greatsage/client/RaphaelEvolution$Card;)V",
                    "trackedWidth(Ljava/lang/String;F)F",
                    "width(Lnet/minecraft/network/chat/Component;F)F"
            },
            at = {
                    @At(value = "FIELD", target = "Ldev/dedek/greatsage/client/ReincarnationScene;font:Lnet/minecraft/client/gui/Font;"),
                    @At(value = "FIELD", target = "Ldev/dedek/greatsage/client/SageMenuScreen;font:Lnet/minecraft/client/gui/Font;"),
                    @At(value = "FIELD", target = "Ldev/dedek/greatsage/client/VoiceLanguageScreen;font:Lnet/minecraft/client/gui/Font;"),
                    @At(value = "FIELD", target = "Lnet/minecraft/client/Minecraft;font:Lnet/minecraft/client/gui/Font;")
            },
            require = 0)
    private static Font tensuragui$sageFontStatic(Font font) {
        // This does the same substitution as the instance handler. It takes no host instance, so
        // its result depends only on the font read and on GreatSageTint.
        return GreatSageTint.font(font);
    }
}
