package com.chad.tensuragui.client.invui;

import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.ui.AbyssControls;

import java.util.List;
import java.util.Locale;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;

/**
 * Team, party and duel requests sent to the player, from whichever provider registered itself,
 * and the queue the inventory screens show for them: a tray at the right end of the effect strip
 * that opens a panel with one row per request, each with accept and decline. A request that resets
 * progress asks for a second, confirming accept.
 */
public final class InventoryRequests {
    /**
     * Each kind's lower-case name picks its translation key.
     */
    public enum Kind {
        TEAM,
        PARTY,
        DUEL,
    }

    /**
     * The id with its revision names one confirm. expiresAt is epoch milliseconds, with 0 or less
     * meaning no expiry; a null or blank warning falls back to the default reset text.
     */
    public record Request(
        String id,
        Kind kind,
        String title,
        String from,
        long expiresAt,
        long revision,
        boolean resetsProgress,
        String warning
    ) {
    }

    /**
     * incoming() is asked on every frame and every click while the panel is open.
     */
    public interface Provider {
        List<Request> incoming();

        boolean respond(Request request, boolean accept, boolean confirmed);
    }

    /**
     * Shared by every screen; the panel state below is kept per instance.
     */
    private static Provider provider;

    /** Width of the tray at the strip's right end, including the strip's 24 px margin. */
    private static final int TRAY = 104;
    /** Height of the bottom strip the tray sits in, as drawn by {@link InventoryEffects}. */
    private static final int STRIP = 44;
    private static final int PANEL_W = 250;
    private static final int ROW_H = 46;
    /** Rows shown at once; the wheel scrolls the rest. */
    private static final int ROWS = 4;
    /** Drawn above the slot items, as the layout editor's handles are. */
    private static final float Z = 350.0F;

    private boolean open;
    /** Index of the first row shown. */
    private int first;
    /** The request whose accept is waiting for a confirming click, with its revision. */
    @Nullable private String confirming;
    private long confirmingRevision;
    private Rect tray = Rect.EMPTY;
    private Rect panel = Rect.EMPTY;

    public InventoryRequests() {
    }

    /**
     * Replaces any earlier provider. Passing null turns requests off.
     */
    public static void register(Provider next) {
        provider = next;
    }

    public static boolean available() {
        return provider != null;
    }

    /**
     * With no provider this returns an empty list instead of failing.
     */
    public static List<Request> incoming() {
        return provider == null ? List.of() : provider.incoming();
    }

    /**
     * Always false when no provider is registered.
     */
    public static boolean respond(Request request, boolean accept, boolean confirmed) {
        return provider != null && provider.respond(request, accept, confirmed);
    }

    /** The strip width the tray keeps for itself; none while no provider is registered. */
    public static int reservedWidth() {
        return available() ? TRAY : 0;
    }

    /** Whether the request panel is showing; the screens then keep the pointer from the menu. */
    public boolean open() {
        // Losing the provider closes the panel, so no screen stays locked behind it.
        if (open && !available()) open = false;
        return open;
    }

    /** The requests still running, in the provider's order. */
    private static List<Request> live() {
        long now = System.currentTimeMillis();
        // An expiry of 0 or less means the request does not expire.
        return incoming().stream().filter(r -> r.expiresAt() <= 0 || r.expiresAt() > now).toList();
    }

    /**
     * Draws the tray left of {@code right} in the strip ending at {@code bottom}, and the panel
     * above it while open.
     */
    public void render(GuiGraphics g, int right, int bottom, int mouseX, int mouseY) {
        if (!available()) {
            open = false;
            tray = panel = Rect.EMPTY;
            return;
        }
        List<Request> requests = live();
        // For example, right 500 and bottom 400 give an 80 by 24 tray at x 396, y 365, leaving 24
        // px to its right.
        tray = new Rect(right - TRAY, bottom - STRIP + 9, TRAY - 24, 24);
        Component label = Component.translatable("tensura_gui.inventory.requests", requests.size());
        AbyssControls.button(g, tray, label.getString(), tray.contains(mouseX, mouseY), false,
                !requests.isEmpty() || open, open, 1F);
        if (!open) {
            panel = Rect.EMPTY;
            return;
        }
        // Clamps to the last full page, or 0 when there are fewer rows than ROWS. For example, 6
        // requests allow first up to 2.
        first = Math.max(0, Math.min(first, requests.size() - ROWS));
        // At least one row tall, so the empty message has a place.
        int rows = Math.max(1, Math.min(ROWS, requests.size()));
        // A 26 px header, the rows and 6 px below. For example, 4 rows give 26 + 184 + 6 = 216.
        int height = 26 + rows * ROW_H + 6;
        // The panel's right edge lines up with the tray's, and it is kept 4 px off the screen's
        // left and top.
        panel = new Rect(Math.max(4, right - 24 - PANEL_W), Math.max(4, bottom - STRIP - height - 4),
                PANEL_W, height);
        g.pose().pushPose();
        try {
            g.pose().translate(0, 0, Z);
            InventoryChrome.plate(g, panel, 0.96F, true);
            InventoryWorkspaceSkin.section(g, Component.translatable("tensura_gui.inventory.requests.title"),
                    panel.x() + 8, panel.y() + 5, panel.w() - 16);
            if (requests.isEmpty()) {
                InventoryWorkspaceSkin.message(g, new Rect(panel.x(), panel.y() + 26, panel.w(), ROW_H),
                        "tensura_gui.inventory.requests.none");
                // Returning here still runs the finally block, which pops the pose.
                return;
            }
            for (int i = 0; i < rows && first + i < requests.size(); i++) {
                row(g, requests.get(first + i), rowBounds(i), mouseX, mouseY);
            }
        } finally {
            g.pose().popPose();
        }
    }

    private Rect rowBounds(int i) {
        return new Rect(panel.x() + 6, panel.y() + 26 + i * ROW_H, panel.w() - 12, ROW_H - 4);
    }

    private static Rect accept(Rect row) {
        return new Rect(row.right() - 122, row.y() + 22, 58, 18);
    }

    private static Rect decline(Rect row) {
        return new Rect(row.right() - 60, row.y() + 22, 58, 18);
    }

    /**
     * equals against a null id is false, so nothing counts as confirming while none is pending.
     */
    private boolean confirming(Request request) {
        return request.id().equals(confirming) && request.revision() == confirmingRevision;
    }

    private void row(GuiGraphics g, Request request, Rect row, int mouseX, int mouseY) {
        boolean confirm = confirming(request);
        InventoryChrome.plate(g, row, 0.9F, false, InventoryChrome.accent(InventoryPage.CHARACTER));
        Component kind = Component.translatable("tensura_gui.inventory.requests.kind."
                + request.kind().name().toLowerCase(Locale.ROOT));
        InvUiArt.fitted(g, Component.literal(request.title()), row.x() + 6, row.y() + 4, row.w() - 70,
                InventoryWorkspaceSkin.TEXT, false);
        InvUiArt.fitted(g, kind, row.right() - 62, row.y() + 4, 58, 0xFF78E2D4, false);
        // A request waiting for confirmation shows its warning where the sender would be.
        Component detail = confirm
                ? request.warning() == null || request.warning().isBlank()
                        ? Component.translatable("tensura_gui.inventory.requests.resets")
                        : Component.literal(request.warning())
                : Component.translatable("tensura_gui.inventory.requests.from", request.from());
        InvUiArt.fitted(g, detail, row.x() + 6, row.y() + 14, row.w() - 12,
                confirm ? 0xFFFFC24D : InventoryWorkspaceSkin.MUTED, false);
        if (request.expiresAt() > 0) {
            // Whole seconds, rounded down and never negative once the time has passed.
            long seconds = Math.max(0, (request.expiresAt() - System.currentTimeMillis()) / 1000);
            InvUiArt.fitted(g, Component.translatable("tensura_gui.inventory.requests.expires", seconds),
                    row.x() + 6, row.y() + 27, row.w() - 134, InventoryWorkspaceSkin.MUTED, false);
        }
        Rect yes = accept(row), no = decline(row);
        AbyssControls.button(g, yes, Component.translatable(confirm ? "tensura_gui.inventory.requests.confirm"
                        : "tensura_gui.inventory.requests.accept").getString(),
                yes.contains(mouseX, mouseY), false, true, confirm, 1F);
        AbyssControls.button(g, no, Component.translatable("tensura_gui.inventory.requests.decline").getString(),
                no.contains(mouseX, mouseY), true, true, false, 1F);
    }

    /** The tray toggles the panel; while open every click is taken, and one outside closes it. */
    public boolean click(double mouseX, double mouseY, int button) {
        if (!available()) {
            open = false;
            return false;
        }
        if (tray.contains(mouseX, mouseY)) {
            if (button == 0) {
                open = !open;
                confirming = null;
                sound();
            }
            // Other buttons on the tray are taken but don't toggle it.
            return true;
        }
        if (!open) return false;
        if (!panel.contains(mouseX, mouseY)) {
            open = false;
            confirming = null;
            // The closing click is taken, so it never reaches the menu beneath.
            return true;
        }
        // Non-left clicks inside the panel are swallowed.
        if (button != 0) return true;
        // The list is fetched again here, so rows match the drawn ones only while the provider's
        // order holds between frame and click.
        List<Request> requests = live();
        for (int i = 0; i < ROWS && first + i < requests.size(); i++) {
            Request request = requests.get(first + i);
            Rect row = rowBounds(i);
            if (accept(row).contains(mouseX, mouseY)) {
                // A request that resets progress is only accepted by a second click on the same
                // revision; a changed request asks again.
                if (request.resetsProgress() && !confirming(request)) {
                    confirming = request.id();
                    confirmingRevision = request.revision();
                } else {
                    // Confirmed is true only for resetting requests, which reach this branch only
                    // on their second click.
                    respond(request, true, request.resetsProgress());
                    confirming = null;
                }
                sound();
                return true;
            }
            if (decline(row).contains(mouseX, mouseY)) {
                // Declining never needs a confirming click.
                respond(request, false, false);
                if (confirming(request)) confirming = null;
                sound();
                return true;
            }
        }
        return true;
    }

    /** The wheel over the open panel scrolls its rows. */
    public boolean scroll(double mouseX, double mouseY, double amount) {
        if (!open() || !panel.contains(mouseX, mouseY)) return false;
        // Positive amounts scroll up a row. There is no upper clamp here; the next render pulls
        // first back to the last full page.
        if (amount != 0) first = Math.max(0, first + (amount > 0 ? -1 : 1));
        return true;
    }

    /** Escape closes the open panel instead of the screen. */
    public boolean key(int key) {
        // 256 is GLFW's Escape key code.
        if (!open() || key != 256) return false;
        open = false;
        confirming = null;
        return true;
    }

    private static void sound() {
        Minecraft.getInstance().getSoundManager().play(SimpleSoundInstance.forUI(SoundEvents.UI_BUTTON_CLICK, 1F));
    }
}
