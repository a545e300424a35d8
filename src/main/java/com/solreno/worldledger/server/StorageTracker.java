/*
 * Remembers the contents of containers a player opens by watching the player's open menu and
 * snapshotting item totals into that player's memory store as STORAGE entries. onBlockUse stores
 * the last used block, its dimension and the server tick in the player's session, so that resolve
 * can locate ender chests and double-chest halves whose menus do not reveal a position. tick
 * compares the current menu with the tracked one on each call: when it changes, it snapshots the
 * old target and then resolves the new menu into a Target. snapshot deletes the entry when the
 * block is gone or the container is empty, and otherwise upserts the summed item counts under a
 * key built from the dimension and position.
 */
package com.solreno.worldledger.server;

import com.solreno.worldledger.config.WorldLedgerConfig;
import com.solreno.worldledger.memory.LedgerRules;
import com.solreno.worldledger.memory.MemoryEntry;
import com.solreno.worldledger.memory.MemoryType;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.CompoundContainer;
import net.minecraft.world.Container;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ChestMenu;
import net.minecraft.world.inventory.PlayerEnderChestContainer;
import net.minecraft.world.inventory.ShulkerBoxMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.EnderChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.ChestType;

/**
 * Remembers what is in the containers a player opens, snapshotting the contents
 * when the container menu is closed.
 */
public final class StorageTracker {

    /**
     * For example, a block used at server tick 1000 still matches a menu resolved at tick 1040,
     * because 1040 - 1000 = 40 is not greater than 40, but it no longer matches at tick 1041.
     */
    private static final long USE_WINDOW_TICKS = 40; // how recent a block use must be to match an opened menu

    private StorageTracker() {}

    /** Records the block the player last used. */
    public static void onBlockUse(ServerPlayer player, BlockPos pos) {
        PlayerSessions.Session session = PlayerSessions.get(player);
        session.lastUsedPos = pos.immutable();
        session.lastUsedDim = player.level().dimension();
        // The tick count is what recentlyUsed later measures the window against.
        session.lastUsedTick = player.level().getServer().getTickCount();
    }

    public static void tick(ServerPlayer player, PlayerSessions.Session session) {
        AbstractContainerMenu current = player.containerMenu;
        // When the menu is the same object as last call, nothing opened or closed. This also
        // covers the case where both are null.
        if (current == session.trackedMenu) return;
        // The tracked menu was closed or replaced, so its contents are recorded now, before the
        // tracking fields are cleared.
        if (session.trackedMenu != null && session.trackedTarget != null) {
            snapshot(player, session.trackedTarget);
        }
        session.trackedMenu = null;
        session.trackedTarget = null;
        // The player's own inventory menu is never tracked, so it never produces a snapshot.
        if (current == null || current == player.inventoryMenu) return;

        // A menu that does not resolve leaves tracking empty, so nothing is snapshotted when that
        // menu later closes.
        Target target = resolve(player, current, session);
        if (target != null) {
            session.trackedMenu = current;
            session.trackedTarget = target;
        }
    }

    /** Closes out whatever is still open so the container is remembered. */
    public static void flush(ServerPlayer player) {
        PlayerSessions.Session session = PlayerSessions.get(player);
        // Unlike tick, this checks only the target, so a menu that is still open is recorded as it
        // currently stands.
        if (session.trackedTarget != null) {
            snapshot(player, session.trackedTarget);
        }
        session.trackedMenu = null;
        session.trackedTarget = null;
    }

    /**
     * key names the memory entry. otherHalfKey is set only for a double chest whose partner sits
     * at a different position. blockEntity is null for ender chests, so snapshot's removed-block
     * check is skipped for them.
     */
    record Target(Container container, BlockEntity blockEntity, ResourceKey<Level> dimension,
                  BlockPos pos, String key, String otherHalfKey, String blockId, boolean doubleChest) {
    }

    private static Target resolve(ServerPlayer player, AbstractContainerMenu menu, PlayerSessions.Session session) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        if (!cfg.trackContainers) return null;

        Container container;
        if (menu instanceof ChestMenu chest) {
            container = chest.getContainer();
        } else if (menu instanceof ShulkerBoxMenu && !menu.slots.isEmpty()) {
            // For a shulker menu, the box's inventory is read from the container behind the first
            // slot.
            container = menu.slots.get(0).container; // the shulker box's own container
        } else {
            return null;
        }

        ServerLevel level = player.level();
        String dim = level.dimension().identifier().toString();

        if (container instanceof PlayerEnderChestContainer ender) {
            if (!cfg.trackEnderChest) return null;
            // By default the player's own position is used. It is replaced by the chest's position
            // only when the recently used block is an ender chest that this inventory reports as
            // its active chest. Every ender chest shares the single key below.
            BlockPos pos = player.blockPosition();
            BlockEntity be = recentlyUsed(player, session);
            if (be instanceof EnderChestBlockEntity ecbe && ender.isActiveChest(ecbe)) {
                pos = be.getBlockPos();
            }
            return new Target(container, null, level.dimension(), pos,
                    "storage:ender_chest", null, "minecraft:ender_chest", false);
        }

        // A single-block container is itself the block entity, so its position comes straight from
        // it, provided it is in the player's level.
        if (container instanceof BlockEntity be && be.getLevel() == level) {
            BlockPos pos = be.getBlockPos().immutable();
            return new Target(container, be, level.dimension(), pos, key(dim, pos),
                    null, blockId(be.getBlockState()), false);
        }

        // A compound container has no position of its own, so the recently used block must be one
        // of its halves.
        if (container instanceof CompoundContainer compound) {
            BlockEntity be = recentlyUsed(player, session);
            if (be instanceof Container half && compound.contains(half)) {
                BlockState state = be.getBlockState();
                BlockPos pos = be.getBlockPos().immutable();
                BlockPos other = pos;
                // When the block is not a connected chest, other stays equal to pos. The partner
                // then equals the canonical position and otherHalfKey stays null.
                if (state.getBlock() instanceof ChestBlock && state.getValue(ChestBlock.TYPE) != ChestType.SINGLE) {
                    other = ChestBlock.getConnectedBlockPos(pos, state).immutable();
                }
                // Deterministic canonical position so both halves always key the same entry.
                BlockPos canonical = pos.compareTo(other) <= 0 ? pos : other;
                // For halves at (10,64,5) and (11,64,5), y and z are equal, so x decides and
                // (10,64,5) is canonical whichever half was opened. (11,64,5) becomes the partner.
                BlockPos partner = canonical == pos ? other : pos;
                return new Target(container, be, level.dimension(), canonical, key(dim, canonical),
                        partner.equals(canonical) ? null : key(dim, partner),
                        blockId(state), true);
            }
        }
        return null;
    }

    private static BlockEntity recentlyUsed(ServerPlayer player, PlayerSessions.Session session) {
        // There is no match if nothing was used yet or if it was used in another dimension.
        if (session.lastUsedPos == null || session.lastUsedDim != player.level().dimension()) return null;
        if (player.level().getServer().getTickCount() - session.lastUsedTick > USE_WINDOW_TICKS) return null;
        // This may return null when no block entity remains at that position.
        return player.level().getBlockEntity(session.lastUsedPos);
    }

    private static void snapshot(ServerPlayer player, Target target) {
        WorldLedgerConfig cfg = WorldLedgerConfig.get();
        // The config is read again at close time, so turning tracking off while a menu is open
        // records nothing.
        if (!cfg.enabled || !cfg.trackContainers) return;
        String dim = target.dimension().identifier().toString();
        // The existing entry is looked up first, because both the removal branch and the empty
        // branch need it.
        MemoryEntry existing = MemoryStore.findByKey(player, target.key());

        if (target.blockEntity() != null && target.blockEntity().isRemoved()) {
            MemoryStore.remove(player, existing); // the container block is gone
            return;
        }

        // Counts are summed per item id across slots. For example, 64 stone in one slot and 10 in
        // another give "minecraft:stone" = 74.
        Map<String, Integer> totals = new HashMap<>();
        for (int i = 0; i < target.container().getContainerSize(); i++) {
            ItemStack stack = target.container().getItem(i);
            if (!stack.isEmpty()) {
                String id = BuiltInRegistries.ITEM.getKey(stack.getItem()).toString();
                totals.merge(id, stack.getCount(), Integer::sum);
            }
        }
        // A double chest is one inventory seen from two BlockEntities. Keep only the
        // canonical half so close order cannot leave a stale duplicate behind.
        if (target.otherHalfKey() != null) {
            // Removing the partner's entry here runs before the empty check, so even an emptied
            // double chest clears both halves.
            MemoryStore.remove(player, MemoryStore.findByKey(player, target.otherHalfKey()));
        }
        MemoryEntry incoming = MemoryEntry.create(MemoryType.STORAGE, target.key(), dim,
                target.pos().getX(), target.pos().getY(), target.pos().getZ());
        if (totals.isEmpty()) {
            // When no entry has this key, a matching duplicate found by LedgerRules is removed
            // instead.
            MemoryEntry stale = existing != null ? existing
                    : LedgerRules.findDuplicate(MemoryStore.memories(player), incoming);
            MemoryStore.remove(player, stale);
            return;
        }
        incoming.ref = target.blockId();
        // The value 2 marks a double chest, which MemoryText.title renders as the double-chest
        // name.
        incoming.number = target.doubleChest() ? 2 : 0;
        incoming.items = LedgerRules.sortedItems(totals);

        LedgerRules.UpsertResult result = MemoryStore.record(player, incoming, 0);
        // A crumb is added only when the upsert reports a change, so reopening an unchanged chest
        // adds nothing.
        if (result != null && result.changed()) {
            MemoryStore.addCrumb(player, "storage", target.blockId());
        }
    }

    /**
     * For example, dimension "minecraft:overworld" and position (10,64,5) give
     * "storage:minecraft:overworld:10,64,5".
     */
    static String key(String dim, BlockPos pos) {
        return "storage:" + dim + ':' + pos.getX() + ',' + pos.getY() + ',' + pos.getZ();
    }

    private static String blockId(BlockState state) {
        return BuiltInRegistries.BLOCK.getKey(state.getBlock()).toString();
    }
}
