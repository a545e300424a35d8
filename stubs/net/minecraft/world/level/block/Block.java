// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.level.block;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * asItem looks up the item with the block's registry name, else air, unlike the game's
 * block-to-item map.
 */
public class Block {
    public MutableComponent getName() {
        Identifier id = BuiltInRegistries.BLOCK.getKey(this);
        return Component.translatableWithFallback(Util.makeDescriptionId("block", id), Language.english(id.getPath()));
    }

    public Item asItem() {
        return BuiltInRegistries.ITEM.getOptional(BuiltInRegistries.BLOCK.getKey(this)).orElse(Items.AIR);
    }

    public BlockState defaultBlockState() { return new BlockState(this, Map.of()); }
}
