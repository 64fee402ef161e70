package mezz.jei.api.runtime;

/** Stand-in for mezz.jei.api.runtime.IJeiKeyMappings: skeleton, to be filled from the callers. */
public class IJeiKeyMappings {
}
