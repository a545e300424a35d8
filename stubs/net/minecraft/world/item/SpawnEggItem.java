// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.item;

import java.util.Optional;

import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;

public class SpawnEggItem extends Item {
    public SpawnEggItem(Properties properties) {
        super(properties);
    }

    /** The registered "<mob>_spawn_egg" item of an entity type, if there is one. */
    public static Optional<Holder<Item>> byId(EntityType<?> type) {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
        if (id == null) return Optional.empty();
        return BuiltInRegistries.ITEM.getOptional(Identifier.fromNamespaceAndPath(id.getNamespace(), id.getPath() + "_spawn_egg"))
                .map(BuiltInRegistries.ITEM::wrapAsHolder);
    }
}
