package top.theillusivec4.curios.common.inventory;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.inventory.Slot;

import top.theillusivec4.curios.common.inventory.container.CuriosContainer;

/**
 * Stand-in for Curios' CurioSlot: one curio slot of a slot type (its identifier), on one page of the container and
 * in the normal or the cosmetic set; active only while that page and set are shown.
 */
public class CurioSlot extends Slot {
    private final CuriosContainer menu;
    private final String identifier;
    private final int page;
    private final boolean cosmetic;

    public CurioSlot(CuriosContainer menu, SimpleContainer stacks, int index, String identifier, int page,
            boolean cosmetic, int x, int y) {
        super(stacks, index, x, y);
        this.menu = menu;
        this.identifier = identifier;
        this.page = page;
        this.cosmetic = cosmetic;
    }

    public String getIdentifier() {
        return identifier;
    }

    public int getPage() {
        return page;
    }

    public boolean isCosmetic() {
        return cosmetic;
    }

    @Override
    public boolean isActive() {
        return menu.currentPage == page && menu.isViewingCosmetics == cosmetic;
    }
}
