package com.solreno.worldledger;

import java.util.List;

import net.minecraft.server.level.ServerPlayer;

/** What a player's client has received, by payload type, oldest first. */
public final class Wire {
    private Wire() {}

    public static <T> List<T> received(ServerPlayer p, Class<T> type) {
        return p.connection.received.stream().filter(type::isInstance).map(type::cast).toList();
    }

    public static <T> T last(ServerPlayer p, Class<T> type) {
        List<T> all = received(p, type);
        return all.get(all.size() - 1);
    }
}
