/*
 * Drives the recorders through Host events and ticks instead of client payloads: structure entry,
 * deaths and recovery, advancements and counted milestones, collection finds, pets, container
 * snapshots, day closing, sessions and rumours. Each parameterized test runs once per loader name
 * on a fresh Host in the temp directory. It asserts on the ledger that MemoryStore holds and on
 * the payloads the player received. Tick counts are sized so the periodic scans get a chance to
 * run. Several tests set a first baseline with an early tick and check only the change made after
 * it.
 */
package com.solreno.worldledger.server;

import static com.solreno.worldledger.Wire.last;
import static com.solreno.worldledger.Wire.received;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.PlayerLedger;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.network.BreadcrumbsPayload;
import com.solreno.worldledger.network.CollectionPayload;
import com.solreno.worldledger.network.CollectionUnlockPayload;
import com.solreno.worldledger.network.DaysPayload;
import com.solreno.worldledger.network.DeathRecapPayload;
import com.solreno.worldledger.network.MemoryRemovePayload;
import com.solreno.worldledger.network.MemoryUpsertPayload;
import com.solreno.worldledger.network.RumoursPayload;

import example.Host;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.enchantment.EnchantmentEffectComponents;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.properties.ChestType;
import net.minecraft.world.level.gamerules.GameRules;
import org.junit.jupiter.api.io.TempDir;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.ValueSource;

/** What the server records by itself, driven by loader events and server ticks. */
class RecordersTest {
    /**
     * JUnit supplies this directory, which Host uses for its stored data.
     */
    @TempDir
    Path dir;

    /**
     * Collects the entries of every upsert the player received, in arrival order, keeping only the
     * given type. Repeated upserts of one entry are each counted.
     */
    private static List<MemoryEntry> upserts(ServerPlayer p, MemoryType type) {
        return received(p, MemoryUpsertPayload.class).stream().map(MemoryUpsertPayload::entry).filter(e -> e.type == type).toList();
    }

    /**
     * Returns the entries of this type that are in the player's ledger now.
     */
    private static List<MemoryEntry> stored(ServerPlayer p, MemoryType type) {
        return MemoryStore.memories(p).stream().filter(e -> e.type == type).toList();
    }

    /**
     * Returns the kind of the newest breadcrumb, which sits at index 0 of the last trail sent.
     */
    private static String lastCrumb(ServerPlayer p) {
        return last(p, BreadcrumbsPayload.class).crumbs().get(0).kind;
    }

    /**
     * Two plains villages and a stronghold are placed as boxes. A pending plains-village rumour is
     * seeded so the test can check that the find lifts it.
     */
    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void placesAreRecordedInsideStructuresWithCrumbCollectionRumourAndDay(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        host.placeStructure(Level.OVERWORLD, "village_plains", 100, 60, 100, 130, 80, 130);
        host.placeStructure(Level.OVERWORLD, "village_plains", 300, 60, 300, 330, 80, 330);
        host.placeStructure(Level.OVERWORLD, "stronghold", 500, 0, 500, 540, 40, 540);
        MemoryStore.ledger(p).rumours.add(new Rumour("minecraft:village_plains", "minecraft:overworld", 0, 0, 90, 90, System.currentTimeMillis()));
        host.tick(200); // the day book takes its baseline
        WorldLedgerConfig.get().ignoredStructures.add("minecraft:stronghold");

        host.moveTo(p, Level.OVERWORLD, 110, 64, 110);
        host.tick(60);
        // Entering the first village stores a titled place with the structure id as ref. It leaves
        // a "structure" crumb and sends one category-1 collection unlock. It clears the village
        // rumour on both the server and the client, and counts one village for the day.
        MemoryEntry place = stored(p, MemoryType.PLACES).get(0);
        assertEquals("Plains Village", place.title);
        assertEquals("minecraft:village_plains", place.ref);
        assertEquals("structure", lastCrumb(p));
        assertEquals(1, received(p, CollectionUnlockPayload.class).stream().filter(u -> u.category() == 1).count());
        assertTrue(MemoryStore.ledger(p).rumours.isEmpty());
        assertTrue(last(p, RumoursPayload.class).rumours().isEmpty());
        assertEquals(1, MemoryStore.ledger(p).dayStart.villages);

        // The second village adds a place and a day count but no second unlock. The stronghold is
        // skipped while ignored, and nothing more is recorded once structure tracking is off. That
        // leaves two places and two villages.
        host.moveTo(p, Level.OVERWORLD, 310, 64, 310); // a second village: a second place, no second find
        host.tick(60);
        host.moveTo(p, Level.OVERWORLD, 510, 20, 510); // ignored
        host.tick(60);
        WorldLedgerConfig.get().ignoredStructures.clear();
        WorldLedgerConfig.get().trackStructures = false;
        host.tick(60);
        assertEquals(2, stored(p, MemoryType.PLACES).size());
        assertEquals(1, received(p, CollectionUnlockPayload.class).stream().filter(u -> u.category() == 1).count());
        assertEquals(2, MemoryStore.ledger(p).dayStart.villages);

        // Changing dimension leaves a "dimension" crumb.
        host.moveTo(p, Level.NETHER, 0, 64, 0);
        host.tick(20);
        assertEquals("dimension", lastCrumb(p));
        host.stop();
    }

    /**
     * Builds a "mob" damage source with the killer as both direct and causing entity.
     */
    private static DamageSource slainBy(net.minecraft.world.entity.Entity killer) {
        return new DamageSource(new DamageType("mob"), killer, killer);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void deathsAreRecordedRecappedPinnedAndRecovered(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        MemoryStore.markStarted(p);
        p.experienceLevel = 7;
        // The two diamond stacks, 3 plus 2, should merge into one count of 5. The sword carries
        // PREVENT_EQUIPMENT_DROP, so it is left out of the recorded drops.
        p.getInventory().setItem(0, new ItemStack(Items.DIAMOND, 3));
        p.getInventory().setItem(1, new ItemStack(Items.DIAMOND, 2));
        ItemStack cursed = new ItemStack(Items.IRON_SWORD);
        cursed.effects.add(EnchantmentEffectComponents.PREVENT_EQUIPMENT_DROP);
        p.getInventory().setItem(2, cursed);
        p.level().biome = host.biome("forest");
        host.moveTo(p, Level.OVERWORLD, 40.5, 70, 40.5);
        Mob zombie = new Mob(EntityType.ZOMBIE, p.level());
        host.kill(p, slainBy(zombie));

        // The death records the merged drops, the zombie as entity killer, the biome, experience
        // level 7, session 1 and x = 40 from 40.5. No recap is sent before respawn.
        MemoryEntry death = stored(p, MemoryType.DEATHS).get(0);
        assertEquals(List.of(new MemoryEntry.ItemCount("minecraft:diamond", 5)), death.items);
        assertEquals("entity:minecraft:zombie", death.killer);
        assertEquals("minecraft:forest", death.biome);
        assertEquals(7, death.xp);
        assertEquals(1, death.session);
        assertEquals(40, death.x);
        assertEquals("death", lastCrumb(p));
        assertTrue(received(p, DeathRecapPayload.class).isEmpty());

        // Respawning and one tick send the recap for this death. They also send a chat line whose
        // click runs "/memory grave".
        host.respawn(p);
        host.tick(1);
        assertEquals(death.id, received(p, DeathRecapPayload.class).get(0).memoryId());
        Component line = p.messages.get(p.messages.size() - 1);
        assertTrue(line.getSiblings().stream().anyMatch(c -> c.getStyle().clickEvent() instanceof ClickEvent.RunCommand r
                && r.command().equals("/memory grave")));

        // With keepInventory on, nothing drops. The second death stores null items with ref
        // "keep_inventory", and a fall with no entity is recorded as "cause:fall".
        p.level().getGameRules().set(GameRules.KEEP_INVENTORY, true);
        p.getInventory().setItem(3, new ItemStack(Items.EMERALD));
        host.moveTo(p, Level.OVERWORLD, -60.5, 64, -60.5);
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        MemoryEntry second = stored(p, MemoryType.DEATHS).get(0);
        assertNull(second.items);
        assertEquals("keep_inventory", second.ref);
        assertEquals("cause:fall", second.killer);
        host.respawn(p);

        // "/memory grave" pins the newest death. Twenty ticks away from it do not recover it.
        host.command(p, "/memory grave");
        assertTrue(second.pinned);
        host.tick(20);
        assertFalse(second.recovered);
        // Standing at block (-58, 66, -61), three blocks east and two up from the death block
        // (-61, 64, -61), marks the death recovered. It also unpins it and leaves a "recovered"
        // crumb.
        host.moveTo(p, Level.OVERWORLD, -57.5, 66, -60.5);
        host.tick(20);
        assertTrue(second.recovered);
        assertFalse(second.pinned);
        assertEquals("recovered", lastCrumb(p));
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void milestonesAdvancementsWitherAndCountedSteps(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Veteran");
        // The first 1,200 ticks let the counted milestones take their baselines. The iron
        // advancement ends up banked in milestones with no timeline entry.
        Host.addStat(p, Stats.PLAY_TIME, 10_000); // a veteran: no arrival, held advancements banked silently
        var iron = host.server.getAdvancements().get(Identifier.withDefaultNamespace("story/smelt_iron"));
        p.getAdvancements().award(iron, "done");
        host.tick(1200); // the counted milestones take their baselines
        assertTrue(MemoryStore.ledger(p).milestones.contains("iron"));
        assertTrue(stored(p, MemoryType.TIMELINE).isEmpty());

        // Two more advancements and two Wither kills are added, and the stone count jumps to
        // 12,000. This passes several mined steps, but only the highest new one, 10,000, is
        // recorded. Both Withers together give one "wither" entry.
        p.getAdvancements().award(host.server.getAdvancements().get(Identifier.withDefaultNamespace("story/mine_diamond")), "done");
        p.getAdvancements().award(host.server.getAdvancements().get(Identifier.withDefaultNamespace("story/enter_the_nether")), "done");
        host.tick(100);
        host.kill(new WitherBoss(p.level()), slainBy(p));
        host.kill(new WitherBoss(p.level()), slainBy(p));
        p.getStats().setValue(Stats.BLOCK_MINED.get(Blocks.STONE), 12_000);
        host.tick(1200);
        List<String> refs = stored(p, MemoryType.TIMELINE).stream().map(e -> e.ref).toList();
        assertTrue(refs.containsAll(List.of("diamonds", "nether", "wither", "count_mined_10000")));
        // Four stored entries and exactly four timeline upserts, so the silently banked iron is
        // never sent to the client.
        assertEquals(4, refs.size());
        assertEquals(4, upserts(p, MemoryType.TIMELINE).size());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void collectionIsCataloguedFoundOnceAnnouncedAndBackfilled(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        // The test catalogue has five biomes. Three found means 60 percent, which is why the 50
        // percent advancement is done and the 100 percent one is not.
        assertEquals(5, CollectionTracker.catalog(CollectionLog.Category.BIOMES).size());
        host.tick(20);
        // Block (100, 100) lies in chunk (6, 6), since 100 / 16 rounds down to 6. Putting desert
        // there makes the move below a desert find. The second 20-tick wait in the same spot finds
        // nothing new.
        p.level().biomes.put(net.minecraft.world.level.ChunkPos.asLong(6, 6), host.biome("desert"));
        host.moveTo(p, Level.OVERWORLD, 100, 64, 100);
        host.tick(20);
        host.tick(20);
        host.moveTo(p, Level.NETHER, 0, 64, 0);
        host.tick(20);
        host.kill(new Mob(EntityType.COW, p.level()), slainBy(p));
        host.kill(new Mob(EntityType.COW, p.level()), slainBy(p));
        // Finds from the FIRSTS category are filtered out. The rest arrive in order: plains at the
        // start, desert, the Nether biome and dimension, then a single cow for two cow kills.
        List<String> found = received(p, CollectionUnlockPayload.class).stream()
                .filter(u -> u.category() != CollectionLog.Category.FIRSTS.ordinal()).map(CollectionUnlockPayload::id).toList();
        assertEquals(List.of("minecraft:plains", "minecraft:desert", "minecraft:nether_wastes", "minecraft:the_nether",
                "minecraft:cow"), found);
        // 3 of 5 biomes crosses 25 and 50 percent, not 100
        assertTrue(p.getAdvancements().getOrStartProgress(host.server.getAdvancements().get(WorldLedger.id("biomes_50"))).isDone());
        assertFalse(p.getAdvancements().getOrStartProgress(host.server.getAdvancements().get(WorldLedger.id("biomes_100"))).isDone());

        // A joining player's ledger is backfilled once: biomes from Adventuring Time, mobs from the kill stats.
        ServerPlayer alex = host.playerData("Alex");
        alex.getAdvancements().award(host.server.getAdvancements().get(Identifier.withDefaultNamespace("adventure/adventuring_time")), "minecraft:forest");
        alex.getStats().setValue(Stats.ENTITY_KILLED.get(EntityType.ZOMBIE), 1);
        host.join("Alex");
        CollectionPayload sync = received(alex, CollectionPayload.class).get(0);
        assertEquals(List.of("minecraft:forest"), sync.sections().get(0).found());
        assertEquals(List.of("minecraft:zombie"), sync.sections().get(3).found());
        assertTrue(received(alex, CollectionUnlockPayload.class).isEmpty());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void petsAreRememberedAndTheirDeathsMarkThemLost(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        TamableAnimal wolf = new TamableAnimal(EntityType.WOLF, p.level());
        wolf.owner = p.getUUID();
        Mob named = new Mob(EntityType.COW, p.level());
        named.customName = Component.literal("Bessie");
        Mob wild = new Mob(EntityType.COW, p.level());
        host.interact(p, wolf);
        host.interact(p, named);
        host.interact(p, wild);
        assertEquals(2, stored(p, MemoryType.ENTITIES).size());
        assertEquals("Bessie", stored(p, MemoryType.ENTITIES).get(0).title);
        assertEquals("pet", lastCrumb(p));

        // The wolf's death stores its killer on the entry keyed by the wolf's UUID, and that entry
        // is the last entity upsert sent.
        host.kill(wolf, slainBy(new Mob(EntityType.SKELETON, p.level())));
        MemoryEntry lost = MemoryStore.findByKey(p, "entity:" + wolf.getUUID());
        assertEquals("entity:minecraft:skeleton", lost.killer);
        assertEquals(lost.id, upserts(p, MemoryType.ENTITIES).get(upserts(p, MemoryType.ENTITIES).size() - 1).id);

        TamableAnimal cat = new TamableAnimal(EntityType.CAT, p.level());
        cat.owner = p.getUUID();
        host.interact(p, cat);
        // After the owner leaves, the cat's death is still written to the ledger found through
        // ledgerIfPresent.
        host.leave(p); // the owner is offline, the ledger stays loaded
        host.kill(cat, slainBy(new Mob(EntityType.ZOMBIE, cat.level())));
        assertEquals("entity:minecraft:zombie", MemoryStore.ledgerIfPresent(p.getUUID()).memories.stream()
                .filter(e -> ("entity:" + cat.getUUID()).equals(e.key)).findFirst().orElseThrow().killer);
        host.stop();
    }

    /**
     * Creates a north-facing chest block entity of the given half type. It registers the block
     * entity in the level's map so block use and the recorder can find it at that position.
     */
    private static ChestBlockEntity chest(ServerPlayer p, BlockPos pos, ChestType type) {
        var state = Blocks.CHEST.defaultBlockState().setValue(ChestBlock.TYPE, type).setValue(ChestBlock.FACING, Direction.NORTH);
        ChestBlockEntity be = new ChestBlockEntity(p.level(), pos, state);
        p.level().blockEntities.put(pos, be);
        return be;
    }

    /**
     * Uses the block, then shows the menu for one tick so the recorder sees it open. It then
     * returns to the inventory menu for one tick so the close is seen and the snapshot taken.
     */
    private static void open(Host host, ServerPlayer p, BlockPos pos, net.minecraft.world.inventory.AbstractContainerMenu menu) {
        host.useBlock(p, pos);
        p.containerMenu = menu;
        host.tick(1);
        p.containerMenu = p.inventoryMenu;
        host.tick(1);
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void containersAreSnapshotOnCloseAndForgottenWhenEmptiedOrBroken(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        BlockPos single = new BlockPos(5, 64, 5);
        ChestBlockEntity one = chest(p, single, ChestType.SINGLE);
        // Iron 10 plus 6 is summed to 16, and bone follows it. The two stacks are merged into one
        // count.
        one.setItem(0, new ItemStack(Items.IRON_INGOT, 10));
        one.setItem(1, new ItemStack(Items.IRON_INGOT, 6));
        one.setItem(2, new ItemStack(Items.BONE, 1));
        open(host, p, single, new ChestMenu(one));
        MemoryEntry snap = stored(p, MemoryType.STORAGE).get(0);
        assertEquals(List.of(new MemoryEntry.ItemCount("minecraft:iron_ingot", 16), new MemoryEntry.ItemCount("minecraft:bone", 1)), snap.items);
        assertEquals("storage", lastCrumb(p));

        // A double chest: the right half at x=10 faces north, its left half is at x=9.
        ChestBlockEntity right = chest(p, new BlockPos(10, 64, 5), ChestType.RIGHT);
        ChestBlockEntity left = chest(p, new BlockPos(9, 64, 5), ChestType.LEFT);
        left.setItem(0, new ItemStack(Items.DIAMOND, 4));
        // Opening the double chest from each half leaves one stored entry with number 2 rather
        // than one entry per half.
        open(host, p, right.getBlockPos(), new ChestMenu(new CompoundContainer(left, right)));
        open(host, p, left.getBlockPos(), new ChestMenu(new CompoundContainer(left, right)));
        assertEquals(1, stored(p, MemoryType.STORAGE).stream().filter(e -> e.number == 2).count());

        ChestBlockEntity box = new ChestBlockEntity(p.level(), new BlockPos(0, 64, 9), Blocks.SHULKER_BOX.defaultBlockState());
        box.setItem(3, new ItemStack(Items.FEATHER, 2));
        open(host, p, box.getBlockPos(), new ShulkerBoxMenu(box));
        EnderChestBlockEntity ender = new EnderChestBlockEntity(p.level(), new BlockPos(0, 64, 12));
        p.level().blockEntities.put(ender.getBlockPos(), ender);
        p.getEnderChestInventory().setItem(0, new ItemStack(Items.EMERALD, 9));
        p.getEnderChestInventory().activeChest = ender;
        // The ender chest entry is keyed "storage:ender_chest" and placed at the position of the
        // active ender chest, z = 12. That makes four storage entries: single chest, double chest,
        // shulker box and ender chest.
        open(host, p, ender.getBlockPos(), new ChestMenu(p.getEnderChestInventory()));
        assertEquals(4, stored(p, MemoryType.STORAGE).size());
        assertEquals(12, MemoryStore.findByKey(p, "storage:ender_chest").z);

        // Emptying the single chest and marking the box removed forgets both when they are next
        // closed. That leaves two entries and sends two removal payloads.
        one.setItem(0, ItemStack.EMPTY);
        one.setItem(1, ItemStack.EMPTY);
        one.setItem(2, ItemStack.EMPTY);
        open(host, p, single, new ChestMenu(one)); // emptied
        box.setRemoved();
        open(host, p, box.getBlockPos(), new ShulkerBoxMenu(box)); // broken
        assertEquals(2, stored(p, MemoryType.STORAGE).size());
        assertEquals(2, received(p, MemoryRemovePayload.class).size());

        // Leaving and stopping close out a chest that is still open.
        host.useBlock(p, left.getBlockPos());
        p.containerMenu = new ChestMenu(new CompoundContainer(left, right));
        left.setItem(1, new ItemStack(Items.BOOK, 1));
        host.tick(1);
        host.leave(p);
        assertEquals(2, MemoryStore.findByKey(p, "storage:minecraft:overworld:9,64,5").items.size());
        host.join("Steve");
        host.useBlock(p, ender.getBlockPos());
        p.containerMenu = new ChestMenu(p.getEnderChestInventory());
        p.getEnderChestInventory().setItem(1, new ItemStack(Items.BOOK, 1));
        host.tick(1);
        WorldLedger.onServerStopping(host.server);
        assertEquals(2, MemoryStore.findByKey(p, "storage:ender_chest").items.size());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void daysCloseWithTheirDeltasAndJoinSendsTheKeptDays(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        MemoryStore.markStarted(p);
        host.tick(200); // baseline for day 0
        p.getStats().setValue(Stats.BLOCK_MINED.get(Blocks.STONE), 120);
        Host.addStat(p, Stats.MOB_KILLS, 3);
        host.server.overworld().clockTime = 24_000 * 2 + 10; // two days on
        host.tick(200);
        DaysPayload days = last(p, DaysPayload.class);
        assertTrue(days.announce());
        assertEquals(0, days.days().get(0).day);
        assertEquals(120, days.days().get(0).mined);
        assertEquals(3, days.days().get(0).kills);

        // A second pass on the same day sends no new announcement. On rejoin the one kept day
        // arrives in an unannounced payload.
        host.tick(200); // the same day: nothing new
        assertEquals(1, received(p, DaysPayload.class).stream().filter(DaysPayload::announce).count());
        host.leave(p);
        ServerPlayer back = host.join("Steve");
        DaysPayload onJoin = received(back, DaysPayload.class).get(0);
        assertFalse(onJoin.announce());
        assertEquals(1, onJoin.days().size());
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void sessionsAreNumberedCountedAndClosed(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        host.kill(new Mob(EntityType.ZOMBIE, p.level()), slainBy(p));
        host.kill(new Mob(EntityType.SKELETON, p.level()), slainBy(p));
        host.kill(p, slainBy(new Mob(EntityType.ZOMBIE, p.level())));
        host.respawn(p);
        host.tick(100);
        host.leave(p);
        ServerPlayer back = host.join("Steve");
        var sessions = MemoryStore.ledger(back).sessions;
        assertEquals(2, sessions.size());
        assertEquals(2, sessions.get(1).number);
        assertFalse(sessions.get(0).open());
        assertTrue(sessions.get(1).open());
        assertEquals(2, sessions.get(0).kills);
        assertEquals(1, sessions.get(0).deaths);
        // the arrival, two mobs and the zombie-free first biome are discoveries
        assertTrue(sessions.get(0).discoveries >= 3);
        host.stop();
    }

    @ParameterizedTest
    @ValueSource(strings = {"fabric", "neoforge"})
    void rumoursAreFoundOffThreadLiftedByTheFindAndPrunedWhenOld(String loader) {
        Host host = Host.start(loader, dir);
        ServerPlayer p = host.join("Steve");
        PlayerLedger ledger = MemoryStore.ledger(p);
        ledger.started = true;
        ledger.lastRumourAttempt = 1; // long ago
        ledger.rumours.add(new Rumour("minecraft:fortress", "minecraft:the_nether", 0, 0, 0, 0, 1)); // expired
        ledger.structureTypes.addAll(List.of("minecraft:village_plains", "minecraft:stronghold")); // found already
        p.level().biome = host.biome("desert");
        host.tickUntil(() -> !ledger.rumours.isEmpty() && ledger.rumours.get(0).structure.endsWith("pyramid"), 2000);
        // Only the pyramid rumour remains, so the expired fortress rumour was pruned. The new
        // rumour leaves a "rumour" crumb.
        assertEquals(1, ledger.rumours.size());
        Rumour r = ledger.rumours.get(0);
        assertEquals("minecraft:desert_pyramid", r.structure);
        // The pyramid grid puts one at chunk (7, 7): its middle, block (120, 120), lies south-east.
        assertEquals("se", r.direction);
        assertEquals(0, r.distance);
        assertEquals("rumour", lastCrumb(p));

        // Entering a placed desert pyramid is a find of that structure type, and it removes the
        // rumour.
        host.placeStructure(Level.OVERWORLD, "desert_pyramid", 110, 60, 110, 130, 80, 130);
        host.moveTo(p, Level.OVERWORLD, 120, 64, 120);
        host.tick(60);
        assertTrue(ledger.rumours.isEmpty());
        host.stop();
    }
}
