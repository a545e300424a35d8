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
    /**
     * Typed as Mob in this stub, though the game's armor stand is a LivingEntity and not a Mob.
     */
    public static final EntityType<Mob> ARMOR_STAND = register("armor_stand", MobCategory.MISC);
    public static final EntityType<Mob> SPIDER = register("spider", MobCategory.MONSTER);
    public static final EntityType<Mob> ENDERMAN = register("enderman", MobCategory.MONSTER);
    public static final EntityType<Mob> WITCH = register("witch", MobCategory.MONSTER);
    public static final EntityType<Mob> SLIME = register("slime", MobCategory.MONSTER);
    public static final EntityType<Mob> BLAZE = register("blaze", MobCategory.MONSTER);
    public static final EntityType<Mob> GHAST = register("ghast", MobCategory.MONSTER);
    public static final EntityType<Mob> PIGLIN = register("piglin", MobCategory.MONSTER);
    public static final EntityType<Mob> HOGLIN = register("hoglin", MobCategory.MONSTER);
    public static final EntityType<Mob> DROWNED = register("drowned", MobCategory.MONSTER);
    public static final EntityType<Mob> HUSK = register("husk", MobCategory.MONSTER);
    public static final EntityType<Mob> STRAY = register("stray", MobCategory.MONSTER);
    public static final EntityType<Mob> PHANTOM = register("phantom", MobCategory.MONSTER);
    public static final EntityType<Mob> PILLAGER = register("pillager", MobCategory.MONSTER);
    public static final EntityType<Mob> RAVAGER = register("ravager", MobCategory.MONSTER);
    public static final EntityType<Mob> EVOKER = register("evoker", MobCategory.MONSTER);
    public static final EntityType<Mob> VINDICATOR = register("vindicator", MobCategory.MONSTER);
    public static final EntityType<Mob> GUARDIAN = register("guardian", MobCategory.MONSTER);
    public static final EntityType<Mob> SHULKER = register("shulker", MobCategory.MONSTER);
    public static final EntityType<Mob> SILVERFISH = register("silverfish", MobCategory.MONSTER);
    public static final EntityType<Mob> ENDERMITE = register("endermite", MobCategory.MONSTER);
    public static final EntityType<Mob> MAGMA_CUBE = register("magma_cube", MobCategory.MONSTER);
    public static final EntityType<Mob> WITHER_SKELETON = register("wither_skeleton", MobCategory.MONSTER);
    public static final EntityType<Mob> ZOMBIFIED_PIGLIN = register("zombified_piglin", MobCategory.MONSTER);
    public static final EntityType<Mob> PIG = register("pig", MobCategory.CREATURE);
    public static final EntityType<Mob> SHEEP = register("sheep", MobCategory.CREATURE);
    public static final EntityType<Mob> CHICKEN = register("chicken", MobCategory.CREATURE);
    public static final EntityType<Mob> HORSE = register("horse", MobCategory.CREATURE);
    public static final EntityType<Mob> RABBIT = register("rabbit", MobCategory.CREATURE);
    public static final EntityType<Mob> FOX = register("fox", MobCategory.CREATURE);
    public static final EntityType<Mob> BEE = register("bee", MobCategory.CREATURE);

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
        // The game gives a plain translatable key here. This stub adds fallback text made by
        // Language.english from the id's path, so the name can read without a language file.
        return Component.translatableWithFallback(Util.makeDescriptionId("entity", id), Language.english(id.getPath()));
    }
}
