package mezz.jei.api.recipe.transfer;

/** Stand-in for JEI's recipe transfer outcome handed to {@link IRecipeTransferListener}. */
public enum RecipeTransferResult {
    SUCCESS,
    FAILURE
}
