package io.github.manasmods.tensura.ability.magic.spiritual;

import io.github.manasmods.tensura.ability.magic.Magic;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Tensura's io.github.manasmods.tensura.ability.magic.spiritual.SpiritualMagic: a spell of one spirit element. */
public class SpiritualMagic extends Magic {
    @Nullable private final ResourceLocation elemental;

    public SpiritualMagic(@Nullable ResourceLocation elemental) {
        super(MagicType.SPIRITUAL);
        this.elemental = elemental;
    }

    @Nullable
    public ResourceLocation getElemental() {
        return elemental;
    }
}
