/*
 * Checks the mod's shipped resources by driving a client host through a session that records a
 * build, a stamp, a death, a named wolf, a rumour and a held book. It then captures the text and
 * textures of every rendered frame, toast, chat and action-bar message. Captured strings are
 * scanned with RAW_KEY for translation keys shown verbatim. Every captured texture, plus every
 * sprite reachable from LedgerArt, must resolve on the test classpath through assertResource.
 * collect adds one frame's output to the two sets the session shares.
 */
package com.solreno.worldledger.client.screen;

import static com.solreno.worldledger.client.screen.Ui.click;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import com.solreno.worldledger.client.ClientLedger;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.CollectionLog;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.memory.Rumour;
import com.solreno.worldledger.memory.Stamp;
import com.solreno.worldledger.network.CreateBuildPayload;
import com.solreno.worldledger.network.EditMemoryPayload;
import com.solreno.worldledger.server.MemoryStore;

import example.Host;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Pattern;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.toasts.Toast;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's resources: English for every key the screens, toasts and messages show, art for every texture. */
class ResourcesTest {
    /**
     * Matches a known prefix, a lowercase segment and a following dot anywhere in a string, so
     * "worldledger.page.atlas" matches while "key.x" does not, because no dot follows "x".
     */
    private static final Pattern RAW_KEY = Pattern.compile("\\b(worldledger|key|item|itemGroup|advancements)\\.[a-z_]+\\.");

    /**
     * JUnit injects a fresh temporary directory for each test, and the host is started in it.
     */
    @TempDir
    Path dir;

    @Test
    void everyPageToastAndMessageReadsInEnglishAndEveryTextureExists() {
        Host host = Host.startClient("neoforge", dir);
        WorldLedgerConfig.get().momentScreenshots = false;
        ServerPlayer p = host.play("Steve");
        host.tick(100);
        Set<String> texts = new LinkedHashSet<>();
        Set<Identifier> textures = new LinkedHashSet<>();
        WorldLedgerScreen s = Ui.open(host); // the help page first
        host.placeStructure(Level.OVERWORLD, "village_plains", -60, 60, -60, -40, 80, -40);
        // The point (-50.5, 64, -50.5) lies inside the box just placed, which spans -60 to -40 on
        // x and z and 60 to 80 on y.
        host.moveTo(p, Level.OVERWORLD, -50.5, 64, -50.5);
        host.tick(60);
        host.fromClient(p, new CreateBuildPayload("Tower", "tall", 0));
        // The server entry's id is used to fetch the client's copy, so the stamp edit below
        // targets the same entry.
        MemoryEntry tower = ClientLedger.byId(MemoryStore.memories(p).get(0).id); // the newest recorded
        host.fromClient(p, new EditMemoryPayload(tower.id, EditMemoryPayload.FIELD_STAMP, Stamp.GEM.id()));
        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        host.respawn(p);
        Mob rex = new Mob(EntityType.WOLF, p.level());
        rex.customName = Component.literal("Rex");
        host.interact(p, rex);
        MemoryStore.ledger(p).rumours.add(new Rumour("minecraft:stronghold", "minecraft:overworld", 0, 0, 900, 10, System.currentTimeMillis()));
        // The rumour is added directly to the server ledger, so it is pushed to the client
        // explicitly.
        com.solreno.worldledger.server.RumourService.sync(p);
        host.tick(20);

        // Views are queued as runnables so that one loop can run each, tick once and capture the
        // frame. They run in sequence, each acting on the state the previous one left.
        List<Runnable> views = new ArrayList<>();
        for (MemoryEntry e : ClientLedger.memories()) views.add(() -> s.selectForTest(e.id));
        views.add(() -> click(s, "worldledger.screen.recent.tooltip"));
        views.add(() -> click(s, "worldledger.screen.new_build.tooltip"));
        views.add(() -> click(s, "worldledger.page.atlas"));
        views.add(() -> click(s, "worldledger.page.scrapbook"));
        views.add(() -> click(s, "worldledger.page.collection"));
        for (CollectionLog.Category c : CollectionLog.Category.values()) views.add(() -> click(s, c.translationKey()));
        views.add(() -> click(s, "worldledger.collection.rumours"));
        views.add(() -> click(s, "worldledger.page.stats"));
        views.add(() -> click(s, "worldledger.stats.toggle.sessions"));
        views.add(() -> click(s, "?"));
        // Captures the help page before switching to the ledger page, where the queued views
        // begin.
        collect(host, texts, textures);
        click(s, "worldledger.page.ledger");
        for (Runnable view : views) {
            view.run();
            host.tick(1);
            collect(host, texts, textures);
        }
        s.onClose();
        // With the screen closed, holding the ledger book in the offhand and ticking captures the
        // in-game frame with the book held.
        p.offhand = com.solreno.worldledger.items.WorldLedgerItems.LEDGER_BOOK.getDefaultInstance();
        host.tick(1);
        collect(host, texts, textures);
        // Each toast is rendered into its own extractor at time 0, and its text and sprites join
        // the same sets.
        for (Toast t : host.client.gui.toastManager().toasts) {
            GuiGraphicsExtractor g = new GuiGraphicsExtractor();
            t.extractRenderState(g, host.client.font, 0);
            texts.addAll(g.texts);
            textures.addAll(g.textures);
        }
        // getString resolves translations, so any message with an unresolved key shows up here as
        // the raw key.
        p.messages.forEach(m -> texts.add(m.getString()));
        p.overlayMessages.forEach(m -> texts.add(m.getString()));
        host.stop();

        // All offenders are gathered before asserting, so one failure lists every raw key as the
        // difference from the empty list.
        List<String> raw = texts.stream().filter(t -> RAW_KEY.matcher(t).find()).toList();
        assertEquals(List.of(), raw);
        for (Identifier id : textures) assertResource(id);
    }

    /**
     * Collects every public static Identifier field of LedgerArt by reflection, plus the sprite
     * for each Stamp and each MemoryType, and checks that each one resolves. It then requires the
     * book's item definition, model and texture on the classpath.
     */
    @Test
    void everySpriteTheArtNamesAndTheBookModelExist() throws IllegalAccessException {
        List<Identifier> named = new ArrayList<>();
        for (Field f : LedgerArt.class.getFields()) {
            // get(null) works because only static fields pass the check, and fields of any other
            // type are skipped.
            if (Modifier.isStatic(f.getModifiers()) && f.getType() == Identifier.class) named.add((Identifier) f.get(null));
        }
        for (Stamp st : Stamp.values()) named.add(LedgerArt.stamp(st));
        for (MemoryType t : MemoryType.values()) named.add(LedgerArt.marker(t));
        for (Identifier id : named) assertResource(id);
        for (String file : List.of("items/ledger_book.json", "models/item/ledger_book.json", "textures/item/ledger_book.png")) {
            // The file name is the failure message, so a missing file is named directly.
            assertNotNull(getClass().getClassLoader().getResource("assets/worldledger/" + file), file);
        }
    }

    private static void collect(Host host, Set<String> texts, Set<Identifier> textures) {
        // The mouse is placed at (-1, -1), outside the screen area.
        GuiGraphicsExtractor g = host.frame(-1, -1);
        texts.addAll(g.texts);
        textures.addAll(g.textures);
    }

    /** A texture path as written, or a GUI sprite by name. */
    private void assertResource(Identifier id) {
        // A path ending in ".png" is kept as written; a sprite name such as "book/tab" becomes
        // "textures/gui/sprites/book/tab.png".
        String path = id.getPath().endsWith(".png") ? id.getPath() : "textures/gui/sprites/" + id.getPath() + ".png";
        // Only the worldledger namespace is checked. The "moment/" test runs on the computed path,
        // so it skips a written ".png" path beginning "moment/" but not a sprite name under
        // "moment/".
        if (!"worldledger".equals(id.getNamespace()) || path.startsWith("moment/")) return;
        assertNotNull(getClass().getClassLoader().getResource("assets/" + id.getNamespace() + "/" + path), id.toString());
    }
}
