package mezz.jei.api.constants;

/** Stand-in for mezz.jei.api.constants.RecipeTypes: skeleton, to be filled from the callers. */
public class RecipeTypes {
}
