package com.chad.tensuragui.skillchronicle;

import com.chad.tensuragui.TensuraInterface;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/**
 * The unlock checklist of a skill, as the server sees it for one player. Every route class in this
 * package answers for the skills it knows and returns null for the rest; this class asks them all
 * and combines the answers into one tree that travels to the client inside the chronicle snapshot.
 */
public final class UnlockRules
{
	/** State of a check nobody can evaluate; anything but 1 (met) and 0 (not met) reads as unknown. */
	private static final int UNKNOWN = -1;

	/**
	 * Holds only static helpers and is never instantiated.
	 */
	private UnlockRules()
	{
	}

	/**
	 * One requirement, or a group of them. A leaf carries its own state. A group's state is set by
	 * the route that built it: with {@code any} one complete child is enough, otherwise all of them
	 * are needed. Serialised with Gson as a plain record.
	 */
	public record Check(String text, int state, List<Check> children, boolean any)
	{
		public Check
		{
			// JSON from an older or foreign server may leave these out; both are read without null
			// checks on the client.
			text = text == null ? "" : text;
			// List.copyOf also throws on a null element, so a child list holding a null entry
			// fails here rather than later in tally.
			children = children == null ? List.of() : List.copyOf(children);
		}

		/** A leaf requirement with no children. */
		public Check(String text, int state)
		{
			this(text, state, List.of(), false);
		}

		/**
		 * Counted leaves that are met. An all-group counts every leaf beneath it; an any-group
		 * counts only its best route, so two half-done alternatives never add up to one done.
		 */
		public int met()
		{
			// Each of met, total, unknown and percent walks the whole subtree again; nothing is
			// cached.
			return tally()[0];
		}

		/** Counted leaves, met or not; see {@link #met()}. */
		public int total()
		{
			return tally()[1];
		}

		/** Counted leaves whose state is neither met nor not met. */
		public int unknown()
		{
			return tally()[2];
		}

		/**
		 * Whole-number progress from 0 to 100. A met check is always 100, so a route that is
		 * complete by its own ruling never shows less.
		 */
		public int percent()
		{
			if(state == 1)
				return 100;
			// Counts leaves only, so an unknown leaf lowers the percent just as an unmet one does.
			int[] counts = tally();
			// Example: 2 of 3 leaves met gives 67.
			return counts[1] == 0 ? 0 : Math.round(100f * counts[0] / counts[1]);
		}

		/** {met, total, unknown} over the counted leaves. */
		private int[] tally()
		{
			if(children.isEmpty())
				return new int[] {state == 1 ? 1 : 0, 1, state == 1 || state == 0 ? 0 : 1};
			if(!any)
			{
				int[] sum = new int[3];
				for(Check child : children)
				{
					int[] part = child.tally();
					for(int i = 0; i < 3; i++)
						sum[i] += part[i];
				}
				return sum;
			}
			// The best route is the one furthest along by fraction; ties keep the first listed.
			int[] best = null;
			for(Check child : children)
			{
				int[] part = child.tally();
				// Compares part[0]/part[1] with best[0]/best[1] by cross-multiplying, e.g. 2 of 3
				// against 1 of 2 gives 2*2=4 > 1*3=3, so 2 of 3 wins; long keeps the products from
				// overflowing, and max(1, …) stops a zero total from zeroing a product.
				if(best == null || (long) part[0] * Math.max(1, best[1]) > (long) best[0] * Math.max(1, part[1]))
					best = part;
			}
			// Never null here, since an empty child list returned earlier as a leaf.
			return best;
		}
	}

	/**
	 * The combined checklist for {@code skill}. One applicable route is returned as it is; several
	 * become an either-of group; none gives a single fallback line, met only when the player already
	 * owns the skill and unknown otherwise. Never null.
	 */
	public static Check inspect(ServerPlayer player, ManasSkill skill)
	{
		ResourceLocation id = skill.getRegistryName();
		List<Check> routes = new ArrayList<>();
		// Exact add-on routes come first, so a specific route is listed before the general
		// condition list that may follow it (Alternative's text points "below" to it).
		route(routes, () -> NativeRoutes.special(player, id));
		route(routes, () -> TomeRoutes.inspect(player, skill));
		route(routes, () -> BlessingRoutes.inspect(player, skill));
		route(routes, () -> NightmareRoutes.inspect(player, skill));
		route(routes, () -> OverlordRoutes.inspect(player, id));
		route(routes, () -> BarrierRoutes.inspect(player, id));
		route(routes, () -> NativeRoutes.feldway(player, id));
		route(routes, () -> NativeRoutes.ciel(player, id));
		route(routes, () -> NativeRoutes.ascension(player, id));
		// conditions gives null for a missing or empty list, and route skips a null, so this line
		// then adds nothing.
		route(routes, () -> conditions(player, NativeRoutes.nightmare(id)));
		if(routes.isEmpty())
		{
			// The fallback can be met but never shows 0: without ownership it stays unknown, since
			// no route exists to judge.
			boolean owned = SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent();
			return new Check(Component.translatableWithFallback("tensura_gui.skill_chronicle.route.none",
					"No unlock route is known for this ability. It comes from its own mod's events, rewards or commands.")
					.getString(), owned ? 1 : UNKNOWN);
		}
		// A lone route is not wrapped, so its own text and state reach the client directly.
		if(routes.size() == 1)
			return routes.getFirst();
		// The group is 1 if any route is met and otherwise 0, even when every route is only
		// unknown.
		return new Check("Complete any one unlock route",
				routes.stream().anyMatch(route -> route.state() == 1) ? 1 : 0, routes, true);
	}

	/** Drops every cached route scan, so the next request reads the reloaded data. */
	public static void resetCaches()
	{
		TomeRoutes.reset();
	}

	/**
	 * The default acquisition guide for a skill, read on the client from the language key
	 * {@code tensura_gui.skill_chronicle.guide.<namespace>.<path>}: one paragraph per line, blank
	 * lines dropped. Empty when the key is missing. Paragraphs may hold {@code {{skill:id}}} tokens,
	 * which the screen turns into skill names.
	 */
	public static List<String> narrative(ResourceLocation id)
	{
		if(id == null)
			return List.of();
		String key = "tensura_gui.skill_chronicle.guide." + id.getNamespace() + "." + id.getPath();
		String text = Component.translatableWithFallback(key, "").getString();
		List<String> paragraphs = new ArrayList<>();
		// \R splits on any line break, \r\n included; a missing key gives one empty line, which
		// the blank check drops.
		for(String line : text.split("\\R"))
		{
			if(!line.isBlank())
				paragraphs.add(line.strip());
		}
		return List.copyOf(paragraphs);
	}

	/**
	 * Adds a route's answer when it has one. A route that fails at run time is skipped, so one
	 * broken add-on never costs the player the whole reply.
	 */
	private static void route(List<Check> routes, Supplier<Check> route)
	{
		// LinkageError is caught too, so errors such as NoClassDefFoundError, when a route needs
		// classes that are absent at run time, only drop that route.
		try
		{
			Check check = route.get();
			if(check != null)
				routes.add(check);
		}
		catch(RuntimeException | LinkageError e)
		{
			TensuraInterface.LOG.debug("Skill chronicle route failed", e);
		}
	}

	/**
	 * TensuRNightmare's raw condition list as a group. Entries naming a registered skill become an
	 * ownership check; any other entry is shown as its text with an unknown state, since the
	 * add-on gives no way to evaluate it.
	 */
	private static Check conditions(ServerPlayer player, List<?> raw)
	{
		if(raw == null)
			return null;
		List<Check> checks = new ArrayList<>();
		for(Object entry : raw)
		{
			if(entry == null)
				continue;
			String text = entry instanceof Component component ? component.getString() : entry.toString();
			// A ResourceLocation entry is used as it is; any other entry is parsed from its text.
			ResourceLocation id = entry instanceof ResourceLocation location ? location
					: ResourceLocation.tryParse(text.strip());
			// The ':' test keeps a bare word from being read as an id, since tryParse would give
			// it the minecraft namespace.
			ManasSkill skill = id == null || !text.contains(":") ? null : SkillAPI.getSkillRegistry().get(id);
			if(skill != null)
				checks.add(new Check("Learn {{skill:" + id + "}}",
						SkillAPI.getSkillsFrom(player).getSkill(skill).isPresent() ? 1 : 0));
			else if(!text.isBlank())
				checks.add(new Check(text.strip(), UNKNOWN));
		}
		if(checks.isEmpty())
			return null;
		// The group is met only when every condition is known to be met; one unmet condition makes
		// it unmet, otherwise it stays unknown.
		int state = checks.stream().allMatch(check -> check.state() == 1) ? 1
				: checks.stream().anyMatch(check -> check.state() == 0) ? 0 : UNKNOWN;
		return new Check("TensuRNightmare evolution conditions", state, checks, false);
	}
}
