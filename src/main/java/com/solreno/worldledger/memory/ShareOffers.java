package com.solreno.worldledger.memory;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Pending memory-share offers, keyed by receiver. Each offer carries a short
 * random token the receiver claims it with; unclaimed offers expire.
 */
public final class ShareOffers {
    /** How long a token stays claimable. */
    public static final long EXPIRY_MS = 10 * 60 * 1000L;

    /** Pending offers kept per receiver; the oldest drop first. */
    public static final int MAX_PER_RECEIVER = 10;

    private static final SecureRandom RANDOM = new SecureRandom();
    private static final char[] ALPHABET = "abcdefghjkmnpqrstuvwxyz23456789".toCharArray();

    /** One pending offer. {@code entry} is a copy of the shared entry. */
    public record Offer(String token, UUID receiver, UUID sender, String senderName,
            MemoryEntry entry, long created) {
    }

    private final Map<UUID, LinkedHashMap<String, Offer>> byReceiver = new HashMap<>();

    /**
     * Stores a fresh offer for {@code receiver} and returns it. The entry is
     * copied, so later edits to the caller's object don't alter what is sent.
     */
    public synchronized Offer add(UUID receiver, UUID sender, String senderName, MemoryEntry entry, long now) {
        LinkedHashMap<String, Offer> offers = byReceiver.computeIfAbsent(receiver, k -> new LinkedHashMap<>());
        // Purging first means expired offers leave before the cap evicts live ones.
        purge(offers, now);
        // The cap is checked before insertion, so after the put the receiver holds at most
        // MAX_PER_RECEIVER offers, with the oldest removed from the front of insertion order.
        while (offers.size() >= MAX_PER_RECEIVER) {
            Iterator<String> it = offers.keySet().iterator();
            it.next();
            it.remove();
        }

        String token;
        // Tokens need only be unique per receiver; the same token may exist for two receivers.
        do {
            token = newToken();
        } while (offers.containsKey(token));

        // The offer stores a copy of the entry, so edits the sender makes after the call do not
        // change what the receiver claims.
        Offer offer = new Offer(token, receiver, sender, senderName, entry.copy(), now);
        offers.put(token, offer);
        return offer;
    }

    /**
     * Claims the offer addressed to {@code receiver} under {@code token},
     * removing it. Null when the token is unknown, expired, or not the
     * receiver's -- tokens only work for the player they were sent to.
     */
    public synchronized Offer take(UUID receiver, String token, long now) {
        LinkedHashMap<String, Offer> offers = byReceiver.get(receiver);
        if (offers == null || token == null) {
            return null;
        }

        purge(offers, now);
        // Lookup is within the receiver's own map only, so another player's token returns null.
        return offers.remove(token);
    }

    /** How many unexpired offers await {@code receiver}. */
    public synchronized int pending(UUID receiver, long now) {
        LinkedHashMap<String, Offer> offers = byReceiver.get(receiver);
        if (offers == null) {
            return 0;
        }

        purge(offers, now);
        return offers.size();
    }

    /** The newest unexpired token for {@code receiver}. */
    public synchronized String latestToken(UUID receiver, long now) {
        LinkedHashMap<String, Offer> offers = byReceiver.get(receiver);
        if (offers == null) {
            return null;
        }

        purge(offers, now);

        String last = null;
        for (String t : offers.keySet()) {
            last = t; // LinkedHashMap: insertion order, newest last
        }
        return last;
    }

    /** Drops every offer. */
    public synchronized void clear() {
        byReceiver.clear();
    }

    private static void purge(LinkedHashMap<String, Offer> offers, long now) {
        // An offer is still claimable exactly EXPIRY_MS after creation and is purged only once
        // strictly older.
        offers.values().removeIf(o -> now - o.created() > EXPIRY_MS);
    }

    private static String newToken() {
        char[] chars = new char[8];
        for (int i = 0; i < chars.length; i++) {
            // Eight characters from a 31-symbol alphabet give 31^8 (about 8.5e11) tokens.
            chars[i] = ALPHABET[RANDOM.nextInt(ALPHABET.length)];
        }
        return new String(chars);
    }

    /**
     * Prepares the received copy of a shared entry: fresh id, a receiver-side
     * dedupe key ({@code shared:<sender>:<entryId>}), the sender named, the
     * pin, recovered flag and team owner cleared, and a fresh timestamp.
     */
    public static MemoryEntry toReceivedCopy(MemoryEntry original, UUID sender, String senderName, long now) {
        MemoryEntry copy = original.copy();
        copy.id = UUID.randomUUID().toString();
        // The key uses the original's id, so sharing the same entry again from the same sender
        // gives the same key and can be deduped.
        copy.key = "shared:" + sender + ":" + original.id;
        copy.sharedBy = senderName;
        copy.pinned = false;
        copy.recovered = false;
        copy.teamOwner = null;
        copy.timestamp = now;
        return copy;
    }
}
