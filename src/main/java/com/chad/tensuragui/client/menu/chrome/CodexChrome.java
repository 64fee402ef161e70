package com.chad.tensuragui.client.menu.chrome;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.MenuTab;
import com.chad.tensuragui.client.menu.layout.MenuLayout;
import com.chad.tensuragui.client.menu.view.prestige.FitText;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Gem;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.SpriteBatch;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.SageLine;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.PlayerFaceRenderer;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.network.chat.Component;

/**
 * The Codex chrome: the window frame and header band, the keystone, the title, the identity lockup, the tray
 * divider, the portrait and the Sage strip. Only the full variants ({@link MenuLayout.Variant#REGULAR},
 * {@link MenuLayout.Variant#TALL}) get the keystone and the large portrait; {@link MenuLayout.Variant#COMPACT}
 * and {@link MenuLayout.Variant#SURVIVAL} use slimmer header strips.
 */
public final class CodexChrome {

    private CodexChrome() {
    }

    /** Everything the header needs beyond the layout box. {@code maxEP} is shown exactly in the hover tooltip. */
    public record Header(Component name, int nameColor, Component race, String ep, double maxEP, boolean tdl, boolean hero) {
    }

    /** Paints the window frame and the variant's header strip. */
    public static void window(GuiGraphics g, MenuLayout lay) {
        Rect p = lay.panel();
        Panels.window(g, p.x(), p.y(), p.w(), p.h());
        int x = p.x();
        int y = p.y();
        switch (lay.variant()) {
            case REGULAR, TALL -> {
                // The header band carrying the identity lockup and the names-tray divider.
                Panels.headerBand(g, x + 5, y + 5, 510, true);
            }
            case COMPACT -> {
                // A short header strip with its molded edge and a vertical divider below it.
                Draw.lacHi(g, x + 5, y + 5, 462f, 15f, 0.55f);
                Draw.molded(g, x + 5, y + 20, 462f, 1.5f, false);
                Draw.vline(g, x + 31, y + 24, 232f, 0.5f, 0xFF6E5A34);
            }
            case SURVIVAL -> {
                // A narrow header strip, a short rule and a vertical divider below it.
                Draw.lacHi(g, x + 4, y + 4, 308f, 13f, 0.55f);
                Draw.molded(g, x + 4, y + 17, 308f, 1f, false);
                Draw.hline(g, x + 6, y + 113, 12f, 0.5f, 0xFF6E5A34);
                Draw.vline(g, x + 22, y + 20, 200f, 0.5f, 0xFF6E5A34);
            }
        }
    }

    /**
     * The keystone above the header on the full variants, with an optional pulsing glow and a periodic glint
     * sweep clipped to the stone.
     */
    public static void keystone(GuiGraphics g, MenuLayout lay, boolean stance) {
        // Only REGULAR and TALL report full(), so COMPACT and SURVIVAL never draw a keystone.
        if (!lay.variant().full()) {
            return;
        }
        int px = lay.x0();
        int py = lay.y0();
        if (stance) {
            // With reduced motion the glow holds at full pulse, so its alpha stays at 0.20 + 0.55
            // = 0.75 instead of swinging.
            float pulse = Motion.reduced() ? 1f : Motion.pulse(1200, 0.55f, 1f);
            Glow.AZURE.draw(g, px + 260, py - 1, 16, 0.20f + pulse * 0.55f);
        }
        Draw.sprite(g, Sprites.Menu.KEYSTONE, px + 220, py - 18);
        // A negative sweep means no glint is due in this cycle. A value of 0 or more is the
        // glint's progress across the stone.
        float sweep = Motion.sweep(7000, 600, 0);
        if (sweep >= 0f) {
            // As sweep runs from 0 to 1 the glint's x moves 28 pixels, from px + 240 to px + 268.
            float cx = px + 240 + 28 * sweep;
            // Clipping keeps the glint inside the 16 by 23 stone window. unclip must follow, or
            // later drawing stays clipped.
            Draw.clip(g, px + 252, py - 12, px + 268, py + 11);
            Draw.sprite(g, Sprites.Menu.KEYSTONE_GLINT, cx, py - 12);
            Draw.unclip(g);
        }
    }

    /** Paints the tab name in the header. */
    public static void title(GuiGraphics g, MenuLayout lay, MenuTab tab) {
        int px = lay.x0();
        int py = lay.y0();
        // Tabs with page art return early here, so they never get the title plate or the COMPACT
        // gems.
        if (CodexPageArt.enabled(tab)) {
            // Tabs with page art only get the title text, centred over the panel (left-aligned on SURVIVAL).
            String title = tab.title().getString().toUpperCase(Locale.ROOT);
            // Text size drops with the header height: 12 on the full variants, 10 on COMPACT and 9
            // on SURVIVAL.
            int size = lay.variant().full() ? 12 : lay.variant() == MenuLayout.Variant.COMPACT ? 10 : 9;
            float center = lay.panel().x() + lay.panel().w() / 2f;
            float width = TextStyles.trackedWidth(title, size, 0.7f);
            TextStyles.goldHeading(
                    g,
                    title,
                    lay.variant() == MenuLayout.Variant.SURVIVAL ? px + 26 : center - width / 2f,
                    py + (lay.variant().full() ? 21f : lay.variant() == MenuLayout.Variant.COMPACT ? 15.5f : 14f),
                    size,
                    0.7f);
            return;
        }
        String codexTitle = tab.codexTitle().getString().toUpperCase(Locale.ROOT);
        switch (lay.variant()) {
            case REGULAR, TALL -> {
                // The decorated title plate for this tab carries the centred tab name.
                Panels.windowTitle(g, SpriteFamilies.titlePlate(tab.ordinal()), tab.codexTitle(), px + 260, py + 9);
            }
            case COMPACT -> {
                // A centred heading flanked by two sapphire gems.
                TextStyles.goldHeading(g, codexTitle, px + 236 - TextStyles.trackedWidth(codexTitle, 10, 1.2f) / 2f,
                        py + 15.6f, 10, 1.2f);
                Gem.SAPPHIRE.drawCentered(g, px + 192, py + 12.5f, 6, true);
                Gem.SAPPHIRE.drawCentered(g, px + 280, py + 12.5f, 6, true);
            }
            case SURVIVAL -> {
                // A small left-aligned heading.
                TextStyles.goldHeading(g, codexTitle, px + 26, py + 14, 9, 1f);
            }
        }
    }

    /**
     * Paints the identity lockup: the name in its colour, the muted race line and the EP value. The fitted lines
     * and their hit area come from {@link #identityFor} so painting and the tooltip hit-test agree about what was
     * cut.
     */
    public static void identity(GuiGraphics g, MenuLayout lay, Header h) {
        int px = lay.x0();
        int py = lay.y0();
        // Painting and identityTooltip share one fit, so the hover area matches what was drawn.
        Identity id = identityFor(lay, h);
        switch (lay.variant()) {
            case REGULAR, TALL -> {
                id.name().draw(g, px + 40, py + 9, h.nameColor(), true);
                id.race().draw(g, px + 40, py + 19, Palette.muted(), true);
                // The dot and EP follow whichever line carries EP, so the x offset uses that
                // line's fitted width.
                FitText.Line after = id.epOnName() ? id.name() : id.race();
                int dotY = id.epOnName() ? py + 9 : py + 19;
                DOT.draw(g, px + 40 + after.width() + 3, dotY, 0xFF5D6386, true);
                id.ep().draw(g, px + 40 + after.width() + 8, dotY, 0xFFFB9D22, true);
            }
            case COMPACT -> {
                id.name().draw(g, px + 24, py + 8.5f, h.nameColor(), true);
                id.ep().draw(g, px + 24 + id.name().width() + 3, py + 8.5f, 0xFFFB9D22, true);
            }
            case SURVIVAL -> {
                // Only the EP value, right-aligned in the header strip.
                id.ep().drawRight(g, px + 290, py + 7, 0xFFFB9D22, true);
            }
        }
    }

    /**
     * One measured identity: the fitted name, race and EP lines, whether EP sits on the name line, the hover area,
     * and whether anything was shortened. Cached and rebuilt when the header, variant or position changes.
     */
    private record Identity(Header header, MenuLayout.Variant variant, FitText.Line name, FitText.Line race,
            FitText.Line ep, boolean epOnName, Rect area, boolean shortened) {
    }

    /** The separator drawn between a name or race line and the EP value. */
    private static final FitText.Line DOT = FitText.fit("\u00B7", 16);

    @Nullable
    private static Identity identity;

    private static Identity identityFor(MenuLayout lay, Header h) {
        // The area origin doubles as a position key. COMPACT uses the offsets 24 and 7, the other
        // variants 40 and 8, matching the areas built below.
        Identity cached = identity;
        // Reuse the last fit while the header, variant and position are unchanged.
        if (cached != null && cached.header() == h && cached.variant() == lay.variant()
                && cached.area().x() == lay.x0() + (lay.variant() == MenuLayout.Variant.COMPACT ? 24 : 40)
                && cached.area().y() == lay.y0() + (lay.variant() == MenuLayout.Variant.COMPACT ? 7 : 8)) {
            return cached;
        }
        Component epValue = Component.translatable("tensura_gui.codex.ep", h.ep());
        Component exactEP = Component.translatable("tensura_gui.codex.ep", Fmt.chipNum(h.maxEP()));
        FitText.Line name;
        FitText.Line race = FitText.Line.EMPTY;
        FitText.Line ep;
        boolean epOnName = false;
        boolean shortened;
        Rect area;
        switch (lay.variant()) {
            case REGULAR, TALL -> {
                // All three lines share a 115 pixel column. The 8 below is the 3 pixel gap, the
                // dot and the 5 pixel space before EP.
                int nameMax = 115;
                name = FitText.fit(h.name(), nameMax);
                int raceAtom = TextStyles.width(h.race());
                int nameMeasure = name.width();
                int exactW = TextStyles.width(epValue);
                int seal = TextStyles.width(exactEP);
                // EP follows the race line if it fits, then the chip value does, then EP moves onto the name line;
                // otherwise the chip value is used and the race line is cut.
                Component chosen = raceAtom + 8 + exactW <= nameMax ? epValue
                        : raceAtom + 8 + seal <= nameMax ? exactEP
                        : raceAtom <= nameMax && nameMeasure + 8 + Math.min(exactW, seal) <= nameMax ? null
                        : exactEP;
                if (chosen == null) {
                    epOnName = true;
                    chosen = nameMeasure + 8 + exactW <= nameMax ? epValue : exactEP;
                }
                ep = FitText.fit(chosen, nameMax);
                // When EP sits after the race, the race gets what is left but never less than 24
                // pixels, so a wide EP still leaves a stub of race.
                race = FitText.fit(h.race(), epOnName ? nameMax : Math.max(24, nameMax - 8 - ep.width()));
                // Showing the chip value instead of the full EP counts as shortened, so the exact
                // value becomes reachable through the tooltip.
                shortened = name.cut() || race.cut() || chosen == exactEP;
                area = new Rect(lay.x0() + 40, lay.y0() + 8, nameMax, 22);
            }
            case COMPACT -> {
                int width = 162;
                // On COMPACT the name is cut rather than EP moved. EP keeps its full form only
                // when the full name still fits beside it.
                Component chosen = TextStyles.width(h.name()) + 3 + TextStyles.width(epValue) <= width ? epValue : exactEP;
                ep = FitText.fit(chosen, width);
                name = FitText.fit(h.name(), Math.max(24, width - 3 - ep.width()));
                shortened = name.cut() || chosen == exactEP;
                area = new Rect(lay.x0() + 24, lay.y0() + 7, width, 12);
            }
            // SURVIVAL shows EP alone, so it is never flagged as shortened and never raises a
            // tooltip.
            default -> {
                ep = FitText.fit(epValue, 120);
                name = FitText.Line.EMPTY;
                shortened = false;
                area = new Rect(lay.x0() + 170, lay.y0() + 5, 120, 11);
            }
        }
        Identity fresh = new Identity(h, lay.variant(), name, race, ep, epOnName, area, shortened);
        identity = fresh;
        return fresh;
    }

    /**
     * When the identity lockup was shortened and the cursor is over it, returns the full name in its colour, the
     * race and the exact EP value.
     */
    @Nullable
    public static List<Component> identityTooltip(MenuLayout lay, Header h, double mx, double my) {
        Identity id = identityFor(lay, h);
        // A tooltip needs both a cut and the cursor inside the fitted area. Otherwise null means
        // no tooltip.
        if (!id.shortened() || !id.area().contains(mx, my)) {
            return null;
        }
        return List.of(
                h.name().copy().withColor(h.nameColor()),
                h.race(),
                Component.translatable("tensura_gui.codex.ep_exact", Fmt.exact(h.maxEP())));
    }

    /** Paints the vertical names-tray divider on the full variants. */
    public static void trayDivider(GuiGraphics g, MenuLayout lay) {
        if (lay.variant().full()) {
            // The .5 offset centres the half-pixel line on a pixel.
            float x = lay.x0() + 487.5f;
            Draw.vline(g, x, lay.y0() + 9, 16f, 0.5f, 0xFF6E5A34);
        }
    }

    /**
     * The player-head portrait: on the full variants a large head in its well and ring with the EP rank gem, on
     * COMPACT a small head in a compact ring.
     */
    public static void portrait(GuiGraphics g, MenuLayout lay, Header h, boolean stance) {
        LocalPlayer player = Minecraft.getInstance().player;
        // The player can be null, for example while no world is loaded. The well and ring are
        // still drawn and only the face is skipped.
        PlayerSkin skin = player == null ? null : player.getSkin();
        int px = lay.x0();
        int py = lay.y0();
        if (lay.variant().full()) {
            Draw.sprite(g, Sprites.Menu.PORTRAIT_WELL, px - 12, py - 12);
            if (skin != null) {
                // Batched sprites are flushed first, so the directly drawn face lands over the
                // well and under the ring.
                SpriteBatch.flushForImmediate(g);
                PlayerFaceRenderer.draw(g, skin, px - 4, py - 4, 32);
            }
            Draw.sprite(g, Sprites.Menu.PORTRAIT_RING, px - 12, py - 12);
            // The rank gem from max EP and the tdl/hero flags.
            Gem.epRank(h.maxEP(), h.tdl(), h.hero()).draw(g, px + 22, py + 22, 8, true);
            if (stance) {
                // A pale highlight ring around the portrait.
                Draw.ring(g, px + 12, py + 12, 22.6f, 23.1f, Palette.alpha(0xFFFFF1BF, 0.80f));
            }
        } else if (lay.variant() == MenuLayout.Variant.COMPACT) {
            if (skin != null) {
                SpriteBatch.flushForImmediate(g);
                PlayerFaceRenderer.draw(g, skin, px + 10, py + 9, 8);
            }
            Draw.sprite(g, Sprites.Menu.PORTRAIT_RING_COMPACT, px + 6, py + 5);
        }
    }

    /**
     * The Sage strip under the header. On COMPACT a non-idle message is drawn as a short-text strip placed clear of
     * the identity lockup, and {@code true} is returned. Elsewhere the line renders normally, unless a non-idle
     * message does not fit, in which case its short text is drawn on a strip.
     */
    public static boolean sage(GuiGraphics g, MenuLayout lay, SageLine line, Header h) {
        Rect sg = lay.sage();
        if (lay.variant() == MenuLayout.Variant.COMPACT) {
            SageLine.Message visibleMessage = line.visible();
            // When the message is idle or the Sage line is turned off, nothing is drawn and false
            // is returned.
            if (visibleMessage.priority() == SageLine.Priority.IDLE || !Ui.sageLine()) {
                return false;
            }
            Component text = CodexSage.shortText(visibleMessage);
            int textW = TextStyles.width(visibleMessage.prefix().text()) + 3 + TextStyles.width(text);
            // The strip starts after the identity lockup as painted on COMPACT: the name, a 3
            // pixel gap, the EP text and a 5 pixel margin. This uses the full name width, not the
            // fitted one.
            int firstSafeX = Math.max(sg.x(), lay.x0() + 24 + TextStyles.width(h.name()) + 3
                    + TextStyles.width(Component.translatable("tensura_gui.codex.ep", h.ep())) + 5);
            int maxX = sg.right();
            // The strip is at most the text plus 20 pixels of padding and never narrower than 24,
            // even when that overruns the free space.
            int width = Math.max(24, Math.min(maxX - firstSafeX, textW + 20));
            // The strip is centred in the sage box, then pushed right to clear the lockup, and
            // that push wins over the right edge.
            int x = Math.max(firstSafeX, Math.min(sg.x() + (sg.w() - width) / 2, maxX - width));
            Draw.sprite(g, Sprites.Menu.SAGE_STRIP, x, sg.y(), width, 12);
            Glow.AZURE.draw(g, x + 6, sg.y() + 6, 5, 0.6f);
            Draw.sprite(g, Sprites.Menu.SAGE_GEM, x + 2, sg.y() + 2);
            line.renderText(g, x + 11, sg.y() + 2, x + width - 4, text);
            return true;
        }
        // A message that fits, or an idle one, renders as the normal line; otherwise its short text goes on a strip.
        SageLine.Message message = line.visible();
        int textW = TextStyles.width(message.prefix().text()) + 3 + TextStyles.width(message.text());
        // The 22 pixels cover the gem and padding before the text, and 5 more is slack, so a 100
        // wide text needs a box of at least 127.
        boolean fits = textW + 5 <= sg.w() - 22;
        // An idle message always takes the normal renderer, even when it is too long to fit.
        if (fits || message.priority() == SageLine.Priority.IDLE) {
            line.render(g, sg.x(), sg.y(), sg.w());
            return false;
        }
        Draw.sprite(g, Sprites.Menu.SAGE_STRIP, sg.x(), sg.y(), sg.w(), 12);
        Glow.AZURE.draw(g, sg.x() + 9, sg.y() + 6, 6, 0.7f);
        Draw.sprite(g, Sprites.Menu.SAGE_GEM, sg.x() + 5, sg.y() + 2);
        line.renderText(g, sg.x() + 16, sg.y() + 2, sg.right() - 6, CodexSage.shortText(message));
        return false;
    }
}
