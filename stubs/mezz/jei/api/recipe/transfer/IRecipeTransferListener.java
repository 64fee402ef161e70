package mezz.jei.api.recipe.transfer;

/** Stand-in for mezz.jei.api.recipe.transfer.IRecipeTransferListener: skeleton, to be filled from the callers. */
public class IRecipeTransferListener {
}
