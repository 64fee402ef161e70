/*
 * Shows JEI's currently filtered ingredients as a paged grid on an inventory page, with a search
 * box bound to JEI's filter text. The constructor creates one Group per registered ingredient
 * type. refresh, throttled to once every 300 ms, asks each group for its filtered list and
 * rebuilds the flat ingredients list only when some group changed. Every input and render path
 * first calls layout(body), which fits the grid, clamps the page and moves the search box, so page
 * and cell indexes match the current size. Clicking a cell opens JEI's recipe or usage view
 * according to JEI's own key mappings.
 */
package com.chad.tensuragui.client.compat.jei;

import com.chad.tensuragui.client.invui.InvUiArt;
import com.chad.tensuragui.client.invui.InventoryContent;
import com.chad.tensuragui.client.invui.InventoryWorkspaceSkin;
import com.chad.tensuragui.client.layout.Rect;
import com.google.gson.JsonObject;
import com.mojang.blaze3d.platform.InputConstants;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import mezz.jei.api.gui.builder.IClickableIngredientFactory;
import mezz.jei.api.ingredients.IIngredientRenderer;
import mezz.jei.api.ingredients.IIngredientType;
import mezz.jei.api.ingredients.ITypedIngredient;
import mezz.jei.api.recipe.RecipeIngredientRole;
import mezz.jei.api.runtime.IClickableIngredient;
import mezz.jei.api.runtime.IJeiKeyMappings;
import mezz.jei.api.runtime.IJeiRuntime;

import net.minecraft.Util;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.TooltipFlag;

/** Inventory page listing JEI's filtered ingredients with a search box, paging and recipe lookup. */
public final class InventoryRecipes implements InventoryContent {
	/**
	 * The constructor uses this straight away, so the page must only be built while JeiRecipes
	 * holds a runtime.
	 */
	private final IJeiRuntime runtime = JeiRecipes.runtime;
	private final EditBox search;
	/**
	 * One group per ingredient type, in the order JEI lists the types; that order is also the
	 * order of the merged grid.
	 */
	private final List<Group<?>> groups = new ArrayList<>();
	/**
	 * Flat list of every group's typed ingredients; it is replaced as a whole and never changed in
	 * place.
	 */
	private List<ITypedIngredient<?>> ingredients = List.of();
	/**
	 * Zero-based page index; layout() clamps it against the current page count.
	 */
	private int page;
	/**
	 * refresh() does nothing before this time in milliseconds; 0 lets the next call through at
	 * once.
	 */
	private long refreshAt;

	public InventoryRecipes() {
		runtime.getIngredientManager().getRegisteredIngredientTypes().forEach(this::addGroup);
		search = new EditBox(Minecraft.getInstance().font, 0, 0, 100, 18,
				Component.translatable("tensura_gui.inventory.recipe_search"));
		search.setBordered(false);
		search.setMaxLength(256);
		search.setTextColor(0xFFF4F1E8);
		// The box starts with JEI's current filter. The responder is attached after this, so this
		// first fill does not write back to JEI.
		search.setValue(runtime.getIngredientFilter().getFilterText());
		// Typing writes straight to JEI's filter and returns to page 0. Zeroing refreshAt makes
		// refresh() run now instead of waiting out the throttle.
		search.setResponder(text -> {
			runtime.getIngredientFilter().setFilterText(text);
			page = 0;
			refreshAt = 0L;
			refresh();
		});
		refresh();
	}

	/**
	 * A generic helper binds the wildcard type from the stream, so a Group<T> can be built for it.
	 */
	private <T> void addGroup(IIngredientType<T> type) { groups.add(new Group<>(type)); }

	/**
	 * Caches one ingredient type's filtered values and their typed wrappers, so the merged list is
	 * rebuilt only when a type's contents change.
	 */
	private final class Group<T> {
		private final IIngredientType<T> type;
		/**
		 * Null until the first refresh, so that first equals check fails and the group always
		 * loads.
		 */
		private List<T> filtered;
		private List<ITypedIngredient<T>> typed = List.of();

		Group(IIngredientType<T> type) { this.type = type; }

		boolean refresh() {
			List<T> next = runtime.getIngredientFilter().getFilteredIngredients(type);
			if (next.equals(filtered)) return false;
			// Stored as an immutable copy, so the next call compares against this snapshot.
			filtered = List.copyOf(next);
			// Values JEI cannot wrap come back as empty Optionals and are dropped, so typed can be
			// shorter than filtered.
			typed = filtered.stream()
					.map(value -> runtime.getIngredientManager().createTypedIngredient(type, value, false))
					.flatMap(Optional::stream)
					.toList();
			return true;
		}
	}

	private void refresh() {
		long now = Util.getMillis();
		// Throttle: a call at 1000 ms sets refreshAt to 1300, and any call before 1300 returns at
		// once.
		if (now < refreshAt) return;
		refreshAt = now + 300L;
		String filter = runtime.getIngredientFilter().getFilterText();
		// Keeps the box in step with a filter changed elsewhere. setValue notifies the responder,
		// which re-enters refresh(); that nested call finds matching text and stops.
		if (!search.getValue().equals(filter)) {
			search.setValue(filter);
			page = 0;
		}
		boolean changed = false;
		// Uses |= and not ||, so every group refreshes even after one reports a change.
		for (Group<?> group : groups) changed |= group.refresh();
		// When nothing changed, the old merged list is kept, avoiding a rebuild on every pass.
		if (changed) {
			ArrayList<ITypedIngredient<?>> merged = new ArrayList<>();
			for (Group<?> group : groups) merged.addAll(group.typed);
			ingredients = List.copyOf(merged);
		}
	}

	@Override
	public JsonObject bookmark() {
		JsonObject json = new JsonObject();
		json.addProperty("page", page);
		return json;
	}

	@Override
	public void restore(JsonObject bookmark) {
		// A negative page is raised to 0. The upper bound is applied in layout(), once the grid
		// size is known.
		if (bookmark.has("page")) page = Math.max(0, bookmark.get("page").getAsInt());
	}

	@Override
	public void tick() { refresh(); }

	/**
	 * Example: 45 ingredients with capacity 20 give 3 pages, so a restored page 5 becomes 2. The
	 * search text is inset 6 px inside its bar and is at least 1 px wide.
	 */
	private RecipeBrowserLayout layout(Rect body) {
		RecipeBrowserLayout layout = RecipeBrowserLayout.fit(body);
		page = Math.clamp(page, 0, layout.pages(ingredients.size()) - 1);
		search.setX(layout.search().x() + 6);
		search.setY(layout.search().y() + 6);
		search.setWidth(Math.max(1, layout.search().w() - 12));
		return layout;
	}

	/**
	 * Adds the page offset to the grid slot. With capacity 20, page 2 and slot 3 this gives 43.
	 * Returns -1 off the grid or past the end of a partly filled last page.
	 */
	private int indexAt(RecipeBrowserLayout layout, double x, double y) {
		int visible = layout.indexAt(x, y);
		int index = page * layout.capacity() + visible;
		return visible >= 0 && index < ingredients.size() ? index : -1;
	}

	/**
	 * Hands JEI the hovered cell as an ingredient with that cell's area. Gives nothing while the
	 * search box has focus.
	 */
	public Optional<? extends IClickableIngredient<?>> clickable(
			IClickableIngredientFactory factory,
			Rect body,
			double mouseX,
			double mouseY) {
		if (search.isFocused()) return Optional.empty();
		RecipeBrowserLayout layout = layout(body);
		int index = indexAt(layout, mouseX, mouseY);
		if (index < 0) return Optional.empty();
		// Turns the list index back into a grid slot to get the cell's screen rectangle.
		Rect cell = layout.cell(index - page * layout.capacity());
		return factory.createBuilder(ingredients.get(index))
				.buildWithArea(cell.x(), cell.y(), cell.w(), cell.h());
	}

	@Override
	public void render(GuiGraphics graphics, Rect body, int mouseX, int mouseY, float partialTick) {
		// Also refreshed here, still throttled, so the grid follows filter changes between ticks.
		refresh();
		RecipeBrowserLayout layout = layout(body);
		InventoryWorkspaceSkin.panel(graphics, layout.search(), 1.0F);
		search.setHint(Component.translatable("tensura_gui.inventory.recipe_search"));
		search.render(graphics, mouseX, mouseY, partialTick);

		// With no ingredients the loop below draws nothing, and this message fills the grid
		// instead.
		if (ingredients.isEmpty()) InventoryWorkspaceSkin.message(
				graphics, layout.grid(), "tensura_gui.inventory.no_ingredients");
		int start = page * layout.capacity();
		// end is clipped to the list size for a partly filled last page.
		int end = Math.min(ingredients.size(), start + layout.capacity());
		for (int index = start; index < end; index++) {
			Rect cell = layout.cell(index - start);
			if (cell.contains(mouseX, mouseY)) {
				graphics.fill(cell.x(), cell.y(), cell.right(), cell.bottom(), 0x4063D8FF);
			}
			renderIngredient(graphics, ingredients.get(index), cell);
		}

		InventoryWorkspaceSkin.control(graphics, layout.previous(), Component.literal("<"), false,
				layout.previous().contains(mouseX, mouseY), null);
		InventoryWorkspaceSkin.control(graphics, layout.next(), Component.literal(">"), false,
				layout.next().contains(mouseX, mouseY), null);
		// Shows the page as 'page / pages', counted from 1, or '0 / 0' with no ingredients. The
		// text is fitted to the body width minus 64.
		InvUiArt.fittedCentered(graphics,
				Component.literal((ingredients.isEmpty() ? 0 : page + 1) + " / " + (ingredients.isEmpty() ? 0 : layout.pages(ingredients.size()))),
				body.centerX(), layout.previous().y() + 6, Math.max(1, body.w() - 64), 0xFFA9B7CC, false);
	}

	private <T> void renderIngredient(GuiGraphics graphics, ITypedIngredient<T> ingredient, Rect cell) {
		IIngredientRenderer<T> renderer = runtime.getIngredientManager().getIngredientRenderer(ingredient.getType());
		// Shrinks the renderer to fit a 16 px box but never enlarges it: 32x24 gives min(0.5,
		// 0.667) = 0.5, while 8x8 stays at 1. Math.max(1, ...) avoids dividing by zero.
		float scale = Math.min(1.0F, Math.min(16.0F / Math.max(1, renderer.getWidth()),
				16.0F / Math.max(1, renderer.getHeight())));
		graphics.pose().pushPose();
		// try/finally keeps push and pop paired even if a renderer throws.
		try {
			// Offsets by half the scaled size, so the drawing is centred in the cell.
			graphics.pose().translate(
					cell.centerX() - renderer.getWidth() * scale / 2.0F,
					cell.centerY() - renderer.getHeight() * scale / 2.0F,
					0.0F);
			graphics.pose().scale(scale, scale, 1.0F);
			renderer.render(graphics, ingredient.getIngredient());
		} finally {
			graphics.pose().popPose();
		}
	}

	@Override
	public void tooltip(GuiGraphics graphics, Rect body, int mouseX, int mouseY) {
		int index = indexAt(layout(body), mouseX, mouseY);
		if (index >= 0) tooltip(graphics, ingredients.get(index), mouseX, mouseY);
	}

	private <T> void tooltip(GuiGraphics graphics, ITypedIngredient<T> ingredient, int mouseX, int mouseY) {
		Minecraft minecraft = Minecraft.getInstance();
		IIngredientRenderer<T> renderer = runtime.getIngredientManager().getIngredientRenderer(ingredient.getType());
		// Follows the player's advanced tooltips option.
		TooltipFlag.Default flag = minecraft.options.advancedItemTooltips
				? TooltipFlag.Default.ADVANCED : TooltipFlag.Default.NORMAL;
		graphics.renderComponentTooltip(
				renderer.getFontRenderer(minecraft, ingredient.getIngredient()),
				renderer.getTooltip(ingredient.getIngredient(), Item.TooltipContext.of(minecraft.level), minecraft.player, flag),
				mouseX,
				mouseY);
	}

	@Override
	public boolean click(Rect body, double mouseX, double mouseY, int button) {
		// A click outside the body drops search focus and is not consumed.
		if (!body.contains(mouseX, mouseY)) {
			search.setFocused(false);
			return false;
		}
		RecipeBrowserLayout layout = layout(body);
		if (layout.search().contains(mouseX, mouseY)) {
			search.setFocused(true);
			// Right-click empties the box; through the responder this also clears JEI's filter and
			// returns to page 0.
			if (button == 1) search.setValue("");
			else search.mouseClicked(mouseX, mouseY, button);
			return true;
		}
		search.setFocused(false);
		// Page buttons react only to the left button, and paging wraps round.
		if (button == 0 && layout.previous().contains(mouseX, mouseY)) {
			turn(layout, -1);
			return true;
		}
		if (button == 0 && layout.next().contains(mouseX, mouseY)) {
			turn(layout, 1);
			return true;
		}
		// The mouse button becomes a JEI input key, so the player's show-recipe and show-uses
		// bindings decide the action: a recipe shows the ingredient as OUTPUT, and uses shows it
		// as INPUT.
		int index = indexAt(layout, mouseX, mouseY);
		if (index >= 0) {
			InputConstants.Key input = InputConstants.Type.MOUSE.getOrCreate(button);
			IJeiKeyMappings keys = runtime.getKeyMappings();
			if (keys.getShowRecipe().isActiveAndMatches(input)) {
				show(ingredients.get(index), RecipeIngredientRole.OUTPUT);
			} else if (keys.getShowUses().isActiveAndMatches(input)) {
				show(ingredients.get(index), RecipeIngredientRole.INPUT);
			}
		}
		// Any click inside the body is consumed, even one on empty space.
		return true;
	}

	private <T> void show(ITypedIngredient<T> ingredient, RecipeIngredientRole role) {
		runtime.getRecipesGui().show(runtime.getJeiHelpers().getFocusFactory().createFocus(role, ingredient));
	}

	private void turn(RecipeBrowserLayout layout, int direction) {
		int pages = layout.pages(ingredients.size());
		// pages is at least 1, so floorMod is safe and wraps: with 3 pages, going back from 0
		// gives 2, and going forward from 2 gives 0.
		page = Math.floorMod(page + direction, pages);
	}

	@Override
	public boolean scroll(Rect body, double mouseX, double mouseY, double direction) {
		if (!body.contains(mouseX, mouseY)) return false;
		// A positive scroll goes back a page and a negative one goes forward. Inside the body a
		// scroll is consumed even when its direction is 0.
		if (direction != 0.0) turn(layout(body), direction > 0.0 ? -1 : 1);
		return true;
	}

	@Override
	public boolean key(int key, int scan, int modifiers) {
		if (!search.isFocused()) return false;
		// These two key codes only drop focus. Any other key goes to the box, and every key is
		// consumed while the box is focused.
		if (key == 256 || key == 257) search.setFocused(false);
		else search.keyPressed(key, scan, modifiers);
		return true;
	}

	@Override
	public boolean character(char codePoint, int modifiers) {
		// Characters reach the box only while it is focused; the result says whether the box
		// accepted them.
		return search.isFocused() && search.charTyped(codePoint, modifiers);
	}
}
