package net.neoforged.fml.loading;

import java.util.List;

import net.neoforged.fml.ModList;
import net.neoforged.neoforgespi.language.IModFileInfo;
import net.neoforged.neoforgespi.language.IModInfo;

/**
 * Stand-in for FML's net.neoforged.fml.loading.LoadingModList: the mod files found before mods are
 * constructed. It answers the same as {@link ModList}.
 */
public class LoadingModList {
    private static final LoadingModList INSTANCE = new LoadingModList();

    private LoadingModList() {
    }

    public static LoadingModList get() {
        return INSTANCE;
    }

    public IModFileInfo getModFileById(String modId) {
        return ModList.get().getModFileById(modId);
    }

    public List<IModInfo> getMods() {
        return ModList.get().getMods();
    }
}
