/*
 * Plays the end of the game, the high-score table and a pause by the host, all through the Phone
 * helper, which runs the MIDlet in a window-less emulator, presses keys and reads state by
 * reflection. Each test starts its own Phone. The name-entry test stops its Phone and starts a
 * second one on the same in-memory record store, so the @After hook then stops the second. place()
 * first brings the cursor back to the top left corner and the side panel, so its column and row
 * count from the top left cell.
 */
package fentelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.After;
import org.junit.Test;
import org.microemu.MIDletBridge;

/** Jobs 10 to 12: the end of the game, the high-score table, and pause by the host. */
public class EndTest {
    private Phone phone;

    @After
    public void stop() throws Exception {
        // Phone.stop only destroys the MIDlet while it is still the current one, so a MIDlet that
        // has already ended is left as it is.
        if (phone != null) phone.stop();
    }

    private Object cursor() throws Exception {
        return Phone.get(phone.game(), "cursor");
    }

    /** takes a piece of a group of the side panel at the top left cell and moves it */
    private void place(int group, int col, int row, int turns, boolean drop) throws Exception {
        // Pressing up by the cursor's row reaches row 0, and pressing left one more time than its
        // column steps past column 0 into the side panel.
        phone.press(Phone.UP, (Integer) Phone.get(cursor(), "row"));
        phone.press(Phone.LEFT, (Integer) Phone.get(cursor(), "col") + 1);
        // Six presses up put the panel on its top group, then the presses down count out the
        // wanted group; FIRE takes a piece of that group onto the top left cell.
        phone.press(Phone.UP, 6);
        phone.press(Phone.DOWN, group);
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT, col);
        phone.press(Phone.DOWN, row);
        // Positive turns press 9 and negative turns press 7, one press per step of direction; from
        // direction 0, turns of -2 give 6, the value LevelFileTest lists for that piece.
        phone.press(turns > 0 ? Phone.KEY_9 : Phone.KEY_7, Math.abs(turns));
        // Without drop the piece stays held; the last piece of the level uses this, and the
        // complete dialog still appears with it held.
        if (drop) phone.press(Phone.FIRE);
    }

    private Vector table() throws Exception {
        phone.choose("High scores");
        // The table has ten rows, so ten lines show that it is drawn.
        phone.waitFor("the high-score table", () -> phone.lines().size() == 10);
        return new Vector(phone.lines());
    }

    @Test
    public void lastLevelLeadsToNameEntryAndSavedTable() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        ((int[]) phone.util("levelProgress"))[3] = 3;
        phone.choose("Light Up");
        phone.waitFor("the level menu", () -> phone.lines().contains("Continue"));
        phone.choose("Continue");
        phone.toBoard(3);
        // Each piece goes where LevelFileTest plans it for level 3: group 0 at (4,4) with
        // direction 1, group 1 at (3,4) with direction 6, and group 2 at (2,4) with direction 0.
        place(0, 4, 4, 1, true);
        place(1, 3, 4, -2, true);
        place(2, 2, 4, 0, false);
        phone.waitFor("the complete dialog", () -> phone.get("levelManager.display.dialog") != null);
        phone.waitFor("the congratulations", () -> phone.showing("MessagePopup") && phone.lines().contains(phone.string(38)));

        // The finished game asks for a name; rank 7 is the seventh row, which is index 6 of the
        // table.
        phone.waitFor("the name entry", () -> Boolean.TRUE.equals(phone.get("menu.inEntryMode")));
        assertEquals(7, phone.get("menu.rank"));
        // These presses set the letters that the table later shows as ZED, padded with spaces to
        // eight characters before the levels.
        phone.press(Phone.UP, 2);
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN, 4);
        phone.press(Phone.RIGHT);
        phone.press(Phone.DOWN, 3);
        // Each of positions 3 to 6 is moved to and stepped up once.
        for (int i = 3; i < 7; i++) {
            phone.press(Phone.RIGHT);
            phone.press(Phone.UP);
        }
        phone.press(Phone.SOFT_LEFT);
        phone.waitFor("the high-score table", () -> phone.lines().size() == 10);
        assertTrue(((String) phone.lines().elementAt(6)).startsWith("ZED     4 - "));
        // The store holds ten records, as many as the table has rows.
        RecordStore store = RecordStore.openRecordStore("lightup", false);
        assertEquals(10, store.getNumRecords());
        store.closeRecordStore();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the level menu", () -> phone.lines().contains("New game"));
        phone.stop();

        // The second start uses the first start's records, so the row at index 6 must come back
        // from the store.
        phone = Phone.start(phone.records);
        phone.waitFor("the main menu", () -> phone.showing("MenuScreen"));
        phone.choose("Light Up");
        phone.waitFor("the level menu", () -> phone.lines().contains("New game"));
        assertTrue(((String) table().elementAt(6)).startsWith("ZED     4 - "));
    }

    @Test
    public void firstTableHoldsTenDefaultsByLevelsReached() throws Exception {
        phone = Phone.start();
        phone.toLevelMenu();
        Vector table = table();
        // The table's title is string 34 of the current language.
        assertEquals(phone.string(34), phone.get("menu.title"));
        // levels reached, then seconds, after the name
        for (int i = 0; i < 10; i++) {
            // Row i holds 10 - i levels and 60 seconds per level, so row 0 ends in "10 - 600" and
            // row 9 in "1 - 60"; substring(8) skips the eight-character name.
            assertEquals((10 - i) + " - " + (10 - i) * 60, ((String) table.elementAt(i)).substring(8));
        }
        assertEquals("NILDA   10 - 600", table.elementAt(0));
        RecordStore store = RecordStore.openRecordStore("lightup", false);
        assertEquals(10, store.getNumRecords());
        store.closeRecordStore();
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the level menu", () -> phone.lines().contains("New game"));
    }

    @Test
    public void pauseStopsInputPaintingAndClockUntilResumed() throws Exception {
        phone = Phone.start();
        phone.newGame();
        // FIRE closes the level's tutorial popup, and waiting for one second on the clock shows
        // that the clock runs before the pause.
        phone.press(Phone.FIRE);
        phone.waitFor("the clock", () -> (Integer) phone.get("levelManager.gameScreen.levelData.seconds") >= 1);

        MIDletBridge.getMIDletAccess(phone.midlet).pauseApp();
        // This press comes while the game is paused; the cursor check below shows that it was
        // ignored.
        phone.press(Phone.RIGHT);
        // Pixel index is y * 176 + x, here x 81 and y 15. While the game is paused this pixel is
        // opaque white, where during play the red ray is drawn.
        assertEquals(0xFFFFFFFF, phone.paint()[15 * 176 + 81]);
        int seconds = (Integer) phone.get("levelManager.gameScreen.levelData.seconds");
        // After 1.5 seconds of pause the seconds are unchanged and the cursor is still at column
        // 0.
        Thread.sleep(1500);
        assertEquals(seconds, phone.get("levelManager.gameScreen.levelData.seconds"));
        assertEquals(0, Phone.get(cursor(), "col"));

        // After resuming, the keys, the clock and the painting work again; the pixel checked now
        // is at x 101 on the same row.
        MIDletBridge.getMIDletAccess(phone.midlet).startApp();
        phone.press(Phone.RIGHT);
        phone.waitFor("the cursor to move", () -> (Integer) Phone.get(cursor(), "col") == 1);
        phone.waitFor("the clock", () -> (Integer) phone.get("levelManager.gameScreen.levelData.seconds") > seconds);
        assertEquals(0xFFFF1122, phone.paint()[15 * 176 + 101]);
    }
}
