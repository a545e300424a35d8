// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
