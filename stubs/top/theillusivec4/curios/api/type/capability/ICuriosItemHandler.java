package top.theillusivec4.curios.api.type.capability;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.SimpleContainer;
import net.minecraft.world.item.ItemStack;

import top.theillusivec4.curios.CuriosStandIn;

/**
 * Stand-in for Curios' ICuriosItemHandler: an entity's curio inventory. {@link #getEquippedCurios()} gives every
 * equipped (not cosmetic) curio slot, slot types in order.
 */
public final class ICuriosItemHandler {
    private final UUID entity;
    private final Map<String, Integer> slots;

    public ICuriosItemHandler(UUID entity, Map<String, Integer> slots) {
        this.entity = entity;
        this.slots = slots;
    }

    /** The slot counts by identifier, in order. */
    public Map<String, Integer> getSlots() {
        return slots;
    }

    public Stacks getEquippedCurios() {
        List<SimpleContainer> containers = new ArrayList<>();
        List<Integer> sizes = new ArrayList<>();
        for (Map.Entry<String, Integer> type : slots.entrySet()) {
            containers.add(CuriosStandIn.stacks(entity, type.getKey(), false));
            sizes.add(Math.max(0, type.getValue()));
        }
        return new Stacks(containers, sizes);
    }

    /** The equipped curio stacks, as one list of slots (Curios gives an item handler). */
    public static final class Stacks {
        private final List<SimpleContainer> containers;
        private final List<Integer> sizes;

        Stacks(List<SimpleContainer> containers, List<Integer> sizes) {
            this.containers = containers;
            this.sizes = sizes;
        }

        public int getSlots() {
            int total = 0;
            for (int size : sizes) total += size;
            return total;
        }

        public ItemStack getStackInSlot(int slot) {
            int index = slot;
            for (int i = 0; i < containers.size(); i++) {
                if (index < sizes.get(i)) return containers.get(i).getItem(index);
                index -= sizes.get(i);
            }
            return ItemStack.EMPTY;
        }
    }
}
