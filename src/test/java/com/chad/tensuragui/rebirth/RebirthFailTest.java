/*
 * Checks the rebirth rite's fail-safe by setting a system property that injects a fault into the
 * rite's first input, before the client starts on RebirthTest's world. The two tests run in a
 * fixed order and share one client. The first presses a key to hit the fault and expects Tensura's
 * own reincarnation screen on the next tick, holding the same menu. The second relies on that
 * fault having happened and checks that a new opening, the compendium and the evolution tree all
 * stay on Tensura's screens.
 */
package com.chad.tensuragui.rebirth;

import com.chad.tensuragui.Client;
import com.chad.tensuragui.client.rebirth.RaceCompendium;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;
import com.mojang.blaze3d.platform.InputConstants;
import io.github.manasmods.tensura.TensuraWorld;
import io.github.manasmods.tensura.client.screen.ReincarnationScreen;
import io.github.manasmods.tensura.client.screen.TensuraPageScreen;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;

/** The rebirth fail-safe: a fault in the rite (injected into its first input) and the session after it (issue 9). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class RebirthFailTest {

    @BeforeAll
    static void start() {
        // Read once when the screen class loads, which the client setup's warm-up may already do.
        System.setProperty("tensura_gui.rebirthFailInject", "input");
        // The rite is already on screen once the client starts, which the first test relies on
        // without opening it.
        Client.start(RebirthTest.WORLD);
    }

    @Test
    @Order(1)
    void aFaultInTheRitePutsTensurasScreenBackOnTheNextTick() {
        TempestReincarnationScreen rite = assertInstanceOf(TempestReincarnationScreen.class, Client.screen());
        // The press hits the injected fault, but the swap waits for the next tick, so the rite is
        // still current right after the press.
        Client.mc().pressKey(InputConstants.KEY_DOWN, 0);
        assertSame(rite, Client.screen());
        Client.mc().tick();
        assertEquals(ReincarnationScreen.class, Client.screen().getClass());
        // The replacement screen keeps the rite's menu instance.
        assertSame(rite.getMenu(), ((ReincarnationScreen) Client.screen()).getMenu());
    }

    @Test
    @Order(2)
    void afterTheFaultTensurasOwnScreensServeTheRestOfTheSession() {
        TensuraWorld.openReincarnation(false);
        assertEquals(ReincarnationScreen.class, Client.screen().getClass());
        // After the fault the race compendium reports itself unavailable.
        assertFalse(RaceCompendium.available());
        TensuraWorld.setRace(Client.mc().player.getUUID(), "tensura:slime");
        RebirthTest.clickTreeOnEvolutionPage();
        // The evolution tree falls back to Tensura's page screen on page -2, as it does when the
        // rite setting is off.
        assertEquals(-2, assertInstanceOf(TensuraPageScreen.class, Client.screen()).getPage());
    }
}
