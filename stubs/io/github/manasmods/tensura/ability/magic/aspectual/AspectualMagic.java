package io.github.manasmods.tensura.ability.magic.aspectual;

import io.github.manasmods.tensura.ability.magic.Magic;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.magic.aspectual.AspectualMagic: a spell of one aspect. */
public class AspectualMagic extends Magic {
    @Nullable private final ResourceLocation aspectualType;

    public AspectualMagic(@Nullable ResourceLocation aspectualType) {
        super(MagicType.ASPECTUAL);
        this.aspectualType = aspectualType;
    }

    @Nullable
    public ResourceLocation getAspectualType() {
        return aspectualType;
    }
}
