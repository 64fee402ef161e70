package com.chad.tensuragui.client.menu;

import com.chad.tensuragui.client.chronicle.ChronicleScreen;
import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.invui.CreativeUiScreen;
import com.chad.tensuragui.client.invui.InvUi;
import com.chad.tensuragui.client.invui.InvUiStyle;
import com.chad.tensuragui.client.invui.SurvivalUiScreen;
import com.chad.tensuragui.client.menu.view.PrestigeView;
import com.chad.tensuragui.client.menu.view.prestige.PrestigeModel;
import com.chad.tensuragui.compat.Mods;

import io.github.manasmods.tensura.client.screen.MainScreen;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.player.LocalPlayer;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * The screen-swap hooks of the menu:
 *
 * <ul>
 *   <li>{@link #onScreenOpening} — route native/Tensura GUIs to our screens: the vanilla survival and
 *       creative inventories, Tensura's {@code MainScreen}, and SlimeThroneExtras' prestige/skill-lock
 *       screens (retargeted to the PRESTIGE tab), each gated by its config switch.</li>
 *   <li>{@link #onRenderInventoryEffects} — we draw our own status list, so suppress the inventory
 *       status-effect render on the unified menu.</li>
 * </ul>
 */
public final class MenuScreenSwap {

    private MenuScreenSwap() {}

    /** SlimeThroneExtras screen class names we take over. */
    private static final String ST_PRESTIGE = "org.crypticdev.stextras.client.screen.STPrestigeScreens";
    private static final String ST_SKILL_LOCK = "org.crypticdev.stextras.client.screen.STSkillLockScreen";

    /**
     * Bypass window: while it is open, the next SlimeThroneExtras screen opening passes through
     * unreplaced, once.
     */
    private static long bypassUntil = 0L;

    public static void bypassStExtrasOnce() {
        // The window lasts one second from this call; if no matching screen opens within it, the
        // bypass lapses unused.
        bypassUntil = System.currentTimeMillis() + 1000L;
    }

    /** Replace an opening native/Tensura screen with ours. */
    public static void onScreenOpening(ScreenEvent.Opening event) {
        // Every early return leaves the opening screen untouched, so vanilla or the other mod
        // keeps its own GUI.
        if (!InterfaceClientConfig.enabled()) return;
        Screen next = event.getNewScreen();
        if (next == null) return;
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer player = mc.player;
        // gameMode is read below for hasInfiniteItems, and the replacement screens take the
        // player, so both must be present.
        if (player == null || mc.gameMode == null) return;

        // the survival screen may claim the opening screen itself.
        Screen survival = SurvivalUiScreen.acceptNativeScreen(next);
        if (survival != null) {
            event.setNewScreen(survival);
            return;
        }

        Class<?> cls = next.getClass();
        // Exact class equality means subclasses of these screens are not replaced.
        if (cls == InventoryScreen.class) {
            // The survival inventory is replaced only when enabled in the config; players with
            // infinite items and spectators keep vanilla.
            if (!InterfaceClientConfig.get(InterfaceClientConfig.MENU_REPLACE_INVENTORY)
                    || mc.gameMode.hasInfiniteItems()
                    || player.isSpectator()) {
                return;
            }
            InvUiStyle style = InvUi.current();
            event.setNewScreen(new SurvivalUiScreen(player, style, false));
        } else if (cls == CreativeModeInventoryScreen.class) {
            // the creative inventory becomes our creative screen.
            InvUiStyle style = InvUi.current();
            // In creative without a level, the vanilla creative inventory stays.
            if (mc.gameMode.hasInfiniteItems() && mc.level != null) {
                event.setNewScreen(new CreativeUiScreen(player, style));
            }
        } else if (cls == MainScreen.class) {
            // Tensura's main screen opens the chronicle on its status page.
            if (!InterfaceClientConfig.get(InterfaceClientConfig.MENU_REPLACE_TENSURA_MAIN)) return;
            event.setNewScreen(new ChronicleScreen(null, MenuTab.STATUS));
        } else if (Mods.slimeThroneExtras()) {
            String name = cls.getName();
            // Matched by class name, so this file needs no compile-time dependency on
            // SlimeThroneExtras.
            if (name.equals(ST_PRESTIGE) || name.equals(ST_SKILL_LOCK)) {
                // SlimeThroneExtras' prestige and skill-lock screens are retargeted to our Prestige tab,
                // unless the bypass window is open.
                if (System.currentTimeMillis() < bypassUntil) {
                    // Cleared on use, so a second opening within the same second is replaced as
                    // normal.
                    bypassUntil = 0L;                  // consume the one window
                    return;                            // let the STE screen through this one time
                }
                // If the Prestige tab is unavailable, the native screen stays, so the player is
                // never sent to a tab that is not shown.
                if (!InterfaceClientConfig.get(InterfaceClientConfig.MENU_REPLACE_STEXTRAS) || !MenuTab.PRESTIGE.available()) {
                    return;                            // STE prestige/skill-lock stays
                }
                // the opening screen picks the landing section of the Prestige tab.
                PrestigeView.preselect(name
                        .equals(ST_SKILL_LOCK) ? PrestigeModel.Section.SKILL_LOCKS
                        : PrestigeModel.Section.OVERVIEW);
                event.setNewScreen(new ChronicleScreen(null, MenuTab.PRESTIGE));
            }
        }
    }

    /** We render our own status list — suppress the inventory status-effect render on our menu. */
    public static void onRenderInventoryEffects(ScreenEvent.RenderInventoryMobEffects event) {
        // Only the unified menu is matched here; the other screens of ours keep the normal effect
        // render.
        if (event.getScreen() instanceof UnifiedMenuScreen) {
            event.setCanceled(true);
        }
    }
}
