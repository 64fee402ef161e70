package dev.shadowako.nightmareutils.api.weapon;

/** Stand-in for dev.shadowako.nightmareutils.api.weapon.WeaponBarBindings: skeleton, to be filled from the callers. */
public class WeaponBarBindings {
}
