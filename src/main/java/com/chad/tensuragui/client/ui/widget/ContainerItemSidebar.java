/*
 * Gives each supported container screen its own ItemSidebar and drives it from NeoForge events
 * once init() registers the listeners. The sidebar's background draws in the container background
 * pass and its foreground after the screen renders. A click on the toggle is handled first and
 * cancelled. Presses, releases and scrolls that the sidebar consumes are cancelled last, so the
 * screen beneath never sees them. The sidebar is hidden while the optional station link reports
 * the screen as showing, and its input is ignored while a UnifiedMenuScreen blocks it.
 */
package com.chad.tensuragui.client.ui.widget;

import com.chad.tensuragui.client.config.InterfaceClientConfig;
import com.chad.tensuragui.client.layout.Rect;
import com.chad.tensuragui.client.menu.UnifiedMenuScreen;
import com.chad.tensuragui.client.rebirth.TempestReincarnationScreen;

import java.lang.reflect.Method;
import java.util.Map;
import java.util.WeakHashMap;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.neoforged.bus.api.EventPriority;
import net.neoforged.neoforge.client.event.ContainerScreenEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;
import net.neoforged.neoforge.common.NeoForge;

/** Docks the item sidebar onto container screens. */
public final class ContainerItemSidebar {
	/**
	 * Weak keys let closed screens be collected; each screen re-init also drops its entry, so the
	 * next lookup builds a fresh sidebar.
	 */
	private static final Map<Screen, ItemSidebar> DOCKS = new WeakHashMap<>();
	/**
	 * Resolved once when the class loads; it is null when the optional class or method cannot be
	 * found.
	 */
	private static final Method STATION = stationMethod();

	private ContainerItemSidebar() {}

	public static void init() {
		// toggle runs at HIGHEST so it sees clicks before other handlers, while the guards run at
		// LOWEST and only act on events nobody cancelled.
		NeoForge.EVENT_BUS.addListener((ScreenEvent.Init.Post event) -> DOCKS.remove(event.getScreen()));
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
			(ContainerScreenEvent.Render.Background event) -> background(event));
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
			(ScreenEvent.Render.Post event) -> foreground(event));
		NeoForge.EVENT_BUS.addListener(EventPriority.HIGHEST,
			(ScreenEvent.MouseButtonPressed.Pre event) -> toggle(event));
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
			(ScreenEvent.MouseButtonPressed.Pre event) -> pressGuard(event));
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
			(ScreenEvent.MouseButtonReleased.Pre event) -> releaseGuard(event));
		NeoForge.EVENT_BUS.addListener(EventPriority.LOWEST,
			(ScreenEvent.MouseScrolled.Pre event) -> scrollGuard(event));
	}

	/**
	 * Requires the config switch, an AbstractContainerScreen, and neither an ItemSidebar.Host nor
	 * the reincarnation screen.
	 */
	public static boolean supports(Screen screen) {
		return InterfaceClientConfig.enabled()
			&& screen instanceof AbstractContainerScreen<?>
			&& !(screen instanceof ItemSidebar.Host)
			&& !(screen instanceof TempestReincarnationScreen);
	}

	@Nullable
	public static ItemSidebar sidebar(Screen screen) {
		// Dropping the entry here means turning the config off discards cached sidebars on their
		// next lookup.
		if (!supports(screen)) {
			DOCKS.remove(screen);
			return null;
		}
		// A screen not yet sized (width or height 0) falls back to the window's GUI-scaled size.
		int width = screen.width > 0 ? screen.width : Minecraft.getInstance().getWindow().getGuiScaledWidth();
		int height = screen.height > 0 ? screen.height : Minecraft.getInstance().getWindow().getGuiScaledHeight();
		ItemSidebar sidebar = DOCKS.computeIfAbsent(screen, owner -> new ItemSidebar(() -> {}));
		// The sidebar is reconfigured when it is unavailable or the canvas size changed. The third
		// argument is 760 for screens at least 800 wide and 320 otherwise; e.g. 854 gives 760 and
		// 640 gives 320.
		if (!sidebar.available()
			|| sidebar.layout().canvas().w() != width
			|| sidebar.layout().canvas().h() != height) {
			sidebar.configure(width, height, width >= 800 ? 760 : 320, InterfaceClientConfig.enabled());
		}
		return sidebar;
	}

	public static boolean blocked(Screen screen) {
		return screen instanceof UnifiedMenuScreen menu && menu.jeiSidebarBlocked();
	}

	/** Strip left of the container panel, reported while the sidebar is available. */
	public static Rect excludedLeft(AbstractContainerScreen<?> screen) {
		// The strip runs from x 0 to the panel's left edge, for example guiLeft 120 and height 240
		// give Rect(0, 0, 120, 240). A negative guiLeft gives width 0, and the height is at least
		// 1.
		ItemSidebar sidebar = sidebar(screen);
		return sidebar == null || !sidebar.available() ? Rect.EMPTY
			: new Rect(0, 0, Math.max(0, screen.getGuiLeft()), Math.max(1, screen.height));
	}

	private static Method stationMethod() {
		try {
			// The class is looked up without initialising it, and any reflective or linkage
			// failure leaves STATION null.
			return Class.forName("com.chad.tensurastatusmenus.client.station.StationLink", false,
					ContainerItemSidebar.class.getClassLoader())
				.getMethod("showing", Screen.class);
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return null;
		}
	}

	/** Asks the optional Status Menus station link, found reflectively, whether it is showing this screen. */
	public static boolean worldStation(Screen screen) {
		if (STATION == null) return false;
		try {
			// A null or non-Boolean result counts as false.
			return Boolean.TRUE.equals(STATION.invoke(null, screen));
		} catch (ReflectiveOperationException | LinkageError ignored) {
			return false;
		}
	}

	@Nullable
	private static ItemSidebar visible(Screen screen) {
		return worldStation(screen) ? null : sidebar(screen);
	}

	private static void background(ContainerScreenEvent.Render.Background event) {
		AbstractContainerScreen<?> screen = event.getContainerScreen();
		ItemSidebar sidebar = visible(screen);
		// When blocked, the background is skipped, but foreground still renders and is told input
		// is off through its last argument.
		if (sidebar == null || blocked(screen)) return;
		sidebar.background(event.getGuiGraphics());
	}

	private static void foreground(ScreenEvent.Render.Post event) {
		ItemSidebar sidebar = visible(event.getScreen());
		if (sidebar != null) {
			sidebar.render(event.getGuiGraphics(), event.getMouseX(), event.getMouseY(),
				!blocked(event.getScreen()));
		}
	}

	private static void toggle(ScreenEvent.MouseButtonPressed.Pre event) {
		if (event.isCanceled()) return;
		ItemSidebar sidebar = visible(event.getScreen());
		if (sidebar == null || !sidebar.available()) return;
		if (!sidebar.layout().toggle().contains(event.getMouseX(), event.getMouseY())) return;
		// A click on the toggle is passed on as "empty" only when the sidebar is unblocked and
		// nothing is carried. The cast holds because visible returns a sidebar only for screens
		// that pass supports().
		boolean empty = !blocked(event.getScreen())
			&& ((AbstractContainerScreen<?>) event.getScreen()).getMenu().getCarried().isEmpty();
		sidebar.mouseClicked(event.getMouseX(), event.getMouseY(), event.getButton(), empty);
		// Cancelling keeps the screen from also handling the toggle click.
		event.setCanceled(true);
	}

	private static boolean outside(Screen screen, double mx, double my) {
		// True only when a visible, unblocked sidebar reports that it consumes this point.
		ItemSidebar sidebar = visible(screen);
		return sidebar != null && !blocked(screen) && sidebar.consumes(mx, my);
	}

	private static void pressGuard(ScreenEvent.MouseButtonPressed.Pre event) {
		// Each guard leaves events that are already cancelled alone and cancels the rest when
		// outside returns true.
		if (!event.isCanceled() && outside(event.getScreen(), event.getMouseX(), event.getMouseY())) {
			event.setCanceled(true);
		}
	}

	private static void releaseGuard(ScreenEvent.MouseButtonReleased.Pre event) {
		if (!event.isCanceled() && outside(event.getScreen(), event.getMouseX(), event.getMouseY())) {
			event.setCanceled(true);
		}
	}

	private static void scrollGuard(ScreenEvent.MouseScrolled.Pre event) {
		if (!event.isCanceled() && outside(event.getScreen(), event.getMouseX(), event.getMouseY())) {
			event.setCanceled(true);
		}
	}
}
