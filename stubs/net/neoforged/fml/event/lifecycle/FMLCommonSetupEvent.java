package net.neoforged.fml.event.lifecycle;

/** Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLCommonSetupEvent: common setup, posted on the mod bus. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
