package net.minecraft.client.resources;

import java.util.UUID;

import net.minecraft.resources.ResourceLocation;

/** Stand-in for Minecraft's net.minecraft.client.resources.DefaultPlayerSkin: the nine default skins, slim and wide, picked by UUID. */
public class DefaultPlayerSkin {
    private static final String[] NAMES = {"alex", "ari", "efe", "kai", "makena", "noor", "steve", "sunny", "zuri"};
    private static final PlayerSkin[] SKINS = new PlayerSkin[NAMES.length * 2];

    static {
        for (int i = 0; i < NAMES.length; i++) {
            SKINS[i * 2] = create(NAMES[i], PlayerSkin.Model.SLIM);
            SKINS[i * 2 + 1] = create(NAMES[i], PlayerSkin.Model.WIDE);
        }
    }

    private DefaultPlayerSkin() {
    }

    private static PlayerSkin create(String name, PlayerSkin.Model model) {
        String folder = model == PlayerSkin.Model.SLIM ? "slim" : "wide";
        ResourceLocation texture = ResourceLocation.fromNamespaceAndPath("minecraft",
                "textures/entity/player/" + folder + "/" + name + ".png");
        return new PlayerSkin(texture, null, null, null, model, true);
    }

    public static ResourceLocation getDefaultTexture() {
        return getDefaultSkin().texture();
    }

    public static PlayerSkin getDefaultSkin() {
        return SKINS[13];
    }

    public static PlayerSkin get(UUID id) {
        return SKINS[Math.floorMod(id.hashCode(), SKINS.length)];
    }
}
