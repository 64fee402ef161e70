package mezz.jei.api;

/** Stand-in for mezz.jei.api.IModPlugin: skeleton, to be filled from the callers. */
public interface IModPlugin {
}
