package top.theillusivec4.curios.common.inventory.container;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.CuriosStandIn;
import top.theillusivec4.curios.common.inventory.CurioSlot;

/**
 * Stand-in for Curios' CuriosContainer: the player's 36 inventory slots, then the player's curio slots (from
 * {@link CuriosStandIn}) split into pages of up to {@value #ROWS} rows by {@value #COLUMNS} columns, in a normal and,
 * when the player has one, a cosmetic set. {@link #grid} holds the row count of each column of the current page.
 */
public class CuriosContainer extends AbstractContainerMenu {
    public static final int ROWS = 8;
    public static final int COLUMNS = 4;
    private static final int PAGE_SIZE = ROWS * COLUMNS;

    public final Player player;
    public final boolean hasCosmetics;
    public boolean isViewingCosmetics;
    public int currentPage;
    public int totalPages;
    /** Rows in each column of the current page, left to right. */
    public List<Integer> grid = List.of();
    private final int[] pageSizes;

    public CuriosContainer(int containerId, Player player) {
        // No menu type is given, unlike Curios' registered one, so getType() throws, as vanilla
        // does for a null type.
        super(null, containerId);
        this.player = player;
        this.hasCosmetics = CuriosStandIn.cosmetics(player.getUUID());
        for (int i = 0; i < 36; i++) {
            addSlot(new Slot(player.getInventory(), i, 8 + i % 9 * 18, i < 9 ? 142 : 84 + (i / 9 - 1) * 18));
        }
        Map<String, Integer> types = CuriosStandIn.slots(player.getUUID());
        int total = 0;
        for (int count : types.values()) total += Math.max(0, count);
        totalPages = Math.max(1, (total + PAGE_SIZE - 1) / PAGE_SIZE);
        pageSizes = new int[totalPages];
        for (int page = 0; page < totalPages; page++) pageSizes[page] = Math.min(PAGE_SIZE, total - page * PAGE_SIZE);
        for (int set = 0; set < (hasCosmetics ? 2 : 1); set++) {
            boolean cosmetic = set == 1;
            int n = 0;
            for (Map.Entry<String, Integer> type : types.entrySet()) {
                var stacks = CuriosStandIn.stacks(player.getUUID(), type.getKey(), cosmetic);
                for (int index = 0; index < type.getValue(); index++, n++) {
                    int page = n / PAGE_SIZE;
                    int onPage = n % PAGE_SIZE;
                    int columns = (pageSizes[page] + ROWS - 1) / ROWS;
                    int column = onPage / ROWS;
                    int x = -33 - (columns - 1) * 18 + 7 + column * 18;
                    int y = 7 + onPage % ROWS * 18;
                    addSlot(new CurioSlot(this, stacks, index, type.getKey(), page, cosmetic, x, y));
                }
            }
        }
        updateGrid();
    }

    private void updateGrid() {
        int size = pageSizes[currentPage];
        List<Integer> columns = new ArrayList<>();
        for (int left = size; left > 0; left -= ROWS) columns.add(Math.min(ROWS, left));
        grid = List.copyOf(columns);
    }

    public void nextPage() {
        if (currentPage + 1 < totalPages) {
            currentPage++;
            updateGrid();
        }
    }

    public void prevPage() {
        if (currentPage > 0) {
            currentPage--;
            updateGrid();
        }
    }

    public void toggleCosmetics() {
        if (hasCosmetics) isViewingCosmetics = !isViewingCosmetics;
    }

    /** Curios finishes a deferred shift-click here; the stand-in moves stacks at once, so there is none. */
    public void checkQuickMove() {
    }

    @Override
    public boolean stillValid(Player player) {
        return true;
    }

    /** Shift-click moves nothing in the stand-in. */
    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        return ItemStack.EMPTY;
    }
}
