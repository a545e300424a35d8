package com.solreno.worldledger.client.moment;

import com.solreno.worldledger.WorldLedger;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.MomentRules;
import com.mojang.blaze3d.buffers.GpuBuffer;
import com.mojang.blaze3d.buffers.GpuBufferSlice;
import com.mojang.blaze3d.pipeline.RenderTarget;
import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.systems.CommandEncoder;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.textures.GpuTexture;

import java.nio.ByteBuffer;
import java.util.ArrayDeque;
import java.util.Iterator;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;

/**
 * Takes the picture after a moment. Runs on the client thread.
 */
public final class MomentCapture {
    /** A picture waiting for its moment to pass. */
    private record Pending(String key, MomentRules.Kind kind, int dueTick, int expireTick) {}

    /**
     * Holds at most 4 requests, with no key twice; request() drops anything past that.
     */
    private static final ArrayDeque<Pending> QUEUE = new ArrayDeque<>();
    private static int tick;

    private static Pending armed;
    /**
     * The tick a picture was armed, so onClientTick can take it itself if no world render comes
     * within 4 ticks.
     */
    private static int armedTick;
    /**
     * True from the GPU copy until its callback ends; no new picture is armed meanwhile.
     */
    private static boolean inFlight;
    private static int inFlightTick;

    private static long lastAny;
    private static long lastDeath;

    /** How many pictures we took. */
    private static int taken;

    private MomentCapture() {}

    public static int taken() {
        return taken;
    }

    /** Ask for a picture. It is taken after a delay that depends on the kind of moment. */
    public static void request(String key, MomentRules.Kind kind) {
        if (key == null || kind == null) {
            return;
        }
        if (!WorldLedgerConfig.get().momentScreenshots) {
            return;
        }
        // Keys already stored, loaded or listed on disk are never asked for again.
        if (MomentStore.has(key) || QUEUE.size() >= MomentRules.MAX_QUEUED) {
            return;
        }
        for (Pending p : QUEUE) {
            if (p.key.equals(key)) {
                return;
            }
        }
        QUEUE.add(new Pending(
                key, kind, tick + MomentRules.delayTicks(kind), tick + MomentRules.expiryTicks(kind)));
    }

    /** Runs every client tick, from the main thread. */
    public static void onClientTick(Minecraft mc) {
        tick++;

        // An armed picture normally waits for onWorldRendered; the tick only takes over when no
        // render has taken it within 4 ticks. Nothing else is armed while one waits.
        if (armed != null) {
            if (tick - armedTick > 4) {
                capture(mc);
            }
            return;
        }

        // If the worker never answers, do not freeze pictures forever.
        if (inFlight && tick - inFlightTick > 200) {
            inFlight = false;
        }
        if (inFlight || QUEUE.isEmpty()) {
            return;
        }

        long now = System.currentTimeMillis();
        Iterator<Pending> it = QUEUE.iterator();
        while (it.hasNext()) {
            Pending p = it.next();
            // Expiry is checked before readiness, so a request whose screen never becomes ready is
            // still dropped.
            if (tick > p.expireTick) {
                it.remove();
                continue;
            }
            if (tick < p.dueTick || !ready(mc, p.kind)) {
                continue;
            }
            // The first request that is due, ready and allowed gets armed; others stay in order
            // for later ticks.
            if (MomentRules.allowed(p.kind, now, lastAny, lastDeath)) {
                it.remove();
                armed = p;
                armedTick = tick;
                return;
            }
            // Rate-limited. Keep it; it may be allowed later, until it expires.
        }
    }

    /**
     * The world has been drawn. Take the picture now, inside the same frame,
     * so "after" is the frame the player saw.
     */
    public static void onWorldRendered() {
        if (armed != null) {
            capture(Minecraft.getInstance());
        }
    }

    public static void reset() {
        QUEUE.clear();
        armed = null;
    }

    /**
     * Is the screen ready for this kind of picture? A death only needs the
     * player to be dying.
     */
    private static boolean ready(Minecraft mc, MomentRules.Kind kind) {
        LocalPlayer player = mc.player;
        if (player == null || mc.level == null) {
            return false;
        }
        // Never over the loading screen.
        if (mc.gui.overlay() != null) {
            return false;
        }
        if (kind == MomentRules.Kind.DEATH) {
            return player.isDeadOrDying();
        }
        return mc.gui.screen() == null && player.isAlive() && mc.levelRenderer.visibleSections().size() > 10;
    }

    /**
     * Copy the frame into a GPU buffer; shrink and store the picture once the
     * copy has finished.
     */
    private static void capture(Minecraft mc) {
        Pending p = armed;
        // Cleared before any check, so a picture that fails here is dropped and not retried every
        // frame.
        armed = null;
        if (p == null || !ready(mc, p.kind)) {
            return;
        }
        if (MomentStore.folder() == null) {
            return;
        }

        RenderTarget target = mc.gameRenderer.mainRenderTarget();
        GpuTexture texture = target.getColorTexture();
        if (texture == null) {
            return;
        }
        int w = target.width;
        int h = target.height;
        int pixelSize = texture.getFormat().blockSize();
        // sample reads each pixel as one 4-byte int, so other pixel sizes are skipped.
        if (w <= 0 || h <= 0 || pixelSize != 4) {
            return;
        }

        long now = System.currentTimeMillis();
        // The rate-limit clocks move here, before the copy, so a copy that fails still counts
        // against the limits.
        lastAny = now;
        if (p.kind == MomentRules.Kind.DEATH) {
            lastDeath = now;
        }
        inFlight = true;
        inFlightTick = tick;

        // Captured now and compared in the callback; a world change in between discards the frame.
        int generation = MomentStore.generation();
        GpuBuffer buffer = null;
        try {
            // The long cast keeps the size from overflowing int: 1920 × 1080 × 4 = 8,294,400
            // bytes.
            GpuBuffer gpu = RenderSystem.getDevice()
                    .createBuffer(() -> "WorldLedger moment", 9, (long) w * h * pixelSize);
            buffer = gpu;
            CommandEncoder encoder = RenderSystem.getDevice().createCommandEncoder();
            encoder.copyTextureToBuffer(texture, gpu, 0L, () -> {
                try {
                    // The finally block still closes the buffer and clears inFlight on this early
                    // return.
                    if (generation != MomentStore.generation()) {
                        return; // a different world; drop it
                    }
                    try (GpuBufferSlice.MappedView view = gpu.map(true, false)) {
                        NativeImage picture = sample(view.data(), w, h);
                        MomentStore.store(p.key, picture);
                        taken++;
                    }
                } catch (Exception e) {
                    WorldLedger.LOGGER.warn("Could not take a moment picture", e);
                } finally {
                    gpu.close();
                    inFlight = false;
                }
            }, 0);
        } catch (Exception e) {
            // Only reached when creating or encoding throws; otherwise the callback owns the
            // buffer and closes it.
            if (buffer != null) {
                buffer.close();
            }
            inFlight = false;
            WorldLedger.LOGGER.warn("Could not take a moment picture", e);
        }
    }

    /**
     * Read the GPU frame into the saved picture: bottom-up, and shrunk as we go.
     *
     * <p>Each output pixel is the average of 3×3 samples from the source.
     */
    private static NativeImage sample(ByteBuffer data, int w, int h) {
        int[] size = MomentRules.scaledSize(w, h);
        int tw = size[0];
        int th = size[1];
        NativeImage out = new NativeImage(tw, th, false);

        float sx = (float) w / tw;
        float sy = (float) h / th;
        final int tap = 3;
        for (int y = 0; y < th; y++) {
            for (int x = 0; x < tw; x++) {
                int r = 0;
                int g = 0;
                int b = 0;
                for (int j = 0; j < tap; j++) {
                    // Samples sit at thirds of each output pixel. With sy = 4 and y = 0 the rows
                    // are 0, 2 and 3.
                    int srcY = (int) ((y + (j + 0.5f) / tap) * sy);
                    srcY = Math.min(h - 1, srcY);
                    // OpenGL's rows start at the bottom.
                    int row = h - 1 - srcY;
                    for (int i = 0; i < tap; i++) {
                        int srcX = (int) ((x + (i + 0.5f) / tap) * sx);
                        srcX = Math.min(w - 1, srcX);
                        // The lowest byte is taken as red, the next as green and the third as
                        // blue. They are packed back with red in bits 16 to 23.
                        int c = data.getInt((srcX + row * w) * 4);
                        r += c & 0xFF;
                        g += (c >> 8) & 0xFF;
                        b += (c >> 16) & 0xFF;
                    }
                }
                out.setPixel(
                        x,
                        y,
                        0xFF000000
                                | (r / (tap * tap)) << 16
                                | (g / (tap * tap)) << 8
                                | (b / (tap * tap)));
            }
        }
        return out;
    }
}
