// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.fml.event;

/** Marks the events posted on a mod's own bus. */
public interface IModBusEvent {
}
