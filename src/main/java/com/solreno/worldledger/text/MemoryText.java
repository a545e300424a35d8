/*
 * Turns memory entries into display Components and a plain search string. title and subtitle
 * choose a rendering by entry type, falling back to the entry's stored text when a lookup fails.
 * The registry helpers parse identifiers leniently and return null instead of throwing. searchText
 * joins the title, subtitle, type name, dimension and stamp, and killer and biome feed the death
 * recap.
 */
package com.solreno.worldledger.text;

import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.Navigation;
import com.solreno.worldledger.memory.Stamp;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/**
 * The readable face of an entry. Registry lookups here are null-safe: an unknown or
 * missing identifier resolves to null or falls back to literal text rather than throwing.
 */
public final class MemoryText {

    /**
     * When a death entry's ref has this value, subtitle shows an inventory-kept line.
     */
    public static final String KEEP_INVENTORY = "keep_inventory";

    private MemoryText() {
    }

    /** The headline: custom name wins; registry entries render localized. */
    public static Component title(MemoryEntry entry) {
        // A blank custom name is ignored rather than shown as an empty title.
        if (entry.customName != null && !entry.customName.isBlank()) {
            return Component.literal(entry.customName);
        }
        switch (entry.type) {
            case TIMELINE:
                // A timeline entry with no ref falls through to the plain title.
                if (entry.ref != null) return milestone(entry.ref);
                break;
            case DEATHS:
                // A positive number is passed as the death's ordinal. For example, number 3 fills
                // the numbered death key with 3.
                return entry.number > 0
                        ? Component.translatable("worldledger.memory.death_numbered", entry.number)
                        : Component.translatable("worldledger.memory.death");
            case STORAGE:
                // StorageTracker sets number to 2 for double chests, so these use the generic
                // double-chest name instead of a block name.
                if (entry.number == 2) return Component.translatable("container.chestDouble");
                // When the id is unknown or resolves to air, this returns null and the entry falls
                // through to the plain title.
                Block block = block(entry.ref);
                if (block != null) return block.getName();
                break;
            case ENTITIES:
                // Entries with their own title keep it; others localize from their entity id.
                if (entry.title != null && !entry.title.isBlank()) break;
                EntityType<?> type = entityType(entry.ref);
                if (type != null) return type.getDescription();
                break;
            default:
        }
        return Component.literal(entry.plainTitle());
    }

    /** A milestone's display name, by its key ({@code "diamonds"}, {@code "count_days_100"}). */
    public static Component milestone(String key) {
        return Component.translatable("worldledger.milestone." + key);
    }

    public static Component subtitle(MemoryEntry entry) {
        switch (entry.type) {
            case DEATHS:
                // A kept-inventory death shows its stored subtitle, or the translated default when
                // it has none. Other deaths use the general rule at the end.
                if (KEEP_INVENTORY.equals(entry.ref)) {
                    return entry.subtitle == null
                            ? Component.translatable("worldledger.detail.inventory_kept")
                            : Component.literal(entry.subtitle);
                }
                break;
            case ENTITIES:
                // When the entity id resolves, its description replaces any stored subtitle.
                EntityType<?> type = entityType(entry.ref);
                if (type != null) return type.getDescription();
                break;
            case BUILDS:
                if (entry.status != null) return Component.translatable(entry.status.translationKey());
                break;
            default:
        }
        // This returns null for a missing or blank subtitle, so callers must check for null, as
        // searchText does.
        return entry.subtitle == null || entry.subtitle.isBlank() ? null : Component.literal(entry.subtitle);
    }

    public static Component typeName(MemoryType type) {
        return Component.translatable(type.translationKey());
    }

    public static Component dimension(String identifier) {
        // A null identifier is treated as the overworld, and any dimension not listed here shows
        // its raw identifier.
        if (identifier == null) return Component.translatable("worldledger.dimension.overworld");
        return switch (identifier) {
            case "minecraft:overworld" -> Component.translatable("worldledger.dimension.overworld");
            case "minecraft:the_nether" -> Component.translatable("worldledger.dimension.the_nether");
            case "minecraft:the_end" -> Component.translatable("worldledger.dimension.the_end");
            default -> Component.literal(identifier);
        };
    }

    /** Distance and compass direction from the given point to the entry. */
    public static Component distance(MemoryEntry entry, double fromX, double fromZ) {
        // Adding 0.5 measures to the centre of the entry's block. For example, an entry at x = 10
        // seen from x = 10.5 gives dx = 0.
        double dx = entry.x + 0.5 - fromX;
        double dz = entry.z + 0.5 - fromZ;
        int blocks = Navigation.distance(0.0, 0.0, dx, dz);
        // Any distance under 2 blocks reads as "here" and shows no direction.
        if (blocks < 2) return Component.translatable("worldledger.distance.here");
        return Component.translatable("worldledger.distance", blocks,
                Component.translatable("worldledger.direction." + Navigation.compass(dx, dz)));
    }

    // === registry lookups (null-safe: the catalog stores ids, reads resolve) =============

    public static Component itemName(String identifier) {
        Item item = item(identifier);
        // Air or an unknown id shows the raw identifier, or "?" when the identifier is null.
        if (item == null || item == Items.AIR) return Component.literal(identifier == null ? "?" : identifier);
        return item.getName(item.getDefaultInstance());
    }

    public static Item item(String identifier) {
        // tryParse returns null for a malformed identifier, and the lookup is skipped.
        Identifier id = identifier == null ? null : Identifier.tryParse(identifier);
        if (id == null) return null;
        return BuiltInRegistries.ITEM.getOptional(id).orElse(null);
    }

    public static Block block(String identifier) {
        Identifier id = identifier == null ? null : Identifier.tryParse(identifier);
        if (id == null) return null;
        Block block = BuiltInRegistries.BLOCK.getOptional(id).orElse(null);
        // Air is treated as missing, so callers fall back to their own text.
        return block == Blocks.AIR ? null : block;
    }

    public static EntityType<?> entityType(String identifier) {
        Identifier id = identifier == null ? null : Identifier.tryParse(identifier);
        if (id == null) return null;
        return BuiltInRegistries.ENTITY_TYPE.getOptional(id).orElse(null);
    }

    /** Everything a card shows as text, joined — the corpus the search filters. */
    public static String searchText(MemoryEntry entry) {
        StringBuilder text = new StringBuilder();
        text.append(title(entry).getString()).append('\n');
        Component subtitle = subtitle(entry);
        if (subtitle != null) text.append(subtitle.getString()).append('\n');
        text.append(typeName(entry.type).getString()).append('\n');
        text.append(dimension(entry.dimension).getString());
        // When the stamp does not parse, the stamp line is left out of the search text.
        Stamp stamp = Stamp.parse(entry.stamp);
        if (stamp != null) text.append('\n').append(Component.translatable(stamp.translationKey()).getString());
        return text.toString();
    }

    /** Display name for what caused a death: a player, an entity type or a damage cause. */
    public static Component killer(String cause) {
        if (cause == null) return Component.translatable("worldledger.cause.unknown");
        // The prefix "player:" is 7 characters, so "player:Name" shows "Name". "entity:" below has
        // the same length.
        if (cause.startsWith("player:")) return Component.literal(cause.substring(7));
        if (cause.startsWith("entity:")) {
            EntityType<?> type = entityType(cause.substring(7));
            // An unknown entity id falls back to the raw id text after the prefix.
            return type != null ? type.getDescription() : Component.literal(cause.substring(7));
        }
        String message = cause.startsWith("cause:") ? cause.substring(6) : cause;
        // For example, "cause:lava" looks up worldledger.cause.lava and shows "lava" when that key
        // has no translation.
        return Component.translatableWithFallback("worldledger.cause." + message, message);
    }

    public static Component biome(String identifier) {
        Identifier id = identifier == null ? null : Identifier.tryParse(identifier);
        if (id == null) return Component.translatable("worldledger.cause.unknown");
        // For example, minecraft:plains becomes the translation key biome.minecraft.plains.
        return Component.translatable(Util.makeDescriptionId("biome", id));
    }

    /** The readable death recap: what killed, where, the experience and how many items were lost. */
    public static Component recap(MemoryEntry entry) {
        // Only a death entry that has a killer gets a recap; anything else returns null.
        if (entry.type != MemoryType.DEATHS || entry.killer == null) return null;
        int lost = 0;
        if (entry.items != null) {
            // The number of items lost is the sum of all stack counts in the entry, not the number
            // of distinct items.
            for (MemoryEntry.ItemCount item : entry.items) lost += item.count;
        }
        return Component.translatable("worldledger.recap", killer(entry.killer), biome(entry.biome),
                Math.max(0, entry.xp), lost);
    }
}
