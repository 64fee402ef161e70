package mezz.jei.api.registration;

import mezz.jei.api.recipe.transfer.IRecipeTransferListener;

/** Stand-in for JEI's mezz.jei.api.registration.IRecipeTransferRegistration: the transfer listeners plugins add. */
public interface IRecipeTransferRegistration {
    void addRecipeTransferListener(IRecipeTransferListener listener);
}
