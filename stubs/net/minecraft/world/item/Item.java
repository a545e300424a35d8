// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.item;

import java.util.function.Consumer;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.Util;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Items need a registry key in their properties, or construction throws; stacksTo ignores its
 * size, unlike the game, which keeps it as the maximum stack size.
 */
public class Item {
    private final ResourceKey<Item> key;

    public Item(Properties properties) {
        if (properties.id == null) throw new IllegalStateException("Item id not set");
        this.key = properties.id;
    }

    public Component getName(ItemStack stack) {
        Identifier id = key.identifier();
        return Component.translatableWithFallback(Util.makeDescriptionId("item", id), Language.english(id.getPath()));
    }

    public ItemStack getDefaultInstance() { return new ItemStack(this); }

    /** Called when a player uses the item in a hand. */
    public InteractionResult use(Level level, Player player, InteractionHand hand) { return InteractionResult.PASS; }

    /** Adds the item's tooltip lines below its name. */
    public void appendHoverText(ItemStack stack, Consumer<Component> tooltip) {
    }

    @Override public String toString() { return String.valueOf(BuiltInRegistries.ITEM.getKey(this)); }

    public static class Properties {
        private ResourceKey<Item> id;

        public Properties setId(ResourceKey<Item> id) {
            this.id = id;
            return this;
        }

        public Properties stacksTo(int size) {
            return this;
        }
    }
}
