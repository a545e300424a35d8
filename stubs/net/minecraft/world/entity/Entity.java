// Stand-in for Minecraft, written for World Ledger's build and example; not the game's code.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.scores.PlayerTeam;

/** An entity: where it is and what it is. The host sets the public fields. */
public abstract class Entity {
    private static int nextId = 1;
    private final int id = nextId++;
    private final EntityType<?> type;
    /**
     * Seeded with the entity id, so each entity's random sequence repeats from run to run, unlike
     * the game, which seeds it freshly.
     */
    private final RandomSource random = new RandomSource(id);
    public Level level;
    public UUID uuid = UUID.randomUUID();
    public double x;
    public double y;
    public double z;
    public float yRot;
    public Component customName;
    public boolean removed;

    protected Entity(EntityType<?> type, Level level) {
        this.type = type;
        this.level = level;
    }

    public Level level() { return level; }

    public int getId() { return id; }

    public UUID getUUID() { return uuid; }

    public EntityType<?> getType() { return type; }

    public void setPos(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public BlockPos blockPosition() { return BlockPos.containing(x, y, z); }

    public double getX() { return x; }

    public double getY() { return y; }

    public double getZ() { return z; }

    public int getBlockX() { return (int) Math.floor(x); }

    public int getBlockY() { return (int) Math.floor(y); }

    public int getBlockZ() { return (int) Math.floor(z); }

    public float getYRot() { return yRot; }

    public Component getName() { return customName != null ? customName : type.getDescription(); }

    /**
     * This stub returns the bare name. The game's display name also carries team formatting and a
     * hover event.
     */
    public Component getDisplayName() { return getName(); }

    public boolean hasCustomName() { return customName != null; }

    public Component getCustomName() { return customName; }

    public RandomSource getRandom() { return random; }

    /** The name the scoreboard knows this entity by. */
    public String getScoreboardName() { return uuid.toString(); }

    /** The server scoreboard team whose members include this entity. */
    public PlayerTeam getTeam() {
        MinecraftServer server = level.getServer();
        if (server == null) return null;
        for (PlayerTeam team : server.teams) {
            if (team.getPlayers().contains(getScoreboardName())) return team;
        }
        return null;
    }

    public boolean isAlive() { return !removed; }

    public boolean isSpectator() { return false; }
}
