/*
 * Plays the level menu and levels 1 and 2 by keys. The tests check what the screens show and the
 * state read from the game screen, its board and the groups of the side panel. Taking a piece
 * moves it from its group into the board's cells, and putting it back reverses that, so the counts
 * of cells and of group 0 show where the piece is. Tutorial popups close on FIRE, so key sequences
 * press it before moving. savedAt() and the config record give the saved progress, so a test can
 * start at level 2.
 */
package fentelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Arrays;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;

/** Jobs 5 to 9: the level menu, playing, solving, the bomb and the in-game menu. */
public class PlayTest {
    private Phone phone;

    @After
    public void stop() throws Exception {
        if (phone != null) phone.stop();
    }

    private Vector cells() throws Exception {
        return (Vector) Phone.get(phone.board(), "cells");
    }

    private Vector group(int index) throws Exception {
        return (Vector) Phone.get(((Vector) Phone.get(phone.game(), "pieceGroups")).elementAt(index), "cells");
    }

    private Object piece() throws Exception {
        return Phone.get(phone.game(), "selectedPiece");
    }

    private boolean tutorial() throws Exception {
        // The display shows this popup for each tutorial step of level 1.
        return Boolean.TRUE.equals(phone.get("levelManager.display.showPopup"));
    }

    private int[] savedConfig() throws Exception {
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(Phone.record("config")));
        // The record starts with the sound flag and one int, which are skipped; of the three ints
        // that follow, the first is the saved level.
        in.readBoolean();
        in.readInt();
        return new int[] { in.readInt(), in.readInt(), in.readInt() };
    }

    /** a saved game at the given level, as loadConfig leaves it */
    private void savedAt(int level) throws Exception {
        ((int[]) phone.util("levelProgress"))[3] = level;
    }

    /** a new game: the first piece of level 1 taken at the top left cell, its tutorial popup closed */
    private void takeFirstPiece() throws Exception {
        phone = Phone.start();
        phone.newGame();
        // FIRE closes the opening popup. LEFT from column 0 enters the side panel, FIRE takes the
        // piece onto the top left cell, and the last FIRE closes the popup this opens.
        phone.press(Phone.FIRE);
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.waitFor("a piece taken", () -> piece() != null && tutorial());
        phone.press(Phone.FIRE);
    }

    @Test
    public void levelMenuShowsHelpContinueAndNewGameResets() throws Exception {
        phone = Phone.start();
        phone.toLevelMenu();
        assertEquals(Arrays.asList("New game", "High scores", "Help", "Back"), phone.lines());
        phone.choose("Help");
        phone.waitFor("help text 2", () -> phone.lines().size() > 3);
        StringBuffer help = new StringBuffer();
        for (int i = 0; i < phone.lines().size(); i++) help.append(phone.lines().elementAt(i));
        assertEquals(phone.string(2).replace("\n", ""), help.toString());
        phone.press(Phone.SOFT_RIGHT);
        phone.waitFor("the level menu", () -> phone.lines().contains("New game"));
        phone.choose("Back");
        phone.waitFor("the main menu", () -> phone.lines().contains("Options"));

        // A saved level 2 and 75 seconds make Continue appear; New game must then reset both.
        savedAt(2);
        Phone.set(phone.type("unnamed.GameUtil"), "totalSeconds", 75);
        phone.choose("Light Up");
        phone.waitFor("the level menu", () -> phone.lines().contains("New game"));
        assertEquals(Arrays.asList("Continue", "New game", "High scores", "Help", "Back"), phone.lines());
        phone.choose("New game");
        phone.toBoard(1);
        assertEquals(0, phone.util("totalSeconds"));
        // After New game the config holds level 1, followed by two zeros.
        assertTrue(Arrays.equals(new int[] { 1, 0, 0 }, savedConfig()));
    }

    @Test
    public void playLevelOneByKeys() throws Exception {
        phone = Phone.start();
        phone.newGame();
        // Level 1 starts with three cells and one piece in group 0.
        assertEquals(3, cells().size());
        assertEquals(1, group(0).size());
        assertTrue(tutorial());
        assertEquals(phone.string(3), ((Vector) phone.get("levelManager.display.popup.lines")).elementAt(0));
        // the ray leaves the emitter at the top left to the right, drawn in red over the board
        assertEquals(0xFFFF1122, phone.paint()[15 * 176 + 81]);

        phone.press(Phone.FIRE);
        phone.waitFor("the popup to close", () -> !tutorial());
        // Down, then right, moves the cursor to column 1, row 1.
        phone.press(Phone.DOWN);
        phone.press(Phone.RIGHT);
        phone.waitFor("the cursor to move", () -> (Integer) phone.get("levelManager.gameScreen.cursor.col") == 1);
        assertEquals(1, phone.get("levelManager.gameScreen.cursor.row"));
        phone.press(Phone.UP);
        phone.press(Phone.LEFT);
        // The first left reaches column 0, and the second leaves the board for the side panel,
        // keeping row 0.
        phone.press(Phone.LEFT);
        phone.waitFor("the side panel", () -> Boolean.TRUE.equals(Phone.get(phone.game(), "inPlacement")));
        assertEquals(0, phone.get("levelManager.gameScreen.cursor.row"));

        phone.press(Phone.FIRE);
        phone.waitFor("a piece taken", () -> piece() != null && tutorial());
        // The taken piece joins the cells, going from 3 to 4, and leaves group 0 empty.
        assertEquals(4, cells().size());
        assertEquals(0, group(0).size());
        assertEquals(phone.string(7), ((Vector) phone.get("levelManager.display.popup.lines")).elementAt(0));
        phone.press(Phone.FIRE);
        phone.press(Phone.RIGHT, 2);
        // 9 turns the piece to direction 1 and 7 turns it back to 0, two columns right of where it
        // was taken.
        phone.press(Phone.KEY_9);
        phone.waitFor("the piece to turn", () -> (Integer) Phone.get(piece(), "dir") == 1);
        assertEquals(2, Phone.get(piece(), "col"));
        phone.press(Phone.KEY_7);
        phone.waitFor("the piece to turn back", () -> (Integer) Phone.get(piece(), "dir") == 0);
        // the mirror sends the ray back to the emitter
        assertEquals(2, ((Vector) Phone.get(phone.board(), "paths")).size());

        phone.press(Phone.FIRE);
        // Dropping frees the cursor and opens the tutorial popup of string 11.
        phone.waitFor("the piece dropped", () -> Boolean.TRUE.equals(Phone.get(phone.game(), "cursorFree")) && tutorial());
        assertEquals(phone.string(11), ((Vector) phone.get("levelManager.display.popup.lines")).elementAt(0));
        phone.press(Phone.FIRE);
        phone.waitFor("the popup to close", () -> !tutorial());
        // FIRE on the dropped piece picks it up again.
        phone.press(Phone.FIRE);
        phone.waitFor("the piece picked up", () -> Boolean.FALSE.equals(Phone.get(phone.game(), "cursorFree")));
        // Three presses left take the piece from column 2 past column 0 into the panel, which puts
        // it back in group 0.
        phone.press(Phone.LEFT, 3);
        phone.waitFor("the piece put back", () -> group(0).size() == 1);
        assertEquals(3, cells().size());
        assertEquals(Boolean.TRUE, Phone.get(phone.game(), "inPlacement"));
    }

    @Test
    public void solvedLevelShowsTimeThenNextLevelAndSavesProgress() throws Exception {
        takeFirstPiece();
        // Column 4 and three turns of 9 give direction 3, LevelFileTest's plan for level 1, and
        // this solves the level.
        phone.press(Phone.RIGHT, 4);
        phone.press(Phone.KEY_9, 3);
        phone.waitFor("the complete dialog", () -> phone.get("levelManager.display.dialog") != null);
        Vector dialog = (Vector) phone.get("levelManager.display.dialog.lines");
        assertEquals(phone.string(71), dialog.elementAt(0));
        assertEquals(phone.string(72) + ":", dialog.elementAt(3));
        assertEquals(String.valueOf(phone.util("totalSeconds")), dialog.elementAt(5));

        // After the dialog, level 2 opens and is saved as the level reached.
        phone.toBoard(2);
        assertEquals(2, phone.progress());
        assertEquals(2, savedConfig()[0]);
        assertEquals(4, cells().size());
        // the next level starts with the cursor at the top left again
        assertEquals(0, phone.get("levelManager.gameScreen.cursor.col"));
    }

    @Test
    public void rayOnTheBombExplodesAndRestartsTheLevel() throws Exception {
        phone = Phone.start();
        phone.toMainMenu();
        savedAt(2);
        phone.choose("Light Up");
        phone.waitFor("the level menu", () -> phone.lines().contains("Continue"));
        phone.choose("Continue");
        phone.toBoard(2);
        // LEFT from column 0 reaches the panel, and FIRE takes the piece.
        phone.press(Phone.LEFT);
        phone.press(Phone.FIRE);
        phone.waitFor("a piece taken", () -> piece() != null);
        // the splitter turned to the right sends its side ray down onto the bomb
        phone.press(Phone.RIGHT, 3);
        // The piece goes to column 3, row 4 with direction 2, where LevelFileTest plans direction
        // 6.
        phone.press(Phone.DOWN, 4);
        phone.press(Phone.KEY_9, 2);
        phone.waitFor("the explosion dialog", () -> phone.get("levelManager.display.dialog") != null);
        assertEquals(phone.string(70), ((Vector) phone.get("levelManager.display.dialog.lines")).elementAt(0));
        assertEquals(Boolean.TRUE, Phone.get(phone.board(), "exploded"));

        // Level 2 opens again, with its piece back in the group and the board no longer exploded.
        phone.toBoard(2);
        assertEquals(4, cells().size());
        assertEquals(1, group(0).size());
        assertFalse((Boolean) Phone.get(phone.board(), "exploded"));
    }

    @Test
    public void inGameMenuResumesRestartsAndQuits() throws Exception {
        takeFirstPiece();
        phone.press(Phone.RIGHT);
        // The board screen object is kept so the test can check that Resume returns to that same
        // screen.
        final Object board = phone.screen();

        // menuCommand is handed to the current screen, as the host would pass it.
        phone.command("menuCommand");
        assertEquals(Arrays.asList("Resume", "Restart level", "Quit"), phone.lines());
        Thread.sleep(1100); // the menu takes no keys in its first second
        // FIRE chooses Resume, the first entry.
        phone.press(Phone.FIRE);
        phone.waitFor("the board again", () -> phone.screen() == board);
        phone.press(Phone.RIGHT);
        // The piece moves from column 1 to 2, which shows that keys reach the game again.
        phone.waitFor("keys to move the piece", () -> (Integer) Phone.get(piece(), "col") == 2);

        phone.command("menuCommand");
        Thread.sleep(1100);
        // Restart shows level 1's popup again and puts the held piece back: three cells, and one
        // piece in group 0.
        phone.choose("Restart level");
        phone.toBoard(1);
        assertEquals(3, cells().size());
        assertEquals(1, group(0).size());

        phone.command("menuCommand");
        Thread.sleep(1100);
        // Quit ends on the high-score table, titled with string 34 as when it is opened from the
        // level menu.
        phone.choose("Quit");
        phone.waitFor("the high-score table", () -> phone.showing("MenuScreen") && phone.lines().size() == 10);
        assertEquals(phone.string(34), phone.get("menu.title"));
    }
}
