package io.github.manasmods.tensura.storage.spirit;

import io.github.manasmods.tensura.ability.magic.Element;

/** Stand-in for Tensura's io.github.manasmods.tensura.storage.spirit.ISpiritWielder: the player's spirit contracts. */
public interface ISpiritWielder {
    /** The level of the player's spirit of {@code element}: 0 none, 1 lesser, 2 medium, 3 greater, 4 lord. */
    int getSpiritLevelId(Element element);
}
