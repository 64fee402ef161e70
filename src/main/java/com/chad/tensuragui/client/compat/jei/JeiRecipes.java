package com.chad.tensuragui.client.compat.jei;

import java.util.List;

import mezz.jei.api.constants.RecipeTypes;
import mezz.jei.api.runtime.IJeiRuntime;

/** Holds the JEI runtime; calls do nothing while it is not available. */
public final class JeiRecipes {
	/**
	 * Volatile because it may be set from another thread than the one reading it; callers copy it
	 * to a local before use.
	 */
	static volatile IJeiRuntime runtime;

	private JeiRecipes() {}

	public static boolean available() { return runtime != null; }

	public static void showCrafting() {
		// Copied once so a concurrent reset to null cannot happen between the check and the call.
		IJeiRuntime current = runtime;
		if (current != null) current.getRecipesGui().showTypes(List.of(RecipeTypes.CRAFTING));
	}
}
