// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.neoforge.client.gui;

import net.minecraft.resources.Identifier;

public final class VanillaGuiLayers {
    public static final Identifier CROSSHAIR = Identifier.withDefaultNamespace("crosshair");

    private VanillaGuiLayers() {}
}
