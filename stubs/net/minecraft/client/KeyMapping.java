package net.minecraft.client;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Nullable;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.client.settings.KeyModifier;

/**
 * Stand-in for Minecraft's net.minecraft.client.KeyMapping: a named binding of a key with a click
 * queue. Key presses while no screen is open reach every mapping bound to that key
 * ({@link #click}, {@link #set}); the game and mods drain the queue with {@link #consumeClick()}.
 */
public class KeyMapping implements Comparable<KeyMapping> {
    private static final Map<String, KeyMapping> ALL = new LinkedHashMap<>();

    private final String name;
    private final InputConstants.Key defaultKey;
    private final String category;
    private InputConstants.Key key;
    private KeyModifier keyModifier = KeyModifier.NONE;
    private boolean isDown;
    private int clickCount;

    public KeyMapping(String name, int keyCode, String category) {
        this(name, InputConstants.Type.KEYSYM, keyCode, category);
    }

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.key = type.getOrCreate(keyCode);
        this.defaultKey = this.key;
        this.category = category;
        synchronized (ALL) {
            ALL.put(name, this);
        }
    }

    private static List<KeyMapping> all() {
        synchronized (ALL) {
            return new ArrayList<>(ALL.values());
        }
    }

    /** A press of {@code key}: every mapping bound to it gets one click. */
    public static void click(InputConstants.Key key) {
        for (KeyMapping mapping : all()) {
            if (mapping.key.equals(key)) ++mapping.clickCount;
        }
    }

    /** {@code key} went down or up: every mapping bound to it follows. */
    public static void set(InputConstants.Key key, boolean held) {
        for (KeyMapping mapping : all()) {
            if (mapping.key.equals(key)) mapping.setDown(held);
        }
    }

    public static void releaseAll() {
        for (KeyMapping mapping : all()) mapping.release();
    }

    /**
     * Empty here, unlike Minecraft, where it rebuilds the key-to-mapping lookup after bindings
     * change; click and set here compare each mapping's current key, so a setKey takes effect at
     * once.
     */
    public static void resetMapping() {
    }

    /** Stand-in internal: the mapping registered under {@code name} (e.g. "key.inventory"), or null. */
    @Nullable
    public static KeyMapping byName(String name) {
        synchronized (ALL) {
            return ALL.get(name);
        }
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public InputConstants.Key getDefaultKey() {
        return defaultKey;
    }

    public InputConstants.Key getKey() {
        return key;
    }

    public void setKey(InputConstants.Key key) {
        this.key = key;
    }

    public KeyModifier getKeyModifier() {
        return keyModifier;
    }

    public KeyModifier getDefaultKeyModifier() {
        return KeyModifier.NONE;
    }

    public void setKeyModifierAndCode(@Nullable KeyModifier modifier, InputConstants.Key key) {
        this.keyModifier = modifier == null ? KeyModifier.NONE : modifier;
        this.key = key;
    }

    public boolean isDefault() {
        return key.equals(defaultKey) && keyModifier == KeyModifier.NONE;
    }

    public boolean isUnbound() {
        return key.equals(InputConstants.UNKNOWN);
    }

    public boolean consumeClick() {
        if (clickCount == 0) return false;
        --clickCount;
        return true;
    }

    private void release() {
        clickCount = 0;
        setDown(false);
    }

    public boolean isDown() {
        return isDown;
    }

    public void setDown(boolean value) {
        this.isDown = value;
    }

    public boolean matches(int keysym, int scancode) {
        if (keysym == InputConstants.UNKNOWN.getValue()) {
            return key.getType() == InputConstants.Type.SCANCODE && key.getValue() == scancode;
        }
        return key.getType() == InputConstants.Type.KEYSYM && key.getValue() == keysym;
    }

    public boolean matchesMouse(int button) {
        return key.getType() == InputConstants.Type.MOUSE && key.getValue() == button;
    }

    /**
     * Checks only the key, unlike NeoForge, which also needs the mapping's conflict context to be
     * active and its key modifier to be held.
     */
    public boolean isActiveAndMatches(InputConstants.Key keyCode) {
        return keyCode != InputConstants.UNKNOWN && keyCode.equals(key);
    }

    public Component getTranslatedKeyMessage() {
        return key.getDisplayName();
    }

    public boolean same(KeyMapping other) {
        return key.equals(other.key);
    }

    public String saveString() {
        return key.getName();
    }

    /**
     * Orders by the raw category and name strings, unlike Minecraft, which sorts categories by
     * their registered order and names by their translated text.
     */
    @Override
    public int compareTo(KeyMapping other) {
        return category.equals(other.category) ? name.compareTo(other.name) : category.compareTo(other.category);
    }
}
