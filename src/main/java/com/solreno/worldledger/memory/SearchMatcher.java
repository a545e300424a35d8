package com.solreno.worldledger.memory;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Function;

/** Decides whether a {@link MemoryEntry} matches a search query. */
public final class SearchMatcher {
    private SearchMatcher() {
    }

    /**
     * {@code true} when {@code entry} matches {@code query}. {@code itemName}
     * resolves a block/item id to its display name; {@code extraText} is further
     * searchable text not stored on the entry.
     */
    public static boolean matches(MemoryEntry entry, String query,
            Function<String, String> itemName, String extraText) {
        SearchQuery q = SearchQuery.parse(query);
        if (q.isEmpty()) {
            return true; // no terms -> everything passes the search
        }
        // Type and dimension are checked against the entry fields, not the haystack, so "#nether"
        // needs the dimension and "@deaths" needs the type to match.
        return q.matches(entry.type, entry.dimension, haystack(entry, itemName, extraText));
    }

    /**
     * The stored items matching {@code query}, so they can be highlighted.
     * Only the include words count here; type/dimension/exclusion tokens
     * never highlight.
     */
    public static List<MemoryEntry.ItemCount> matchingItems(MemoryEntry entry, String query,
            Function<String, String> itemName) {
        List<MemoryEntry.ItemCount> out = new ArrayList<>();
        List<String> tokens = SearchQuery.parse(query).words();
        // A query made only of @type, #dimension or -exclusion tokens has no include words, so it
        // highlights nothing even though the entry may match.
        if (tokens.isEmpty() || entry.items == null) {
            return out;
        }

        for (MemoryEntry.ItemCount ic : entry.items) {
            // Null items or ids are skipped here and in haystack, so both views of an entry see
            // the same item set.
            if (ic == null || ic.id == null) continue;
            String text = itemText(ic.id, itemName);
            // An item is highlighted when any include word from any group hits it, even when that
            // word's group does not match the entry.
            for (String t : tokens) {
                if (text.contains(t)) {
                    out.add(ic);
                    break;
                }
            }
        }
        return out;
    }

    /** Every searchable string of {@code entry}, lowercased, newline-joined. */
    static String haystack(MemoryEntry entry, Function<String, String> itemName, String extraText) {
        StringBuilder sb = new StringBuilder(128);
        append(sb, entry.customName);
        append(sb, entry.title);
        append(sb, entry.subtitle);
        append(sb, entry.stamp);
        append(sb, entry.notes);
        append(sb, entry.detail);
        append(sb, entry.dimension);
        append(sb, entry.ref);
        // The path words let "blaze rod" match a ref like "minecraft:blaze_rod", which the raw id,
        // with its underscore, would not.
        if (entry.ref != null) {
            append(sb, pathWords(entry.ref));
        }
        append(sb, extraText);
        if (entry.type != null) {
            append(sb, entry.type.name()); // "PLACES" -> matches "places"
        }
        if (entry.status != null) {
            // Underscores become spaces so a multi-word status name matches the words a user
            // types.
            append(sb, entry.status.name().replace('_', ' '));
        }
        if (entry.items != null) {
            for (MemoryEntry.ItemCount ic : entry.items) {
                if (ic == null || ic.id == null) continue;
                // Item text is added directly, not through append, because itemText has already
                // lowercased it.
                sb.append(itemText(ic.id, itemName)).append('\n');
            }
        }
        return sb.toString();
    }

    /**
     * How one item's searchable text is composed: the lowercased id, its path
     * as words, and the display name when one is known.
     */
    private static String itemText(String id, Function<String, String> itemName) {
        StringBuilder sb = new StringBuilder();
        // Both forms are kept: the raw id matches "minecraft:" queries and the path words match
        // plain typed words.
        sb.append(id.toLowerCase(Locale.ROOT)).append(' ').append(pathWords(id));
        if (itemName != null) {
            String name = itemName.apply(id);
            if (name != null) {
                sb.append(' ').append(name.toLowerCase(Locale.ROOT));
            }
        }
        return sb.toString();
    }

    /** The path of a {@code namespace:path} id as words ("blaze_rod" -> "blaze rod"). */
    static String pathWords(String id) {
        int colon = id.indexOf(':');
        // With no colon the whole id is the path; with several colons everything after the first
        // is kept.
        String path = colon >= 0 ? id.substring(colon + 1) : id;
        return path.replace('_', ' ').replace('/', ' ').toLowerCase(Locale.ROOT);
    }

    private static void append(StringBuilder sb, String s) {
        // Null and empty strings add nothing, so no blank lines appear in the haystack.
        if (s != null && !s.isEmpty()) {
            sb.append(s.toLowerCase(Locale.ROOT)).append('\n');
        }
    }
}
