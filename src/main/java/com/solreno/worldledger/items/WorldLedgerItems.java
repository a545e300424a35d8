package com.solreno.worldledger.items;

import com.solreno.worldledger.WorldLedger;

import java.util.List;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Loader-neutral item description: ids, translated display names, and the
 * to-be-registered items. Each loader only has to register these under the
 * matching registry keys.
 */
public final class WorldLedgerItems {

    public static final Identifier LEDGER_BOOK_ID = WorldLedger.id("ledger_book");
    public static final Identifier LEDGER_TAB_ID = WorldLedger.id("ledger_tab");

    public static final Component TAB_TITLE = Component.translatable("itemGroup.worldledger.general");

    /**
     * Null until the loader registers createLedgerBook's result here; tabItems must not run before
     * that.
     */
    public static Item LEDGER_BOOK;

    private WorldLedgerItems() {}

    /** Builds the ledger-book item; call in the loader's item-registration hook. */
    public static Item createLedgerBook() {
        ResourceKey<Item> key = ResourceKey.create(Registries.ITEM, LEDGER_BOOK_ID);
        // The id must be set on the properties before construction, because the item reads its
        // registry key then; it has to match the key the loader registers under.
        return new LedgerBookItem(new Item.Properties().setId(key).stacksTo(1));
    }

    /** Contents of the creative tab, loader-neutral. */
    public static List<ItemStack> tabItems() {
        // Reads LEDGER_BOOK at call time, so the tab is only built after item registration.
        return List.of(new ItemStack(LEDGER_BOOK));
    }
}
