/*
 * Checks the ranked score tables and the game settings, including their round trip through the
 * record store named lightup. Tables are RecordList values holding ScoreEntry items. The settings
 * are static fields of GameUtil, so values set here persist into later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import fentelin.Phone;

/** The high-score table and the settings, in and out of the record store. */
public class StoresTest {
    @BeforeClass
    public static void host() throws Exception {
        Phone.host(null);
    }

    private static ScoreEntry entry(String name, int progress, int seconds) {
        ScoreEntry entry = new ScoreEntry(3);
        entry.name = name;
        entry.progress = progress;
        entry.seconds = seconds;
        return entry;
    }

    /**
     * Holds ten kind-3 entries, P1 to P10, each with progress i and i*60 seconds. Higher progress
     * ranks first, so P10 sits at index 0 and P1 at index 9.
     */
    private static RecordList fullTable() {
        RecordList list = new RecordList(new ScoreEntry(3), 10);
        for (int i = 1; i <= 10; i++) list.insert(entry("P" + i + "     ", i, i * 60));
        return list;
    }

    @Test
    public void fullTableTakesABetterEntryAtItsPlaceOnly() {
        RecordList list = fullTable();
        assertEquals("P10      10 - 600", list.records[0].text());

        ScoreEntry better = entry("QUICK  ", 5, 100);
        // Progress 5 ties P5, and 100 seconds beats its 300, so the new entry goes just ahead of
        // P5 at index 5. P5 shifts to 6 and P1 drops off, leaving P2 last.
        assertEquals(5, list.indexOf(better));
        assertEquals(5, list.insert(better));
        assertEquals(10, list.size());
        assertEquals("QUICK   5 - 100", list.records[5].text());
        assertEquals("P5      5 - 300", list.records[6].text());
        assertEquals("P2      2 - 120", list.records[9].text());

        ScoreEntry slower = entry("SLOW   ", 2, 500);
        // Progress 2 with 500 seconds ranks below P2, the last entry at 2 with 120 seconds, so the
        // full table refuses it and stays unchanged.
        assertEquals(-1, list.indexOf(slower));
        assertEquals(-1, list.insert(slower));
        assertEquals("P2      2 - 120", list.records[9].text());
    }

    @Test
    public void otherTablesRankTheHigherResultFirst() {
        for (int kind = 0; kind < 3; kind++) {
            RecordList list = ScoreEntry.createList(kind);
            assertTrue(list.records[0].isBetterThan(list.records[9]));
            ScoreEntry best = new ScoreEntry(kind);
            // Both score and progress are set, so the entry tops the table whichever field kinds 0
            // to 2 rank by.
            best.score = best.progress = 100000;
            assertEquals(0, list.indexOf(best));
        }
    }

    @Test
    public void tableKeepsItsEntriesThroughTheRecordStore() {
        RecordList list = fullTable();
        // ZED has progress 4 like P4 but fewer seconds, so it lands at index 6 ahead of P4, and
        // the reloaded copy must keep it there.
        list.insert(entry("ZED    ", 4, 33));
        list.saveTo("lightup");

        RecordList loaded = new RecordList(new ScoreEntry(3), 10, "lightup");
        assertEquals(10, loaded.size());
        for (int i = 0; i < 10; i++) assertEquals(list.records[i].text(), loaded.records[i].text());
        assertEquals("ZED     4 - 33", loaded.records[6].text());
    }

    @Test
    public void configKeepsSoundProgressTimeAndLanguage() {
        GameUtil.soundEnabled = false;
        GameUtil.levelProgress[3] = 3;
        GameUtil.totalSeconds = 42;
        GameUtil.language = 2;
        GameUtil.saveConfig();

        GameUtil.soundEnabled = true;
        GameUtil.levelProgress[3] = 1;
        GameUtil.totalSeconds = 0;
        // The count is set to 4 so that the saved language 2 is in range and kept.
        GameUtil.languageCount = 4;
        GameUtil.loadConfig();
        assertFalse(GameUtil.soundEnabled);
        assertEquals(3, GameUtil.levelProgress[3]);
        assertEquals(42, GameUtil.totalSeconds);
        assertEquals(2, GameUtil.language);

        // a language beyond those loaded falls back to the first
        GameUtil.languageCount = 0;
        GameUtil.loadConfig();
        assertEquals(0, GameUtil.language);
    }
}
