/*
 * Checks that each level of /lz.lvl is solved by its own pieces placed as a fixed plan says, with
 * no keys or screens. One Phone and one LevelManager built by reflection serve the whole class.
 * board() reopens a level on that manager's game screen and returns the board it now holds. For
 * each planned piece the test moves the piece from its group into the board's cells, as taking it
 * by key does, then recomputes the rays and checks solved and exploded.
 */
package fentelin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/** The shipped levels of /lz.lvl, as the MIDlet opens them from its resources. */
public class LevelFileTest {
    private static Phone phone;
    private static Object game;

    /** per level: the emitter's cell, then the group, column, row and direction of each intended piece */
    private static final int[][][] LEVELS = {
        { { 0, 0 }, { 0, 4, 0, 3 } },
        { { 0, 4 }, { 0, 3, 4, 6 }, { 1, 4, 4, 2 } },
        { { 2, 8 }, { 0, 4, 4, 1 }, { 1, 3, 4, 6 }, { 2, 2, 4, 0 } },
    };

    @BeforeClass
    public static void open() throws Exception {
        phone = Phone.start();
        Phone.set(phone.midlet, "level", 3);
        Object manager = phone.type("unnamed.LevelManager").getConstructor(phone.midlet.getClass()).newInstance(phone.midlet);
        game = Phone.get(manager, "gameScreen");
    }

    @AfterClass
    public static void close() throws Exception {
        phone.stop();
    }

    private static Object board(int level) throws Exception {
        // openLevel runs on the same game screen for every level, so board and pieceGroups are
        // read again after each call.
        game.getClass().getMethod("openLevel", String.class, int.class).invoke(game, "/lz.lvl", level);
        return Phone.get(game, "board");
    }

    private static Object cell(Object board, int index) throws Exception {
        return ((Vector) Phone.get(board, "cells")).elementAt(index);
    }

    @Test
    public void eachLevelOfTheTableIsSolvedByItsPiecesOnly() throws Exception {
        // levelTotals[3] is the number of levels in the file, and it must equal the three plans.
        assertEquals(LEVELS.length, ((int[]) phone.util("levelTotals"))[3]);
        for (int level = 1; level <= LEVELS.length; level++) {
            int[][] plan = LEVELS[level - 1];
            Object board = board(level);
            Object emitter = cell(board, 0);
            // Cell 0 of a freshly opened board is the emitter, of kind 7.
            assertEquals(7, Phone.get(emitter, "kind"));
            assertEquals(plan[0][0], Phone.get(emitter, "col"));
            assertEquals(plan[0][1], Phone.get(emitter, "row"));
            assertFalse(Boolean.TRUE.equals(Phone.get(board, "solved")) || Boolean.TRUE.equals(Phone.get(board, "exploded")));

            Vector groups = (Vector) Phone.get(game, "pieceGroups");
            // There is one group for each planned piece.
            assertEquals(plan.length - 1, groups.size());
            for (int i = 1; i < plan.length; i++) {
                Vector pieces = (Vector) Phone.get(groups.elementAt(plan[i][0]), "cells");
                // The last piece of the group is taken and removed from it before it goes onto the
                // board.
                Object piece = pieces.lastElement();
                pieces.removeElement(piece);
                Phone.set(piece, "col", plan[i][1]);
                Phone.set(piece, "row", plan[i][2]);
                Phone.set(piece, "dir", plan[i][3]);
                ((Vector) Phone.get(board, "cells")).addElement(piece);
                board.getClass().getMethod("recomputePaths").invoke(board);
                // Only the final piece may make the level solved, and no piece may set off the
                // bomb.
                assertEquals("level " + level + " piece " + i, i == plan.length - 1, Phone.get(board, "solved"));
                assertEquals(Boolean.FALSE, Phone.get(board, "exploded"));
            }
            // After the last piece the board holds at least as many ray paths as the plan has
            // rows, for example four for level 3.
            assertTrue(((Vector) Phone.get(board, "paths")).size() >= plan.length);
        }
    }
}
