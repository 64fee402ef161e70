package mezz.jei.api.recipe.transfer;

/** Stand-in for JEI's mezz.jei.api.recipe.transfer.IRecipeTransferListener: told after each recipe transfer. */
public interface IRecipeTransferListener {
    void afterRecipeTransfer(IRecipeTransferContext<?, ?> context, RecipeTransferResult result);
}
