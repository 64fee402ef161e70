package net.neoforged.fml.event.lifecycle;

/** Stand-in for net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: skeleton, to be filled from the callers. */
public class FMLCommonSetupEvent {
}
