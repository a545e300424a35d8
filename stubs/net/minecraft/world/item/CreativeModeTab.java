// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

public class CreativeModeTab {
    private final Supplier<ItemStack> icon;
    private final Component title;
    private final DisplayItemsGenerator generator;

    private CreativeModeTab(Builder b) {
        this.icon = b.icon;
        this.title = b.title;
        this.generator = b.generator;
    }

    public static Builder builder() { return new Builder(); }

    public ItemStack getIconItem() { return icon.get(); }

    /** The stacks the tab shows, as its generator lists them. */
    public List<ItemStack> getDisplayItems() {
        // This runs the generator again on every call, with empty parameters. The game instead
        // returns a list filled once by building the tab's contents, which is empty until then.
        List<ItemStack> out = new ArrayList<>();
        generator.accept(new ItemDisplayParameters(), out::add);
        return out;
    }

    public static class Builder {
        private Supplier<ItemStack> icon = () -> ItemStack.EMPTY;
        private Component title = Component.empty();
        private DisplayItemsGenerator generator = (params, output) -> {};

        public Builder icon(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder title(Component title) {
            this.title = title;
            return this;
        }

        public Builder displayItems(DisplayItemsGenerator generator) {
            this.generator = generator;
            return this;
        }

        public CreativeModeTab build() { return new CreativeModeTab(this); }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);
    }

    public static final class ItemDisplayParameters {
    }
}
