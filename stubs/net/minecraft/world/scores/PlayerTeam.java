// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.scores;

import java.util.Collection;
import java.util.LinkedHashSet;

public class PlayerTeam {
    private final String name;
    private final Collection<String> players = new LinkedHashSet<>();

    public PlayerTeam(String name) {
        this.name = name;
    }

    public String getName() { return name; }

    public Collection<String> getPlayers() { return players; }
}
