package mezz.jei.api.registration;

/** Stand-in for mezz.jei.api.registration.IRecipeTransferRegistration: skeleton, to be filled from the callers. */
public class IRecipeTransferRegistration {
}
