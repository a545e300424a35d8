/*
 * Draws a HUD box showing the player's block coordinates and, when ClientLedger reports a compass
 * target, a direction arrow, the target's title and its distance. It only draws when the config
 * enables it, a player exists, the HUD and debug screen are not shown, and the off-hand holds the
 * ledger book. The text components and their widths live in static fields and are rebuilt only
 * when the block position, arrow index, ClientLedger version or target id changes. The box is then
 * placed at the configured corner plus offsets and clamped to the screen.
 */
package com.solreno.worldledger.client.hud;

import com.solreno.worldledger.client.ClientLedger;
import com.solreno.worldledger.client.screen.LedgerArt;
import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.items.WorldLedgerItems;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.Navigation;
import com.solreno.worldledger.text.MemoryText;

import java.util.Objects;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * HUD-Overlay: Koordinaten sowie Richtung und Entfernung zum Kompass-Ziel,
 * solange das Ledger in der Off-Hand liegt.
 */
public final class LedgerCompassOverlay {
    private LedgerCompassOverlay() {}

    /**
     * Integer.MIN_VALUE and -1 act as "nothing cached yet" keys, so the first render rebuilds the
     * lines.
     */
    private static int lastPx = Integer.MIN_VALUE;
    private static int lastPy = Integer.MIN_VALUE, lastPz = Integer.MIN_VALUE;
    private static int lastArrow = -1;
    private static int lastVersion = -1;
    private static String lastTargetId = null;

    private static Component line1 = Component.empty();
    private static Component line2 = null;
    private static int width1, width2;

    /**
     * Only lastPx, lastVersion and lastTargetId are cleared; after this, the next render rebuilds
     * unless the player's block X is Integer.MIN_VALUE and the version is -1.
     */
    public static void reset() {
        lastPx = Integer.MIN_VALUE;
        lastVersion = -1;
        lastTargetId = null;
    }

    public static void render(GuiGraphicsExtractor g) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.offhandHud) return;
        Minecraft client = Minecraft.getInstance();
        Player player = client.player;
        if (player == null || client.gui.hud.isHidden() || client.getDebugOverlay().showDebugScreen()) {
            return;
        }
        ItemStack offhand = player.getOffhandItem();
        // The null check on LEDGER_BOOK comes before offhand.is, so the overlay stays hidden
        // whenever that item is null.
        if (offhand.isEmpty() || WorldLedgerItems.LEDGER_BOOK == null
                || !offhand.is(WorldLedgerItems.LEDGER_BOOK)) {
            return;
        }
        Font font = client.font;

        // Layout nur bei echter Änderung neu bauen (Block/Pfeil/Version/Ziel)
        int px = player.getBlockX(), py = player.getBlockY(), pz = player.getBlockZ();
        MemoryEntry target = ClientLedger.compassTarget(player);
        // The arrow index comes from the yaw and the offset to the target block's centre (+0.5),
        // and is -1 without a target; the same value also serves as a cache key.
        int arrow = target == null ? -1 : Navigation.arrowIndex(player.getYRot(),
                (target.x + 0.5) - player.getX(), (target.z + 0.5) - player.getZ());
        String targetId = target == null ? null : target.id;
        // Comparing the version catches changes to the target's data, such as its title or pinned
        // flag, while the player stands still.
        if (px != lastPx || py != lastPy || pz != lastPz || arrow != lastArrow
                || ClientLedger.version() != lastVersion
                || !Objects.equals(targetId, lastTargetId)) {
            lastPx = px; lastPy = py; lastPz = pz;
            lastArrow = arrow; lastVersion = ClientLedger.version(); lastTargetId = targetId;

            line1 = Component.translatable("worldledger.hud.coords", px, py, pz).withStyle(ChatFormatting.WHITE);
            if (target != null) {
                int dist = Navigation.distance(player.getX(), player.getZ(), target.x + 0.5, target.z + 0.5);
                // Gold arrow, then the title in aqua for pinned targets or yellow otherwise, then
                // the distance in gray.
                line2 = Component.literal(Navigation.ARROWS[arrow] + " ").withStyle(ChatFormatting.GOLD)
                        .append(MemoryText.title(target).copy()
                                .withStyle(target.pinned ? ChatFormatting.AQUA : ChatFormatting.YELLOW))
                        .append(Component.literal(" ").append(
                                Component.translatable("worldledger.hud.distance", dist)).withStyle(ChatFormatting.GRAY));
            } else {
                line2 = null;
            }
            width1 = font.width(line1);
            width2 = line2 == null ? 0 : font.width(line2);
        }

        // Ecke/Position aus der Config (Default: oben links)
        int boxW = Math.max(width1, width2) + 10;
        // One line needs 16 pixels of height; the second line is drawn at y + 14, so a two-line
        // box is 26 high.
        int boxH = (line2 == null ? 16 : 26);
        int sw = client.getWindow().getGuiScaledWidth();
        int sh = client.getWindow().getGuiScaledHeight();
        int x, y;
        switch (cfg.hudPosition) {
            case TOP_CENTER -> { x = (sw - boxW) / 2 + cfg.hudOffsetX; y = cfg.hudOffsetY; }
            // Right and bottom anchors subtract the offsets, so positive offsets always move the
            // box inward from its corner.
            case TOP_RIGHT -> { x = sw - boxW - cfg.hudOffsetX; y = cfg.hudOffsetY; }
            case BOTTOM_LEFT -> { x = cfg.hudOffsetX; y = sh - boxH - cfg.hudOffsetY; }
            case BOTTOM_RIGHT -> { x = sw - boxW - cfg.hudOffsetX; y = sh - boxH - cfg.hudOffsetY; }
            default -> { x = cfg.hudOffsetX; y = cfg.hudOffsetY; }
        }
        // Example: screen width 320, box 130, x 250 gives 190. A box wider than the screen ends up
        // at 0, because max is applied after min.
        x = Math.max(0, Math.min(x, sw - boxW));
        y = Math.max(0, Math.min(y, sh - boxH));

        LedgerArt.blit(g, LedgerArt.HUD, x, y, boxW, boxH);
        // The base colour is white, but the styles set on the components decide the colour of each
        // part of the line.
        g.text(font, line1, x + 5, y + 4, 0xFFFFFFFF, false);
        if (line2 != null) {
            g.text(font, line2, x + 5, y + 14, 0xFFFFFFFF, false);
        }
    }
}
