// Stand-in for Fabric Loader / Fabric API, written for World Ledger's build and example; not Fabric's code.
package net.fabricmc.fabric.api.creativetab.v1;

import net.minecraft.world.item.CreativeModeTab;

public final class FabricCreativeModeTab {
    private FabricCreativeModeTab() {}

    public static CreativeModeTab.Builder builder() { return CreativeModeTab.builder(); }
}
