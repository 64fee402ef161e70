package top.theillusivec4.curios.api;

import java.util.Map;
import java.util.Optional;

import net.minecraft.world.entity.LivingEntity;

import top.theillusivec4.curios.CuriosStandIn;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;

/** Stand-in for Curios' CuriosApi: an entity's curio inventory, from the slots {@link CuriosStandIn} holds for it. */
public final class CuriosApi {
    private CuriosApi() {
    }

    /** The entity's curio inventory; absent when it has no curio slots. */
    public static Optional<ICuriosItemHandler> getCuriosInventory(LivingEntity entity) {
        if (entity == null) return Optional.empty();
        Map<String, Integer> slots = CuriosStandIn.slots(entity.getUUID());
        return slots.isEmpty() ? Optional.empty() : Optional.of(new ICuriosItemHandler(entity.getUUID(), slots));
    }
}
