// Stand-in for NeoForge, written for World Ledger's build and example; not NeoForge's code.
package net.neoforged.fml.loading;

import java.nio.file.Path;

/** The loader's folders; the host sets them. */
public enum FMLPaths {
    GAMEDIR, CONFIGDIR;

    private Path path = Path.of(".");

    public Path get() { return path; }

    public void set(Path path) { this.path = path; }
}
