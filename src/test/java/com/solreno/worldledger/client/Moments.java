package com.solreno.worldledger.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.platform.NativeImage;
import com.solreno.worldledger.client.moment.MomentStore;
import com.solreno.worldledger.client.screen.WorldLedgerScreen;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;
import com.solreno.worldledger.network.DeleteMemoryPayload;
import com.solreno.worldledger.server.MemoryStore;

import example.Host;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Moment pictures, taken at the end of world rendering. Pictures keep 15 seconds apart for the whole
 * game, so each loader runs in a JVM of its own (see the two subclasses).
 */
abstract class Moments {
    @TempDir
    Path dir;

    abstract String loader();

    /** The picture once it is fully written; null before. */
    private static NativeImage read(Path file) {
        try (InputStream in = Files.newInputStream(file)) {
            return NativeImage.read(in);
        } catch (IOException e) {
            return null;
        }
    }

    static Path picture(Host host, String key) {
        return host.gameDir.resolve("worldledger/moments/sp-world").resolve(
                com.solreno.worldledger.memory.MomentRules.fileName(key));
    }

    @Test
    void momentsArePicturedAsPngsWithinTheirLimitsAndGoWithTheirMemory() throws IOException {
        Host host = Host.startClient(loader(), dir);
        WorldLedgerConfig.get().milestoneScreenshots = false;
        ServerPlayer p = host.play("Steve");
        Path biome = picture(host, "biome_minecraft:plains");
        ClientJobsTest.await(host, () -> read(biome) != null);
        NativeImage img = read(biome);
        assertEquals(320, img.getWidth());
        assertEquals(180, img.getHeight());
        assertEquals(0xFF70B0E0, img.getPixel(10, 10)); // sky above: the GPU's bottom row first came out right
        assertEquals(0xFF4A8B3D, img.getPixel(10, 170)); // grass below
        host.tick(100); // the arrival: a milestone, no picture while milestone pictures are off

        host.kill(p, new DamageSource(new DamageType("fall"), null, null));
        MemoryEntry death = ClientLedger.byId(MemoryStore.memories(p).get(0).id); // the newest recorded
        ClientJobsTest.await(host, () -> read(picture(host, death.id)) != null);
        host.respawn(p);
        Mob rex = new Mob(EntityType.WOLF, p.level());
        rex.customName = Component.literal("Rex");
        host.interact(p, rex); // within 15 s of the last picture: it waits, then expires
        host.tick(210);
        String petId = ClientLedger.memories().stream().filter(e -> e.type == MemoryType.ENTITIES).findFirst().orElseThrow().id;
        assertFalse(MomentStore.has(petId));
        try (var files = Files.list(biome.getParent())) {
            assertEquals(2, files.count());
        }

        ClientJobsTest.openLedger(host);
        host.pressKey(WorldLedgerClient.LEDGER_KEY);
        host.tick(1);
        WorldLedgerScreen screen = (WorldLedgerScreen) host.client.gui.screen();
        screen.selectForTest(death.id);
        assertTrue(host.frame(-1, -1).textures.contains(MomentStore.picture(death.id).thumb()));
        screen.onClose();

        host.fromClient(p, new DeleteMemoryPayload(death.id));
        ClientJobsTest.await(host, () -> !Files.exists(picture(host, death.id)));
        host.disconnect();
        assertFalse(MomentStore.has("biome_minecraft:plains"));
        host.stop();
    }

}
