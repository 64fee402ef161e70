package mezz.jei.api.runtime;

import com.mojang.blaze3d.platform.InputConstants;

/** Stand-in for JEI's mezz.jei.api.runtime.IJeiKeyMapping: one JEI binding. */
public interface IJeiKeyMapping {
    boolean isActiveAndMatches(InputConstants.Key key);
}
