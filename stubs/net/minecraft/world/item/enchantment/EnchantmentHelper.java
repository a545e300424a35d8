// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.world.item.ItemStack;

public final class EnchantmentHelper {
    private EnchantmentHelper() {}

    public static boolean has(ItemStack stack, DataComponentType<?> effect) { return stack.effects.contains(effect); }
}
