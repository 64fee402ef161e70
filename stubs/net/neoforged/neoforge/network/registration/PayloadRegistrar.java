package net.neoforged.neoforge.network.registration;

/** Stand-in for net.neoforged.neoforge.network.registration.PayloadRegistrar: skeleton, to be filled from the callers. */
public class PayloadRegistrar {
}
