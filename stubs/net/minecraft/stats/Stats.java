// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.Block;

public final class Stats {
    /**
     * Unlike the game, these stat types are not registered in any registry. The custom ids below
     * are plain identifiers, neither registered as custom stats nor given a formatter.
     */
    public static final StatType<Identifier> CUSTOM = new StatType<>("custom");
    public static final StatType<EntityType<?>> ENTITY_KILLED = new StatType<>("killed");
    public static final StatType<EntityType<?>> ENTITY_KILLED_BY = new StatType<>("killed_by");
    public static final StatType<Block> BLOCK_MINED = new StatType<>("mined");
    public static final Identifier PLAY_TIME = Identifier.withDefaultNamespace("play_time");
    public static final Identifier TIME_SINCE_DEATH = Identifier.withDefaultNamespace("time_since_death");
    public static final Identifier DEATHS = Identifier.withDefaultNamespace("deaths");
    public static final Identifier MOB_KILLS = Identifier.withDefaultNamespace("mob_kills");
    public static final Identifier PLAYER_KILLS = Identifier.withDefaultNamespace("player_kills");
    public static final Identifier WALK_ONE_CM = Identifier.withDefaultNamespace("walk_one_cm");
    public static final Identifier SPRINT_ONE_CM = Identifier.withDefaultNamespace("sprint_one_cm");
    public static final Identifier CROUCH_ONE_CM = Identifier.withDefaultNamespace("crouch_one_cm");
    public static final Identifier SWIM_ONE_CM = Identifier.withDefaultNamespace("swim_one_cm");
    public static final Identifier WALK_UNDER_WATER_ONE_CM = Identifier.withDefaultNamespace("walk_under_water_one_cm");
    public static final Identifier WALK_ON_WATER_ONE_CM = Identifier.withDefaultNamespace("walk_on_water_one_cm");
    public static final Identifier AVIATE_ONE_CM = Identifier.withDefaultNamespace("aviate_one_cm");
    public static final Identifier HORSE_ONE_CM = Identifier.withDefaultNamespace("horse_one_cm");
    public static final Identifier PIG_ONE_CM = Identifier.withDefaultNamespace("pig_one_cm");
    public static final Identifier STRIDER_ONE_CM = Identifier.withDefaultNamespace("strider_one_cm");
    public static final Identifier HAPPY_GHAST_ONE_CM = Identifier.withDefaultNamespace("happy_ghast_one_cm");
    public static final Identifier NAUTILUS_ONE_CM = Identifier.withDefaultNamespace("nautilus_one_cm");
    public static final Identifier BOAT_ONE_CM = Identifier.withDefaultNamespace("boat_one_cm");
    public static final Identifier MINECART_ONE_CM = Identifier.withDefaultNamespace("minecart_one_cm");
    public static final Identifier CLIMB_ONE_CM = Identifier.withDefaultNamespace("climb_one_cm");
    public static final Identifier FALL_ONE_CM = Identifier.withDefaultNamespace("fall_one_cm");
    public static final Identifier FLY_ONE_CM = Identifier.withDefaultNamespace("fly_one_cm");

    private Stats() {}
}
