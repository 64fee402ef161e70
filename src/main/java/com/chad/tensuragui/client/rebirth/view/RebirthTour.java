package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.RebirthText;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;
import com.chad.tensuragui.client.ui.Palette;
import com.chad.tensuragui.client.ui.TextStyles;
import com.chad.tensuragui.client.ui.widget.AstralSkin;
import com.chad.tensuragui.client.ui.widget.CoachMarks;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * First-run tours over the rebirth window: one on the main view and one on
 * the path map, replayable from the "?" button.
 */
public final class RebirthTour {

    /**
     * Steps run in this order. Each key becomes "tour.<key>.title/.body", apart from "help", which
     * becomes "tour.<page>.help".
     */
    private static final String[] MAIN = {
        "main.welcome", "main.list", "main.search", "main.race",
        "main.stats", "main.info", "main.evolution", "main.paths",
        "main.choose", "help"};
    private static final String[] PATHS = {
        "paths.map", "paths.block", "paths.middle", "paths.trail",
        "paths.bodies", "paths.road", "paths.races", "paths.back", "help"};

    private final CoachMarks marks = new CoachMarks();
    /**
     * The page and view the running tour was started on; update ends the tour when either of them
     * changes.
     */
    private String page = "";
    @Nullable
    private RebirthView view;

    public boolean active() {
        return marks.active();
    }

    /**
     * Only MAIN and PATHS have tours; every other view maps to "" and gets no tour and no help
     * button.
     */
    private static String page(RebirthSession s) {
        return switch (s.state().view) {
            case MAIN -> "main";
            case PATHS -> "paths";
            default -> "";
        };
    }

    /**
     * Anything that is not "main" uses the paths flag, so callers must pass "main" or "paths"
     * only.
     */
    private static ModConfigSpec.BooleanValue seenKey(String page) {
        return page.equals("main") ? InterfaceClientConfig.REBIRTH_TOUR_MAIN_SEEN
                : InterfaceClientConfig.REBIRTH_TOUR_PATHS_SEEN;
    }

    /** Per frame: opens the tour for the current page if the player has not
     *  seen it, and ends the running tour if the page or view changed under it. */
    public void update(RebirthSession s, RebirthView view) {
        String page = page(s);
        // The session is told each frame whether a tour is running.
        s.state().touring = marks.active();
        if (marks.active()) {
            // Ending passes true, because the rect suppliers point at the old view and page.
            if (!page.equals(this.page) || view != this.view) marks.end(true);
            return;
        }
        // Wait until input is unlocked, the opening has finished and the help
        // button is on screen.
        if (page.isEmpty() || s.inputLocked() || s.openingElapsed() != Long.MAX_VALUE
                || view.tourRect("help").isEmpty()) return;
        // Open only after the view has been shown for a short while.
        if ((boolean) InterfaceClientConfig.get(seenKey(page))
                || s.now() - s.state().viewChangedAt
                < (page.equals("main") ? 700 : 450)) return;
        // This point is reached only while no tour is active, so start never replaces a running
        // one.
        start(view, page);
    }

    private void start(RebirthView view, String page) {
        this.page = page;
        this.view = view;
        List<CoachMarks.Step> steps = new ArrayList<>();
        // A local page list is rebuilt on every start, so steps whose rect is empty right now are
        // left out for this run.
        for (String key : page.equals("main") ? MAIN : PATHS) {
            // The welcome step has no target rect; other steps without an
            // on-screen rect are skipped.
            boolean welcome = key.equals("main.welcome");
            // The welcome step is always kept, even when the view reports no rect for it.
            if (!welcome && view.tourRect(key).isEmpty()) continue;
            String id = "tour." + (key.equals("help") ? page + ".help" : key);
            steps.add(new CoachMarks.Step(
                    welcome ? () -> Rect.EMPTY : () -> view.tourRect(key),
                    RebirthText.str(id + ".title"), RebirthText.str(id + ".body")));
        }
        marks.start(steps, new CoachMarks.Labels(
                        RebirthText.str("tour.next"), RebirthText.str("tour.back"),
                RebirthText.str("tour.finish"), RebirthText.str("tour.skip"),
                (i, n) -> RebirthText.str("tour.progress", i, n)),
                finished -> markSeen(page));
    }

    /** Marks the tour seen; a failure to save is logged, never thrown. */
    private static void markSeen(String page) {
        try {
            var key = seenKey(page);
            // The config is saved only when the flag actually changes, which avoids a write each
            // time the tour is replayed.
            if (!((boolean) InterfaceClientConfig.get(key))) {
                key.set(true);
                key.save();
            }
        } catch (RuntimeException | LinkageError e) {
            TensuraInterface.LOG.debug("Tempest Rebirth: the tour flag could not be saved", e);
        }
    }

    /** Draws the help button while no tour is visible, then the marks. */
    public void render(GuiGraphics g, RebirthSession s, RebirthView view, int mx, int my) {
        if (!marks.visible() && !page(s).isEmpty()) {
            // Raised above the page content.
            g.pose().pushPose();
            try {
                // A z of 800 draws the button above the page content, and popPose in finally keeps
                // the pose stack balanced if drawing throws.
                g.pose().translate(0.0F, 0.0F, 800.0F);
                drawHelp(g, view.tourRect("help"), mx, my);
            } finally {
                g.pose().popPose();
            }
        }
        marks.render(g, s.width(), s.height(), mx, my);
    }

    private static void drawHelp(GuiGraphics g, Rect r, int mx, int my) {
        if (r.isEmpty()) return;
        boolean hot = r.contains(mx, my);
        float ease = AstralSkin.iconButton(g, r.x(), r.y(), r.w(), r.h(), hot, true, 1f);
        String mark = "?";
        TextStyles.draw(g, mark,
                r.x() + Math.round((r.w() - (TextStyles.width(mark) - 1)) / 2F),
                TextStyles.centerY(r.y(), r.h()),
                Palette.mix(-8330, -1055025, ease), false);
        // The label fades in with the hover ease; below 0.02 it is skipped instead of drawn
        // invisible.
        if (ease > 0.02F)
            TextStyles.miniRight(g, RebirthText.str("tour.button").toUpperCase(Locale.ROOT),
                    r.x() - 4, r.y() + (r.h() - 7) / 2F, Palette.alpha(-1055025, ease));
    }

    /** While open, the tour owns the window's input; a left click on the ?
     *  button starts the tour and is consumed. */
    public boolean mouseClicked(RebirthSession s, RebirthView view, double mx, double my, int button) {
        // While a tour is active, every click goes to the marks, even off the help button.
        if (marks.active()) return marks.mouseClicked(mx, my, button);
        String page = page(s);
        if (button == 0 && !page.isEmpty() && view.tourRect("help").contains(mx, my)) {
            start(view, page);
            return true;
        }
        return false;
    }

    public boolean keyPressed(int key) {
        return marks.keyPressed(key);
    }
}
