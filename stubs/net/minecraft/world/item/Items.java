// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.item;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;

/**
 * Registers each item in the default namespace at class load, in field order, as a plain Item; in
 * the game, block items such as chest or stone and the spawn eggs have their own subclasses, which
 * this stub does not make.
 */
public final class Items {
    public static final Item AIR = register("air");
    public static final Item ANCIENT_DEBRIS = register("ancient_debris");
    public static final Item BEACON = register("beacon");
    public static final Item BELL = register("bell");
    public static final Item BONE = register("bone");
    public static final Item BOOK = register("book");
    public static final Item BRICKS = register("bricks");
    public static final Item CHEST = register("chest");
    public static final Item CLOCK = register("clock");
    public static final Item COMPASS = register("compass");
    public static final Item DIAMOND = register("diamond");
    public static final Item DRAGON_HEAD = register("dragon_head");
    public static final Item ELYTRA = register("elytra");
    public static final Item EMERALD = register("emerald");
    public static final Item ENCHANTING_TABLE = register("enchanting_table");
    public static final Item ENDER_EYE = register("ender_eye");
    public static final Item END_STONE = register("end_stone");
    public static final Item FEATHER = register("feather");
    public static final Item FILLED_MAP = register("filled_map");
    public static final Item GOLDEN_APPLE = register("golden_apple");
    public static final Item GRASS_BLOCK = register("grass_block");
    public static final Item IRON_INGOT = register("iron_ingot");
    public static final Item IRON_PICKAXE = register("iron_pickaxe");
    public static final Item IRON_SWORD = register("iron_sword");
    public static final Item LADDER = register("ladder");
    public static final Item LEAD = register("lead");
    public static final Item LEATHER_BOOTS = register("leather_boots");
    public static final Item MAP = register("map");
    public static final Item MINECART = register("minecart");
    public static final Item NETHERRACK = register("netherrack");
    public static final Item NETHER_BRICKS = register("nether_bricks");
    public static final Item NETHER_STAR = register("nether_star");
    public static final Item OAK_BOAT = register("oak_boat");
    public static final Item OAK_SAPLING = register("oak_sapling");
    public static final Item OBSIDIAN = register("obsidian");
    public static final Item PAINTING = register("painting");
    public static final Item PHANTOM_MEMBRANE = register("phantom_membrane");
    public static final Item SADDLE = register("saddle");
    public static final Item SKELETON_SKULL = register("skeleton_skull");
    public static final Item SOUL_SAND = register("soul_sand");
    public static final Item SPYGLASS = register("spyglass");
    public static final Item STONE_PICKAXE = register("stone_pickaxe");
    public static final Item SUNFLOWER = register("sunflower");
    public static final Item TRIAL_KEY = register("trial_key");
    public static final Item TROPICAL_FISH = register("tropical_fish");
    public static final Item WITHER_SKELETON_SKULL = register("wither_skeleton_skull");
    public static final Item WRITABLE_BOOK = register("writable_book");
    public static final Item WRITTEN_BOOK = register("written_book");
    public static final Item ZOMBIE_HEAD = register("zombie_head");
    public static final Item STONE = register("stone");
    public static final Item ENDER_CHEST = register("ender_chest");
    public static final Item SHULKER_BOX = register("shulker_box");
    public static final Item COBBLESTONE = register("cobblestone");
    public static final Item ZOMBIE_SPAWN_EGG = register("zombie_spawn_egg");
    public static final Item SKELETON_SPAWN_EGG = register("skeleton_spawn_egg");
    public static final Item WOLF_SPAWN_EGG = register("wolf_spawn_egg");
    /**
     * The game has a separate constant per colour, such as RED_BED; here one holder registers a
     * "<colour>_bed" item for each dye colour, named from the lowercased enum name.
     */
    public static final Colored BED = new Colored("bed");

    private Items() {}

    public static Item register(String name) {
        Identifier id = Identifier.withDefaultNamespace(name);
        return BuiltInRegistries.ITEM.register(id, new Item(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, id))));
    }

    /** One item per dye colour, as beds come. */
    public static final class Colored {
        private final Map<DyeColor, Item> items = new EnumMap<>(DyeColor.class);

        Colored(String base) {
            for (DyeColor c : DyeColor.values()) items.put(c, register(c.name().toLowerCase() + "_" + base));
        }

        public Item pick(DyeColor color) { return items.get(color); }
    }
}
