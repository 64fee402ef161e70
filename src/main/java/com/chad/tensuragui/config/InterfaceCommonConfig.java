package com.chad.tensuragui.config;

import com.chad.tensuragui.TensuraInterface;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * The common (server- and world-side) config for Tempest Interface, written to
 * {@code tensura_gui-common.toml} in the config directory.
 *
 * <p>Server-authoritative options live here, not in the client file.
 */
public final class InterfaceCommonConfig {
	/** The file name of this config. */
	public static final String FILE_NAME = "tensura_gui-common.toml";

	/** The common spec. */
	public static final ModConfigSpec SPEC;

	/**
	 * The server-side master switch: when off, the mod's server handlers step aside.
	 * It gates behaviour, never the expanded ability-preset size, which is a storage shape.
	 */
	public static final ModConfigSpec.BooleanValue ENABLED;

	/** Clearing the reserved storage indices 3-5 — see its comment. */
	public static final ModConfigSpec.BooleanValue CLEAR_RESERVED_SLOTS;

	/** Listeners notified when this config file (re)loads. */
	private static final List<Runnable> RELOAD_LISTENERS = new CopyOnWriteArrayList<>();

	static {
		ModConfigSpec.Builder builder = new ModConfigSpec.Builder();

		builder.comment("Tempest Interface - common settings (both sides).")
				.translation("tensura_gui.configuration.general")
				.push("general");

		ENABLED = builder
				.comment(
						"Master switch for the common (server-side) behaviour of Tempest Interface.",
						"Off: the mod's server-side handlers step aside. The expanded ability-preset size is NOT affected",
						"(it is a storage shape, not a toggle).")
				.translation("tensura_gui.configuration.common.enabled")
				.define("enabled", true);

		builder.pop();

		// The index layout here is the storage rule other code depends on: UI slots 4-8 map to
		// indices 6-10, skipping 3-5.
		builder.comment(
						"8 skill slots per preset (Tensura presets are stored 11 wide: slots 1-3 = indices 0-2,",
						"slots 4-8 = indices 6-10; indices 3-5 are reserved for the nightmare addons' deep slots).")
				.translation("tensura_gui.configuration.skill_slots")
				.push("skill_slots");

		CLEAR_RESERVED_SLOTS = builder
				.comment(
						"When a preset is loaded, empty the reserved storage indices 3-5, and refuse client requests that",
						"write to them, so nothing can hide there. Only acts when NEITHER nightmareutils NOR trnightmare is",
						"installed (both keep their deep slots at indices 3-5, and clearing them would destroy that data).",
						"Off: indices 3-5 are left as saved and stay writable.")
				.translation("tensura_gui.configuration.skill_slots.clear_reserved_slots")
				.define("clear_reserved_slots", true);

		builder.pop();

		// Built after both sections are popped, so every value above is bound to this spec.
		SPEC = builder.build();
	}

	private InterfaceCommonConfig() {
	}

	/** The master switch. */
	public static boolean enabled() {
		return get(ENABLED);
	}

	/**
	 * Reads a value from the common spec, falling back to the declared default while
	 * the spec is not loaded or when reading it throws {@link IllegalStateException}.
	 */
	public static <T> T get(ModConfigSpec.ConfigValue<T> value) {
		return read(SPEC, value);
	}

	/** Reads {@code value} from {@code spec} with the fallback described on {@link #get}. */
	public static <T> T read(ModConfigSpec spec, ModConfigSpec.ConfigValue<T> value) {
		try {
			// Before the file loads, value.get() would fail, so the declared default is used
			// instead.
			return spec.isLoaded() ? value.get() : value.getDefault();
		} catch (IllegalStateException e) {
			// Reading during a reload can still throw; the default keeps callers working instead
			// of propagating the failure.
			return value.getDefault();
		}
	}

	/** Runs {@code listener} whenever this config file (re)loads. */
	public static void onReload(Runnable listener) {
		RELOAD_LISTENERS.add(listener);
	}

	/** Notifies the reload listeners after a load or reload of this config file. */
	public static void onConfigEvent(ModConfigEvent event) {
		// The event fires for every config of the mod, so only this spec's loads reach the
		// listeners.
		if (event.getConfig().getSpec() != SPEC) {
			return;
		}

		// The copy-on-write list lets listeners register while a reload is running without
		// breaking this loop.
		for (Runnable listener : RELOAD_LISTENERS) {
			try {
				// Each listener runs on its own; one that throws is logged and the rest still run.
				listener.run();
			} catch (RuntimeException e) {
				TensuraInterface.LOG.error("common config reload listener failed", e);
			}
		}
	}
}
