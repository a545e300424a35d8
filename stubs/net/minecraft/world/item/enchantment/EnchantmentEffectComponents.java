// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.item.enchantment;

import net.minecraft.core.component.DataComponentType;

public final class EnchantmentEffectComponents {
    public static final DataComponentType<Void> PREVENT_EQUIPMENT_DROP = new DataComponentType<>("prevent_equipment_drop");

    private EnchantmentEffectComponents() {}
}
