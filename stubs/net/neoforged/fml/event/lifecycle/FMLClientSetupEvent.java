package net.neoforged.fml.event.lifecycle;

/** Stand-in for FML's net.neoforged.fml.event.lifecycle.FMLClientSetupEvent: client setup, posted on the mod bus. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
