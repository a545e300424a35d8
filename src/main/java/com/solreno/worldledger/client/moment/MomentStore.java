package com.solreno.worldledger.client.moment;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.memory.MomentRules;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.FilterMode;

import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.server.IntegratedServer;
import net.minecraft.resources.Identifier;
import net.minecraft.util.Util;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Holds the screenshots, one folder per world, and turns them into textures on
 * demand.
 */
public final class MomentStore {
    public record Picture(Identifier texture, Identifier thumb, int width, int height) {}

    /** How many pictures we keep loaded as textures at once. */
    private static final int MAX_LOADED = 48;

    /** Width of the thumbnail textures. */
    private static final int THUMB_W = 128;

    private static Path folder;

    /** File keys {@link MomentRules#fileName} produces. */
    private static final Set<String> ON_DISK = ConcurrentHashMap.newKeySet();

    /** Files being read off the disk right now. */
    private static final Set<String> LOADING = ConcurrentHashMap.newKeySet();

    /** Files being written right now. A write that lost the race is undone. */
    private static final Set<String> WRITING = ConcurrentHashMap.newKeySet();

    /**
     * Access order, so the first key is the least recently used. A get in picture() counts as use.
     */
    private static final Map<String, Picture> LOADED = new LinkedHashMap<>(16, 0.75f, true);

    /**
     * Bumped when the world goes away. A read already running in the worker thread
     * must not write a picture into the world that <em>follows</em>.
     */
    private static volatile int generation;

    private static int counter;

    private MomentStore() {}

    /** This world's folder, listing what is already on disk. */
    public static Path folder() {
        if (folder == null) {
            Minecraft mc = Minecraft.getInstance();
            if (mc.level == null) {
                return null;
            }
            IntegratedServer server = mc.getSingleplayerServer();
            boolean sp = server != null;
            String name;
            if (server != null) {
                Path root = server.getWorldPath(LevelResource.ROOT).toAbsolutePath().normalize();
                name = root.getFileName() == null ? "world" : root.getFileName().toString();
            } else {
                ServerData data = mc.getCurrentServer();
                name = data == null ? null : data.ip;
            }
            folder = mc.gameDirectory
                    .toPath()
                    .resolve("worldledger")
                    .resolve("moments")
                    .resolve(MomentRules.folderName(sp, name));

            // Note which pictures already exist on disk.
            Path scan = folder;
            // A scan from a previous world must not fill the set of the next one.
            int gen = generation;
            Util.ioPool().execute(() -> {
                if (!Files.isDirectory(scan)) {
                    return;
                }
                try (Stream<Path> files = Files.list(scan)) {
                    files.forEach(p -> {
                        String f = p.getFileName().toString();
                        if (f.endsWith(".png") && gen == generation) {
                            ON_DISK.add(f.substring(0, f.length() - 4));
                        }
                    });
                } catch (Exception e) {
                    WorldLedger.LOGGER.warn("Could not list moment pictures in {}", scan, e);
                }
            });
        }
        return folder;
    }

    /** A world's generation. So an old read does not paint into a new world. */
    public static int generation() {
        return generation;
    }

    public static boolean has(String key) {
        // The first look in a world starts the listing of what its folder already holds.
        folder();
        return key != null && (LOADED.containsKey(key) || ON_DISK.contains(fileKey(key)));
    }

    /**
     * The picture, once it has been read off the disk; until then, {@code null}.
     *
     * <p>Reading happens on the worker thread, not on the thread that draws frames.
     */
    public static Picture picture(String key) {
        if (key == null) {
            return null;
        }
        Picture p = LOADED.get(key);
        if (p != null) {
            return p;
        }
        String fk = fileKey(key);
        // The add fails while a read of this key is running, so each key is read once at a time.
        if (!ON_DISK.contains(fk) || !LOADING.add(key)) {
            return null;
        }
        Path dir = folder();
        if (dir == null) {
            LOADING.remove(key);
            return null;
        }
        Path file = file(dir, key);
        int gen = generation;
        Util.ioPool().execute(() -> {
            // Read and decode on the worker thread.
            NativeImage img = null;
            try (InputStream in = Files.newInputStream(file)) {
                img = NativeImage.read(in);
            } catch (Exception e) {
                // An unreadable file is forgotten, so picture() does not retry it every frame.
                ON_DISK.remove(fk);
                WorldLedger.LOGGER.warn("Could not read moment picture {}", file, e);
            }
            NativeImage loaded = img;
            // GPU work cannot happen off the main thread.
            Minecraft.getInstance().execute(() -> {
                // Cleared on the main thread, so a later picture() call can start a new read only
                // after this one is done.
                LOADING.remove(key);
                if (loaded == null) {
                    return;
                }
                // The world changed while reading; its texture must not be registered.
                if (gen != generation) {
                    loaded.close(); // a different world now
                    return;
                }
                register(key, loaded);
            });
        });
        return null;
    }

    /** Keep a taken picture: show it now, write it to the disk. */
    static void store(String key, NativeImage image) {
        Path dir = folder();
        if (dir == null) {
            image.close();
            return;
        }
        String fk = fileKey(key);
        Path file = file(dir, key);

        // Write a copy, since the image itself becomes the texture.
        NativeImage copy = new NativeImage(image.getWidth(), image.getHeight(), false);
        copy.copyFrom(image);

        register(key, image);
        int gen = generation;
        // Marked before the write is queued, so a delete that comes first can remove the mark.
        WRITING.add(fk);
        Util.ioPool().execute(() -> {
            try {
                Files.createDirectories(dir);
                copy.writeToFile(file);
                // The file is left on disk, but it is not listed for the new world.
                if (gen != generation) {
                    return; // The world changed; it is now mislabelled.
                }
                ON_DISK.add(fk);
                // If the player deleted it while we were writing, that takes
                // priority: the delete must not be undone by this write.
                if (!WRITING.remove(fk)) {
                    ON_DISK.remove(fk);
                    Files.deleteIfExists(file);
                }
            } catch (Exception e) {
                WorldLedger.LOGGER.warn("Could not save moment picture {}", file, e);
            } finally {
                copy.close();
            }
        });
    }

    /** Delete a moment's picture, on the disk and on the GPU. */
    public static void delete(String key) {
        release(key);
        // The field, not folder(), so deleting never creates a folder or starts a disk scan.
        Path dir = folder;
        if (dir == null) {
            return;
        }
        String fk = fileKey(key);
        // If a write is still in flight, removing the name is what keeps the
        // picture deleted; the write undoes itself when it finds the name gone.
        boolean writing = WRITING.remove(fk);
        if (!ON_DISK.remove(fk) || writing) {
            return;
        }
        Path file = file(dir, key);
        Util.ioPool().execute(() -> {
            try {
                Files.deleteIfExists(file);
            } catch (Exception e) {
                WorldLedger.LOGGER.warn("Could not delete moment picture {}", file, e);
            }
        });
    }

    /** The world went away. Free its pictures. */
    public static void clear() {
        // Bumped first, so reads and writes already queued see the change and drop their results.
        generation++;
        for (String key : new ArrayList<>(LOADED.keySet())) {
            release(key);
        }
        LOADED.clear();
        ON_DISK.clear();
        LOADING.clear();
        WRITING.clear();
        folder = null;
    }

    private static void register(String key, NativeImage image) {
        // Never reset, even by clear(), so texture ids stay unique across worlds.
        int n = counter++;
        Identifier id = WorldLedger.id("moment/" + n);
        Identifier thumbId = WorldLedger.id("moment/" + n + "_thumb");
        int w = image.getWidth();
        int h = image.getHeight();

        // A small copy for the thumbnail texture.
        NativeImage thumb = shrink(image, Math.min(THUMB_W, w));

        Minecraft.getInstance()
                .getTextureManager()
                .register(
                        id,
                        new SmoothTexture(
                                "WorldLedger moment " + key,
                                image));
        Minecraft.getInstance()
                .getTextureManager()
                .register(
                        thumbId,
                        new SmoothTexture(
                                "WorldLedger moment thumb " + key,
                                thumb));
        // A key registered again replaces its textures, and the old pair is released.
        Picture old = LOADED.put(key, new Picture(id, thumbId, w, h));
        if (old != null) {
            Minecraft.getInstance().getTextureManager().release(old.texture());
            Minecraft.getInstance().getTextureManager().release(old.thumb());
        }

        // The least recently used picture is dropped; it is read from disk
        // again when someone looks for it.
        while (LOADED.size() > MAX_LOADED) {
            String eldest = LOADED.keySet().iterator().next();
            release(eldest);
        }
    }

    private static void release(String key) {
        Picture p = LOADED.remove(key);
        if (p != null) {
            Minecraft.getInstance().getTextureManager().release(p.texture());
            Minecraft.getInstance().getTextureManager().release(p.thumb());
        }
    }

    /**
     * A copy of the picture at this width, each pixel the average of the source
     * pixels it covers.
     */
    static NativeImage shrink(NativeImage src, int targetW) {
        int sw = src.getWidth();
        int sh = src.getHeight();
        int tw = Math.max(1, targetW);
        // The height keeps the aspect ratio. 1920 × 1080 at width 128 gives 1080 × 128 / 1920 =
        // 72.
        int th = Math.max(1, Math.round((float) sh * tw / sw));
        NativeImage out = new NativeImage(tw, th, false);
        for (int y = 0; y < th; y++) {
            int y0 = y * sh / th;
            // At least one source row, and below one source column, even when enlarging, so n is
            // never zero.
            int y1 = Math.max(y0 + 1, (y + 1) * sh / th);
            for (int x = 0; x < tw; x++) {
                int x0 = x * sw / tw;
                int x1 = Math.max(x0 + 1, (x + 1) * sw / tw);
                long r = 0;
                long g = 0;
                long b = 0;
                int n = 0;
                for (int yy = y0; yy < y1; yy++) {
                    for (int xx = x0; xx < x1; xx++) {
                        int c = src.getPixel(xx, yy);
                        r += (c >> 16) & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += c & 0xFF;
                        n++;
                    }
                }
                // Reads and writes the same packing, with red in bits 16 to 23, so the channels
                // keep their places.
                out.setPixel(x, y, 0xFF000000 | (int) (r / n) << 16 | (int) (g / n) << 8 | (int) (b / n));
            }
        }
        return out;
    }

    /** A picture to be looked at, so it is bilinear from the start. */
    private static final class SmoothTexture extends DynamicTexture {
        SmoothTexture(String label, NativeImage image) {
            super(() -> label, image);
            // Clamp-to-edge with linear filtering, set once when the texture is created.
            this.sampler = RenderSystem.getSamplerCache().getClampToEdge(FilterMode.LINEAR);
        }
    }

    private static Path file(Path dir, String key) {
        Path file = dir.resolve(MomentRules.fileName(key)).normalize();
        // A key whose name leaves the folder or goes into a subfolder throws here instead of
        // touching another path.
        if (!dir.normalize().equals(file.getParent())) {
            throw new IllegalArgumentException("Bad moment key: " + key);
        }
        return file;
    }

    private static String fileKey(String key) {
        String f = MomentRules.fileName(key);
        // Drops the last four characters, the ".png" that the folder scan also strips, so both
        // produce the same keys.
        return f.substring(0, f.length() - 4);
    }
}
