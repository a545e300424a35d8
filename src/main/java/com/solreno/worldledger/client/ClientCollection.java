/*
 * Keeps the client's copy of each category's full id list and found set. A full payload replaces
 * both wholesale, and single unlocks add to the found set. A newly found biome also requests a
 * moment capture. Once the ledger is started and collection toasts are enabled, each unlock is
 * queued in a ToastBatch together with the client tick counter. tick advances that counter and
 * shows whatever the batch releases: one toast with progress for a single find, or a combined
 * toast for several. Rumour and death-recap toasts are shown at once, and every toast updates the
 * shown-toast count and the last toast text.
 */
package com.solreno.worldledger.client;

import com.solreno.worldledger.client.moment.MomentCapture;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.CollectionLog.Category;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MomentRules;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.memory.ToastBatch;
import com.solreno.worldledger.network.CollectionPayload;
import com.solreno.worldledger.network.CollectionUnlockPayload;
import com.solreno.worldledger.network.DeathRecapPayload;
import com.solreno.worldledger.text.MemoryText;

import java.util.EnumMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.core.Holder;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.SpawnEggItem;

/**
 * The client's view of discoveries: which of each category's possible ids exist,
 * which one has been found, and the toasts that celebrate a discovery.
 *
 * <p>Finds that arrive close together are batched into one combined toast rather
 * than a stack of boxes. A found/total in a single-find toast doubles as progress.
 */
public final class ClientCollection {
    /**
     * Every possible id per category, stored as immutable copies of the payload lists; a missing
     * category reads as empty through all().
     */
    private static final Map<Category, List<String>> ALL = new EnumMap<>(Category.class);
    /**
     * Found ids per category, kept as mutable sets so unlocks can add to them.
     */
    private static final Map<Category, Set<String>> FOUND = new EnumMap<>(Category.class);

    // === counters ===

    private static int toastsShown;
    /** The text the most recent toast showed. */
    private static Component lastToastText = Component.empty();

    private ClientCollection() {}

    public static List<String> all(Category c) {
        return ALL.getOrDefault(c, List.of());
    }

    public static boolean isFound(Category c, String id) {
        return FOUND.getOrDefault(c, Set.of()).contains(id);
    }

    /**
     * Counts only ids listed in ALL that are also found, so found ids outside the full list add
     * nothing. If ALL holds [a, b, c] and FOUND holds {b, z}, the result is 1.
     */
    public static int found(Category c) {
        int n = 0;
        for (String id : all(c)) if (isFound(c, id)) n++;
        return n;
    }

    public static int totalFound() {
        int n = 0;
        for (Category c : Category.values()) n += found(c);
        return n;
    }

    public static int totalAll() {
        int n = 0;
        for (Category c : Category.values()) n += all(c).size();
        return n;
    }

    public static int toastsShown() {
        return toastsShown;
    }

    public static Component lastToastText() {
        return lastToastText;
    }

    public static void handleFull(CollectionPayload p) {
        // Clearing first means a category left out of the new payload disappears instead of
        // keeping stale data.
        ALL.clear();
        FOUND.clear();
        for (CollectionPayload.Section s : p.sections()) {
            Category c = Category.byOrdinal(s.category());
            // A section whose ordinal maps to no Category is skipped.
            if (c == null) continue;
            ALL.put(c, List.copyOf(s.all()));
            FOUND.put(c, new HashSet<>(s.found()));
        }
        ClientLedger.touch();
    }

    public static void handleUnlock(CollectionUnlockPayload p) {
        Category c = Category.byOrdinal(p.category());
        if (c == null) return;
        // Creates the set on demand if no full payload has covered this category yet. A repeated
        // id changes nothing because the set ignores duplicates.
        FOUND.computeIfAbsent(c, k -> new HashSet<>()).add(p.id());
        ClientLedger.touch();

        // A newly found biome is captured as a moment.
        if (c == Category.BIOMES) {
            MomentCapture.request(MomentRules.biomeKey(p.id()), MomentRules.Kind.BIOME);
        }

        // The find is recorded either way; only the toast depends on the started flag and the
        // config setting.
        if (ClientLedger.started() && WorldLedgerConfig.get().collectionToasts) {
            // Queued with the current tick value, the same counter that tick() later passes to
            // poll.
            BATCH.add(new Find(c, p.id(), p.found(), p.total()), ticks);
        }
    }

    // === find toasts ===

    /** One discovery, carrying the progress it produced so the toast needs no lookup. */
    private record Find(Category category, String id, int found, int total) {
    }

    private static final ToastBatch<Find> BATCH = new ToastBatch<>();
    /**
     * Client tick counter used only for batching; clear() does not reset it.
     */
    private static long ticks;

    /** Shows any discoveries that finished batching. Called every client tick. */
    public static void tick() {
        // The counter is advanced before polling, so poll sees this tick's value.
        ticks++;
        List<Find> finds = BATCH.poll(ticks);

        if (finds.isEmpty()) return;

        Minecraft mc = Minecraft.getInstance();
        // Nothing is shown without a local player.
        if (mc.player == null) return;

        Find first = finds.get(0);
        Component heading;
        Component body;
        float progress = -1F;
        boolean complete = false;

        if (finds.size() == 1) {
            heading = Component.translatable("worldledger.toast." + first.category().name().toLowerCase(Locale.ROOT));
            body = Component.translatable("worldledger.toast.progress",
                    displayName(first.category(), first.id()), first.found(), first.total());
            // For example, 3 found of 12 gives 0.25. A total of 0 gives -1, the same value the
            // other toasts pass when they have no progress bar.
            progress = first.total() > 0 ? (float) first.found() / first.total() : -1F;
            // Complete needs a positive total with found at or above it, and it switches the sound
            // to the challenge-complete one.
            complete = first.total() > 0 && first.found() >= first.total();
        } else {
            // With four finds, the heading carries 4 and the body reads "first, second +2"; only
            // the first two finds are named.
            heading = Component.translatable("worldledger.toast.many", finds.size());
            // copy() gives a MutableComponent to append to, since displayName returns a plain
            // Component.
            MutableComponent names = displayName(first.category(), first.id()).copy();
            names.append(Component.literal(", ")).append(displayName(finds.get(1).category(), finds.get(1).id()));
            if (finds.size() > 2) names.append(Component.literal(" +" + (finds.size() - 2)));
            body = names;
        }

        lastToastText = body;
        // Even a combined toast uses the first find's icon.
        mc.gui.toastManager().addToast(new LedgerToast(mc.font, icon(first.category(), first.id()),
                heading, body, progress, complete ? SoundEvents.UI_TOAST_CHALLENGE_COMPLETE : SoundEvents.AMETHYST_BLOCK_CHIME));
        toastsShown++;
    }

    /** A fresh rumour: which structure, and roughly which way. */
    public static void rumourToast(Rumour r) {
        Minecraft mc = Minecraft.getInstance();
        // The direction text comes from a translation key built from the rumour's direction
        // string.
        Component body = Component.translatable("worldledger.rumour.short",
                Component.literal(CollectionLog.structureName(r.structure)),
                Component.translatable("worldledger.direction." + r.direction));
        lastToastText = body;
        mc.gui.toastManager().addToast(new LedgerToast(mc.font, new ItemStack(Items.MAP),
                Component.translatable("worldledger.toast.rumour"), body, -1F, SoundEvents.BOOK_PAGE_TURN));
        toastsShown++;
    }

    /** A death just became explainable. */
    public static void handleDeathRecap(DeathRecapPayload p) {
        MemoryEntry e = ClientLedger.byId(p.memoryId());
        // A recap for a memory this client doesn't hold is ignored; byId also searches team
        // entries.
        if (e == null) return;

        // Fall back to a hint when the entry has no recap.
        Component recap = MemoryText.recap(e);
        Component body = recap != null ? recap : Component.translatable("worldledger.recap.toast_hint");
        lastToastText = body;

        Minecraft mc = Minecraft.getInstance();
        mc.gui.toastManager().addToast(new LedgerToast(mc.font, new ItemStack(Items.SKELETON_SKULL),
                Component.translatable("worldledger.recap.toast_title", MemoryText.title(e)),
                body, -1F, SoundEvents.BOOK_PAGE_TURN));
        toastsShown++;
    }

    // === names and icons ===

    public static Component displayName(Category c, String id) {
        return switch (c) {
            case BIOMES -> MemoryText.biome(id);
            case STRUCTURES -> Component.literal(CollectionLog.structureName(id));
            case DIMENSIONS -> MemoryText.dimension(id);
            case MOBS -> {
                EntityType<?> t = MemoryText.entityType(id);
                // Falls back to the raw id when the entity type doesn't resolve.
                yield t != null ? t.getDescription() : Component.literal(id);
            }
            case FIRSTS -> MemoryText.milestone(id);
        };
    }

    public static ItemStack icon(Category c, String id) {
        return new ItemStack(switch (c) {
            case BIOMES -> Items.FILLED_MAP;
            case STRUCTURES -> Items.COMPASS;
            // Picks the icon by substring, checking "nether" before "end": minecraft:the_end gives
            // end stone, and an id with neither gives a grass block.
            case DIMENSIONS -> id.contains("nether") ? Items.NETHERRACK : id.contains("end") ? Items.END_STONE : Items.GRASS_BLOCK;
            case MOBS -> {
                EntityType<?> t = MemoryText.entityType(id);
                // Uses the entity's spawn egg if one exists, otherwise an iron sword.
                Item egg = t == null ? null : SpawnEggItem.byId(t).map(Holder::value).orElse(null);
                yield egg != null ? egg : Items.IRON_SWORD;
            }
            case FIRSTS -> Items.NETHER_STAR;
        });
    }

    /**
     * Resets only the data and the pending batch; the tick counter, toast count and last toast
     * text are left as they are.
     */
    public static void clear() {
        ALL.clear();
        FOUND.clear();
        BATCH.clear();
    }
}
