package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * A compound search query: {@code terms | terms | ...}, where each group
 * (groups separated by {@code |}) is a list of space-separated tokens.
 *
 * <p>Token prefixes:
 * <ul>
 *   <li>{@code @type} -- a memory type ({@code @places}, {@code @storage},
 *       {@code @deaths}, {@code @pets}, {@code @timeline}, {@code @builds})
 *       or, failing that, an include word.</li>
 *   <li>{@code #dimension} -- dimension substring ({@code #nether});
 *       {@code #overworld} also matches dimensionless entries.</li>
 *   <li>{@code -word} -- exclusion.</li>
 *   <li>anything else -- include word, matched case-insensitively against the
 *       entry's haystack (type/status names included, so {@code death} finds
 *       death entries too).</li>
 * </ul>
 * A group matches when every constraint present passes. The query matches when
 * ANY group matches -- {@code @deaths | #nether} is deaths OR anything in the
 * Nether. An empty query matches everything.
 */
public final class SearchQuery {
    /** Type names accepted after {@code @}. */
    private static final Map<String, MemoryType> TYPES = Map.ofEntries(
            Map.entry("place", MemoryType.PLACES), Map.entry("places", MemoryType.PLACES),
            Map.entry("structure", MemoryType.PLACES),
            Map.entry("storage", MemoryType.STORAGE), Map.entry("chest", MemoryType.STORAGE),
            Map.entry("chests", MemoryType.STORAGE),
            Map.entry("death", MemoryType.DEATHS), Map.entry("deaths", MemoryType.DEATHS),
            Map.entry("grave", MemoryType.DEATHS),
            Map.entry("pet", MemoryType.ENTITIES), Map.entry("pets", MemoryType.ENTITIES),
            Map.entry("mob", MemoryType.ENTITIES),
            Map.entry("first", MemoryType.TIMELINE), Map.entry("firsts", MemoryType.TIMELINE),
            Map.entry("timeline", MemoryType.TIMELINE),
            Map.entry("build", MemoryType.BUILDS), Map.entry("builds", MemoryType.BUILDS));

    public record Group(Set<MemoryType> types, List<String> dims, List<String> include, List<String> exclude) {
        boolean isEmpty() {
            return types.isEmpty() && dims.isEmpty() && include.isEmpty() && exclude.isEmpty();
        }
    }

    private final List<Group> groups;

    private SearchQuery(List<Group> groups) {
        this.groups = groups;
    }

    /** Parses {@code text}. Never throws -- an empty or malformed query {@link #isEmpty()}. */
    public static SearchQuery parse(String text) {
        List<Group> groups = new ArrayList<>();
        if (text == null) {
            return new SearchQuery(groups);
        }
        // The whole query is lowercased once, so every include, exclude and dimension word
        // compares directly against the lowercase haystack and dimension.
        for (String part : text.toLowerCase(Locale.ROOT).split("\\|")) {
            Set<MemoryType> types = EnumSet.noneOf(MemoryType.class);
            List<String> dims = new ArrayList<>();
            List<String> include = new ArrayList<>();
            List<String> exclude = new ArrayList<>();
            // Leading spaces would make split yield an empty first token; trimming first prevents
            // that, and the empty check covers a blank group.
            for (String tok : part.trim().split("\\s+")) {
                if (tok.isEmpty()) {
                    continue;
                }
                char c = tok.charAt(0);
                String rest = tok.substring(1);
                if (c == '@') {
                    // An unknown @word, such as "@diamond", falls back to an include word, so it
                    // still searches the text.
                    MemoryType t = TYPES.get(rest);
                    if (t != null) {
                        types.add(t);
                    } else if (!rest.isEmpty()) {
                        include.add(rest);
                    }
                } else if (c == '#') {
                    if (!rest.isEmpty()) {
                        dims.add(rest);
                    }
                } else if (c == '-') {
                    if (!rest.isEmpty()) {
                        exclude.add(rest);
                    }
                } else {
                    // A single "-", "#" or "@" never reaches this branch, so it is never searched
                    // for as a literal character.
                    include.add(tok);
                }
            }
            Group group = new Group(types, dims, include, exclude);
            // Empty groups, from "a||b" or a trailing "|", are dropped; otherwise an empty group
            // would match every entry and the OR would always pass.
            if (!group.isEmpty()) {
                groups.add(group);
            }
        }
        return new SearchQuery(groups);
    }

    public boolean isEmpty() {
        return groups.isEmpty();
    }

    /**
     * {@code haystack} holds the entry's searchable text, already lowercased;
     * {@code dimension} is its (possibly null) dimension id.
     */
    public boolean matches(MemoryType type, String dimension, String haystack) {
        if (groups.isEmpty()) {
            return true;
        }
        // A null dimension counts as the overworld, which is why "#overworld" also matches
        // dimensionless entries.
        String dim = dimension == null ? "minecraft:overworld" : dimension.toLowerCase(Locale.ROOT);
        for (Group g : groups) {
            if (!g.types.isEmpty() && !g.types.contains(type)) {
                continue;
            }
            // Dimension words OR together within a group: "#nether #end" passes an entry in
            // either.
            if (!g.dims.isEmpty() && g.dims.stream().noneMatch(dim::contains)) {
                continue;
            }
            // Include words AND together within a group: each one must appear somewhere in the
            // haystack.
            if (g.include.stream().anyMatch(w -> !haystack.contains(w))) {
                continue;
            }
            // One exclusion found anywhere in the haystack rejects the group, including a hit on
            // the type or status name.
            if (g.exclude.stream().anyMatch(haystack::contains)) {
                continue;
            }
            return true;
        }
        return false;
    }

    /** The include words across all groups -- for item highlighting. */
    public List<String> words() {
        List<String> out = new ArrayList<>();
        for (Group g : groups) {
            out.addAll(g.include);
        }
        return out;
    }
}
