/*
 * Sends the player's rebirth choice to the server once and later closes the menu. submit()
 * resolves the selection to a pool index, records the send and its time, then issues the index
 * click followed by the confirm click. tickOutro() uses that time to call closeNow() after a 300
 * ms delay, and the closed flag limits closing to a single attempt.
 */
package com.chad.tensuragui.client.rebirth.state;

import com.chad.tensuragui.TensuraInterface;
import com.chad.tensuragui.client.rebirth.RebirthGuard;
import com.chad.tensuragui.client.rebirth.data.RaceFacts;

import io.github.manasmods.tensura.menu.ReincarnationMenu;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.MultiPlayerGameMode;
import net.minecraft.client.player.LocalPlayer;

public final class Submitter {

    private boolean submitted;
    private long submittedAt;
    private boolean closed;
    /**
     * Stays Integer.MIN_VALUE until a submit passes validation.
     */
    private int sentIndex = Integer.MIN_VALUE;

    public boolean submitted() {
        return submitted;
    }

    public long submittedAt() {
        return submittedAt;
    }

    public int sentIndex() {
        return sentIndex;
    }

    /** Sends the selected pool index, then the confirm button. */
    public void submit(RebirthSession session) {
        // A call after a successful send, or any call on a read-only session, does nothing.
        if (submitted || session.readOnly()) {
            return;
        }
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        MultiPlayerGameMode gameMode = mc.gameMode;
        ReincarnationMenu menu = session.menu();
        List<?> pool = session.poolSnapshot();
        RaceFacts selected = session.selected();
        int index;
        if (session.randomSelected()) {
            // pool.size() is the Random sentinel.
            index = pool.size();
        } else if (selected != null && !selected.locked()) {
            // pool.indexOf matches by equals; if that fails, the stored poolIndex is accepted only
            // when that slot holds the very same race object.
            index = pool.indexOf(selected.race());
            if (index < 0 && selected.poolIndex() >= 0 && selected.poolIndex() < pool.size()
                    && pool.get(selected.poolIndex()) == selected.race()) {
                index = selected.poolIndex();
            }
        } else {
            index = -1;
        }
        // Valid indices run from 0 to pool.size(), the top one being Random; on failure the error
        // is reported and submitted stays false, so a later submit can retry.
        if (index < 0 || index > pool.size() || player == null || gameMode == null) {
            RebirthGuard.fail("submit", selected == null ? null : selected.id(),
                    new IllegalStateException("no pool index for the selection (idx " + index
                            + ", pool " + pool.size() + ")"),
                    session.screen());
            return;
        }
        // Recorded before the clicks so tickOutro and any repeated submit call see the send.
        submitted = true;
        submittedAt = session.now();
        sentIndex = index;
        int containerId = menu.containerId;
        // The confirm button id depends on whether the menu only changes race.
        int state = menu.isChangeRaceOnly() ? -2 : -1;
        // The race index goes to the local menu and then to the server, and only after it the
        // confirm id, -2 for change-race-only menus and -1 otherwise.
        menu.clickMenuButton(player, index);
        gameMode.handleInventoryButtonClick(containerId, index);
        gameMode.handleInventoryButtonClick(containerId, state);
        TensuraInterface.LOG.info("Tempest Rebirth: sent race index {} ({}) then {}", index,
                session.randomSelected() ? "Random" : selected.id(), state);
    }

    /** Closes the menu once the outro delay after submitting has passed. */
    public void tickOutro(RebirthSession session, long now) {
        // A submit at time T closes once now reaches T + 300.
        if (submitted && !closed && now >= submittedAt + 300L) {
            closeNow(session);
        }
    }

    /** Closes the screen, or else the container, once after a submit. */
    public void closeNow(RebirthSession session) {
        if (submitted && !closed) {
            // Set before closing, so a later call cannot close again even when neither branch
            // below applies.
            closed = true;
            // screen.onClose() closes the player container only while that screen is still
            // current. The fallback covers a replacement screen over the menu.
            Minecraft mc = Minecraft.getInstance();
            LocalPlayer player = mc.player;
            if (mc.screen == session.screen()) {
                session.screen().onClose();
            } else if (player != null && player.containerMenu == session.menu()) {
                player.closeContainer();
            }
        }
    }

    public boolean closed() {
        return closed;
    }
}
