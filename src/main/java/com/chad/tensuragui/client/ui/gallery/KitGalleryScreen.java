/*
 * Draws a two-page showcase of the UI kit on a virtual board 800 GUI pixels wide that is centred
 * when the screen is larger and panned when it is smaller. The first page (page 0) is a static
 * design board of colour tokens, component states, type, contrast data, gems, ramps, spacing and
 * number formats. The second page (page 1) holds live widgets, font samples and every registered
 * sprite, smooth texture, gem and emblem. Each frame, render recomputes the board origin from the
 * pan and screen size, translates the pose to that origin and hands board-local mouse coordinates
 * to the page painter. Real widgets are built in init at screen positions taken from the same
 * origin, so every page switch or pan rebuilds them. The popover, modal and scrollbar get input
 * before the widgets do.
 */
package com.chad.tensuragui.client.ui.gallery;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.Draw;
import com.chad.tensuragui.client.ui.Fmt;
import com.chad.tensuragui.client.ui.Gem;
import com.chad.tensuragui.client.ui.Glow;
import com.chad.tensuragui.client.ui.Motion;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.Panels;
import com.chad.tensuragui.client.ui.RaceEmblem;
import com.chad.tensuragui.client.ui.Ramp;
import com.chad.tensuragui.client.ui.SmoothTex;
import com.chad.tensuragui.client.ui.Sprite;
import com.chad.tensuragui.client.ui.SpriteFamilies;
import com.chad.tensuragui.client.ui.SpriteFamilies.PillKind;
import com.chad.tensuragui.client.ui.SpriteFamilies.PresetState;
import com.chad.tensuragui.client.ui.SpriteFamilies.State;
import com.chad.tensuragui.client.ui.SpriteFamilies.ToggleState;
import com.chad.tensuragui.client.ui.Sprites;
import com.chad.tensuragui.client.ui.Sprites.Icon;
import com.chad.tensuragui.client.ui.Sprites.Menu;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.Ui;
import com.chad.tensuragui.client.ui.widget.Badge;
import com.chad.tensuragui.client.ui.widget.Bar;
import com.chad.tensuragui.client.ui.widget.Chip;
import com.chad.tensuragui.client.ui.widget.IconButton;
import com.chad.tensuragui.client.ui.widget.Keycap;
import com.chad.tensuragui.client.ui.widget.ListRow;
import com.chad.tensuragui.client.ui.widget.Medallion;
import com.chad.tensuragui.client.ui.widget.Modal;
import com.chad.tensuragui.client.ui.widget.Pill;
import com.chad.tensuragui.client.ui.widget.Popover;
import com.chad.tensuragui.client.ui.widget.Popover.Entry;
import com.chad.tensuragui.client.ui.widget.PresetButton;
import com.chad.tensuragui.client.ui.widget.SageLine;
import com.chad.tensuragui.client.ui.widget.Scrollbar;
import com.chad.tensuragui.client.ui.widget.SkillSlot;
import com.chad.tensuragui.client.ui.widget.TButton;
import com.chad.tensuragui.client.ui.widget.TTextField;
import com.chad.tensuragui.client.ui.widget.ThemedTooltip;
import com.chad.tensuragui.client.ui.widget.Toggle;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import org.lwjgl.glfw.GLFW;

public class KitGalleryScreen extends Screen {
    /**
     * Board size of the first page in GUI pixels. The second page keeps the width and uses PAGE2_H
     * for its height.
     */
    public static final int BW = 800;
    public static final int BH = 600;
    /**
     * Height of the second page, sized to hold the full sprite grid below the live widgets.
     */
    private static final int PAGE2_H = 1560;

    /**
     * Current page, 0 or 1. Tab alternates it with 1 - page.
     */
    private int page;
    /**
     * Pan offsets into the board. They only take effect along an axis where the board is larger
     * than the screen, and computeOrigin clamps them, so callers may add any delta.
     */
    private int panX;
    private int panY;
    /**
     * Screen position of the board's top-left corner. Both init and render recompute it, and
     * widget rects and the pose translation both depend on it.
     */
    private int ox;
    private int oy;

    /**
     * A single sage line kept across widget rebuilds, so posted messages and context survive
     * paging and panning.
     */
    private final SageLine sage = new SageLine();
    /**
     * Starts with an empty track. initLive places the real track each time the second page is
     * built.
     */
    private final Scrollbar liveScroll = new Scrollbar(Rect.EMPTY);
    /**
     * Both stay null until the second page has been initialised once. Input handlers therefore
     * null-check them, while the page-1 branch of render relies on init having run.
     */
    private Popover popover;
    private Modal modal;
    /**
     * Backing value for the live Toggle. The widget reads it through a supplier and flips it
     * through a callback.
     */
    private boolean liveToggle = true;
    /**
     * Index of the selected live chip: 0 for All, 1 for Extra, 2 for Unique.
     */
    private int liveChip;
    /**
     * Scratch description reused for every skill slot painted on both pages. Each use starts with
     * clear() so flags and values from the previous slot do not carry over.
     */
    private final SkillSlot.Look look = new SkillSlot.Look();

    // Swatch kinds for the colour tokens.
    private static final int FLAT = 0;
    /**
     * Any kind other than these four falls to swatch's flat fill with the token's own colour. Only
     * the four gradient kinds ignore Tok.color.
     */
    private static final int LACPANEL = 1;
    private static final int WELLG = 2;
    private static final int MOLDED = 3;
    private static final int PLATE = 4;

    /**
     * Seeds the sage with an idle line and two notices at different priorities. Their highlighted
     * names use ARGB text colours set through the style lambda.
     */
    public KitGalleryScreen() {
        super(Component.translatable("tensura_gui.ui.gallery.title"));
        sage.setIdle(Component.translatable("tensura_gui.sage.idle.abilities"));
        sage.post(new SageLine.Message("evo", SageLine.Priority.EVOLUTION_READY,
                SageLine.Prefix.NOTICE,
                Component.translatable("tensura_gui.sage.evo_ready",
                        Component.literal("Slime Lord")
                                .withStyle(s -> s.withColor(0xFF6EF0A0)))));
        sage.post(new SageLine.Message("learned", SageLine.Priority.LEARNED,
                SageLine.Prefix.NOTICE,
                Component.translatable("tensura_gui.sage.learned",
                        Component.literal("Predator")
                                .withStyle(s -> s.withColor(0xFFFFAA00)))));
    }

    /**
     * 600 on the design board and 1560 on the live page. Both pan clamping and centring use this
     * value.
     */
    private int boardH() {
        return page == 0 ? BH : PAGE2_H;
    }

    /**
     * Clamps the pan to the range from 0 to the overflow, then either centres the board or shifts
     * it by minus the pan. For example, at width 640 the overflow is 160, so a panX of 200 clamps
     * to 160 and ox becomes -160. At width 1000 the overflow is 0, panX clamps to 0 and ox is 100.
     */
    private void computeOrigin() {
        panX = Math.max(0, Math.min(panX, Math.max(0, 800 - width)));
        panY = Math.max(0, Math.min(panY, Math.max(0, boardH() - height)));
        ox = width >= 800 ? (width - 800) / 2 : -panX;
        oy = height >= boardH() ? (height - boardH()) / 2 : -panY;
    }

    /**
     * Screen.rebuildWidgets clears the widget list and calls init again, and so does a resize. The
     * origin is computed first because every widget rect in initLive is built from ox and oy. The
     * design board adds no widgets.
     */
    @Override
    protected void init() {
        computeOrigin();

        if (page == 1) {
            initLive();
        }
    }

    /**
     * Builds the interactive controls of the second page along one row starting at board (20, 34).
     * Their rects are in screen coordinates, so they are only correct for the origin that held
     * when this ran. For that reason pan and page changes rebuild the widgets.
     */
    private void initLive() {
        int x = ox + 20, y = oy + 34;
        // Pressing Track writes an answer into the sage context line. The tooltip supplies a title
        // and a muted second line.
        addRenderableWidget(new TButton(new Rect(x, y, 64, 18),
                Component.literal("Track"), () -> sage.setContext(
                SageLine.Prefix.ANSWER, Component.literal("Track pressed.")))
                .tooltip(() -> List.of(Component.literal("Track"),
                        Component.literal("Follow this evolution path")
                                .withStyle(s -> s.withColor(0xFF9CA4CB)))));
        // The lambda reads the modal field when the button is clicked, not when it is built. The
        // modal is assigned further down this method, before any click can arrive. The modal opens
        // over the top 300 pixels of the board.
        addRenderableWidget(new TButton(new Rect(x + 70, y, 72, 18),
                Component.literal("Evolve"), () -> modal.open(
                new Rect(ox, oy, 800, 300)))
                .primary()
                .ready(() -> true));
        // Shows the primary style with its enabled supplier fixed to false, so the empty action
        // cannot be reached by clicking.
        addRenderableWidget(new TButton(new Rect(x + 148, y, 64, 18),
                Component.literal("Locked"), () -> {
        })
                .primary()
                .enabled(() -> false));
        addRenderableWidget(new TButton(new Rect(x + 218, y, 90, 18),
                Component.literal("Recipes"), () -> {
        })
                .icon(Icon.BOOK));
        // The Toggle shows liveToggle through the supplier and flips the field when clicked. The
        // false argument is passed through unchanged.
        addRenderableWidget(new Toggle(new Rect(x + 316, y + 1, 54, 16),
                false, () -> liveToggle, () -> liveToggle = !liveToggle,
                Component.literal("Toggle")));
        addRenderableWidget(new IconButton(new Rect(x + 378, y, 18, 18),
                Icon.BACKPACK, Component.literal("Backpack"), () -> {
        })
                .tooltip(() -> List.of(Component.literal("Backpack"),
                        Component.literal("Crimson Pack · 54 slots")
                                .withStyle(s -> s.withColor(0xFF9CA4CB)))));
        // Opens the popover at board point (420, 54) and passes the current screen size. The
        // popover field is read at click time and is built later in this method.
        addRenderableWidget(new IconButton(new Rect(x + 400, y, 18, 18),
                Icon.CODEX, Component.literal("Archives"),
                () -> popover.open(ox + 420, oy + 54, width, height)
        ).chevron(true));
        addRenderableWidget(new IconButton(new Rect(x + 422, y + 2, 14, 14),
                Icon.SEARCH, Component.literal("Search"), () -> {
        }));

        // Running x for the chip row. Each chip is placed after the previous one's measured width
        // plus a 3-pixel gap, so the labels decide the positions.
        int cx = x + 444;

        String[] labels = {"All", "Extra", "Unique"};
        // One ARGB colour per label. 0 is given for All.
        int[] cols = {0, 0xFFFFFF55, 0xFFFFAA00};

        for (int i = 0; i < labels.length; i++) {
            // Copies the loop index into a final local so each chip's lambdas capture their own
            // index. The suppliers give counts 3, 7 and 11, and a chip reports selected while
            // liveChip equals its index.
            int k = i;

            Chip ch = new Chip(cx, y + 2, 14,
                    Component.literal(labels[i]), cols[i],
                    () -> 3 + k * 4, () -> liveChip = k)
                    .selected(() -> liveChip == k);

            addRenderableWidget(ch);

            cx += ch.getWidth() + 3;
        }

        // The text field takes key input through keyPressed while focused. It gets the vanilla
        // font and a placeholder hint.
        TTextField search = new TTextField(font,
                new Rect(x + 600, y + 2, 140, 14),
                Component.literal("Search"));
        search.setHint(Component.literal("Search · f:toggleable"));
        addRenderableWidget(search);

        // The track is placed at board (760, 60) relative to the origin, so it is reset on every
        // rebuild along with the widgets.
        liveScroll.setTrack(new Rect(ox + 760, oy + 60, 5, 60));
        liveScroll.setContent(40, 8);

        // Three entries use Entry.of. The Skill Lock entry uses the full constructor with a
        // supplier that returns false and a null final argument.
        popover = new Popover(List.of(
                Entry.of(Icon.PRESTIGE, Component.literal("Prestige"),
                        () -> sage.setContext(SageLine.Prefix.ANSWER,
                                Component.literal("Prestige"))),
                Entry.of(Icon.CODEX, Component.literal("Titles & Codex"), () -> {
                }),
                Entry.of(Icon.BOOK, Component.literal("Adventure Archive"), () -> {
                }),
                new Popover.Entry(Icon.LOCK, Component.literal("Skill Lock"),
                        () -> false, () -> {
                }, null)), 20, 150);

        // Confirming posts a notice to the sage. The Evolve button above opens this modal.
        modal = new Modal(Component.literal("CONFIRM"),
                Component.literal("Evolve into Slime Lord? This cannot be undone."),
                Component.literal("Cancel"), Component.literal("Evolve"),
                () -> sage.setContext(SageLine.Prefix.NOTICE,
                        Component.literal("Evolution to Slime Lord has begun.")));
    }

    /**
     * Adds the delta and rebuilds. Clamping happens in computeOrigin during init, so a step larger
     * than the remaining overflow stops at the board edge.
     */
    private void pan(int dx, int dy) {
        panX += dx;
        panY += dy;
        rebuildWidgets();
    }

    /**
     * Input goes in priority order: the modal first, then the popover, then a focused text field,
     * then the gallery shortcuts, then vanilla handling. Escape falls through to
     * Screen.keyPressed, which closes the screen.
     */
    @Override
    public boolean keyPressed(int key, int scan, int mod) {
        if (modal != null && modal.keyPressed(key)) return true;
        if (popover != null && popover.keyPressed(key)) return true;

        // While the search field has focus it takes every key except Escape and Tab. Arrows and M
        // then edit text instead of panning or toggling motion.
        if (getFocused() instanceof TTextField f && f.isFocused()
                && key != GLFW.GLFW_KEY_ESCAPE && key != GLFW.GLFW_KEY_TAB) {
            return f.keyPressed(key, scan, mod);
        }

        switch (key) {
            case GLFW.GLFW_KEY_TAB -> {
                // Switching page resets the pan and rebuilds, which adds the live widgets on page
                // 1 and removes them on page 0.
                page = 1 - page;
                panX = 0;
                panY = 0;
                rebuildWidgets();
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                // Each arrow press moves by one full screen width or height, with a floor of 40
                // pixels so a tiny window still moves.
                pan(-Math.max(40, width), 0);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                pan(Math.max(40, width), 0);
                return true;
            }
            case GLFW.GLFW_KEY_UP, GLFW.GLFW_KEY_PAGE_UP -> {
                pan(0, -Math.max(40, height));
                return true;
            }
            case GLFW.GLFW_KEY_DOWN, GLFW.GLFW_KEY_PAGE_DOWN -> {
                pan(0, Math.max(40, height));
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                panX = 0;
                panY = 0;
                rebuildWidgets();
                return true;
            }
            case GLFW.GLFW_KEY_M -> {
                // Flips the reduced-motion override. No rebuild is needed because only painting
                // reads it.
                Ui.overrideReducedMotion(!Ui.reducedMotion());
                return true;
            }
        }

        return super.keyPressed(key, scan, mod);
    }

    @Override
    public boolean mouseClicked(double mx, double my, int btn) {
        // The modal and popover get the click before the widgets, so an open overlay can take
        // clicks meant for controls underneath it.
        if (modal != null && modal.mouseClicked(mx, my, btn)) return true;
        if (popover != null && popover.mouseClicked(mx, my, btn)) return true;

        // The scrollbar is tested only on the live page, where its track has been set.
        if (page == 1 && liveScroll.mouseClicked(mx, my, btn)) return true;

        return super.mouseClicked(mx, my, btn);
    }

    @Override
    public boolean mouseDragged(double mx, double my, int btn, double dx, double dy) {
        // Dragging goes to the scrollbar first on the live page. Otherwise vanilla drag handling
        // runs.
        if (page == 1 && liveScroll.mouseDragged(mx, my)) return true;

        return super.mouseDragged(mx, my, btn, dx, dy);
    }

    @Override
    public boolean mouseReleased(double mx, double my, int btn) {
        // The release is forwarded to the scrollbar whatever the page, before vanilla handling.
        liveScroll.mouseReleased();

        return super.mouseReleased(mx, my, btn);
    }

    @Override
    public boolean mouseScrolled(double mx, double my, double dx, double dy) {
        // Wheel input over the scroll track on the live page scrolls the list by one step, if
        // scroll reports that it moved.
        if (page == 1 && liveScroll.track().contains(mx, my)
                && liveScroll.scroll(dy, 1)) {
            return true;
        }

        // Any other wheel input pans vertically by 30 pixels per notch against the wheel delta.
        // With dy = 1, the board pans toward its top by 30. This method therefore returns true in
        // every case.
        pan(0, (int) (-dy * 30));
        return true;
    }

    @Override
    public boolean isPauseScreen() {
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        Draw.fill(g, 0, 0, width, height, 0xFF0A0D1F);
    }

    /**
     * Each frame computes the origin, paints the board under a translated pose, then draws widgets
     * in screen space and finally the live overlays. The popover and modal are drawn last so they
     * cover every widget.
     */
    @Override
    public void render(GuiGraphics graphics, int mx, int my, float pt) {
        computeOrigin();
        renderBackground(graphics, mx, my, pt);

        graphics.pose().pushPose();
        graphics.pose().translate(ox, oy, 0);

        // Mouse position in board coordinates. The page painters use it for hover tests such as
        // the list rows and the sage strip.
        int lx = mx - ox;
        int ly = my - oy;

        if (page == 0) {
            board(graphics, lx, ly);
        } else {
            page2(graphics, lx, ly);
        }

        graphics.pose().popPose();

        for (var w : renderables) {
            w.render(graphics, mx, my, pt);
        }

        if (page == 1) {
            liveScroll.paint(graphics, mx, my);
            // The item tooltip sample is anchored to a board position and is shown only while the
            // live page is panned to its top.
            if (panY == 0) {
                ThemedTooltip.renderItem(graphics, font,
                        stack("tensura:high_potion", 3), ox + 588, oy + 190);
            }
            popover.render(graphics, mx, my);
            modal.render(graphics, mx, my);
        }

        // Hint line only when the board doesn't fill the screen.
        if (height > boardH() + 12 || width > BW + 12) {
            // The hint reports the page number, reduced-motion state and GUI scale truncated to an
            // int. It is drawn at the screen's bottom-left, outside the pose translation.
            cap(graphics, "KIT GALLERY  page " + (page + 1) + "/2  (Tab)"
                            + "  pan: arrows  reduced motion: "
                            + (Ui.reducedMotion() ? "on" : "off") + " (M)"
                            + "  GUI scale " + (int) Ui.guiScale(),
                    4, height - 6, 0xFF9CA4CB);
        }
    }

    // ===== Captions ====================================================
    // Vanilla font at about half scale, snapped to whole pixels.

    private float capScale() {
        // Ui.crispScale takes the wanted factor of 0.5. cap, capBold, capW, capWBold and gapNote
        // all use the factor it returns, so widths and drawing agree.
        return Ui.crispScale(0.5f);
    }

    /**
     * Snaps the position to whole pixels, then scales about that point so the glyphs start on a
     * pixel boundary. Push and pop leave the caller's pose unchanged. It draws without a shadow.
     */
    private void cap(GuiGraphics g, String text, float x, float y, int color) {
        float s = capScale();
        g.pose().pushPose();
        g.pose().translate(Ui.snap(x), Ui.snap(y), 0);
        g.pose().scale(s, s, 1);
        g.drawString(font, text, 0, 0, color, false);
        g.pose().popPose();
    }
    /**
     * Same as cap, but draws a bold component.
     */
    private void capBold(GuiGraphics g, String t, float x, float y, int c) {
        float s = capScale();
        g.pose().pushPose();
        g.pose().translate(Ui.snap(x), Ui.snap(y), 0);
        g.pose().scale(s, s, 1);
        g.drawString(font, Component.literal(t).withStyle(ChatFormatting.BOLD), 0, 0, c, false);
        g.pose().popPose();
    }
    /**
     * Unscaled vanilla width times the caption scale, which is the width cap draws. Alignment
     * helpers subtract it from anchor points.
     */
    private float capW(String t) {
        return font.width(t) * capScale();
    }
    /**
     * Measures the bold component itself, because bold glyphs advance wider than plain ones. Plain
     * widths would misplace bold captions.
     */
    private float capWBold(String t) {
        return font.width(Component.literal(t).withStyle(ChatFormatting.BOLD)) * capScale();
    }
    /**
     * Centres on cx by shifting left by half the scaled width.
     */
    private void capCentered(GuiGraphics g, String t, float cx, float y, int c) {
        cap(g, t, cx - capW(t) / 2f, y, c);
    }
    /**
     * Right-aligns so the text ends at rx.
     */
    private void capRight(GuiGraphics g, String t, float rx, float y, int c) {
        cap(g, t, rx - capW(t), y, c);
    }

    // Caption centred under a specimen: optional bold name, then a muted note.
    private void itemCap(GuiGraphics g, String bold, String rest,
            float cx, float y) {
        // Total width is the bold part plus a space, when the rest is not empty, plus the rest.
        // For bold "Tab" and rest "idle 88x20", that is capWBold("Tab") + capW(" ") + capW("idle
        // 88x20"), and the pair is centred on cx. A null bold gives only the rest's width.
        float w = (bold == null ? 0 : capWBold(bold)
                + (rest.isEmpty() ? 0 : capW(" "))) + capW(rest);
        float x = cx - w / 2f;
        if (bold != null) {
            capBold(g, bold, x, y, 0xFFEFE6CF);
            x += capWBold(bold) + capW(" ");
        }
        cap(g, rest, x, y, 0xFF9CA4CB);
    }

    // Upper-case gold label for a group of specimens.
    private void gtitle(GuiGraphics g, String text, float x, float y) {
        // Uses Locale.ROOT so upper-casing does not change with the player's locale, for example
        // Turkish dotted i.
        capBold(g, text.toUpperCase(java.util.Locale.ROOT), x, y, 0xFFF0CC6E);
    }

    /**
     * ResourceLocation.parse rejects malformed ids with an exception. An id not present in the
     * registry resolves to the registry default, air, which gives an empty stack.
     */
    private static ItemStack stack(String id, int count) {
        Item item = BuiltInRegistries.ITEM.get(ResourceLocation.parse(id));
        return new ItemStack(item, count);
    }

    private void item(GuiGraphics g, String id, int count, int x, int y) {
        ItemStack s = stack(id, count);
        // Empty stacks are skipped, so sample items from a mod that is not loaded leave an empty
        // slot instead of drawing air.
        if (!s.isEmpty()) Draw.item(g, font, s, x, y);
    }

    // ===== Page 1: design board ========================================

    private void board(GuiGraphics g, int mx, int my) {
        // Paints the design board: backdrop, a faint azure glow, the header, then eight cards each
        // followed by its content painter. Card rects and content coordinates are separate
        // absolute constants, so moving a card means moving its content painter's numbers too.
        Draw.fill(g, 0, 0, BW, BH, 0xFF0A0D1F);
        Draw.tex(g, Sprites.Smooth.GLOW_AZURE, -120, -300, 1040, 620, 0x1C34508F);

        header(g);

        card(g, 20, 44, 760, 131, "1 · Colour tokens",
                "spec 3.1  ·  hover a swatch for its full role");
        tokens(g, mx, my);

        card(g, 20, 187, 548, 200, "2 · Components & states",
                "spec 4  ·  2x  ·  controls are live buttons");
        components(g, mx, my);

        card(g, 580, 187, 200, 165, "3 · Type", "spec 3.5  ·  2x");
        type(g);

        card(g, 580, 364, 200, 131, "4 · Accessibility",
                "spec 12  ·  WCAG 2 on panel #111841");
        a11y(g);

        card(g, 580, 507, 200, 79, "5 · Gems",
                "spec 3.4  ·  lit / off  ·  24 px");
        gems(g);

        card(g, 20, 399, 285, 187, "6 · Resource ramps",
                "spec 3.2  ·  bars 360x24  ·  top / base / deep / line");
        ramps(g);

        card(g, 317, 399, 251, 122, "7 · Spacing & grid",
                "spec 3.6  ·  2x  ·  base unit 2, wells 6 apart");
        spacing(g);

        card(g, 317, 533, 251, 53, "8 · Numbers",
                "spec 11  ·  fmtShort floors: 999,999 is 999K  ·  max 5 glyphs");
        numbers(g);
    }

    /**
     * Draws the keystone and titles, then a row of note pills right-aligned to x = 780.
     */
    private void header(GuiGraphics g) {
        Draw.sprite(g, Menu.KEYSTONE, 16, 12);
        TextStyles.goldHeading(g, "TEMPEST INTERFACE · DESIGN SYSTEM", 103, 26, 12, 0.5f);
        TextStyles.draw(g, "Lacquered navy · molded gold · gems that mean something · the Great Sage speaks",
                103, 30, 0xFFEFE6CF, false);

        String[] notes = {"1 GUI px = 2 CSS px", "text = real vanilla glyphs (advance w+1, space 4)", "spec.md 3 · 4 · 11 · 12"};
        float rx = 780;
        // Walks the notes backwards so the last note ends up rightmost. Each pill is its caption
        // width plus 8, and pills are separated by 3 pixels.
        for (int i = notes.length - 1; i >= 0; i--) {
            float w = capW(notes[i]) + 8;
            rx -= w;
            Draw.fill(g, rx, 17, rx + w, 26, 0xFF0D1230);
            Draw.outline(g, rx, 17, w, 9, 0.5f, 0xFF2A3466);
            cap(g, notes[i], rx + 4, 19.5f, 0xFF9CA4CB);
            rx -= 3;
        }
    }

    // Font size of card titles.
    private static final int CARD_TITLE = 8;

    /**
     * Draws a card: a 1.5-pixel shadow under the bottom edge, a vertical gradient body, an
     * outline, a top highlight, a fleuron and an upper-cased title. The subtitle is right-aligned
     * 6 pixels inside the right edge, and a gold rule sits 16 pixels down with 6-pixel insets.
     */
    private void card(GuiGraphics g, int x, int y, int w, int h, String title, String sub) {
        Draw.fill(g, x, y + h, x + w, y + h + 1.5f, 0x59000000);
        Draw.vGradient(g, x, y, x + w, y + h, 0xFF10163A, 0xFF0B102B);
        Draw.outline(g, x, y, w, h, 0.5f, 0xFF232C5E);
        Draw.hline(g, x + 0.5f, y + 0.5f, w - 1, 0.5f, 0x7326347A);
        Draw.sprite(g, Menu.FLEURON, x + 6, y + 5);
        TextStyles.heading(g, title.toUpperCase(java.util.Locale.ROOT),
                x + 16.5f, y + 11.5f, 0xFFF0CC6E, CARD_TITLE);
        capRight(g, sub, x + w - 6, y + 7.5f, 0xFF9CA4CB);
        Draw.hline(g, x + 6, y + 16, w - 12, 0.5f, Palette.alpha(0xFF6E5A34, 0.75f));
    }

    /**
     * A colour token sample. kind selects a flat or gradient drawing, and color is read only for
     * flat tokens.
     */
    private record Tok(String name, String hex, String role, int kind, int color) {}

    private void tokens(GuiGraphics g, int mx, int my) {

        // Each row is a flat array of alternating label and Tok[] entries. The loop below casts by
        // position, so the alternation must hold and every row needs an even length.
        Object[][] groups = {
                {"LACQUER", new Tok[]{
                        token("lac-900", "#070A1A", "deepest well fill", 0xFF070A1A),
                        token("lac-850", "#0A0F26", "HUD plates, tooltip", 0xFF0A0F26),
                        token("lac-800", "#0C1230", "pressed face", 0xFF0C1230),
                        token("lac-700", "#141C45", "selected card, plates", 0xFF141C45),
                        token("lac-600", "#1E2A5E", "raised face", 0xFF1E2A5E),
                        token("lac-500", "#2B3A7A", "hover face", 0xFF2B3A7A),
                        new Tok("lac-panel", "3 stops", "window body", LACPANEL, 0),
                        new Tok("well", "2 stops", "recessed wells 92%", WELLG, 0)
                },
                        "LINE", new Tok[]{token("ink", "#05040C", "1 px outline, text ink", 0xFF05040C)},
                        "TEXT", new Tok[]{
                                token("ivory", "#EFE6CF", "body text, values", 0xFFEFE6CF),
                                token("gold", "#F0CC6E", "headers, card titles", 0xFFF0CC6E)}
                },
                {"GOLD", new Tok[]{
                        token("gold-900", "#3A2508", "engraving, shadow", 0xFF3A2508),
                        token("gold-700", "#7A5418", "idle tab & button rim", 0xFF7A5418),
                        token("gold-500", "#B8862E", "button rim, hairline", 0xFFB8862E),
                        token("gold-300", "#E5BE5E", "hover rim, links", 0xFFE5BE5E),
                        token("gold-100", "#FFF1BF", "selected rim, key caps", 0xFFFFF1BF),
                        token("gold-dim", "#6E5A34", "idle slot rim, rules", 0xFF6E5A34),
                        token("gold-faint", "#4A3D22", "disabled rims", 0xFF4A3D22),
                        new Tok("molded", "6 stops", "every gold band", MOLDED, 0),
                        new Tok("gold plate", "4 stops", "primary, crest, bezel", PLATE, 0)},
                        "TEXT", new Tok[]{
                                token("muted", "#9CA4CB", "labels, sub-lines", 0xFF9CA4CB),
                                token("disabled", "#5D6386", "disabled only + lock", 0xFF5D6386)}
                },
                {"SYSTEM", new Tok[]{
                        token("sage", "#8FF3FF", "Great Sage, toggles ON", 0xFF8FF3FF),
                        token("azure", "#3FB2FF", "core gem, badges, NEW", 0xFF3FB2FF),
                        token("warn", "#FFC24D", "inactive preset, 3 s", 0xFFFFC24D),
                        token("danger", "#FF6F61", "harmful, cooldown text", 0xFFFF6F61),
                        token("good", "#6EF0A0", "met, completed", 0xFF6EF0A0)},
                        "IDENTITY", new Tok[]{
                                token("ep", "#FB9D22", "Existence Points", 0xFFFB9D22),
                                token("majin", "#E26BFF", "alignment: Majin", 0xFFE26BFF),
                                token("tdl-text", "#C266FF", "True Demon Lord", 0xFFC266FF),
                                token("hero", "#FFD700", "True Hero", 0xFFFFD700),
                                token("deep", "#6A3AA8", "deep F / G / H slots", 0xFF6A3AA8)}
                        , "SAGE PANEL", new Tok[]{
                        token("sage-fill", "#06122A", "Sage box + strip fill", 0xFF06122A)}
                }
        };

        // Rows start at y 64.5 and are 38 apart. x is not reset between the groups of a row, so
        // each group label sits above its first swatch. Each row holds 11 swatches: the last
        // starts at 26 + 10 × 68.5 = 711 and ends at 771, inside the 760-wide card.
        float y = 64.5f;
        for (Object[] group : groups) {
            float x = 26;
            for (int i = 0; i < group.length; i += 2) {
                String label = (String) group[i];
                Tok[] tokens = (Tok[]) group[i + 1];
                Draw.vline(g, x, y, 6, 1, 0xFF6E5A34);
                capBold(g, label, x + 3.5f, y + 1, 0xFFF0CC6E);
                for (Tok t : tokens) {
                    swatch(g, t, x, y + 7.5f);
                    x += 68.5f;
                }
            }
            y += 38;
        }
    }

    /**
     * Shorthand for a flat token drawn with its own colour.
     */
    private static Tok token(String name, String hex, String role, int color) {
        return new Tok(name, hex, role, FLAT, color);
    }

    /**
     * Draws a 60×12 chip inside a half-pixel ink border, with a faint white outline on top. The
     * name is left-aligned and the hex right-aligned beneath it, and the role sits on a second
     * caption line.
     */
    private void swatch(GuiGraphics g, Tok t, float x, float y) {
        float w = 60, h = 12;
        Draw.fill(g, x - 0.5f, y - 0.5f, x + w + 0.5f, y + h + 0.5f, 0xFF05040C);
        switch (t.kind()) {
            case LACPANEL -> Draw.lacPanel(g, x, y, w, h);
            case WELLG -> Draw.vGradient(g, x, y, x + w, y + h, 0xFF050815, 0xFF0B1128);
            case MOLDED -> Draw.molded(g, x, y, w, h, false);
            case PLATE -> Draw.goldPlate(g, x, y, w, h);
            default -> Draw.fill(g, x, y, x + w, y + h, t.color());
        }
        Draw.outline(g, x, y, w, h, 0.5f, 0x12FFFFFF);
        capBold(g, t.name(), x, y + 14.5f, 0xFFEFE6CF);
        capRight(g, t.hex(), x + w, y + 14.5f, 0xFF9CA4CB);
        cap(g, t.role(), x, y + 20.5f, 0xFF9CA4CB);
    }

    /**
     * Lays out the component specimens of card 2 at fixed board coordinates. Each specimen is
     * painted through the widgets' static paint methods, so none of them reacts to input.
     */
    private void components(GuiGraphics g, int mx, int my) {
        // Window corner.
        Draw.fill(g, 41, 208, 75, 242, 0xFF0A0D1F);
        // Clips to a 34×34 box so only the top-left corner of a 90×90 window shows.
        Draw.clip(g, 41, 208, 75, 242);
        Panels.window(g, 47, 214, 90, 90);
        Draw.unclip(g);
        itemCap(g, "Window corner", "filigree 26", 58, 246);

        // Tabs, three states side by side.
        tabSample(g, 100, 210, "STATUS", Gem.TOPAZ, State.NORMAL, 0);
        // Three tabs at 96-pixel spacing show normal, hover with a count badge of 2, and selected.
        tabSample(g, 196, 210, "ABILITIES", Gem.AMETHYST, State.HOVER, 2);
        tabSample(g, 292, 210, "CHARACTER", Gem.SAPPHIRE, State.SELECTED, 0);
        itemCap(g, "Tab", "idle 88x20", 148, 246);
        itemCap(g, null, "hover + count badge", 244, 246);
        itemCap(g, null, "selected 88x26, merges", 340, 246);

        // Slot states, then the 26 result frame.
        gtitle(g, "Slot  18x18", 399, 217.5f);
        // Five slot samples at 23-pixel pitch. Index 4, ghost, reuses the normal slot sprite and
        // draws a helmet silhouette at 0.22 alpha instead of an item.
        String[] names = {"normal", "hover", "selected", "locked", "ghost"};
        for (int i = 0; i < 5; i++) {
            int sx = 400 + i * 23, sy = 225;
            Draw.sprite(g, SpriteFamilies.slot(i == 1 ? SpriteFamilies.SlotState.HOVER
                    : i == 2 ? SpriteFamilies.SlotState.SELECTED
                    : i == 3 ? SpriteFamilies.SlotState.LOCKED
                    : SpriteFamilies.SlotState.NORMAL), sx, sy);
            switch (i) {
                case 0 -> item(g, "tensura:low_quality_magic_crystal", 7, sx + 1, sy + 1);
                case 1 -> item(g, "tensura:high_potion", 2, sx + 1, sy + 1);
                case 2 -> item(g, "tensura:hihiirokane_katana", 1, sx + 1, sy + 1);
                case 4 -> Draw.sprite(g, Menu.SLOT_GHOST_HELMET, sx + 1, sy + 1, 16, 16, 0.22f);
                default -> {
                }
            }
            capCentered(g, names[i], sx + 9, 246, 0xFF9CA4CB);
        }

        // The gold glow is painted before the 26-pixel result frame, so it shows around the frame.
        Glow.GOLD.draw(g, 542, 227, 16, 0.3f);
        Draw.sprite(g, Menu.RESULT_FRAME, 529, 214);
        item(g, "minecraft:crafting_table", 1, 534, 219);
        itemCap(g, "Result 26", "output", 543, 246);

        // Buttons.
        String[] bn = {"normal", "hover", "pressed", "disabled", "selected", "primary",
                "primary disabled"};
        // Seven buttons at 54-pixel pitch. Index maps to state: 1 hover, 2 pressed, 3 and 6
        // disabled, 4 selected, and the rest normal. Indices 5 and 6 use the primary style with
        // the label Evolve, and index 4 reads Tracked.
        for (int i = 0; i < 7; i++) {
            int bx = 27 + i * 54, by = 255;
            State state = switch (i) {
                case 1 -> State.HOVER;
                case 2 -> State.PRESSED;
                case 3, 6 -> State.DISABLED;
                case 4 -> State.SELECTED;
                default -> State.NORMAL;
            };
            boolean gold = i >= 5;
            String label = gold ? "Evolve" : i == 4 ? "Tracked" : "Track";
            TButton.paint(g, bx, by, 48, 18, gold ? TButton.Style.PRIMARY : TButton.Style.NORMAL, state,
                    Component.literal(label), null, i == 5);
            // Only the first caption carries the bold group name. The others show just their
            // state.
            itemCap(g, i == 0 ? "Button" : null, bn[i], bx + 24, 278);
        }
        Toggle.paint(g, 410, 258, true, ToggleState.OFF);
        Toggle.paint(g, 462, 258, true, ToggleState.ON);
        itemCap(g, "Toggle", "off", 433, 278);
        itemCap(g, null, "on", 485, 278);
        IconButton.paint(g, 520, 255, 18, false, true, Icon.BACKPACK, null, false);
        IconButton.paint(g, 543, 255, 18, true, true, Icon.BACKPACK, null, false);
        itemCap(g, "Icon btn", "", 529, 278);
        itemCap(g, null, "hover", 552, 278);

        // Skill slots.
        gtitle(g, "Skill slot  22x22  (HUD bar and dock)", 27, 286.5f);
        String[] icons = {"unique/predator", "extra/shadow_motion",
                "extra/black_lightning", "extra/magic_sense", null};
        String[] keys = {"Z", "X", "C", "~", "U"};
        String[] cd = {"ready", "pressed", "cooldown", "toggled", "empty"};
        // Each sample clears the shared look before setting fields, so index 1's pressed flag
        // cannot leak into index 2. Index 4 has a null icon and shows the empty slot.
        for (int i = 0; i < 5; i++) {
            look.clear();
            look.icon = icons[i] == null ? null
                    : ResourceLocation.fromNamespaceAndPath("tensura",
                    "textures/skill/" + icons[i] + ".png");
            look.key = keys[i];
            if (i == 1) look.flag(SkillSlot.Flag.PRESSED, true);
            if (i == 2) {
                // Cooldown is 0.7 of the cycle, with 12 given as its seconds figure.
                look.cooldown = 0.7f;
                look.cooldownSeconds = 12;
            }
            if (i == 3) look.flag(SkillSlot.Flag.TOGGLED, true);
            SkillSlot.paint(g, 27 + i * 30, 294, look);
            capCentered(g, cd[i], 38 + i * 30, 321, 0xFF9CA4CB);
        }

        gtitle(g, "Preset", 180, 286.5f);
        Medallion.paint(g, 181, 294, 2, false, Long.MIN_VALUE, false);
        // Preset buttons 1, 2 and 4 are spaced 19 pixels apart in normal, active and editing
        // states.
        PresetButton.paint(g, 213, 300, 1, PresetState.NORMAL);
        PresetButton.paint(g, 232, 300, 2, PresetState.ACTIVE);
        PresetButton.paint(g, 251, 300, 4, PresetState.EDITING);
        capCentered(g, "medallion", 191, 321, 0xFF9CA4CB);
        capCentered(g, "normal", 218, 321, 0xFF9CA4CB);
        capCentered(g, "active", 237, 321, 0xFF9CA4CB);
        capCentered(g, "editing", 256, 321, 0xFF9CA4CB);

        // Hex evolution nodes.
        hexNode(g, 299, 301, 0.72f, SpriteFamilies.HexState.NORMAL);
        // Fill fractions are 0.72 for normal, 1.0 for ready and 0 for locked. hexNode draws no
        // progress for the locked node.
        hexNode(g, 340, 301, 1.0f, SpriteFamilies.HexState.READY);
        hexNode(g, 381, 301, 0.0f, SpriteFamilies.HexState.LOCKED);
        itemCap(g, "Hex node", "normal", 299, 321);
        capCentered(g, "ready", 340, 321, 0xFF9CA4CB);
        capCentered(g, "locked", 381, 321, 0xFF9CA4CB);

        // Chips.
        gtitle(g, "Chip  h 14", 402, 286.5f);
        // Chip.paint returns the drawn width, so the second chip starts 5 pixels after the first.
        // The normal caption is centred on the first chip's midpoint, 402 + (width / 2).
        int cx = 402;
        cx += Chip.paint(g, cx, 302, 14, Component.literal("Extra"), 0xFFFFFF55, 12, false, false) + 5;
        Chip.paint(g, cx, 302, 14, Component.literal("Unique"), 0xFFFFAA00, 5, false, true);
        capCentered(g, "normal", 402 + (cx - 5 - 402) / 2f, 321, 0xFF9CA4CB);
        capCentered(g, "selected", cx + 28, 321, 0xFF9CA4CB);

        // Progress bars.
        gtitle(g, "Progress bar", 520, 286.5f);
        // Three 64×4 bars 8 pixels apart, at 72%, 90% and full, each on a different ramp.
        Bar.paint(g, 521, 295, 64, 4, 0.72, Ramp.MP, null);
        Bar.paint(g, 521, 303, 64, 4, 0.90, Ramp.SHP, null);
        Bar.paint(g, 521, 311, 64, 4, 1.0, Ramp.GOLD, null);
        capCentered(g, "fill · SHP ticks · ready", 553, 321, 0xFF9CA4CB);

        // Sage box, strip, tooltip.
        Rect box = new Rect(28, 344, 116, 36);
        Panels.sageBox(g, box, Component.literal("ANALYSIS"));
        TextStyles.draw(g, "Notice.", box.x() + 7, box.y() + 6, 0xFF8FF3FF, false);
        TextStyles.draw(g, "2 conditions remain.", box.x() + 7, box.y() + 16, 0xFFEFE6CF, false);
        TextStyles.draw(g, "Kill 2 more bosses.", box.x() + 7, box.y() + 26, 0xFFEFE6CF, false);
        itemCap(g, "Sage box", "Great Sage notice", 86, 385);

        // Static copy of the live strip: a prefix, a line and a caret block.
        sageStripStatic(g, 155, 345, 176, "Answer.", "Predator bound to Z.");
        itemCap(g, "Sage strip", "typing, caret", 243, 359);

        MutableComponent warn = Component.literal("Viewing preset 4  -  not active");
        // The strip is the text width plus 12 pixels of padding, and its caption is centred on
        // that width.
        int ww = font.width(warn) + 12;
        Panels.warnStrip(g, new Rect(160, 369, ww, 11), warn);
        itemCap(g, "Warn strip", "", 160 + ww / 2f, 385);

        List<Component> lines = List.of(Component.literal("Predator").withStyle(s -> s.withColor(0xFFFFAA00)),
                Component.literal("Unique Skill  ·  3 modes").withStyle(s -> s.withColor(0xFF9CA4CB)),
                Component.literal("Mode: Devour"),
                Component.literal("Cooldown 4s").withStyle(s -> s.withColor(0xFFFF6F61)));
        // size returns width then height. Both the tooltip and its caption centring use them.
        int[] tsize = ThemedTooltip.size(lines);
        ThemedTooltip.render(g, lines, 344, 330, tsize[0], tsize[1]);
        itemCap(g, "Tooltip", "our widgets, corner ticks", 344 + tsize[0] / 2f, 385);

        // Pills and keycaps.
        gtitle(g, "Pill  h 7", 479, 351);
        // Pills advance by their returned width plus 4 and keycaps by theirs plus 3, so spacing
        // follows the text.
        int px = 480;
        px += Pill.paint(g, PillKind.TRACKED, "TRACKED", px, 360) + 4;
        px += Pill.paint(g, PillKind.READY, "READY", px, 360) + 4;
        Pill.paint(g, PillKind.NEW, "NEW", px, 360);
        gtitle(g, "Keycap  h 7", 479, 372);
        int kx = 481;
        for (String k : new String[]{"Z", "M5", "CAP", "~"}) {
            kx += Keycap.paint(g, k, kx, 380) + 3;
        }
    }

    /**
     * Paints a tab over a 96-wide group well with a molded band and ink hairlines. A selected tab
     * starts 6 pixels higher than the others (ty = y + 4 instead of y + 10) and gets a gem glow.
     * The gem is lit for every state but normal. A count above 0 adds a badge near the right edge.
     */
    private void tabSample(GuiGraphics g, int x, int y, String label, Gem gem, State state, int count) {
        // Group well + under-glow.
        Draw.lacPanel(g, x, y, 96, 6);
        Draw.molded(g, x, y + 6, 96, 4, false);
        Draw.hline(g, x, y + 5.5f, 96, 0.5f, 0xFF05040C);
        Draw.hline(g, x, y + 10, 96, 0.6f, 0xFF05040C);

        boolean sel = state == State.SELECTED;
        int tx = x + 4, ty = sel ? y + 4 : y + 10;
        Sprite sprite = SpriteFamilies.tab(state);
        // For a selected tab, gy + 6 equals ty + 15, so the glow is drawn once beneath the tab
        // sprite and once over it at the same point.
        if (sel) Glow.forGem(gem).draw(g, tx + 12, ty + 15, 9, 0.6f);
        Draw.sprite(g, sprite, tx, ty, 88, sprite.h());
        int gy = sel ? ty + 9 : ty + 4;
        if (sel) Glow.forGem(gem).draw(g, tx + 12, gy + 6, 9, 0.6f);
        gem.drawSeated(g, tx + 6, gy, 8, state != State.NORMAL);
        // Label colour follows state: pale gold when selected, ivory on hover and muted otherwise.
        TextStyles.heading(g, label, tx + 21, sel ? ty + 8 + 10.5f : ty + 13.5f,
                sel ? 0xFFFFF1BF : state == State.HOVER ? 0xFFEFE6CF : 0xFF9CA4CB, 9);
        if (count > 0) Badge.count(g, count, tx + 76, ty + 2);
    }

    /**
     * Draws an evolution node centred on (cx, cy). The ready state pulses a gold glow and shows a
     * full gold arc. Other states with fill above 0 show an EVO-ramp annulus from 0 to fill × 2π,
     * so 0.72 covers about 259 degrees. The locked emblem is drawn at 0.4 alpha.
     */
    private void hexNode(GuiGraphics g, float cx, float cy, float fill, SpriteFamilies.HexState state) {
        if (state == SpriteFamilies.HexState.READY) {
            Glow.GOLD.draw(g, cx, cy, 16, 0.8f * Motion.pulse(1500, 0.6f, 1.0f));
        }
        Draw.ring(g, cx, cy, 12.3f, 14.2f, 0xFF04120A);
        if (fill > 0) {
            if (state == SpriteFamilies.HexState.READY) {
                Draw.arc(g, cx, cy, 12.5f, 14, 0, Math.PI * 2, 0xFFE0B24C);
            } else {
                Draw.annulus(g, cx, cy, 12.5f, 14, 0, fill * Math.PI * 2, Ramp.EVO.deep, Ramp.EVO.top);
            }
        }
        // The sprite is offset by (11, 12) and rounded to whole pixels so the node art lines up
        // over the ring's centre.
        Draw.sprite(g, SpriteFamilies.hexNode(state), Math.round(cx - 11), Math.round(cy - 12));
        RaceEmblem.SLIME.draw(g, Math.round(cx - 8), Math.round(cy - 8), 16,
                state == SpriteFamilies.HexState.LOCKED ? 0.4f : 1f);
    }

    /**
     * Builds a static sage strip. The line starts 3 pixels after the prefix width, and a 4×8 caret
     * block sits 1 pixel past the end of the line at 85% alpha.
     */
    private void sageStripStatic(GuiGraphics g, int x, int y, int w, String prefix, String line) {
        Draw.sprite(g, Menu.SAGE_STRIP, x, y, w, 12);
        Glow.AZURE.draw(g, x + 9, y + 6, 6, 0.7f);
        Draw.sprite(g, Menu.SAGE_GEM, x + 5, y + 2);
        TextStyles.draw(g, prefix, x + 16, y + 2, 0xFF8FF3FF, false);
        int lx = x + 16 + font.width(prefix) + 3;
        TextStyles.draw(g, line, lx, y + 2, 0xFFEFE6CF, false);
        Draw.fill(g, lx + font.width(line) + 1, y + 2,
                lx + font.width(line) + 5, y + 10, Palette.alpha(0xFF8FF3FF, 0.85f));
    }

    /**
     * The left column lists style names clipped to 50 pixels. The right column at x = 638 shows
     * the live rendering of each style on the matching row.
     */
    private void type(GuiGraphics g) {
        int x = 586;
        capBold(g, "title", x, 208.5f, 0xFFEFE6CF);
        cap(g, "baked plate · Cinzel ExtraBold 13 · gold gradient · English",
                x + capWBold("title") + 3, 208.5f, 0xFF9CA4CB);
        Draw.sprite(g, Menu.TITLE_STATUS, x, 219);

        // Row centres shared by both columns. Index i of rows pairs with the sample drawn at y[i]
        // in the right-hand list.
        int[] y = {244, 256, 265, 276, 289, 303, 320, 334, 346};
        String[][] rows = {{"heading", "Cinzel 9"}, {"h-section", "caps"}, {"body", "vanilla 9"},
                {"label", "muted"}, {"sub", "no shadow"}, {"num-outline", "4-way"},
                {"hero-num", "pose x2"}, {"mini", "3x5 static"}, {"sage", "prefix + ivory"}};
        for (int i = 0; i < rows.length; i++) {
            // Clipping keeps a long note from running into the right-hand samples.
            Draw.clip(g, x, y[i] - 4, x + 50, y[i] + 4);
            capBold(g, rows[i][0], x, y[i] - 2, 0xFFEFE6CF);
            cap(g, rows[i][1], x + capWBold(rows[i][0]) + 2.5f, y[i] - 2, 0xFF9CA4CB);
            Draw.unclip(g);
        }
        int sx = 638;
        TextStyles.heading(g, "ABILITIES", sx, y[0] + 3.5f, 0xFFFFF1BF, 9);
        TextStyles.heading(g, "STATUS", sx + 68, y[0] + 3.5f, 0xFF9CA4CB, 9);
        Panels.sectionHeader(g, sx, y[1] - 4, Component.literal("Vitals"), 130);
        TextStyles.body(g, "Rimuru Tempest", sx, y[2] - 4);
        TextStyles.label(g, Component.literal("Magicule"), sx, y[3] - 4);
        TextStyles.label(g, Component.literal("Spiritual HP"), sx + 56, y[3] - 4);
        TextStyles.sub(g, Component.literal("base 800K  +200K"), sx, y[4] - 4);
        Bar.paint(g, sx + 1, y[5] - 5, 120, 10, 0.62, Ramp.MP, "620K / 1.00M");
        TextStyles.hero(g, "1,240,000", sx + 1, y[6] - 8, 0xFFFB9D22, 0xFF05040C);
        TextStyles.hero(g, "142", sx + 98, y[6] - 8, 0xFFFFFFFF, 0xFF05040C);
        int kx = sx;
        // Keycaps are laid out with a 2-pixel gap using each cap's returned width.
        for (String k : new String[]{"Z", "X", "C", "M5", "M4", "~", "CAP", "U"}) {
            kx += Keycap.paint(g, k, kx, y[7] - 3) + 2;
        }
        TextStyles.mini(g, "MAX  LEARN", sx + 98, y[7] - 2, 0xFFFFF1BF);
        TextStyles.sage(g, Component.literal("Notice."), Component.literal("Kill 2 more bosses."),
                sx, y[8] - 4);
    }

    /**
     * Draws six contrast samples on the panel colour, followed by a colour-vision table. The
     * ratios and distances are fixed strings and numbers, not computed here.
     */
    private void a11y(GuiGraphics g) {
        Object[][] samples = {{"ivory", 0xFFEFE6CF, "13.7"}, {"gold", 0xFFF0CC6E, "11.0"},
                {"muted", 0xFF9CA4CB, "7.0"}, {"sage", 0xFF8FF3FF, "13.4"},
                {"SHP", Ramp.SHP.base, "9.4"}, {"disabled", 0xFF5D6386, "2.9"}};
        for (int i = 0; i < samples.length; i++) {
            // Samples are 28.5 wide at a 31.5 pitch. Index 5, disabled, also gets a lock icon and
            // its own caption.
            float x = 586 + i * 31.5f, y = 385;
            Draw.fill(g, x, y, x + 28.5f, y + 25, 0xFF111841);
            Draw.outline(g, x, y, 28.5f, 25, 0.5f, 0xFF2A3466);
            TextStyles.draw(g, "Aa", x + 3.5f, y + 2.5f, (int) samples[i][1], true);
            if (i == 5) Draw.sprite(g, Icon.LOCK, (int) (x + 17), (int) y + 2, 9, 9);
            capBold(g, samples[i][2] + ":1", x + 3.5f, y + 12, 0xFFEFE6CF);
            cap(g, i == 5 ? "disabled only" : (String) samples[i][0], x + 3.5f, y + 18.5f, 0xFF9CA4CB);
        }

        float y = 416;
        capBold(g, "PAIR (CIEDE2000)", 586, y, 0xFFF0CC6E);
        // Column headers are right-aligned at 692, 718, 744 and 770, the same anchors the values
        // below use.
        for (int s = 0; s < 4; s++) {
            capRight(g, new String[]{"NORMAL", "PROTAN", "DEUTAN", "TRITAN"}[s],
                    666 + (s + 1) * 26, y, 0xFFF0CC6E);
        }
        Draw.hline(g, 586, y + 6, 188, 0.5f, 0xFF2A3466);
        // Each pair holds a name, a colour, a second name, a second colour, and four distances in
        // the order normal, protan, deutan, tritan.
        Object[][] pairs = {
                {"SHP", Ramp.SHP.base, "Magicule", Ramp.MP.base, new double[]{29.7, 18.6, 24.4, 29.9}},
                {"SHP", Ramp.SHP.base, "Demon Lord", 0xFFA04DFF, new double[]{26.0, 21.9, 22.4, 23.9}},
                {"SHP", Ramp.SHP.base, "deep", 0xFF6A3AA8, new double[]{39.7, 38.3, 38.8, 38.7}},
                {"SHP", Ramp.SHP.base, "HP", 0xFFC21A22, new double[]{48.2, 58.7, 53.5, 43.7}},
                {"HP", 0xFFC21A22, "Aura", Ramp.AP.base, new double[]{30.5, 22.8, 14.2, 16.3}},
                {"Magicule", Ramp.MP.base, "deep", 0xFF6A3AA8, new double[]{29.4, 18.2, 12.4, 36.8}}};
        for (int r = 0; r < pairs.length; r++) {
            // Rows are 7.5 pixels apart. Each starts with an ink-ringed dot in the first colour
            // and places the second dot after the measured "vs".
            float ry = y + 8.5f + r * 7.5f;
            Object[] p = pairs[r];
            Draw.disc(g, 588, ry + 2.2f, 2, 0xFF05040C);
            Draw.disc(g, 588, ry + 2.2f, 1.6f, (int) p[1]);
            float x = 591.5f;
            cap(g, (String) p[0], x, ry, 0xFFEFE6CF);
            x += capW((String) p[0]) + 1.5f;
            cap(g, "vs", x, ry, 0xFF9CA4CB);
            x += capW("vs") + 2.5f;
            Draw.disc(g, x + 1.6f, ry + 2.2f, 2, 0xFF05040C);
            Draw.disc(g, x + 1.6f, ry + 2.2f, 1.6f, (int) p[3]);
            cap(g, (String) p[2], x + 5, ry, 0xFFEFE6CF);
            double[] sim = (double[]) p[4];
            for (int d = 0; d < 4; d++) {
                // Locale.ROOT keeps the decimal point a dot. Values under 15 are shown in amber
                // and the rest in ivory.
                capRight(g, String.format(java.util.Locale.ROOT, "%.1f", sim[d]),
                        666 + (d + 1) * 26, ry, sim[d] >= 15 ? 0xFFEFE6CF : 0xFFFFC24D);
            }
            Draw.hline(g, 586, ry + 6.5f, 188, 0.5f, 0x992A3466);
        }
        gapNote(g, "No state is carried by colour alone: toggled = glow + pip + running light, "
                + "unusable = lock, no magicule = drop glyph, met = check vs ring, "
                + "tracked / ready = pills, invalid = shake. Values under 15 (amber) rely "
                + "on the position cue.", 586, 477);
    }

    /**
     * Dividing 188 by the scale gives the split width in unscaled font units, so at a scale of 0.5
     * lines break at 376 units and draw 188 wide. Unlike cap, the position is not snapped. Lines
     * are 6 pixels apart.
     */
    private void gapNote(GuiGraphics g, String text, float x, float y) {
        // Wraps the text into caption-sized lines 188 wide.
        float s = capScale();
        List<FormattedCharSequence> lines = font.split(Component.literal(text), (int) (188 / s));
        for (int i = 0; i < lines.size(); i++) {
            g.pose().pushPose();
            g.pose().translate(x, y + 6 * i, 0);
            g.pose().scale(s, s, 1);
            g.drawString(font, lines.get(i), 0, 0, 0xFF9CA4CB, false);
            g.pose().popPose();
        }
    }

    /**
     * Each gem column is 23.6 pixels wide, with the lit seated gem above the unlit one. The
     * lower-case enum name and its label from wheel sit beneath. gems and wheel are read by the
     * same index, so their orders must match.
     */
    private void gems(GuiGraphics g) {
        String[] labels = {"Magicule", "Aura · EP", "Quests", "Abilities",
                "Evolution", "True Hero", "System", "EP < 10K"};
        Gem[] gems = {Gem.SAPPHIRE, Gem.TOPAZ, Gem.AMETHYST, Gem.EMERALD,
                Gem.RUBY, Gem.CYAN, Gem.PEARL, Gem.ONYX};
        String[] wheel = {"Magicule", "Aura · EP", "Abilities", "Evolution",
                "Quests", "System", "True Hero", "EP < 10K"};
        for (int i = 0; i < gems.length; i++) {
            float cx = 597.5f + i * 23.6f;
            gems[i].drawSeated(g, Math.round(cx - 6), 527, 8, true);
            gems[i].drawSeated(g, Math.round(cx - 6), 541, 8, false);
            capCentered(g, gems[i].name().toLowerCase(java.util.Locale.ROOT), cx, 556, 0xFFEFE6CF);
            capCentered(g, wheel[i], cx, 562, 0xFF9CA4CB);
        }
        capBold(g, "EP RANK", 586, 576, 0xFFF0CC6E);
        // Gem and label pairs run across the row. Each step advances by the 12-pixel gem cell, the
        // label width and a 5-pixel gap.
        Gem[] ep = {Gem.ONYX, Gem.EMERALD, Gem.SAPPHIRE, Gem.AMETHYST, Gem.TOPAZ};
        String[] epl = {"< 10K", "< 100K", "< 1M", "< 10M", "10M +"};
        float ex = 586 + capWBold("EP RANK") + 5;
        for (int i = 0; i < ep.length; i++) {
            ep[i].drawSeated(g, Math.round(ex), 574, 6, true);
            cap(g, epl[i], ex + 12, 576, 0xFFEFE6CF);
            ex += 12 + capW(epl[i]) + 5;
        }
    }

    /**
     * Six ramp rows, 14 pixels apart. Each has a name and use, a 180×12 bar at its fill with a
     * value label, then four swatches for the top, base, deep and spec shades at a 10-pixel pitch.
     */
    private void ramps(GuiGraphics g) {
        Object[][] rows = {
                {"Health", "orb, HP bars", Ramp.HP, 0.71, "142 / 200"},
                {"Spiritual HP", "orb ring, ticks", Ramp.SHP, 0.90, "1.80K / 2.00K"},
                {"Magicule", "top tube, MP", Ramp.MP, 0.92, "920K / 1.00M"},
                {"Aura", "bottom tube, AP", Ramp.AP, 0.912, "218K / 240K"},
                {"Experience", "XP bar, level", Ramp.XP, 0.63, "Lv 34  ·  63%"},
                {"Evolution", "paths, learning", Ramp.EVO, 0.72, "72%  ·  Slime Lord"}};
        for (int i = 0; i < rows.length; i++) {
            float y = 419 + i * 14;
            Ramp ramp = (Ramp) rows[i][2];
            capBold(g, (String) rows[i][0], 26, y + 1.5f, 0xFFEFE6CF);
            cap(g, (String) rows[i][1], 26, y + 7, 0xFF9CA4CB);
            Bar.paint(g, 72, (int) y + 1, 180, 12, (double) rows[i][3], ramp, (String) rows[i][4]);
            int[] shades = {ramp.top, ramp.base, ramp.deep, ramp.spec};
            for (int s = 0; s < 4; s++) {
                float sx = 257 + s * 10;
                Draw.fill(g, sx - 0.5f, y + 2.5f, sx + 9, y + 12, 0xFF05040C);
                Draw.fill(g, sx, y + 3, sx + 8.5f, y + 11.5f, shades[s]);
            }
        }
        gtitle(g, "Orb status liquids  ·  in priority order (first match wins)", 26, 507);
        Object[][] liquid = {{"infection", 0xFF8A9A3A, "#8A9A3A"}, {"wither", 0xFF3A3340, "#3A3340"},
                {"fatal poison", 0xFF2E7A1A, "#2E7A1A"}, {"corrosion", 0xFFB8C83A, "#B8C83A"},
                {"poison", 0xFF6BBF2A, "#6BBF2A"}, {"frozen", 0xFF8FD8FF, "#8FD8FF"},
                {"curse", 0xFF5A2A7A, "#5A2A7A"}};
        // Each orb sample stacks an ink disc, a molded-gold ring, the liquid colour and a small
        // white highlight up-left. Samples are 36 pixels apart.
        for (int i = 0; i < liquid.length; i++) {
            float x = 42 + i * 36, y = 523;
            Draw.disc(g, x, y, 7.6f, 0xFF05040C);
            Draw.annulus(g, x, y, 5.6f, 6.8f, 0, Math.PI * 2, Palette.MOLDED[4], Palette.MOLDED[2]);
            Draw.disc(g, x, y, 5.2f, (int) liquid[i][1]);
            Draw.disc(g, x - 2, y - 2.2f, 1.5f, 0x73FFFFFF);
            capCentered(g, (String) liquid[i][0], x, 532, 0xFFEFE6CF);
            capCentered(g, (String) liquid[i][2], x, 538, 0xFF9CA4CB);
        }
        gtitle(g, "Overlays, ring swaps, jump", 26, 547);
        String[][] ov = {{"absorption", "#FFC23D 85%"}, {"severance", "#3C2846 + hatch"},
                {"soul drain", "SHP ring #8E7CFF"}, {"insanity", "SHP ring #6A2FC0"},
                {"jump charge", "gold plate to #8FF3FF"}};
        // Each overlay is chosen by index. 0 is absorption over red, 1 severance hatching, 2 and 3
        // ring colour swaps, and the default, index 4, a gold-to-sage jump gradient 30 pixels
        // long.
        for (int i = 0; i < ov.length; i++) {
            float x = 27.5f + i * 49, y = 556;
            switch (i) {
                case 0 -> {
                    Draw.fill(g, x - 0.5f, y - 0.5f, x + 40.5f, y + 8.5f, 0xFF05040C);
                    Draw.fill(g, x, y + 3, x + 40, y + 8, 0xFFC21A22);
                    Draw.fill(g, x, y, x + 40, y + 3.5f, 0xD9FFC23D);
                    Draw.fill(g, x, y, x + 40, y + 0.8f, 0xFFFFF1B8);
                }
                case 1 -> {
                    Draw.fill(g, x - 0.5f, y - 0.5f, x + 40.5f, y + 8.5f, 0xFF05040C);
                    Draw.fill(g, x, y, x + 40, y + 8, 0xFFC21A22);
                    Draw.fill(g, x, y, x + 40, y + 4, 0xC73C2846);
                    Draw.hatch(g, x, y, 40, 4, 1.5f, 0.5f, 0x807C5C6C);
                    Draw.fill(g, x, y + 4, x + 40, y + 4.6f, 0xFFB8A0C8);
                }
                case 2 -> {
                    Draw.fill(g, x - 0.5f, y - 0.5f, x + 40.5f, y + 8.5f, 0xFF05040C);
                    Draw.fill(g, x, y + 1, x + 40, y + 7, 0xFF8E7CFF);
                }
                case 3 -> {
                    Draw.fill(g, x - 0.5f, y - 0.5f, x + 40.5f, y + 8.5f, 0xFF05040C);
                    Draw.fill(g, x, y + 1, x + 40, y + 7, 0xFF6A2FC0);
                }
                default -> {
                    Draw.fill(g, x, y + 2.5f, x + 40, y + 5.5f, 0xFF05040C);
                    Draw.hGradient(g, x, y + 3, x + 30, y + 5, 0xFFE0B24C, 0xFF8FF3FF);
                }
            }
            cap(g, ov[i][0], x, y + 10.5f, 0xFFEFE6CF);
            cap(g, ov[i][1], x, y + 16.5f, 0xFF9CA4CB);
        }
    }

    /**
     * Draws a vanilla-style inventory in a well, a hotbar, dimension callouts and a 2× skill slot.
     * Entries are "namespace:path:count", split at the last colon. A null entry is an empty slot,
     * and a non-numeric count would make parseInt throw.
     */
    private void spacing(GuiGraphics g) {
        int x = 337, y = 420;
        Panels.well(g, new Rect(x, y, 174, 96), 13, Component.literal("Inventory"));
        String[] inv = {"minecraft:cobblestone:64", "minecraft:oak_log:32", "minecraft:bread:12", "minecraft:torch:48",
                "minecraft:golden_apple:3", null, "minecraft:ender_pearl:8", "minecraft:potion:1",
                "tensura:high_potion:2", "minecraft:dirt:64", null, "minecraft:oak_planks:40",
                "minecraft:glass:16", "tensura:low_quality_magic_crystal:7", null, "minecraft:carrot:22",
                "minecraft:arrow:64", null, "minecraft:diamond:3", "minecraft:stone:64",
                "tensura:high_magisteel_ingot:5", null, "minecraft:map:1", "minecraft:slime_ball:12",
                "minecraft:book:1", null, "minecraft:chest:1"};
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Slots sit on an 18-pixel pitch, 6 in from the well's left and 16 below its top.
                // The 27 entries are read as row × 9 + col.
                int sx = x + 6 + col * 18, sy = y + 16 + row * 18;
                Draw.sprite(g, Menu.SLOT, sx, sy);
                String s = inv[row * 9 + col];
                if (s != null) {
                    int c = s.lastIndexOf(':');
                    item(g, s.substring(0, c), Integer.parseInt(s.substring(c + 1)), sx + 1, sy + 1);
                }
            }
        }
        // The separator at y + 73.2 falls in the 4-pixel gap between the last inventory row, which
        // ends at y + 70, and the hotbar at y + 76.
        Draw.hline(g, x + 6, y + 73.2f, 162, 0.5f, Palette.alpha(0xFF6E5A34, 0.8f));
        String[] hot = {"tensura:hihiirokane_katana:1", "minecraft:iron_pickaxe:1", "minecraft:bow:1",
                "minecraft:bread:12", "minecraft:torch:48", "minecraft:potion:3", "minecraft:cobblestone:64",
                "minecraft:splash_potion:1", "minecraft:golden_apple:2"};
        for (int i = 0; i < 9; i++) {
            int sx = x + 6 + i * 18, sy = y + 76;
            // Only the first hotbar slot uses the selected sprite.
            Draw.sprite(g, i == 0 ? Menu.SLOT_SELECTED : Menu.SLOT, sx, sy);
            int c = hot[i].lastIndexOf(':');
            item(g, hot[i].substring(0, c), Integer.parseInt(hot[i].substring(c + 1)), sx + 1, sy + 1);
        }
        int dim = 0xFF8FF3FF;
        // The callout labels match the geometry: 13 for the header band, 54 for three 18-pixel
        // rows, 4 for the gap, 18 for the hotbar.
        vdim(g, x - 3, y, y + 13, "13");
        vdim(g, x - 3, y + 16, y + 70, "54");
        vdim(g, x - 3, y + 70, y + 76, "4");
        vdim(g, x - 3, y + 76, y + 94, "18");
        // Dashed outlines over the first two slots mark the 18-pixel pitch.
        Draw.dashedRect(g, x + 6, y + 16, 18, 18, 0.6f, 1.2f, 0.8f, 0, dim);
        Draw.dashedRect(g, x + 24, y + 16, 18, 18, 0.6f, 1.2f, 0.8f, 0, dim);
        Draw.fill(g, x + 104, y + 3, x + 168, y + 10, 0xFF070A1A);
        TextStyles.miniRight(g, "PITCH 18 · 162X54", x + 166, y + 4, dim);

        gtitle(g, "Skill slot 22", 518, 419);
        look.clear();
        look.icon = ResourceLocation.fromNamespaceAndPath("tensura", "textures/skill/common/water_blade.png");
        look.key = "X";
        // The pose is scaled by 2 about (516, 430), so the slot and its 16-pixel dashed icon
        // square at +3 are drawn in slot units and come out 44 pixels wide.
        g.pose().pushPose();
        g.pose().translate(516, 430, 0);
        g.pose().scale(2, 2, 1);
        SkillSlot.paint(g, 0, 0, look);
        Draw.dashedRect(g, 3, 3, 16, 16, 0.25f, 0.8f, 0.5f, 0, dim);
        g.pose().popPose();

        // A second field of "i" means ivory text. Anything else is muted.
        String[][] notes = {{"ink 1 · rim 1 · ink 1", "i"}, {"icon 16 at +3", "i"},
                {"22 on a 24 pitch", "m"}, {"XS: 20 on 22", "m"}, {"band 13, fleuron 7", "m"},
                {"hit 12 / 14 / 16", "m"}};
        for (int i = 0; i < notes.length; i++) {
            cap(g, notes[i][0], 516, 478 + i * 6,
                    notes[i][1].equals("i") ? 0xFFEFE6CF : 0xFF9CA4CB);
        }
    }

    // Measure tick and caption for the dimension callouts in the spacing
    // diagram.
    private void vdim(GuiGraphics g, float x, float y0, float y1, String label) {
        // The vertical rule is inset by 0.3 at each end so it meets the 3-pixel end ticks cleanly.
        // The label is right-aligned 2.5 pixels to the left and centred between y0 and y1.
        int col = 0xFF8FF3FF;
        Draw.vline(g, x - 0.25f, y0 + 0.3f, y1 - y0 - 0.6f, 0.5f, col);
        Draw.hline(g, x - 1.5f, y0, 3, 0.5f, col);
        Draw.hline(g, x - 1.5f, y1 - 0.5f, 3, 0.5f, col);
        TextStyles.miniRight(g, label, x - 2.5f, (y0 + y1) / 2 - 2.5f, col);
    }

    /**
     * Seven samples in 31-pixel columns, each formatted by Fmt.shortNum. One is subtracted from
     * the font width to drop the trailing glyph advance before centring.
     */
    private void numbers(GuiGraphics g) {
        double[] samples = {9999, 12400, 124000, 920000, 1_240_000, 12_400_000, 1_240_000_000d};
        for (int i = 0; i < samples.length; i++) {
            String s = Fmt.shortNum(samples[i]);
            TextStyles.draw(g, Component.literal(s),
                    323 + i * 31 + (31 - (font.width(s) - 1)) / 2f, 554, 0xFFEFE6CF, true);
        }

        float x = 323;
        // Four rule segments with 3-pixel gaps, each captioned at its midpoint.
        float[] segments = {28, 90, 59, 28};
        String[] seg = {"under 10K", "K  ·  3 significant, floored", "M", "B, then T"};
        for (int i = 0; i < 4; i++) {
            Draw.hline(g, x + 1.5f, 565, segments[i], 0.5f, 0xFF8FF3FF);
            capCentered(g, seg[i], x + 1.5f + segments[i] / 2, 566.5f, 0xFF9CA4CB);
            x += segments[i] + 3;
        }

        // Percent samples.
        capBold(g, "PERCENT", 323, 578, 0xFFF0CC6E);
        float px = 323 + capWBold("PERCENT") + 6;
        // Percent samples: fractions under 1 use the EVO ramp and exactly 1.0 uses EP. The met
        // sample's caption is gold and the others take the EVO base colour. Each sample advances
        // by the bar, the caption width and 8 pixels.
        double[] pct = {0.004, 0.999, 1.0};
        for (int i = 0; i < pct.length; i++) {
            Bar.paint(g, Math.round(px), 578, 22, 4, pct[i], pct[i] < 1 ? Ramp.EVO : Ramp.EP, null);
            String s = Fmt.percentOf(pct[i]) + (i == 0 ? " if 0<p<1" : i == 1 ? " until met" : " only if met");
            cap(g, s, px + 25, 578.5f, i == 2 ? 0xFFE5BE5E : Ramp.EVO.base);
            px += 25 + capW(s) + 8;
        }
    }

    // ===== Page 2: the live widgets, glyphs and every sprite ===========

    private void page2(GuiGraphics g, int lx, int ly) {
        // Paints the live page in board coordinates. lx and ly are board-local mouse values used
        // for hover tests.
        Draw.fill(g, 0, 0, BW, PAGE2_H, 0xFF0A0D1F);
        TextStyles.heading(g, "KIT GALLERY · LIVE WIDGETS, FONTS, EVERY SPRITE", 20, 20, 0xFFF0CC6E, 12);
        cap(g, "live: hover / press / type / scroll / open the Archives "
                + "popover and the Evolve modal", 20, 25, 0xFF9CA4CB);

        // The sage strip is drawn at (20, 60), 480 wide. The hover test below uses the same 480×12
        // box.
        sage.render(g, 20, 60, 480);
        // Hovering the strip clears the context line.
        if (lx >= 20 && lx < 500 && ly >= 60 && ly < 72) sage.clearContext();

        String[] icons = {"unique/great_sage", "unique/predator", "extra/magic_sense",
                "extra/thought_acceleration", "common/self_regeneration",
                "extra/sticky_steel_thread", null, "resistance/poison_resistance"};
        // Eight slots in two rows of four at a 24-pixel pitch, each showing a different flag or
        // value. Index 6 has a null icon and shows an empty slot with its key.
        for (int i = 0; i < 8; i++) {
            look.clear();
            look.icon = icons[i] == null ? null
                    : ResourceLocation.fromNamespaceAndPath("tensura", "textures/skill/" + icons[i] + ".png");
            look.key = new String[]{"Z", "X", "C", "M4", "~", "U", "F6", "F9"}[i];
            switch (i) {
                case 0 -> look.flag(SkillSlot.Flag.TOGGLED, true);
                case 1 -> {
                    // The cooldown runs over a 12000-unit cycle of Motion.now(). Reduced motion
                    // holds it at 0.5. The seconds figure is ceil(12 × fraction), so 0.51 gives 7.
                    look.cooldown = Motion.reduced() ? 0.5f
                            : (float) ((Motion.now() % 12000) / 12000.0);
                    look.cooldownSeconds = Math.ceil(12 * look.cooldown);
                }
                case 2 -> look.flag(SkillSlot.Flag.AWAITING, true);
                case 3 -> look.flag(SkillSlot.Flag.DROP_TARGET, true);
                case 4 -> look.flag(SkillSlot.Flag.NO_ENERGY, true);
                case 5 -> {
                    look.modes = 3;
                    look.mode = 2;
                    look.mastery = 0.6f;
                }
                case 7 -> {
                    look.flag(SkillSlot.Flag.LOCKED, true);
                    look.learning = true;
                    look.mastery = 0.35f;
                }
                default -> {
                }
            }
            // x is 520 + 24 × column. y is 58 for the first row and 82 for the second.
            SkillSlot.paint(g, 520 + 24 * (i % 4) + (i >= 4 ? 0 : 0), 58 + (i >= 4 ? 24 : 0), look);
        }
        // With motion, the value steps through 1 to 9, changing every 3000 units, and the
        // timestamp is now rounded down to that step. Reduced motion holds the value at 1 with
        // Long.MIN_VALUE.
        Medallion.paint(g, 620, 58, Motion.reduced() ? 1
                : 1 + (int) ((Motion.now() / 3000) % 9), false,
                Motion.reduced() ? Long.MIN_VALUE : (Motion.now() / 3000) * 3000, false);
        Medallion.paint(g, 621, 83, 3, true, Long.MIN_VALUE, false);

        Panels.well(g, new Rect(560, 108, 210, 64), 13, Component.literal("Scroll list"));
        // Four visible rows starting at the scrollbar's offset. Each row reports hover from the
        // board-local mouse, and the row whose index is 3 gets true as the third argument to
        // ListRow.state.
        for (int i = 0; i < 4; i++) {
            int idx = liveScroll.offset() + i;
            Rect row = new Rect(563, 124 + i * 12, 192, 11);
            ListRow.paint(g, row, ListRow.state(idx, row.contains(lx, ly), idx == 3), false);
            TextStyles.draw(g, "Row " + (idx + 1), row.x() + 4, row.y() + 2, 0xFFEFE6CF, true);
        }

        // Font and text style samples.
        int yy = 110;
        // Heading sizes 8, 9, 10 and 12 advance the cursor by size + 5. The mini, outlined, body
        // and hero samples follow on fixed steps.
        Panels.sectionHeader(g, 20, yy, Component.literal("Fonts & text styles"), 520);
        yy += 12;
        for (int size : new int[]{8, 9, 10, 12}) {
            TextStyles.heading(g, "Cinzel " + size + "  ABILITIES  Tempest Codex 0123", 20, yy + 9, 0xFFFFF1BF, size);
            yy += size + 5;
        }
        TextStyles.mini(g, "MINI  ABCDEFGHIJKLMNOPQRSTUVWXYZ 0123456789 .,:/-+%'!?[]()<>x\u00b7#_=*~`", 20, yy + 2, 0xFFFFF1BF);
        TextStyles.miniOutlined(g, "MINI OUTLINED  MAGICULE AURA DEEP NEW TRACKED READY MAX LEARN 3 / 5 MET", 20, yy + 10, 0xFFFFFFFF);
        yy += 20;
        TextStyles.body(g, "body ivory \u00b7 Rimuru Tempest", 20, yy);
        TextStyles.label(g, Component.literal("label muted"), 200, yy);
        TextStyles.sub(g, Component.literal("sub no shadow"), 300, yy);
        TextStyles.hSection(g, Component.literal("h-section"), 400, yy);
        yy += 12;
        TextStyles.numOutline(g, "num-outline 920K / 1.00M", 20, yy, 0xFFFFFFFF);
        TextStyles.hero(g, "1.24M", 200, yy - 4, 0xFFFB9D22, 0xFF05040C);
        TextStyles.sage(g, Component.literal("Answer."), Component.literal("Drop Predator on a slot."), 300, yy);
        yy += 20;

        // Every sprite at native size, scaled down only when larger than
        // 120x60, each with its path underneath.
        Panels.sectionHeader(g, 20, yy, Component.literal("Every sprite (" + Sprites.all().size() + ") at native size"), 760);
        // The sprite grid flows left to right. Cells are max(drawn width, 44) + 4 wide, and a row
        // wraps once the next cell would pass x = 780. Row height is the tallest drawn height plus
        // 6 for the caption, plus 10 between rows.
        yy += 12;
        int cx = 20, culler = 0;
        for (Sprite s : Sprites.all()) {
            int dw = Math.min(s.w(), 120), dh = Math.min(s.h(), 60);
            if (s.w() > 120 || s.h() > 60) {
                // Oversized sprites shrink uniformly to fit 120×60, with at least 1 pixel per
                // side. A 240×40 sprite gets f = min(0.5, 1.5) = 0.5 and draws 120×20.
                float f = Math.min(120f / s.w(), 60f / s.h());
                dw = Math.max(1, (int) (s.w() * f));
                dh = Math.max(1, (int) (s.h() * f));
            }
            int cell = Math.max(dw, 44) + 4;
            if (cx + cell > 780) {
                cx = 20;
                yy += culler + 10;
                culler = 0;
            }
            Draw.fill(g, cx, yy, cx + dw, yy + dh, 0xFF141A3A);
            if (s.w() <= 120 && s.h() <= 60) {
                // Small nine-slices are stretched to show how they scale.
                if (s.isNineSlice() && s.w() <= 40 && s.h() <= 28) {
                    // Here dw equals the sprite width, so cellW is max(width, 44). Heights under
                    // 20 gain 6 pixels, and the total is capped at 40. A 10×10 nine-slice
                    // therefore draws 44×16. dh is updated so the caption sits below the stretched
                    // height.
                    int cellW = Math.min(cell - 4, Math.max(s.w(), 44));
                    int cellH = Math.min(40, s.h() + (s.h() < 20 ? 6 : 0));
                    Draw.sprite(g, s, cx, yy, cellW, cellH);
                    dh = cellH;
                } else {
                    Draw.sprite(g, s, cx, yy);
                }
            } else {
                g.pose().pushPose();
                g.pose().translate(cx, yy, 0);
                // Large sprites are scaled through the pose instead of the draw size, so the whole
                // texture is shown shrunk and not nine-sliced.
                g.pose().scale((float) dw / s.w(), (float) dh / s.h(), 1);
                Draw.sprite(g, s, 0, 0);
                g.pose().popPose();
            }
            // The caption drops everything up to the first slash and is ellipsized to the cell
            // width in unscaled font units.
            String path = s.path().substring(s.path().indexOf('/') + 1);
            float sc = capScale();
            g.pose().pushPose();
            g.pose().translate(cx, yy + dh + 1.5f, 0);
            g.pose().scale(sc, sc, 1);
            g.drawString(font, TextStyles.ellipsize(path, (int) ((cell - 2) / sc)),
                    0, 0, 0xFF9CA4CB, false);
            g.pose().popPose();
            culler = Math.max(culler, dh + 6);
            cx += cell;
        }
        // Closes the last grid row with its height plus 14 before the next section.
        yy += culler + 14;

        Panels.sectionHeader(g, 20, yy, Component.literal("Smooth textures, gems, emblems"), 760);
        yy += 12;
        int tx = 20;
        // Smooth textures are capped at 92×60 and spaced 12 apart. The hexagram and transmute
        // circle are drawn as dh-sized squares rotating through Motion.rotation(90000) at 0.7
        // alpha. The rest are drawn plainly.
        for (SmoothTex t : Sprites.Smooth.ALL) {
            float dw = Math.min(t.w(), 92), dh = Math.min(t.h(), 60);
            Draw.fill(g, tx, yy, tx + dw, yy + dh, 0xFF141A3A);
            if (t == Sprites.Smooth.HEXAGRAM || t == Sprites.Smooth.TRANSMUTE_CIRCLE) {
                Draw.texRotated(g, t, tx + dw / 2, yy + dh / 2, dh, dh, Motion.rotation(90000), 0.7f);
            } else {
                Draw.tex(g, t, tx, yy, dw, dh, 1f);
            }
            cap(g, t.id().getPath().replace("textures/gui/", ""), tx, yy + dh + 1.5f, 0xFF9CA4CB);
            tx += (int) dw + 12;
        }
        yy += 72;
        int gx = 20;
        // Each gem occupies 40 pixels and shows lit and unlit pairs at size 6, size 8 and seated
        // size 12.
        for (Gem gem : Gem.values()) {
            gem.draw(g, gx, yy, 6, true);
            gem.draw(g, gx + 8, yy, 6, false);
            gem.draw(g, gx, yy + 8, 8, true);
            gem.draw(g, gx + 10, yy + 8, 8, false);
            gem.drawSeated(g, gx, yy + 18, 12, true);
            gem.drawSeated(g, gx + 18, yy + 18, 12, false);
            gx += 40;
        }
        yy += 40;
        int ex = 20;
        // Each emblem is drawn at 16 and at 28 pixels, 44 apart.
        for (RaceEmblem e : RaceEmblem.values()) {
            e.draw(g, ex, yy, 16);
            e.draw(g, ex, yy + 18, 28);
            ex += 44;
        }
        yy += 50;
        int crestX = 20;
        // Four crests are drawn on the evolution seal, centred 20 pixels in at size 56 and 104
        // pixels apart.
        for (RaceEmblem crest : new RaceEmblem[]{RaceEmblem.SLIME, RaceEmblem.DEMON,
                RaceEmblem.DRAGONOID, RaceEmblem.CREST}) {
            Draw.sprite(g, Menu.EVO_SEAL, crestX, yy);
            crest.draw(g, crestX + 20, yy + 20, 56);
            crestX += 104;
        }
    }
}
