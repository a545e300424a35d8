package com.solreno.worldledger;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;

/** What a player's client has received, by payload type, oldest first. */
public final class Wire {
    private Wire() {}

    public static <T> List<T> received(ServerPlayer p, Class<T> type) {
        return p.connection.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    /** The translation key of a message. */
    public static String key(Component c) {
        return ((MutableComponent) c).getKey();
    }

    /** The key of the player's newest hotbar message. */
    public static String lastOverlay(ServerPlayer p) {
        return key(p.overlayMessages.get(p.overlayMessages.size() - 1));
    }

    /** The key of the player's newest chat line. */
    public static String lastChat(ServerPlayer p) {
        return key(p.messages.get(p.messages.size() - 1));
    }

    public static <T> T last(ServerPlayer p, Class<T> type) {
        List<T> all = received(p, type);
        return all.get(all.size() - 1);
    }
}
