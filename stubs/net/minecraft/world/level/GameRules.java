package net.minecraft.world.level;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;

/**
 * Stand-in for Minecraft's net.minecraft.world.level.GameRules: named boolean/int rules. Keys are registered once
 * (statically, by the game or a mod); each GameRules instance keeps its own values, starting from the defaults.
 */
public class GameRules {
    private static final Map<Key<?>, Type<?>> GAME_RULE_TYPES = new LinkedHashMap<>();

    public static final Key<BooleanValue> RULE_KEEPINVENTORY = register("keepInventory", Category.PLAYER, BooleanValue.create(false));
    public static final Key<BooleanValue> RULE_DAYLIGHT = register("doDaylightCycle", Category.UPDATES, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_DOMOBSPAWNING = register("doMobSpawning", Category.SPAWNING, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SHOWDEATHMESSAGES = register("showDeathMessages", Category.CHAT, BooleanValue.create(true));
    public static final Key<BooleanValue> RULE_SENDCOMMANDFEEDBACK = register("sendCommandFeedback", Category.CHAT, BooleanValue.create(true));
    public static final Key<IntegerValue> RULE_RANDOMTICKING = register("randomTickSpeed", Category.UPDATES, IntegerValue.create(3));
    public static final Key<IntegerValue> RULE_SPAWN_RADIUS = register("spawnRadius", Category.PLAYER, IntegerValue.create(10));

    private final Map<Key<?>, Value<?>> rules = new LinkedHashMap<>();

    public GameRules() {
        synchronized (GAME_RULE_TYPES) {
            for (Map.Entry<Key<?>, Type<?>> e : GAME_RULE_TYPES.entrySet()) rules.put(e.getKey(), e.getValue().createRule());
        }
    }

    public static <T extends Value<T>> Key<T> register(String name, Category category, Type<T> type) {
        Key<T> key = new Key<>(name, category);
        synchronized (GAME_RULE_TYPES) {
            if (GAME_RULE_TYPES.putIfAbsent(key, type) != null) {
                throw new IllegalStateException("Duplicate game rule registration for " + name);
            }
        }
        return key;
    }

    @SuppressWarnings("unchecked")
    public <T extends Value<T>> T getRule(Key<T> key) {
        Value<?> value = rules.get(key);
        if (value == null) {
            Type<?> type;
            synchronized (GAME_RULE_TYPES) {
                type = GAME_RULE_TYPES.get(key);
            }
            if (type == null) throw new IllegalArgumentException("Tried to access invalid game rule " + key);
            value = type.createRule();
            rules.put(key, value);
        }
        return (T) value;
    }

    public boolean getBoolean(Key<BooleanValue> key) {
        return getRule(key).get();
    }

    public int getInt(Key<IntegerValue> key) {
        return getRule(key).get();
    }

    public GameRules copy() {
        GameRules copy = new GameRules();
        for (Map.Entry<Key<?>, Value<?>> e : rules.entrySet()) copy.rules.put(e.getKey(), e.getValue().copy());
        return copy;
    }

    /** Stand-in-internal: every registered rule key, for launchers that set rules by name. */
    public static Iterable<Key<?>> keys() {
        synchronized (GAME_RULE_TYPES) {
            return java.util.List.copyOf(GAME_RULE_TYPES.keySet());
        }
    }

    public enum Category {
        PLAYER,
        MOBS,
        SPAWNING,
        DROPS,
        UPDATES,
        CHAT,
        MISC
    }

    /** A rule's id. */
    public static final class Key<T extends Value<T>> {
        private final String id;
        private final Category category;

        public Key(String id, Category category) {
            this.id = id;
            this.category = category;
        }

        public String getId() {
            return id;
        }

        public Category getCategory() {
            return category;
        }

        public String getDescriptionId() {
            return "gamerule." + id;
        }

        @Override
        public String toString() {
            return id;
        }

        @Override
        public boolean equals(Object o) {
            return this == o || o instanceof Key<?> k && k.id.equals(id);
        }

        @Override
        public int hashCode() {
            return id.hashCode();
        }
    }

    /** A rule's kind and default. */
    public static class Type<T extends Value<T>> {
        private final java.util.function.Supplier<T> constructor;

        Type(java.util.function.Supplier<T> constructor) {
            this.constructor = constructor;
        }

        public T createRule() {
            return constructor.get();
        }
    }

    /** A rule's value. */
    public abstract static class Value<T extends Value<T>> {
        public abstract String serialize();

        public abstract void deserialize(String value);

        public abstract int getCommandResult();

        protected abstract T copy();

        @Override
        public String toString() {
            return serialize();
        }
    }

    public static class BooleanValue extends Value<BooleanValue> {
        private boolean value;

        public BooleanValue(boolean value) {
            this.value = value;
        }

        public static Type<BooleanValue> create(boolean defaultValue) {
            return new Type<>(() -> new BooleanValue(defaultValue));
        }

        /**
         * The change callback is ignored here; the game keeps it and calls it when the rule is
         * set.
         */
        public static Type<BooleanValue> create(boolean defaultValue, java.util.function.BiConsumer<MinecraftServer, BooleanValue> onChanged) {
            return create(defaultValue);
        }

        public boolean get() {
            return value;
        }

        /**
         * Only stores the value; the game's set also runs the rule's change callback with the
         * server.
         */
        public void set(boolean value, MinecraftServer server) {
            this.value = value;
        }

        @Override
        public String serialize() {
            return Boolean.toString(value);
        }

        @Override
        public void deserialize(String value) {
            this.value = Boolean.parseBoolean(value);
        }

        @Override
        public int getCommandResult() {
            return value ? 1 : 0;
        }

        @Override
        protected BooleanValue copy() {
            return new BooleanValue(value);
        }
    }

    public static class IntegerValue extends Value<IntegerValue> {
        private int value;

        public IntegerValue(int value) {
            this.value = value;
        }

        public static Type<IntegerValue> create(int defaultValue) {
            return new Type<>(() -> new IntegerValue(defaultValue));
        }

        /**
         * As for booleans, the callback is dropped.
         */
        public static Type<IntegerValue> create(int defaultValue, java.util.function.BiConsumer<MinecraftServer, IntegerValue> onChanged) {
            return create(defaultValue);
        }

        public int get() {
            return value;
        }

        public void set(int value, MinecraftServer server) {
            this.value = value;
        }

        public boolean tryDeserialize(String value) {
            try {
                this.value = Integer.parseInt(value);
                return true;
            } catch (NumberFormatException e) {
                return false;
            }
        }

        @Override
        public String serialize() {
            return Integer.toString(value);
        }

        /**
         * A string that does not parse leaves the old value here; the game's version sets the rule
         * to zero in that case.
         */
        @Override
        public void deserialize(String value) {
            tryDeserialize(value);
        }

        @Override
        public int getCommandResult() {
            return value;
        }

        @Override
        protected IntegerValue copy() {
            return new IntegerValue(value);
        }
    }
}
