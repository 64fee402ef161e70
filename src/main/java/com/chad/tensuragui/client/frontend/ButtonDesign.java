package com.chad.tensuragui.client.frontend;

import com.chad.tensuragui.client.config.InterfaceClientConfig;

import net.minecraft.network.chat.Component;

/**
 * The frontend button frame theme. Each value's {@link #key} indexes its translated label + tooltip
 * ({@code tensura_gui.frontend.buttons.<key>[.tip]}); drawn by {@link ButtonDesignArt}, selected from
 * {@link ButtonDesignScreen} and persisted to {@link InterfaceClientConfig#UI_BUTTON_DESIGN}.
 */
public enum ButtonDesign {
    CLASSIC("classic"),
    CRYSTAL("crystal"),
    OBSIDIAN("obsidian"),
    RUNIC("runic"),
    SCROLL("scroll"),
    FORGED("forged"),
    DEMON("demon"),
    HERO("hero"),
    VERDANT("verdant"),
    DWARVEN("dwarven"),
    STORM("storm"),
    ABYSS("abyss"),
    OBSIDIAN_GLASS("obsidian_glass");

    public final String key;

    ButtonDesign(String key) {
        this.key = key;
    }

    public Component label() {
        // Adding a design needs a matching translation key here and a ".tip" key for
        // description().
        return Component.translatable("tensura_gui.frontend.buttons." + key);
    }

    public Component description() {
        return Component.translatable("tensura_gui.frontend.buttons." + key + ".tip");
    }

    /** The design currently selected in the config. */
    public static ButtonDesign current() {
        // The config entry holds the enum directly, so this returns a design without looking up a
        // key.
        return InterfaceClientConfig.get(InterfaceClientConfig.UI_BUTTON_DESIGN);
    }

    /** Select and persist this design. */
    public void select() {
        // Sets the value before saving, so the saved file always holds the new choice.
        InterfaceClientConfig.UI_BUTTON_DESIGN.set(this);
        InterfaceClientConfig.UI_BUTTON_DESIGN.save();
    }
}
