package com.chad.tensuragui.mixin.client;

import net.minecraft.world.inventory.Slot;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Mutable;
import org.spongepowered.asm.mixin.gen.Accessor;

/** Lets the styled screens move a {@code Slot}, whose position fields are final. */
@Mixin(Slot.class)
public interface SlotAccessor {
    /**
     * Mutable strips the final flag, so the setter can write the field after construction.
     */
    @Mutable
    @Accessor("x")
    void tensuraInterface$setX(int x);

    /**
     * Needs its own Mutable, like x, because the two fields are final separately.
     */
    @Mutable
    @Accessor("y")
    void tensuraInterface$setY(int y);
}
