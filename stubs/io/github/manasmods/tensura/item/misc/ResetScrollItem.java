package io.github.manasmods.tensura.item.misc;

import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/** Stand-in for Tensura's io.github.manasmods.tensura.item.misc.ResetScrollItem: the reset scrolls and the reset counter tiers. */
public class ResetScrollItem extends Item {
    public ResetScrollItem(Item.Properties properties) {
        super(properties);
    }

    /** Tiers of the reset counter, each from its first reset count on. */
    public enum ResetCounterType {
        NONE(0),
        COPPER(1),
        IRON(3),
        SILVER(5),
        GOLD(10),
        PLATINUM(20),
        DIAMOND(30),
        EMERALD(40),
        NETHERITE(50),
        DIVINE(64);

        private final int from;

        ResetCounterType(int from) {
            this.from = from;
        }

        /** The reset count this tier begins at. */
        public int getFrom() {
            return from;
        }

        /** The highest tier a counter has reached. */
        public static ResetCounterType get(int counter) {
            ResetCounterType reached = NONE;
            for (ResetCounterType type : values()) {
                if (counter >= type.from) reached = type;
            }
            return reached;
        }

        public ResourceLocation getTextureLocation() {
            return ResourceLocation.fromNamespaceAndPath("tensura",
                    "textures/gui/reset_counter/" + name().toLowerCase(Locale.ROOT) + ".png");
        }
    }
}
