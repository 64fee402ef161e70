package mezz.jei.api.runtime;

/** Stand-in for JEI's mezz.jei.api.runtime.IJeiKeyMappings: the show-recipe and show-uses bindings. */
public interface IJeiKeyMappings {
    IJeiKeyMapping getShowRecipe();

    IJeiKeyMapping getShowUses();
}
