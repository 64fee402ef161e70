package com.chad.tensuragui;

/**
 * The layout of the alternate slot bar, mapping UI slots to storage indices within a preset.
 *
 * <h3>Storage index</h3>
 * Storage indices 3-5 are reserved for Tensura's slots and have no slot in the bar.
 * <pre>
 *   stored 0  1  2  3  4  5  6  7  8  9  10
 *   UI     0  1  2  -  -  -  3  4  5  6  7
 * </pre>
 */
public final class SlotLayout {
    private SlotLayout() {}

    /** UI slots in the alternate bar. */
    public static final int UI_SLOTS = 8;
    /** Storage slots per preset (indices 0-10). */
    public static final int PRESET_SIZE = 11;
    /** Number of presets. */
    public static final int PRESETS = 9;

    /** Number of Tensura slots. */
    public static final int TENSURA_SLOTS = 3;
    /** First and last reserved storage index. */
    public static final int RESERVED_FIRST = 3;
    /**
     * Must stay in step with the -1 run in INDEX_TO_UI and the gap in UI_TO_INDEX.
     */
    public static final int RESERVED_LAST = 5;

    /** UI slot → storage index. */
    public static final int[] UI_TO_INDEX = {0, 1, 2, 6, 7, 8, 9, 10};
    /** Storage index → UI slot, or {@code -1} if that index has no slot in the bar. */
    private static final int[] INDEX_TO_UI = {0, 1, 2, -1, -1, -1, 3, 4, 5, 6, 7};

    /** Default key names for slots 3-7 of {@link #defaultKeyName}. */
    public static final String[] NEW_SLOT_DEFAULT_KEYS = {
        "key.mouse.4",                   // mouse button 4
        "key.keyboard.grave.accent",     // backquote
        "key.keyboard.u",                // U
        "key.keyboard.f6",               // F6
        "key.keyboard.f9",               // F9
    };

    /** Default key names for slots 0-2 of {@link #defaultKeyName}. */
    public static final String[] TENSURA_DEFAULT_KEYS = {"key.keyboard.z", "key.keyboard.x", "key.keyboard.c"};

    /** The storage index for a UI slot, or {@code -1} if the slot is out of bounds. */
    public static int uiToIndex(int ui) {
        // Bounds are checked here so a bad slot yields -1 rather than an
        // ArrayIndexOutOfBoundsException; e.g. UI slot 3 maps to storage 6.
        return (ui < 0 || ui >= UI_SLOTS) ? -1 : UI_TO_INDEX[ui];
    }

    /** The UI slot for a storage index, or {@code -1} if that index has no slot in the bar. */
    public static int indexToUi(int index) {
        // Indices 3-5 come back as -1 from the table itself, so callers cannot tell "reserved"
        // from "out of range" by this result alone.
        return (index < 0 || index >= PRESET_SIZE) ? -1 : INDEX_TO_UI[index];
    }

    /** Whether a storage index is one of the reserved Tensura slots (3-5). */
    public static boolean isReserved(int index) {
        return index >= RESERVED_FIRST && index <= RESERVED_LAST;
    }

    /** Whether {@code index} is a real storage slot (0..{@link #PRESET_SIZE}-1). */
    public static boolean isValidIndex(int index) {
        return index >= 0 && index < PRESET_SIZE;
    }

    /**
     * Whether a slot may be written: it must be valid and, when {@code protectReserved} is set, not reserved.
     *
     * @return {@code true} if {@code index} is a writable slot.
     */
    public static boolean isWritableIndex(int index, boolean protectReserved) {
        if (!isValidIndex(index)) return false;
        // With protectReserved false, indices 3-5 count as writable; only the range check always
        // applies.
        return !(protectReserved && isReserved(index));
    }

    /** Whether {@code index} has a slot in the bar. */
    public static boolean isBarIndex(int index) {
        // Reserved and out-of-range indices both give -1, so both read as not in the bar.
        return indexToUi(index) >= 0;
    }

    /** Whether {@code index} lies after the reserved range (6..10). */
    public static boolean isNewIndex(int index) {
        return index > RESERVED_LAST && index < PRESET_SIZE;
    }

    /** Whether {@code preset} is a valid preset index (0..{@link #PRESETS}-1). */
    public static boolean isValidPreset(int preset) {
        return preset >= 0 && preset < PRESETS;
    }

    /**
     * The default key name for slot {@code index}: 0-2 take {@link #TENSURA_DEFAULT_KEYS}, 3-7 take
     * {@link #NEW_SLOT_DEFAULT_KEYS}; anything else has none ({@code null}).
     */
    public static String defaultKeyName(int index) {
        if (index >= 0 && index < TENSURA_SLOTS) return TENSURA_DEFAULT_KEYS[index];
        // Slot 3 reads NEW_SLOT_DEFAULT_KEYS[0]; this array has five entries, so indices 3-7 stay
        // in bounds and 8 or more falls through to null.
        if (index >= TENSURA_SLOTS && index < UI_SLOTS) return NEW_SLOT_DEFAULT_KEYS[index - TENSURA_SLOTS];
        return null;
    }
}
