// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.advancements;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class AdvancementProgress {
    private final List<String> criteria;
    private final Set<String> completed = new LinkedHashSet<>();

    public AdvancementProgress(List<String> criteria) {
        this.criteria = criteria;
    }

    public boolean grantProgress(String criterion) { return completed.add(criterion); }

    public Iterable<String> getCompletedCriteria() { return completed; }

    public boolean isDone() { return !criteria.isEmpty() && completed.containsAll(criteria); }
}
