/*
 * Describes how a TensuRNightmare blessing can be obtained by calling that add-on's AstraeaSkill
 * class through reflection. A blessing has a creation route when isAstraeaCreationSkill returns
 * true, and a gift route when its id appears in buildGiftMenuSkillIds. inspect returns null when
 * neither route applies or the add-on cannot be reached. Each route that applies becomes a check
 * marked met from the player's current skills, and two routes are joined under a parent where any
 * one is enough.
 */
package com.chad.tensuragui.skillchronicle;

import io.github.manasmods.manascore.skill.api.ManasSkill;
import io.github.manasmods.manascore.skill.api.SkillAPI;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;

/** Surfaces TensuRNightmare-owned blessing grants inside Tensura's generic graph. */
final class BlessingRoutes
{
	private BlessingRoutes()
	{
	}

	static UnlockRules.Check inspect(ServerPlayer player, ManasSkill blessing)
	{
		try
		{
			Class<?> astraea = Class.forName("com.github.hvnbael.trnightmare.main.ultimates.AstraeaSkill");
			Method method = astraea.getDeclaredMethod("isAstraeaCreationSkill", ManasSkill.class);
			// getDeclaredMethod with setAccessible allows a non-public method to be called;
			// buildGiftMenuSkillIds below is found with getMethod, so it has to be public.
			method.setAccessible(true);
			boolean creation = Boolean.TRUE.equals(method.invoke(null, blessing));
			// A return value that is not a Collection counts as not a gift rather than causing a
			// failure.
			boolean gift = astraea.getMethod("buildGiftMenuSkillIds").invoke(null) instanceof Collection<?> gifts
					&& gifts.contains(blessing.getRegistryName());
			if(!creation && !gift)
				return null;

			List<UnlockRules.Check> routes = new ArrayList<>();
			if(creation)
			{
				ManasSkill host = SkillAPI.getSkillRegistry().get(ResourceLocation.parse("trnightmare:astraea"));
				// The creation route is met only when the player holds both the Astraea host skill
				// and the blessing itself.
				boolean hasHost = host != null && SkillAPI.getSkillsFrom(player).getSkill(host).isPresent();
				boolean owned = SkillAPI.getSkillsFrom(player).getSkill(blessing).isPresent();
				List<UnlockRules.Check> creationSteps = List.of(
						new UnlockRules.Check("Learn {{skill:trnightmare:astraea}}", hasHost ? 1 : 0),
						new UnlockRules.Check("Open its Blessing Loadout / Creation mode and create this offered blessing. Equip it in a free loadout slot; blessings operate through their parent ability. Creation uses the host's configured cooldown.", owned ? 1 : 0));
				routes.add(new UnlockRules.Check("Create a blessing within Astraea",
						hasHost && owned ? 1 : 0, creationSteps, false));
			}
			if(gift)
			{
				boolean owned = SkillAPI.getSkillsFrom(player).getSkill(blessing).isPresent();
				routes.add(new UnlockRules.Check("Receive this blessing from an Astraea holder using Blessing Bestowal. The giver must target their subordinate within 5 blocks and have the mode off cooldown. The grant has no MP acquisition cost; its lifetime follows the native bestowal system.",
						owned ? 1 : 0));
			}
			// A single route is returned directly instead of being wrapped in a parent; routes is
			// never empty here, because creation or gift must be true to get this far.
			if(routes.size() == 1)
				return routes.getFirst();
			return new UnlockRules.Check("Complete any one blessing route",
					routes.stream().anyMatch(route -> route.state() == 1) ? 1 : 0, routes, true);
		}
		catch(ReflectiveOperationException | LinkageError ignored)
		{
			return null;
		}
	}
}
