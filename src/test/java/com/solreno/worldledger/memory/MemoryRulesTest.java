package com.solreno.worldledger.memory;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** The pure rules the recorders and the screen rest on, where a fault would slip past the job tests. */
class MemoryRulesTest {

    private static MemoryEntry entry(MemoryType type, String key, long time) {
        MemoryEntry e = MemoryEntry.create(type, key, "minecraft:overworld", 0, 64, 0);
        e.timestamp = time;
        return e;
    }

    @Test
    void upsertMergesByKeyOrMeaningAndMovesOnlyPastTheTolerance() {
        List<MemoryEntry> list = new ArrayList<>();
        MemoryEntry place = entry(MemoryType.PLACES, null, 1);
        place.title = "Village";
        assertTrue(LedgerRules.upsert(list, place, -1).created());
        MemoryEntry chest = entry(MemoryType.STORAGE, "storage:a", 2);
        LedgerRules.upsert(list, chest, 0);

        // An unkeyed place of the same name 199 blocks away is the same place; it keeps its slot and time.
        MemoryEntry again = entry(MemoryType.PLACES, "structure:v", 9);
        again.title = "village";
        again.x = 199;
        LedgerRules.UpsertResult r = LedgerRules.upsert(list, again, -1);
        assertSame(place, r.entry());
        assertEquals(0, place.x);
        assertEquals(1, place.timestamp);
        assertEquals("structure:v", place.key);
        assertSame(chest, list.get(0));

        // The same content again changes nothing; a move past the tolerance moves it to the front.
        MemoryEntry same = entry(MemoryType.STORAGE, "storage:a", 5);
        assertFalse(LedgerRules.upsert(list, same, 0).changed());
        MemoryEntry moved = entry(MemoryType.PLACES, "structure:v", 7);
        moved.title = "village";
        moved.x = 5;
        assertTrue(LedgerRules.upsert(list, moved, 4).changed());
        assertEquals(5, place.x);

        MemoryEntry far = entry(MemoryType.PLACES, null, 3);
        far.title = "Village";
        far.x = 120;
        far.z = 160; // exactly 200 blocks: a different place
        assertTrue(LedgerRules.upsert(list, far, -1).created());
    }

    @Test
    void trimEvictsPerTypeThenGloballyAndNeverPinned() {
        List<MemoryEntry> list = new ArrayList<>();
        MemoryEntry pinnedOld = entry(MemoryType.DEATHS, "d0", 0);
        pinnedOld.pinned = true;
        MemoryEntry named = entry(MemoryType.DEATHS, "d1", 1);
        named.customName = "mine";
        MemoryEntry plain = entry(MemoryType.DEATHS, "d2", 2);
        MemoryEntry chest = entry(MemoryType.STORAGE, "s", 9);
        list.addAll(List.of(chest, plain, named, pinnedOld));
        Map<MemoryType, Integer> caps = new EnumMap<>(MemoryType.class);
        caps.put(MemoryType.DEATHS, 2);

        // Over the death cap: the non-personal one goes though it is newer than the named one.
        assertEquals(List.of(plain), LedgerRules.trim(list, caps, 100));
        // Over the global cap: storage evicts first, whatever its age; pinned entries stay even past it.
        assertEquals(List.of(chest, named), LedgerRules.trim(list, Map.of(), 0));
        assertEquals(List.of(pinnedOld), list);
    }

    @Test
    void onlyOneEntryIsPinnedAndMigrationDedupesKeepingTheNewest() {
        MemoryEntry a = entry(MemoryType.BUILDS, "a", 1);
        MemoryEntry b = entry(MemoryType.BUILDS, "b", 2);
        a.pinned = true;
        List<MemoryEntry> list = new ArrayList<>(List.of(a, b));
        assertEquals(List.of(a, b), LedgerRules.setPinned(list, b));
        assertEquals(List.of(b), LedgerRules.setPinned(list, null));

        MemoryEntry older = entry(MemoryType.ENTITIES, null, 1);
        older.title = "Rex";
        MemoryEntry newer = entry(MemoryType.ENTITIES, null, 5);
        newer.title = "Rex";
        MemoryEntry dropped = entry(MemoryType.PLACES, null, 3);
        dropped.notes = "7 item stacks dropped";
        List<MemoryEntry> legacy = new ArrayList<>(List.of(older, dropped, newer));
        LedgerRules.migrateLegacy(legacy);
        assertEquals(List.of(newer, dropped), legacy);
        assertEquals("7 item stacks dropped", dropped.detail);
        assertNull(dropped.notes);
    }

    @Test
    void countedMilestonesSeedThenFireTheHighestNewStepOnce() {
        Map<String, List<Long>> steps = CountedMilestones.clean(Map.of("days", List.of(100L, 10L, 10L, -5L, 50L),
                "bogus", List.of(1L), "kills", List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L)));
        assertEquals(Map.of("days", List.of(10L, 50L, 100L), "kills", List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L)), steps);
        assertEquals(CountedMilestones.defaults(), CountedMilestones.clean(null));
        assertEquals(new CountedMilestones.Step("distance_km", 100), CountedMilestones.parse("count_distance_km_100"));
        assertNull(CountedMilestones.parse("count_days_0"));
        assertNull(CountedMilestones.parse("count_walked_5"));

        Map<String, Long> last = new HashMap<>();
        Set<String> seen = new HashSet<>();
        assertEquals(List.of(), CountedMilestones.check(last, Map.of("days", 20L), steps, seen)); // baseline
        assertTrue(seen.contains("count_days_10"));
        assertEquals(List.of("count_days_100"), CountedMilestones.check(last, Map.of("days", 120L), steps, seen));
        assertEquals(List.of(), CountedMilestones.check(last, Map.of("days", 5L), steps, seen));
        assertEquals(List.of(), CountedMilestones.check(last, Map.of("days", 130L), steps, seen));
    }

    @Test
    void dayBookSeedsClosesDaysRebasesAndClampsRollbacks() {
        PlayerLedger ledger = new PlayerLedger();
        assertNull(DayBook.advance(ledger, 3, new DayBook.Totals(100, 5, 0, 0, 0), 0));
        DayBook.countPlace(ledger, "minecraft:village_plains");
        DayBook.countPlace(ledger, "minecraft:stronghold");
        assertNull(DayBook.advance(ledger, 3, new DayBook.Totals(200, 5, 0, 0, 0), 0));

        // Two days later: everything since the baseline is the baseline's day; a counter that fell reads 0.
        DaySummary s = DayBook.advance(ledger, 5, new DayBook.Totals(250, 2, 1, 50, 40), 77);
        assertEquals(3, s.day);
        assertEquals(150, s.mined);
        assertEquals(0, s.kills);
        assertEquals(1, s.villages);
        assertEquals(1, s.places);
        assertEquals(5, ledger.dayStart.day);
        assertEquals(0, ledger.dayStart.places);

        // An empty day stores nothing but moves the baseline; the clock going back re-seeds.
        assertNull(DayBook.advance(ledger, 6, new DayBook.Totals(250, 2, 1, 99, 40), 0));
        assertEquals(6, ledger.dayStart.day);
        assertNull(DayBook.advance(ledger, 2, new DayBook.Totals(900, 2, 1, 99, 40), 0));
        assertEquals(900, ledger.dayStart.mined);
        assertEquals(1, ledger.days.size());
    }

    @Test
    void shareOffersArePerReceiverExpireAndKeepTheNewestTen() {
        ShareOffers offers = new ShareOffers();
        UUID alex = UUID.randomUUID();
        UUID steve = UUID.randomUUID();
        MemoryEntry e = entry(MemoryType.PLACES, "p", 1);
        ShareOffers.Offer first = offers.add(alex, steve, "Steve", e, 0);
        e.title = "changed after sharing";
        assertNull(offers.take(steve, first.token(), 0)); // only the receiver may claim it
        assertNull(first.entry().title);
        String last = null;
        for (int i = 1; i <= 10; i++) last = offers.add(alex, steve, "Steve", e, i).token();
        assertEquals(10, offers.pending(alex, 10));
        assertNull(offers.take(alex, first.token(), 10)); // the oldest made room
        assertEquals(last, offers.latestToken(alex, 10));
        assertTrue(offers.take(alex, last, 10 + ShareOffers.EXPIRY_MS) != null);
        assertEquals(0, offers.pending(alex, 11 + ShareOffers.EXPIRY_MS));

        MemoryEntry copy = ShareOffers.toReceivedCopy(first.entry(), steve, "Steve", 99);
        assertEquals("shared:" + steve + ":" + first.entry().id, copy.key);
        assertEquals("Steve", copy.sharedBy);
    }

    @Test
    void searchQueriesCombineTypesDimensionsExclusionsAndAlternatives() {
        MemoryEntry death = entry(MemoryType.DEATHS, "d", 1);
        death.dimension = "minecraft:the_nether";
        death.items = List.of(new MemoryEntry.ItemCount("minecraft:blaze_rod", 3));
        MemoryEntry home = entry(MemoryType.BUILDS, "b", 1);
        home.dimension = null;
        home.title = "Hill house";

        assertTrue(SearchMatcher.matches(death, "@grave #nether blaze", null, null));
        assertFalse(SearchMatcher.matches(death, "@grave -rod", null, null));
        assertTrue(SearchMatcher.matches(home, "#overworld house", null, null));
        assertTrue(SearchMatcher.matches(home, "@chests | hill", null, null));
        assertFalse(SearchMatcher.matches(home, "@chests | hill -house", null, null));
        assertTrue(SearchMatcher.matches(home, "@house", null, null)); // an unknown @word is a plain word
        assertTrue(SearchMatcher.matches(home, "  | ", null, null));
        assertEquals(death.items, SearchMatcher.matchingItems(death, "#nether rod", id -> "Blaze Rod"));
        assertEquals(List.of(), SearchMatcher.matchingItems(death, "@deaths", id -> "Blaze Rod"));
    }

    @Test
    void typedTextIsCleanedAndBearingsPointTheRightWay() {
        assertEquals("Red base", TextRules.sanitize("  \u00a7cRed b\u0007ase\n "));
        assertEquals("", TextRules.sanitize(null));
        assertEquals("n", Navigation.compass(0, -10));
        assertEquals("se", Navigation.compass(10, 10));
        assertEquals("w", Navigation.compass(-10, 1));
        assertEquals(5, Navigation.distance(0, 0, 3, 4));
        // Facing south (yaw 0): a target to the south is ahead, one to the west is on the right.
        assertEquals("↑", Navigation.ARROWS[Navigation.arrowIndex(0f, 0, 10)]);
        assertEquals("→", Navigation.ARROWS[Navigation.arrowIndex(0f, -10, 0)]);
        assertEquals("↓", Navigation.ARROWS[Navigation.arrowIndex(90f, 10, 0)]);
    }

    @Test
    void breadcrumbsIgnoreQuickRepeatsAndKeepTheNewestTen() {
        List<Breadcrumb> trail = new ArrayList<>();
        assertTrue(Breadcrumb.add(trail, new Breadcrumb(0, "death", "a")));
        assertFalse(Breadcrumb.add(trail, new Breadcrumb(59_999, "death", "a")));
        assertTrue(Breadcrumb.add(trail, new Breadcrumb(60_000, "death", "a")));
        for (int i = 0; i < 12; i++) Breadcrumb.add(trail, new Breadcrumb(i, "pet", "p" + i));
        assertEquals(Breadcrumb.MAX_STORED, trail.size());
        assertEquals("p11", trail.get(0).arg);
    }
}
