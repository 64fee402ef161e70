package mezz.jei.api.runtime;

/** Stand-in for mezz.jei.api.runtime.IJeiRuntime: skeleton, to be filled from the callers. */
public class IJeiRuntime {
}
