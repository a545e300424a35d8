// The example's host: plays Minecraft and a mod loader (Fabric or NeoForge) around World Ledger through
// the mod's real entry points, over the stand-in game in stubs/. Not part of the mod.
package example;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URISyntaxException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

import com.mojang.authlib.GameProfile;
import com.mojang.blaze3d.pipeline.RenderTarget;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.hud.HudElementRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderContext;
import net.fabricmc.fabric.api.client.rendering.v1.world.WorldRenderEvents;
import net.fabricmc.fabric.api.command.v2.CommandRegistrationCallback;
import net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents;
import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.DeltaTracker;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.multiplayer.PlayerInfo;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.commands.Commands;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.HolderSet;
import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.network.protocol.common.custom.PayloadCodecs;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureSet;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.levelgen.structure.placement.RandomSpreadStructurePlacement;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.event.IModBusEvent;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterClientCommandsEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RegisterKeyMappingsEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.network.event.RegisterClientPayloadHandlersEvent;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.event.entity.player.PlayerInteractEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.server.ServerStartedEvent;
import net.neoforged.neoforge.event.server.ServerStartingEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.server.ServerStoppingEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.neoforged.neoforge.registries.RegisterEvent;

/** One game: a loader with the mod loaded, a world of three dimensions, and its players. */
public abstract class Host {
    /**
     * Mod id that NeoForgeHost.loadMod hands to RegisterPayloadHandlersEvent, so the mod's payload
     * listeners register under it.
     */
    public static final String MOD_ID = "worldledger";
    /** The world's biomes and structures, as the world generator would list them. */
    public static final List<String> BIOMES = List.of("plains", "forest", "desert", "nether_wastes", "the_end");
    public static final List<String> STRUCTURES = List.of("village_plains", "desert_pyramid", "stronghold", "fortress");

    /**
     * Root folder of this game: the world is kept under saves/world and each loader is pointed at
     * its config subfolder before the mod's classes run.
     */
    public final Path gameDir;
    public final MinecraftServer server;
    public final Registry<Biome> biomes = new MappedRegistry<>(Registries.BIOME);
    public final Registry<Structure> structures = new MappedRegistry<>(Registries.STRUCTURE);
    /**
     * Player data by name. Entries are never removed, so a player who leaves and joins again gets
     * back the same ServerPlayer, with its stats, advancements and inventory.
     */
    private final java.util.Map<String, ServerPlayer> known = new java.util.HashMap<>();
    /**
     * Set by the first stop() so later calls return at once and the loader's stop events fire only
     * once.
     */
    private boolean stopped;

    /** The game client, when this game has one; its world runs on an integrated server. */
    public final Minecraft client;
    /** The player the client plays as, once connected. */
    public ServerPlayer clientPlayer;

    /**
     * Only builds the server and picks up the client. The mod is not loaded and no levels exist
     * until the static start method runs loadMod, createWorld and startServer.
     */
    protected Host(Path gameDir, boolean withClient) {
        this.gameDir = gameDir;
        Path world = gameDir.resolve("saves/world");
        // With a client the world runs on an IntegratedServer, which start later casts and hands
        // to the client as its single-player server. Without one it is a plain dedicated
        // MinecraftServer.
        this.server = withClient ? new IntegratedServer(world, "world") : new MinecraftServer(world, "world");
        // The client is whatever Minecraft.getInstance returns, so start clears the screen, toasts
        // and HUD state it may still hold from an earlier game.
        this.client = withClient ? Minecraft.getInstance() : null;
    }

    /** Loads the mod on the named loader ("fabric" or "neoforge") and starts a dedicated server in the folder. */
    public static Host start(String loader, Path gameDir) {
        return start(loader, gameDir, false);
    }

    /** Starts the game client with the mod, and a single-player world on its integrated server. */
    public static Host startClient(String loader, Path gameDir) {
        return start(loader, gameDir, true);
    }

    /**
     * Any loader name other than "neoforge", including null or a typo, gives a Fabric host.
     */
    private static Host start(String loader, Path gameDir, boolean withClient) {
        Host host = "neoforge".equals(loader) ? new NeoForgeHost(gameDir, withClient) : new FabricHost(gameDir, withClient);
        // The mod's main classes run before any world exists, so they can only register listeners,
        // payloads and registry entries at this point. They see levels only through the server
        // events that startServer fires.
        host.loadMod();
        if (withClient) {
            Minecraft mc = host.client;
            // The client must see this game's folder and integrated server before loadClientMod
            // runs, so client-side initializers that read them get the new game.
            mc.gameDirectory = gameDir.toFile();
            mc.singleplayerServer = (IntegratedServer) host.server;
            mc.gui.setScreen(null);
            // Drops any toasts, closes any screen and shows the HUD again, so a new game starts
            // without the GUI state of an earlier one.
            mc.gui.toastManager().toasts.clear();
            mc.gui.hud.hidden = false;
            // Client entry points run after the main ones, which matches the order in which both
            // loaders start a client.
            host.loadClientMod();
        }
        // The world is built before startServer, so listeners for server starting and started can
        // already reach all three levels, the registries and the advancements.
        host.createWorld();
        host.startServer();
        return host;
    }

    /**
     * Runs the loader's main entry points. Each subclass first clears the loader state that a game
     * started earlier may have left behind.
     */
    protected abstract void loadMod();

    /**
     * Runs the client entry points and posts the client registration events. start calls it only
     * when the game has a client.
     */
    protected abstract void loadClientMod();

    protected abstract void fireClientTick();

    protected abstract void fireClientDisconnect();

    /** The loader's client-side payload dispatch. */
    protected abstract void clientReceive(CustomPacketPayload payload);

    /** The payload types the client takes, as it tells the server at login. */
    protected abstract Iterable<Identifier> clientChannels();

    /** The loader's end-of-world-render event. */
    protected abstract void fireWorldRendered();

    /** Runs a client command; false when the client has no such command. */
    protected abstract boolean clientCommand(String line) throws CommandSyntaxException;

    /** Draws the mods' HUD elements. */
    protected abstract void renderHud(GuiGraphicsExtractor g);

    /** The key mappings the mods registered. */
    public abstract List<KeyMapping> modKeys();

    /**
     * Registers commands, then fires server starting and server started, in that order.
     */
    protected abstract void startServer();

    /**
     * The loader's end-of-server-tick event. tick fires it after the server's own tick has run
     * queued tasks.
     */
    protected abstract void fireTick();

    /**
     * The loader's player-joined event. login fires it only after the player is in the server's
     * player list.
     */
    protected abstract void fireJoin(ServerPlayer player);

    /**
     * The loader's player-left event. leave fires it while the player is still in the player list.
     */
    protected abstract void fireLeave(ServerPlayer player);

    /**
     * The loader's world-save event, fired by save() and once during stop().
     */
    protected abstract void fireSave();

    protected abstract void fireStopping();

    protected abstract void fireStopped();

    /** Before the death: false when a listener vetoes it. */
    protected abstract boolean fireDeath(LivingEntity entity, DamageSource source);

    /** After the drops. */
    protected abstract void fireAfterDeath(LivingEntity entity, DamageSource source);

    /**
     * The loader's right-click-entity event, always with the main hand.
     */
    protected abstract void fireUseEntity(ServerPlayer player, Entity target);

    /**
     * The loader's right-click-block event, always with the main hand.
     */
    protected abstract void fireUseBlock(ServerPlayer player, BlockPos pos);

    /** The payload types a client with the mod says it takes. */
    protected abstract PayloadCodecs clientbound();

    /** Bytes from a player's client, handed to the loader's networking. */
    public abstract void fromClient(ServerPlayer player, byte[] bytes);

    /** Encodes a payload as the player's client does and hands it to the server. */
    public abstract void fromClient(ServerPlayer player, CustomPacketPayload payload);

    // === the world ===

    private void createWorld() {
        // Both registries are added to the server's registry access before they are filled, so
        // registry lookups made through the server find the same instances.
        server.registryAccess().add(biomes);
        server.registryAccess().add(structures);
        // One empty Biome per name in BIOMES. biome(name) only works for names registered here.
        for (String b : BIOMES) biomes.register(Identifier.withDefaultNamespace(b), new Biome());
        // The three dimensions are created before setBiomes and addStructureSet, because both look
        // up the level with server.getLevel.
        for (var dim : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) server.addLevel(dim);
        // The first name given becomes the level's biome and every name joins its biome source's
        // possible set. For example, the overworld's biome is plains, with plains, forest and
        // desert possible.
        setBiomes(Level.OVERWORLD, "plains", "forest", "desert");
        setBiomes(Level.NETHER, "nether_wastes");
        setBiomes(Level.END, "the_end");
        // The two numbers go to RandomSpreadStructurePlacement unchanged, and the trailing names
        // are the biomes the structure may generate in.
        addStructureSet(Level.OVERWORLD, "village_plains", 34, 5, "plains");
        addStructureSet(Level.OVERWORLD, "desert_pyramid", 32, 7, "desert");
        addStructureSet(Level.OVERWORLD, "stronghold", 64, 20, "plains", "forest", "desert");
        addStructureSet(Level.NETHER, "fortress", 27, 3, "nether_wastes");
        // The vanilla advancements the ledger mirrors; each is done by its one criterion.
        for (String path : List.of("story/upgrade_tools", "adventure/sleep_in_bed", "story/smelt_iron",
                "husbandry/tame_an_animal", "adventure/trade", "story/mine_diamond", "story/enchant_item",
                "adventure/minecraft_trials_edition", "story/enter_the_nether", "nether/find_fortress",
                "nether/obtain_ancient_debris", "story/follow_ender_eye", "story/enter_the_end", "end/kill_dragon",
                "end/elytra", "nether/summon_wither", "nether/create_beacon")) {
            // Each listed vanilla advancement is given a single criterion named "done", so
            // granting "done" completes it.
            server.getAdvancements().add(Identifier.withDefaultNamespace(path), List.of("done"));
        }
        // The adventuring_time advancement has one criterion per entry in BIOMES, with the
        // minecraft: namespace added: "minecraft:plains" through "minecraft:the_end", five in all.
        server.getAdvancements().add(Identifier.withDefaultNamespace("adventure/adventuring_time"),
                BIOMES.stream().map(b -> "minecraft:" + b).toList());
    }

    public Holder<Biome> biome(String name) {
        // Throws NoSuchElementException for a name not registered by createWorld. Names are taken
        // as paths in the minecraft namespace.
        return biomes.wrapAsHolder(biomes.getOptional(Identifier.withDefaultNamespace(name)).orElseThrow());
    }

    public Holder<Structure> structure(String name) {
        // Only structures that addStructureSet has already registered resolve. Any other name
        // throws NoSuchElementException.
        return structures.wrapAsHolder(structures.getOptional(Identifier.withDefaultNamespace(name)).orElseThrow());
    }

    /**
     * Every name must already be a registered biome, and at least one must be given, because
     * names[0] is read without a check.
     */
    private void setBiomes(ResourceKey<Level> dim, String... names) {
        ServerLevel level = server.getLevel(dim);
        level.biome = biome(names[0]);
        for (String n : names) level.getChunkSource().getGenerator().getBiomeSource().possible.add(biome(n));
    }

    private void addStructureSet(ResourceKey<Level> dim, String name, int spacing, int offset, String... biomeNames) {
        List<Holder<Biome>> where = new ArrayList<>();
        for (String b : biomeNames) where.add(biome(b));
        // The structure must be registered before structure(name) is called on the next line,
        // which would throw otherwise. A name registered twice goes straight to
        // MappedRegistry.register.
        structures.register(Identifier.withDefaultNamespace(name), new Structure(new HolderSet<>(where)));
        // Each set holds just this one structure, with weighting left to StructureSelectionEntry's
        // own constructor. The placement spacing and offset come straight from the caller.
        StructureSet set = new StructureSet(List.of(new StructureSet.StructureSelectionEntry(structure(name))),
                new RandomSpreadStructurePlacement(spacing, offset));
        // Holder.direct wraps the set without registering it, so the set is only reachable through
        // this dimension's generator state.
        server.getLevel(dim).getChunkSource().getGeneratorState().structureSets.add(Holder.direct(set));
    }

    /** Places a generated structure: one piece, a box from one corner to the other. */
    public StructureStart placeStructure(ResourceKey<Level> dim, String name, int x1, int y1, int z1, int x2, int y2, int z2) {
        // The start's chunk comes from the first corner, shifted right by 4 bits. For example, x1
        // = 100 gives chunk x 6, and x1 = -1 gives -1, because the shift rounds toward negative
        // infinity. The corners are passed to BoundingBox as given.
        StructureStart start = new StructureStart(structure(name).value(), new ChunkPos(x1 >> 4, z1 >> 4),
                List.of(new BoundingBox(x1, y1, z1, x2, y2, z2)));
        // Adding the start to the level's structure manager is what lets code that searches that
        // level's starts find it. The same start is returned so the caller can check it or change
        // it.
        server.getLevel(dim).structureManager().starts.add(start);
        return start;
    }

    // === players and the clock ===

    /** A player's saved data (stats, advancements, inventory), made on their first visit. */
    public ServerPlayer playerData(String name) {
        // Only the first call for a name creates the player. It is placed in the overworld at x
        // 0.5, y 64, z 0.5, and the position is not reset on later visits.
        return known.computeIfAbsent(name, n -> {
            ServerPlayer player = new ServerPlayer(server.overworld(), n);
            player.setPos(0.5, 64, 0.5);
            return player;
        });
    }

    public ServerPlayer join(String name) {
        ServerPlayer player = playerData(name);
        // A client with the mod says at login which payload types it takes.
        login(player, clientbound().ids());
        // join leaves connection.client unset, so payloads the server sends this player have no
        // client to reach. Use play for a player backed by the game client.
        return player;
    }

    /** The player logs in with a client that takes these payload types, and the loader is told. */
    private void login(ServerPlayer player, Iterable<Identifier> channels) {
        // Clears payloads recorded from an earlier session, so what the connection holds after
        // login comes only from this one.
        player.connection.received.clear();
        // Channels are added before the join event, so join listeners that check whether the
        // player accepts a payload type already see them. Channels from an earlier login are not
        // removed.
        channels.forEach(player.connection.channels::add);
        // The player is added to the list before fireJoin, so join listeners see them among the
        // online players. The list is not checked for an entry already present.
        server.getPlayerList().getPlayers().add(player);
        fireJoin(player);
    }

    /** The client joins the world as this player: payloads cross the connection as bytes both ways. */
    public ServerPlayer play(String name) {
        ServerPlayer player = playerData(name);
        // Server-to-client payloads go straight to the loader's client dispatch. Bytes from the
        // client's packet listener come back through fromClient, so both directions go through the
        // loader's networking.
        player.connection.client = this::clientReceive;
        client.connection = new ClientPacketListener(bytes -> fromClient(player, bytes));
        client.level = new ClientLevel(player.level().dimension());
        client.player = new LocalPlayer(client.level, name);
        clientPlayer = player;
        // Requires client.player and client.level to be set on the lines above, since the sync
        // reads both.
        syncClientPlayer();
        // Fills the main render target before the world is first drawn. Setting sectionsDrawn
        // after it makes the level renderer report sections as drawn.
        paintFrame(client.gameRenderer.mainRenderTarget());
        client.levelRenderer.sectionsDrawn = 200;
        // Login comes last, once the client side is wired, so a payload a join listener sends at
        // once already reaches the client's handlers.
        login(player, clientChannels());
        return player;
    }

    /** The client leaves the world. */
    public void disconnect() {
        // The loader's client disconnect event fires while client.connection is still set, because
        // the Fabric host passes it to listeners. Queued client tasks then run before the client
        // state is dropped.
        fireClientDisconnect();
        client.runTasks();
        client.gui.setScreen(null);
        client.player = null;
        client.level = null;
        client.connection = null;
        // Detaches the server-to-client route before leave fires, so leave listeners can no longer
        // deliver payloads to the client. Needs a connected client player; clientPlayer is read
        // without a null check.
        clientPlayer.connection.client = null;
        leave(clientPlayer);
        clientPlayer = null;
    }

    /** The world as drawn: sky above, grass below (RGBA bytes, bottom row first, as the GPU keeps them). */
    private static void paintFrame(RenderTarget target) {
        var data = target.getColorTexture().data;
        for (int row = 0; row < target.height; row++) {
            // Rows run bottom first. Rows below a third of the height take the first value and the
            // rest take the second. For a height of 300 that is rows 0 to 99 and rows 100 to 299.
            int rgba = row < target.height / 3 ? 0xFF3D8B4A : 0xFFE0B070;
            // Four bytes per pixel at offset (x + row * width) * 4. For example, pixel x 2 in row
            // 1 of a 10-wide target starts at byte 48.
            for (int x = 0; x < target.width; x++) data.putInt((x + row * target.width) * 4, rgba);
        }
    }

    /** What the client sees of its player and the world, as the server last sent it. */
    private void syncClientPlayer() {
        ServerPlayer sp = clientPlayer;
        LocalPlayer lp = client.player;
        // Dimensions are compared by reference. On a change the client gets a new ClientLevel, and
        // the local player is moved onto it so the two agree.
        if (sp.level().dimension() != client.level.dimension()) {
            client.level = new ClientLevel(sp.level().dimension());
            lp.level = client.level;
        }
        // Copies only position, yaw, health, offhand, and experience level. Other server-side
        // state does not reach the local player.
        lp.setPos(sp.getX(), sp.getY(), sp.getZ());
        lp.yRot = sp.yRot;
        lp.health = sp.health;
        lp.offhand = sp.offhand;
        lp.experienceLevel = sp.experienceLevel;
        // The client's player list is rebuilt from the server's online players on every sync, so
        // it matches after each join or leave.
        client.connection.players.clear();
        for (ServerPlayer p : server.getPlayerList().getPlayers()) {
            client.connection.players.add(new PlayerInfo(new GameProfile(p.getUUID(), p.name)));
        }
    }

    /**
     * One client tick: the player synced, queued client tasks, the loader's tick event, the open
     * screen's tick, then a frame of the world drawn.
     */
    public void clientTick() {
        // Without a connected client player there is nothing to sync, but the tasks, tick event
        // and screen tick still run.
        if (clientPlayer != null) syncClientPlayer();
        client.runTasks();
        fireClientTick();
        // The screen is read again after fireClientTick, so a screen opened by a tick listener
        // gets its first tick in the same client tick.
        if (client.gui.screen() != null) client.gui.screen().tick();
        // The world-render event fires only while the client has a level, that is between play and
        // disconnect.
        if (client.level != null) fireWorldRendered();
    }

    /** The player presses a key: the open screen gets it, or else the key mapping counts the press. */
    public void pressKey(KeyMapping key) {
        Screen screen = client.gui.screen();
        // An open screen gets the key's code, with scan code and modifiers of 0, and the mapping
        // is not clicked. Only with no screen open does the mapping count the press.
        if (screen != null) screen.keyPressed(new KeyEvent(key.getKey(), 0, 0));
        else key.click();
    }

    /** Draws a frame of the GUI (the HUD, then the open screen) and returns what it drew. */
    public GuiGraphicsExtractor frame(int mouseX, int mouseY) {
        GuiGraphicsExtractor g = new GuiGraphicsExtractor();
        // HUD elements are drawn first, so the screen draws over them. The partial tick passed to
        // the screen is always 0.
        renderHud(g);
        if (client.gui.screen() != null) client.gui.screen().extractRenderState(g, mouseX, mouseY, 0f);
        return g;
    }

    public void leave(ServerPlayer player) {
        // The leave event fires before removal, so its listeners still find the player in the
        // list. The player's data stays in the known map.
        fireLeave(player);
        server.getPlayerList().getPlayers().remove(player);
    }

    public ServerPlayer player(String name) {
        // Finds only online players; data of a player who has left is reached through playerData
        // instead.
        return server.getPlayerList().getPlayerByName(name);
    }

    /** Server ticks: the clock and the players' time stats move on, queued tasks run, then the loader's tick event. */
    public void tick(int ticks) {
        for (int i = 0; i < ticks; i++) {
            // Each tick adds one to the clock of every level and to each online player's play
            // time. For example, tick(20) adds 20 to both.
            for (ServerLevel level : server.getAllLevels()) level.clockTime++;
            for (ServerPlayer p : server.getPlayerList().getPlayers()) {
                addStat(p, Stats.PLAY_TIME, 1);
                // Time since death counts only while the player is alive. kill resets it to 0 and
                // respawn makes the player alive again.
                if (p.isAlive()) addStat(p, Stats.TIME_SINCE_DEATH, 1);
            }
            // The server's own tick runs its queued tasks before the loader's tick event, so tick
            // listeners see work that other threads handed back.
            server.tickServer();
            fireTick();
            // A connected client gets a client tick after each server tick.
            if (clientPlayer != null) clientTick();
        }
    }

    /** Ticks until the queued work of other threads has come back, or the ticks run out. */
    public void tickUntil(java.util.function.BooleanSupplier done, int maxTicks) {
        // done is checked before every tick, so a condition already true, or a maxTicks of 0,
        // means no tick at all.
        for (int i = 0; i < maxTicks && !done.getAsBoolean(); i++) {
            try {
                // The short sleep gives other threads time to finish and queue their results
                // before the next tick runs the queue.
                Thread.sleep(5);
            } catch (InterruptedException e) {
                // Restores the interrupt flag and returns without ticking again, so the caller can
                // see the interrupt.
                Thread.currentThread().interrupt();
                return;
            }
            tick(1);
        }
    }

    public static void addStat(ServerPlayer p, Identifier stat, int amount) {
        // Looks up the custom stat for the identifier, such as play time or deaths, and adds to
        // it.
        addStat(p, Stats.CUSTOM.get(stat), amount);
    }

    public static void addStat(ServerPlayer p, net.minecraft.stats.Stat<?> stat, int amount) {
        // Read, add and write back. A negative amount lowers the value, and nothing bounds the
        // result.
        p.getStats().setValue(stat, p.getStats().getValue(stat) + amount);
    }

    /** Runs a chat command line ("/memory grave") as the player; a failure comes back as a chat line. */
    public void command(ServerPlayer player, String line) {
        try {
            // A single leading slash is removed: "/memory grave" runs as "memory grave".
            String cmd = line.startsWith("/") ? line.substring(1) : line;
            // Only the client's own player tries client commands first. When the client knows the
            // command it runs there and never reaches the server dispatcher.
            if (player == clientPlayer && clientCommand(cmd)) return;
            server.commands.execute(cmd, player.createCommandSourceStack());
        } catch (CommandSyntaxException e) {
            // Only syntax errors are caught and sent to the player as a system message. Other
            // exceptions reach the caller.
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal(e.getMessage()));
        }
    }

    public void moveTo(ServerPlayer player, ResourceKey<Level> dim, double x, double y, double z) {
        // Sets the level field and position directly and fires no loader event. The client
        // player's view changes at the next sync.
        player.level = server.getLevel(dim);
        player.setPos(x, y, z);
    }

    // === what players do ===

    /** An entity dies: the loader's death hooks, the stats, the drops, the after hook. */
    public void kill(LivingEntity entity, DamageSource source) {
        // A veto returns before any change, so the entity keeps its health and no stats, drops or
        // after hook happen.
        if (!fireDeath(entity, source)) return;
        entity.health = 0;
        if (entity instanceof ServerPlayer p) {
            // Deaths goes up by one and time since death goes back to 0, so counting starts over.
            addStat(p, Stats.DEATHS, 1);
            p.getStats().setValue(Stats.CUSTOM.get(Stats.TIME_SINCE_DEATH), 0);
            // Without keepInventory every slot is emptied except those whose stack has the
            // prevent-equipment-drop enchantment effect. The cleared items are not placed in the
            // world.
            if (!p.level().getGameRules().get(GameRules.KEEP_INVENTORY)) {
                var inv = p.getInventory();
                for (int i = 0; i < inv.getContainerSize(); i++) {
                    if (!inv.getItem(i).effects.contains(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP)) {
                        inv.setItem(i, ItemStack.EMPTY);
                    }
                }
            }
        }
        // The kill counts for the killer only when it is a different server player. Killing
        // yourself adds nothing to these two stats.
        if (source.getEntity() instanceof ServerPlayer killer && killer != entity) {
            addStat(killer, Stats.ENTITY_KILLED.get(entity.getType()), 1);
            addStat(killer, Stats.MOB_KILLS, 1);
        }
        // Any killer entity, including the player themself, is counted in the victim's killed-by
        // stat for that entity type. Sources with no entity add nothing.
        if (entity instanceof ServerPlayer p && source.getEntity() != null) {
            addStat(p, Stats.ENTITY_KILLED_BY.get(source.getEntity().getType()), 1);
        }
        // The NeoForge host posts no event here, so its listeners see a death only through
        // LivingDeathEvent, before the stats and drops.
        fireAfterDeath(entity, source);
        // Entities other than players are flagged as removed. Players stay in the world with 0
        // health until respawn.
        if (!(entity instanceof Player)) entity.removed = true;
    }

    /** The player presses respawn: back at the world spawn, alive. */
    public void respawn(ServerPlayer player) {
        // Respawn always goes to the overworld spawn at x 0.5, y 64, z 0.5 and fires no loader
        // event. Stats and inventory stay as kill left them.
        moveTo(player, Level.OVERWORLD, 0.5, 64, 0.5);
        player.health = 20.0f;
    }

    public void interact(ServerPlayer player, Entity target) {
        fireUseEntity(player, target);
    }

    public void useBlock(ServerPlayer player, BlockPos pos) {
        fireUseBlock(player, pos);
    }

    /** The player uses the stack in their hand. */
    public void useItem(ServerPlayer player, ItemStack stack) {
        // Calls the item's use directly, with the main hand, whatever hand the stack is in. No
        // loader event fires.
        stack.getItem().use(player.level(), player, InteractionHand.MAIN_HAND);
    }

    /** A world save, as the game's autosave or /save-all makes. */
    public void save() {
        // Only the loader's save event fires; no world data is written here.
        fireSave();
    }

    /** The server stops: the client leaves, players leave, the world is saved, the loader is told. */
    public void stop() {
        if (stopped) return;
        stopped = true;
        // The client leaves first, so its disconnect event comes before the server's stopping
        // event.
        if (clientPlayer != null) disconnect();
        fireStopping();
        // Iterates over a copy, because leave removes each player from the live list.
        for (ServerPlayer p : new ArrayList<>(server.getPlayerList().getPlayers())) leave(p);
        // The final save comes after every player has left and before the stopped event, so save
        // listeners no longer see online players.
        fireSave();
        fireStopped();
        // Waits until the game's IO work is idle, so files written while stopping are complete
        // once stop returns.
        net.minecraft.util.Util.awaitIoIdle();
    }

    // === Fabric ===

    static final class FabricHost extends Host {
        FabricHost(Path gameDir, boolean withClient) {
            super(gameDir, withClient);
        }

        @Override protected void loadClientMod() {
            // Clears the client registries, which are shared across games, so a second client
            // start does not keep receivers, keys or HUD elements from the first.
            ClientPlayNetworking.clear();
            KeyMappingHelper.REGISTERED.clear();
            HudElementRegistry.ELEMENTS.clear();
            // A new dispatcher is in place before the initializers run, so commands they add
            // directly land in this game's dispatcher.
            ClientCommands.dispatcher = new com.mojang.brigadier.CommandDispatcher<>();
            for (String cls : entrypoints("client")) ((ClientModInitializer) instantiate(cls)).onInitializeClient();
            // The registration callback fires after every client initializer, so all of their
            // listeners get the dispatcher.
            ClientCommandRegistrationCallback.EVENT.invoker().register(ClientCommands.dispatcher, new CommandBuildContext());
        }

        @Override protected void fireClientTick() { ClientTickEvents.END_CLIENT_TICK.invoker().onEndTick(client); }

        /**
         * The render context passed is an empty anonymous implementation, so it overrides none of
         * the interface's methods.
         */
        @Override protected void fireWorldRendered() { WorldRenderEvents.END.invoker().onEnd(new WorldRenderContext() {}); }

        @Override protected void fireClientDisconnect() {
            ClientPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(client.connection, client);
        }

        @Override protected void clientReceive(CustomPacketPayload payload) { ClientPlayNetworking.receive(payload); }

        /**
         * The client takes every payload type that has a client receiver registered, so login
         * tells the server exactly those channels.
         */
        @Override protected Iterable<Identifier> clientChannels() { return ClientPlayNetworking.receivers(); }

        @Override protected boolean clientCommand(String line) throws CommandSyntaxException {
            // Unknown lines return false so that command() falls back to the server's dispatcher.
            if (!ClientCommands.dispatcher.knows(line)) return false;
            ClientCommands.dispatcher.execute(line, new FabricClientCommandSource(client));
            return true;
        }

        @Override protected void renderHud(GuiGraphicsExtractor g) {
            // Elements draw in the iteration order of the registry's map, and each gets
            // DeltaTracker.ONE.
            HudElementRegistry.ELEMENTS.values().forEach(e -> e.render(g, DeltaTracker.ONE));
        }

        @Override public List<KeyMapping> modKeys() { return KeyMappingHelper.REGISTERED; }

        @Override protected void loadMod() {
            // A fresh game start: no listener, payload type or receiver of an earlier one.
            Event.clearAll();
            // Also clears the payload codecs and server receivers, because these registries
            // outlive one game. Without it, a second start would hold the first game's entries
            // next to its own.
            PayloadTypeRegistry.clientboundPlay().codecs.clear();
            PayloadTypeRegistry.serverboundPlay().codecs.clear();
            ServerPlayNetworking.clear();
            // The config folder is set before any initializer runs, so the mod reads and writes
            // config under this game's folder.
            FabricLoader.getInstance().configDir = gameDir.resolve("config");
            // Main entry points come from fabric.mod.json and are built with their no-argument
            // constructor, then initialized in the listed order.
            for (String cls : entrypoints("main")) {
                ((ModInitializer) instantiate(cls)).onInitialize();
            }
        }

        @Override protected void startServer() {
            // Commands are registered with the INTEGRATED selection for both dedicated and client
            // games, before the starting and started events.
            CommandRegistrationCallback.EVENT.invoker().register(server.commands, new CommandBuildContext(),
                    Commands.CommandSelection.INTEGRATED);
            ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(server);
            ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(server);
        }

        @Override protected void fireTick() { ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(server); }

        @Override protected void fireJoin(ServerPlayer p) {
            // The packet sender handed to join listeners is an empty anonymous implementation.
            ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(p.connection, new net.fabricmc.fabric.api.networking.v1.PacketSender() {}, server);
        }

        @Override protected void fireLeave(ServerPlayer p) { ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(p.connection, server); }

        /**
         * BEFORE_SAVE gets the server followed by true and false as its two flags, the same on
         * every save.
         */
        @Override protected void fireSave() { ServerLifecycleEvents.BEFORE_SAVE.invoker().onBeforeSave(server, true, false); }

        @Override protected void fireStopping() { ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(server); }

        @Override protected void fireStopped() { ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(server); }

        @Override protected boolean fireDeath(LivingEntity e, DamageSource s) {
            // Listeners get 20.0f as the damage amount. A false from any of them vetoes the death
            // in kill.
            return ServerLivingEntityEvents.ALLOW_DEATH.invoker().allowDeath(e, s, 20.0f);
        }

        @Override protected void fireAfterDeath(LivingEntity e, DamageSource s) { ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(e, s); }

        @Override protected void fireUseEntity(ServerPlayer p, Entity t) {
            // The hit result carries only the target entity.
            UseEntityCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, t, new EntityHitResult(t));
        }

        @Override protected void fireUseBlock(ServerPlayer p, BlockPos pos) {
            UseBlockCallback.EVENT.invoker().interact(p, p.level(), InteractionHand.MAIN_HAND, new BlockHitResult(pos));
        }

        @Override protected PayloadCodecs clientbound() { return PayloadTypeRegistry.clientboundPlay().codecs; }

        /**
         * Raw bytes from the client go to Fabric's server networking for decoding and dispatch.
         */
        @Override public void fromClient(ServerPlayer p, byte[] bytes) { ServerPlayNetworking.receive(p, bytes); }

        @Override public void fromClient(ServerPlayer p, CustomPacketPayload payload) {
            // The payload is encoded with the serverbound codecs and then goes the byte route, so
            // a payload type with no serverbound codec cannot be sent this way.
            fromClient(p, PayloadTypeRegistry.serverboundPlay().codecs.encode(payload));
        }

        /** The entry point classes fabric.mod.json names for one side ("main" or "client"). */
        static List<String> entrypoints(String side) {
            // fabric.mod.json is read from the classpath. The file must exist and list an array of
            // class names under entrypoints for the side asked for.
            try (var in = Host.class.getClassLoader().getResourceAsStream("fabric.mod.json")) {
                List<String> out = new ArrayList<>();
                // Each array element must be a plain string naming a class; the list keeps the
                // file's order.
                for (JsonElement e : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8))
                        .getAsJsonObject().getAsJsonObject("entrypoints").getAsJsonArray(side)) {
                    out.add(e.getAsString());
                }
                return out;
            } catch (IOException e) {
                // A read failure surfaces as an unchecked exception, so start fails rather than
                // running without entry points.
                throw new IllegalStateException("Could not read fabric.mod.json", e);
            }
        }
    }

    // === NeoForge ===

    static final class NeoForgeHost extends Host {
        /**
         * The mod bus accepts only events marked as IModBusEvent. Mod classes get it through their
         * constructor, and the host posts registration events on it.
         */
        final IEventBus modBus = BusBuilder.builder().markerType(IModBusEvent.class).build();
        /**
         * The side is kept here because loadMod, called from start, needs it to choose client or
         * dedicated-server mod classes.
         */
        final boolean withClient;
        /**
         * The HUD-layer and key-mapping events are kept as fields, so the HUD drawn later and
         * modKeys read what listeners registered into them.
         */
        final RegisterGuiLayersEvent layers = new RegisterGuiLayersEvent();
        final RegisterKeyMappingsEvent keys = new RegisterKeyMappingsEvent();
        com.mojang.brigadier.CommandDispatcher<net.minecraft.commands.CommandSourceStack> clientCommands;

        NeoForgeHost(Path gameDir, boolean withClient) {
            super(gameDir, withClient);
            this.withClient = withClient;
        }

        /** The client's registration events, after the mod classes are built. */
        @Override protected void loadClientMod() {
            // Client payload handlers from an earlier game are cleared before the registration
            // event is posted again.
            RegisterClientPayloadHandlersEvent.clear();
            modBus.post(new RegisterClientPayloadHandlersEvent());
            modBus.post(keys);
            modBus.post(layers);
            // A new client command dispatcher each time, so commands from an earlier game are
            // gone. Listeners fill it through RegisterClientCommandsEvent on the game bus.
            clientCommands = new com.mojang.brigadier.CommandDispatcher<>();
            NeoForge.EVENT_BUS.post(new RegisterClientCommandsEvent(clientCommands));
        }

        @Override protected void fireClientTick() { NeoForge.EVENT_BUS.post(new ClientTickEvent.Post()); }

        @Override protected void fireWorldRendered() { NeoForge.EVENT_BUS.post(new RenderLevelStageEvent.AfterLevel()); }

        @Override protected void fireClientDisconnect() { NeoForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut()); }

        @Override protected void clientReceive(CustomPacketPayload payload) { RegisterClientPayloadHandlersEvent.receive(payload); }

        /**
         * The client channels are every registered clientbound payload id, the same set that join
         * announces.
         */
        @Override protected Iterable<Identifier> clientChannels() { return PayloadRegistrar.CLIENTBOUND.ids(); }

        @Override protected boolean clientCommand(String line) throws CommandSyntaxException {
            if (!clientCommands.knows(line)) return false;
            // Client commands run with a source stack built from null.
            clientCommands.execute(line, new net.minecraft.commands.CommandSourceStack(null));
            return true;
        }

        @Override protected void renderHud(GuiGraphicsExtractor g) {
            layers.layers.values().forEach(l -> l.render(g, DeltaTracker.ONE));
        }

        @Override public List<KeyMapping> modKeys() { return keys.mappings; }

        @Override protected void loadMod() {
            // A fresh game start: a new game bus and no payloads of an earlier one.
            NeoForge.EVENT_BUS = BusBuilder.builder().build();
            // Clears payloads from an earlier game, after the game bus has been replaced.
            PayloadRegistrar.clear();
            // Game and config folders are set before any mod class is built, so constructors that
            // read them see this game.
            FMLPaths.GAMEDIR.set(gameDir);
            FMLPaths.CONFIGDIR.set(gameDir.resolve("config"));
            // Each @Mod class for this side is built with the mod bus as its one constructor
            // argument. Classes come in the sorted order from modClasses.
            for (Class<?> c : modClasses(withClient ? Dist.CLIENT : Dist.DEDICATED_SERVER)) instantiate(c.getName(), modBus);
            // Item and creative-tab registration come before payload registration. The events are
            // posted on the mod bus once the constructors have added their listeners.
            modBus.post(new RegisterEvent(BuiltInRegistries.ITEM));
            modBus.post(new RegisterEvent(BuiltInRegistries.CREATIVE_MODE_TAB));
            modBus.post(new RegisterPayloadHandlersEvent(MOD_ID));
        }

        @Override protected void startServer() {
            // Commands go onto the server's dispatcher before the starting and started events.
            NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.commands));
            NeoForge.EVENT_BUS.post(new ServerStartingEvent(server));
            NeoForge.EVENT_BUS.post(new ServerStartedEvent(server));
        }

        @Override protected void fireTick() { NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(server)); }

        @Override protected void fireJoin(ServerPlayer p) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(p)); }

        @Override protected void fireLeave(ServerPlayer p) { NeoForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedOutEvent(p)); }

        @Override protected void fireSave() {
            // One Save event per level, three for the world createWorld builds.
            for (ServerLevel level : server.getAllLevels()) NeoForge.EVENT_BUS.post(new LevelEvent.Save(level));
        }

        @Override protected void fireStopping() { NeoForge.EVENT_BUS.post(new ServerStoppingEvent(server)); }

        @Override protected void fireStopped() { NeoForge.EVENT_BUS.post(new ServerStoppedEvent(server)); }

        @Override protected boolean fireDeath(LivingEntity e, DamageSource s) {
            // A listener that cancels the event vetoes the death in kill.
            return !NeoForge.EVENT_BUS.post(new LivingDeathEvent(e, s)).isCanceled();
        }

        @Override protected void fireAfterDeath(LivingEntity e, DamageSource s) {
        }

        @Override protected void fireUseEntity(ServerPlayer p, Entity t) { NeoForge.EVENT_BUS.post(new PlayerInteractEvent.EntityInteract(p, t)); }

        /**
         * The block event carries only the player and the position; the hand is not passed.
         */
        @Override protected void fireUseBlock(ServerPlayer p, BlockPos pos) { NeoForge.EVENT_BUS.post(new PlayerInteractEvent.RightClickBlock(p, pos)); }

        @Override protected PayloadCodecs clientbound() { return PayloadRegistrar.CLIENTBOUND; }

        @Override public void fromClient(ServerPlayer p, byte[] bytes) { PayloadRegistrar.receiveOnServer(p, bytes); }

        @Override public void fromClient(ServerPlayer p, CustomPacketPayload payload) {
            // The payload is encoded with the serverbound registrar and then goes the byte route,
            // like bytes from a real client.
            fromClient(p, PayloadRegistrar.SERVERBOUND.encode(payload));
        }

        /** The @Mod classes beside META-INF/neoforge.mods.toml that load on this side. */
        static List<Class<?>> modClasses(Dist dist) {
            List<Class<?>> out = new ArrayList<>();
            try {
                // The scan root is the folder holding META-INF, two levels up from the toml.
                // Converting the resource to a Path requires it to be on the file system, not
                // inside a jar.
                Path root = Path.of(Host.class.getClassLoader().getResource("META-INF/neoforge.mods.toml").toURI())
                        .getParent().getParent();
                try (Stream<Path> files = Files.walk(root)) {
                    // Class files are sorted by path, so mod classes load in a stable order.
                    for (Path f : files.filter(f -> f.toString().endsWith(".class")).sorted().toList()) {
                        // The class name is the relative path with separators turned into dots and
                        // ".class" removed. For example, a/b/C.class becomes a.b.C.
                        String name = root.relativize(f).toString().replace('/', '.').replaceAll("\\.class$", "");
                        // Loads without initializing, so scanning does not run the static
                        // initializers of classes that are not mods.
                        Class<?> c = Class.forName(name, false, Host.class.getClassLoader());
                        Mod mod = c.getAnnotation(Mod.class);
                        // A class is kept only if its @Mod dist list includes this side.
                        if (mod != null && List.of(mod.dist()).contains(dist)) out.add(c);
                    }
                }
            } catch (IOException | URISyntaxException | ClassNotFoundException e) {
                // Scan failures surface as one unchecked exception, and start does not continue
                // with a partial list.
                throw new IllegalStateException("Could not scan the mod's classes", e);
            }
            return out;
        }
    }

    /**
     * Builds the class with the first public constructor that getConstructors returns with as many
     * parameters as arguments given. Parameter types are not checked.
     */
    static Object instantiate(String className, Object... args) {
        try {
            Class<?> c = Class.forName(className);
            for (var ctor : c.getConstructors()) {
                // The Fabric host passes no arguments and gets a no-argument constructor, while
                // the NeoForge host passes the mod bus and needs a one-argument one.
                if (ctor.getParameterCount() == args.length) return ctor.newInstance(args);
            }
            // Reached when no public constructor has the matching parameter count.
            throw new IllegalStateException("No constructor for " + className);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("Could not create " + className, e);
        }
    }
}
