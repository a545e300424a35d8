// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.client.rendering.v1.world;

/** What the world render passed to its listeners; nothing here is read. */
public interface WorldRenderContext {
}
