package com.chad.tensuragui.client.rebirth.view;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.rebirth.data.Provenance;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;
import com.chad.tensuragui.client.rebirth.data.SkillRef;
import com.chad.tensuragui.client.rebirth.state.RebirthSession;

import javax.annotation.Nullable;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

/**
 * The tooltip layer. Picks at most one tip per pass, places it, publishes its box to the overlay
 * registry and draws it.
 * <p>
 * Hover timing is kept here: {@link #hoverKey} records the hovered spot's identity and
 * {@link #hoverSince} when the hover began, which drives the delayed tips.
 */
public final class TipLayer {
    private final RebirthSession session;

    // 0 = no tip, 1 = text tip, 2 = skill tip
    private int kind;
    @Nullable private Component text;
    @Nullable private SkillTooltip.Laid skill;
    @Nullable private SkillRef skillRef;
    @Nullable private Provenance prov;
    private Rect anchor = Rect.EMPTY;
    private Rect rect = Rect.EMPTY;

    /** Identity of the spot currently hovered (its {@code a} payload), and when it began. Drives the timed reveal. */
    @Nullable private Object hoverKey;
    private long hoverSince;

    /** Where the skill column's left edge starts. A tip anchored at or past it is placed left of it; -1 disables this. */
    public int skillColumnX = -1;
    /** Width of the skill tooltip. */
    public int skillWidth = 236;

    public TipLayer(RebirthSession session) {
        this.session = session;
    }

    /** Reset all tip state, including the tip published to the session state. */
    public void clear() {
        kind = 0;
        text = null;
        skill = null;
        skillRef = null;
        rect = Rect.EMPTY;
        session.state().tipSkill = null;
        session.state().tipProv = null;
    }

    /** The skill currently detailed, if a skill tip is open. */
    @Nullable public SkillRef openSkill() {
        return kind == 2 ? skillRef : null;
    }

    public boolean showing() {
        return kind != 0 && !rect.isEmpty();
    }

    /** The placed tip box. */
    public Rect rect() {
        return rect;
    }

    /**
     * Pick and place at most one tooltip, then publish its box to the overlay registry so text beneath
     * can hide.
     *
     * @param hit             the hovered spot, or null
     * @param rail            the skill to detail directly, or null
     * @param railProv        the provenance of that skill
     * @param detailFacts     the race the skill belongs to
     * @param detailFactsRect the anchor for the directly detailed skill
     */
    public void collect(@Nullable Hotspots.Spot hit, @Nullable SkillRef rail, @Nullable Provenance railProv,
                        @Nullable RaceFacts detailFacts, @Nullable Rect detailFactsRect) {
        // Every pass starts from no tip, so a tip lasts only while its spot is hovered or its
        // skill is requested; clear() also drops the skill name and provenance published to the
        // session state.
        clear();
        int vw = session.width();
        int vh = session.height();

        // A directly requested skill detail takes precedence over the hovered spot.
        if (rail != null && detailFactsRect != null) {
            openSkill(rail, railProv, detailFacts, detailFactsRect, vw, vh);
            session.overlays().add(rect);
            return;
        }
        // Forgetting the hover key means returning to the same spot restarts the timed reveal from
        // zero.
        if (hit == null) {
            hoverKey = null;
            return;
        }

        Object key = hit.a;
        long now = session.now();
        // Identity comparison, not equals: a different payload object counts as a new hover even
        // if equal, and the same object keeps its start time across passes.
        if (key != hoverKey) {
            hoverKey = key;
            hoverSince = now;
        }

        // Spot coordinates are floats; rounding gives the anchor box, and width and height are
        // kept at least 1 so a zero-size spot still yields a non-empty anchor.
        Rect r = new Rect(Math.round(hit.x), Math.round(hit.y), Math.max(1, Math.round(hit.w)), Math.max(1, Math.round(hit.h)));
        switch (hit.kind) {
            case 1 -> {
                if (hit.a instanceof Component c) showText(c, r, vw, vh);
            }
            case 2 -> {
                if (hit.a instanceof SkillRef id) openSkill(id, hit.b instanceof Provenance p ? p : Provenance.INTRINSIC,
                        hit.c instanceof RaceFacts rf ? rf : detailFacts, r, vw, vh);
            }
            case 4 -> {
                // Shown as soon as the cursor lands.
                if (hit.b instanceof Component c) showText(c, r, vw, vh);
            }
            case 5 -> {
                // Only shown after the cursor has rested on the spot for 300 ms.
                if (hit.b instanceof Component c && now - hoverSince >= 300L) {
                    showText(c, r, vw, vh);
                }
            }
            case 7 -> {
                // Shown at once, with a padded box.
                if (hit.a instanceof Component c) {
                    showText(c, r, vw, vh);
                    // The text is placed once by showText, then its box is replaced by the padded
                    // variant; the padded box is what is published and drawn.
                    rect = TextTooltip.rect(c, r, vw, vh, 1);
                }
            }
            default -> {
            }
        }
        // Only a placed box is published, so an unmatched kind or a delayed tip still waiting adds
        // nothing to the overlays.
        if (!rect.isEmpty()) session.overlays().add(rect);
    }

    private void showText(Component c, Rect a, int vw, int vh) {
        kind = 1;
        text = c;
        anchor = a;
        rect = TextTooltip.rect(c, a, vw, vh);
    }

    /**
     * Used both for the direct request and for hovered skill spots; a null provenance is laid out
     * as INTRINSIC but published to the state as null.
     */
    private void openSkill(SkillRef id, @Nullable Provenance p, @Nullable RaceFacts facts, Rect a, int vw, int vh) {
        kind = 2;
        skillRef = id;
        prov = p;
        anchor = a;
        skill = SkillTooltip.layout(session, id, p != null ? p : Provenance.INTRINSIC, facts, skillWidth);
        int[] pos;
        // The 2 px slack makes an anchor starting just before the skill column also flip left, so
        // the tip never covers that column.
        if (skillColumnX >= 0 && a.x() >= skillColumnX - 2)
            pos = SkillTooltip.placeLeftOf(skillColumnX, a.y(), skill, vh);
        else
            pos = SkillTooltip.placeBeside(a.x(), a.y(), a.w(), a.h(), skill, vw, vh);
        rect = new Rect(pos[0], pos[1], skill.w, skill.h);
        // Publishing the skill id and provenance kind lets other code see which skill is detailed;
        // clear() resets both on each pass.
        session.state().tipSkill = id.id().toString();
        session.state().tipProv = p == null ? null : p.kind().name();
    }

    /** Draw the one tip. */
    public void draw(GuiGraphics g) {
        // Text tips are drawn at the placed box only; the tooltip content itself is not passed
        // here.
        if (kind == 1 && text != null) TextTooltip.drawAt(g, rect.x(), rect.y());
        else if (kind == 2 && skill != null) SkillTooltip.draw(g, session, skill, rect.x(), rect.y());
    }
}
