package com.solreno.worldledger.items;

import com.solreno.worldledger.network.OpenLedgerScreenPayload;
import com.solreno.worldledger.platform.Platform;

import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** The ledger book: using it opens the ledger; its tooltip counts what the ledger holds. */
public class LedgerBookItem extends Item {
    /**
     * {memories, collection found, collection total}, as the client knows them. Set by the client;
     * null on a dedicated server, where the tooltip shows no counts.
     */
    public static Supplier<int[]> tooltipCounts;

    public LedgerBookItem(Item.Properties properties) {
        super(properties);
    }

    /** The server tells the player's client to open the ledger. */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        if (!level.isClientSide() && player instanceof ServerPlayer sp) {
            Platform.get().sendToPlayer(sp, new OpenLedgerScreenPayload());
        }
        return InteractionResult.SUCCESS;
    }

    @Override
    public void appendHoverText(ItemStack stack, Consumer<Component> tooltip) {
        Supplier<int[]> counts = tooltipCounts;
        if (counts == null) return;
        int[] c = counts.get();
        tooltip.accept(Component.translatable("item.worldledger.ledger_book.memories", c[0]).withStyle(ChatFormatting.GRAY));
        tooltip.accept(Component.translatable("item.worldledger.ledger_book.collection", c[1], c[2]).withStyle(ChatFormatting.GRAY));
    }
}
