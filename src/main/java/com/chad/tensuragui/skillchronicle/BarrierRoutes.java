/*
 * Builds the prerequisite tree for the barriers add-on's barrier_arts skill by reading that
 * add-on's configuration object through reflection on every call. inspect returns null for any
 * other id, and also when the add-on's class, method or fields cannot be reached, so it yields no
 * result in those cases. The result offers two routes, and either one is enough. One route lists
 * every configured skill, each to be owned or mastered. The other counts mastered magic entries
 * against a required number, and ability resolves the config's string keys to registered skills.
 */
package com.chad.tensuragui.skillchronicle;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.ManasSkillInstance;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Reads the barriers add-on's server configuration through reflection so the optional add-on stays optional. */
final class BarrierRoutes
{
	private BarrierRoutes()
	{
	}

	static UnlockRules.Check inspect(ServerPlayer player, ResourceLocation id)
	{
		// Only this exact id is handled; any other skill id returns null before any reflection is
		// attempted.
		if(!id.toString().equals("tensurabarriers:barrier_arts"))
			return null;
		try
		{
			Class<?> configClass = Class.forName("com.tensurabarriers.config.CustomBarriersConfig");
			Object config = configClass.getMethod("get").invoke(null);
			Class<?> configType = config.getClass();
			List<UnlockRules.Check> skillChecks = new ArrayList<>();
			if(configType.getField("acquisitionSkills").get(config) instanceof Map<?, ?> skills)
			{
				for(Map.Entry<?, ?> entry : skills.entrySet())
				{
					// Keys are stripped of surrounding whitespace before parsing, so " mod:x "
					// still resolves.
					String keyName = entry.getKey().toString().strip();
					ManasSkill skill = ability(keyName);
					Optional<ManasSkillInstance> instance = skill == null ? Optional.empty()
							: SkillAPI.getSkillsFrom(player).getSkill(skill);
					// A map value of Boolean.TRUE requires mastery, and any other value, including
					// null or a string, requires only ownership; for example, {"mod:x": true}
					// needs mod:x mastered, while {"mod:x": false} needs it owned.
					boolean mastery = Boolean.TRUE.equals(entry.getValue());
					// A key that resolves to no registered skill is shown by its raw text, and its
					// check stays unmet because the instance is empty.
					String text = (mastery ? "Master " : "Own ")
							+ (skill == null ? entry.getKey() : "{{skill:" + skill.getRegistryName() + "}}");
					boolean satisfied = instance.isPresent() && (!mastery || instance.get().isMastered(player));
					skillChecks.add(new UnlockRules.Check(text, satisfied ? 1 : 0));
				}
			}
			// If the skill map is empty, or the field is not a Map, the result is a single met
			// placeholder, so the skill route counts as complete and the whole check is satisfied.
			if(skillChecks.isEmpty())
				skillChecks.add(new UnlockRules.Check(
						"The server's required-skill list is empty, so this route has no prerequisites", 1));

			int requiredMagics = ((Number) configType.getField("acquisitionMagicsMastered").get(config)).intValue();
			List<String> frontendEntries = new ArrayList<>();
			int mastered = 0;
			Object rawEntries = configType.getField("acquisitionMagics").get(config);
			if(rawEntries instanceof Iterable<?> entries)
			{
				for(Object entry : entries)
				{
					if(entry == null)
						continue;
					String entryKey = entry.toString().strip();
					ManasSkill skill = ability(entryKey);
					frontendEntries.add(skill == null ? entry.toString()
							: "{{skill:" + skill.getRegistryName() + "}}");
					// Unresolved entries are still listed by their raw text but never add to
					// mastered.
					if(skill != null && SkillAPI.getSkillsFrom(player).getSkill(skill)
							.map(skillInstance -> skillInstance.isMastered(player)).orElse(false))
						mastered++;
				}
			}
			String magicText = requiredMagics > 0
					? "Master " + requiredMagics + " of the server's configured magic entries (current "
						+ mastered + "): " + String.join(", ", frontendEntries)
					: "The configured magic route is disabled (required count must be positive)";
			// This route is met only when the required count is positive and at least that many
			// listed skills are mastered. For example, required 2 with 2 of 3 entries mastered
			// gives state 1, while required 0 always gives 0.
			UnlockRules.Check magic = new UnlockRules.Check(magicText,
					requiredMagics > 0 && rawEntries != null && mastered
							>= requiredMagics ? 1 : 0);

			// The route's state is 1 only when each child check is 1, and List.copyOf gives it an
			// unmodifiable list of those children.
			UnlockRules.Check skillRoute = new UnlockRules.Check("Complete every configured skill prerequisite",
					skillChecks.stream().allMatch(check -> check.state() == 1) ? 1 : 0,
					List.copyOf(skillChecks), false);
			return new UnlockRules.Check("Barrier Arts: complete either acquisition route",
					skillRoute.state() == 1 || magic.state() == 1 ? 1 : 0, List.of(skillRoute, magic), true);
		}
		catch(ReflectiveOperationException | LinkageError ignored)
		{
			// A missing class, method or field, or a failed invocation, makes the add-on count as
			// absent.
			return null;
		}
	}

	/**
	 * Returns null when the string does not parse as a resource location; otherwise the result
	 * comes from the skill registry lookup.
	 */
	private static ManasSkill ability(String value)
	{
		ResourceLocation id = ResourceLocation.tryParse(value);
		return id == null ? null : SkillAPI.getSkillRegistry().get(id);
	}
}
