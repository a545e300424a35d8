// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.locale.Language;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Util;
import net.minecraft.world.entity.boss.wither.WitherBoss;

public class EntityType<T extends Entity> {
    public static final EntityType<ServerPlayer> PLAYER = register("player", MobCategory.MISC);
    public static final EntityType<Mob> ZOMBIE = register("zombie", MobCategory.MONSTER);
    public static final EntityType<Mob> SKELETON = register("skeleton", MobCategory.MONSTER);
    public static final EntityType<Mob> CREEPER = register("creeper", MobCategory.MONSTER);
    public static final EntityType<Mob> COW = register("cow", MobCategory.CREATURE);
    public static final EntityType<TamableAnimal> WOLF = register("wolf", MobCategory.CREATURE);
    public static final EntityType<TamableAnimal> CAT = register("cat", MobCategory.CREATURE);
    public static final EntityType<WitherBoss> WITHER = register("wither", MobCategory.MONSTER);
    public static final EntityType<Mob> GIANT = register("giant", MobCategory.MONSTER);
    public static final EntityType<Mob> ARMOR_STAND = register("armor_stand", MobCategory.MISC);

    private final MobCategory category;

    private EntityType(MobCategory category) {
        this.category = category;
    }

    private static <T extends Entity> EntityType<T> register(String name, MobCategory category) {
        EntityType<T> type = new EntityType<>(category);
        BuiltInRegistries.ENTITY_TYPE.register(Identifier.withDefaultNamespace(name), type);
        return type;
    }

    public MobCategory getCategory() { return category; }

    public Component getDescription() {
        Identifier id = BuiltInRegistries.ENTITY_TYPE.getKey(this);
        return Component.translatableWithFallback(Util.makeDescriptionId("entity", id), Language.english(id.getPath()));
    }
}
