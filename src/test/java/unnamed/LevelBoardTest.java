/*
 * Checks LevelBoard.recomputePaths by placing one emitter and one other cell on a fresh board and
 * comparing the traced segments as text. The trace helper builds that two-cell board and keeps it
 * in board so the flags and cells can be checked afterwards. It renders board.paths in stored
 * order, so each expected string fixes both the segment ends and their order. In most cases here,
 * the incoming segment 0,4>3,4 comes after the segments it spawns.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rays of LevelBoard.recomputePaths through each kind of cell. */
public class LevelBoardTest {
    /**
     * Replaced by every trace call, so checks of exploded, solved or lit always see the board from
     * the latest trace.
     */
    private LevelBoard board;

    /**
     * Arguments go kind, column, row, direction, then arg, which the target tests use as the
     * cell's colour.
     */
    private static LevelCell cell(int kind, int col, int row, int dir, int arg) {
        LevelCell cell = new LevelCell();
        cell.kind = kind;
        cell.col = col;
        cell.row = row;
        cell.dir = dir;
        cell.arg = arg;
        return cell;
    }

    /** a red ray from (0,4) to the right meets the given cell at (3,4); returns its segments */
    private String trace(int kind, int dir, int arg) {
        board = new LevelBoard();
        board.cells.addElement(cell(LevelCell.EMITTER, 0, 4, 2, 0));
        board.cells.addElement(cell(kind, 3, 4, dir, arg));
        board.recomputePaths();
        StringBuffer s = new StringBuffer();
        for (int i = 0; i < board.paths.size(); i++) {
            PathSegment p = (PathSegment) board.paths.elementAt(i);
            // Each segment renders as type:fromCol,fromRow>toCol,toRow, with a space only between
            // segments, so a ray stopped at the cell gives just 0:0,4>3,4.
            s.append(s.length() > 0 ? " " : "").append(p.type).append(':').append(p.fromCol).append(',').append(p.fromRow)
                .append('>').append(p.toCol).append(',').append(p.toRow);
        }
        return s.toString();
    }

    @Test
    public void solidSendsRayOnOnlyFromItsVisibleSides() {
        // Direction 3 sends the ray down to row 9 and direction 4 back left to column 0, while
        // directions 0 and 6 stop it at the cell.
        assertEquals("0:3,4>3,9 0:0,4>3,4", trace(LevelCell.SOLID, 3, 0));
        assertEquals("0:3,4>0,4 0:0,4>3,4", trace(LevelCell.SOLID, 4, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.SOLID, 0, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.SOLID, 6, 0));
    }

    @Test
    public void reflectorsTurnTheRay() {
        assertEquals("0:3,4>3,-1 0:0,4>3,4", trace(LevelCell.REFLECTOR, 1, 0));
        assertEquals("0:3,4>3,9 0:0,4>3,4", trace(LevelCell.REFLECTOR, 3, 0));
        // Directions 2 and 6 give the same down-right ray; its end (6,7) is three columns and
        // three rows on from (3,4).
        assertEquals("0:3,4>6,7 0:0,4>3,4", trace(LevelCell.DOUBLE_REFLECTOR, 2, 0));
        assertEquals("0:3,4>6,7 0:0,4>3,4", trace(LevelCell.DOUBLE_REFLECTOR, 6, 0));
        assertEquals("0:3,4>6,1 0:0,4>3,4", trace(LevelCell.DOUBLE_REFLECTOR, 1, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.DOUBLE_REFLECTOR, 4, 0));
    }

    @Test
    public void splittersSplitTheRay() {
        assertEquals("0:3,4>6,4 0:3,4>3,9 0:0,4>3,4", trace(LevelCell.SPLITTER, 2, 0));
        assertEquals("0:3,4>6,4 0:3,4>3,-1 0:0,4>3,4", trace(LevelCell.SPLITTER, 6, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.SPLITTER, 0, 0));
        assertEquals("0:3,4>3,9 0:3,4>3,-1 0:0,4>3,4", trace(LevelCell.DOUBLE_SPLITTER, 2, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.DOUBLE_SPLITTER, 6, 0));
        assertEquals("0:3,4>6,7 0:3,4>6,1 0:0,4>3,4", trace(LevelCell.DIAGONAL_SPLITTER, 2, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.DIAGONAL_SPLITTER, 6, 0));
    }

    @Test
    public void raySentRoundBackIntoASplitterIsTracedOnce() {
        // The reflectors at (2,4), (4,4) and (4,2) bring a branch back into the splitter, and the
        // count of ten pins that recomputePaths stops rather than tracing the loop again.
        board = new LevelBoard();
        board.cells.addElement(cell(LevelCell.EMITTER, 0, 2, 2, 0));
        board.cells.addElement(cell(LevelCell.SPLITTER, 2, 2, 2, 0));
        board.cells.addElement(cell(LevelCell.REFLECTOR, 2, 4, 3, 0));
        board.cells.addElement(cell(LevelCell.REFLECTOR, 4, 4, 1, 0));
        board.cells.addElement(cell(LevelCell.REFLECTOR, 4, 2, 3, 0));
        board.recomputePaths();
        assertEquals(10, board.paths.size());
    }

    @Test
    public void adjustableSplitterChangesTheColourByItsDirection() {
        // Direction 2 recolours the passing ray to type 1 and direction 6 to type 2, while
        // direction 0 stops it.
        assertEquals("1:3,4>6,4 0:0,4>3,4", trace(LevelCell.ADJUSTABLE_SPLITTER, 2, 0));
        assertEquals("2:3,4>6,4 0:0,4>3,4", trace(LevelCell.ADJUSTABLE_SPLITTER, 6, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.ADJUSTABLE_SPLITTER, 0, 0));
    }

    @Test
    public void blockerEmitterAndEndStopTheRay() {
        assertEquals("0:0,4>3,4", trace(LevelCell.BLOCKER, 0, 0));
        // Of the three cases in this test, only END sets exploded.
        assertFalse(board.exploded);
        // the second emitter stops the first ray and sends its own
        assertEquals("0:0,4>3,4 0:3,4>6,4", trace(LevelCell.EMITTER, 2, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.END, 0, 0));
        assertTrue(board.exploded);
        assertTrue(((LevelCell) board.cells.elementAt(1)).lit);
    }

    @Test
    public void noPathCellLetsTheRayThroughOnlyInItsDirection() {
        // Passing in its own direction gives one segment straight to (6,4) rather than two that
        // meet at the cell.
        assertEquals("0:0,4>6,4", trace(LevelCell.NO_PATH_CELL, 2, 0));
        assertEquals("0:0,4>3,4", trace(LevelCell.NO_PATH_CELL, 6, 0));
    }

    @Test
    public void targetLightsOnlyForItsColourAndLetsTheRayThrough() {
        assertEquals("0:0,4>6,4", trace(LevelCell.TARGET, 0, 0));
        assertTrue(((LevelCell) board.cells.elementAt(1)).lit);
        assertTrue(board.solved);
        // With arg 1 the red ray still passes through, but the target stays unlit and the board is
        // unsolved.
        assertEquals("0:0,4>6,4", trace(LevelCell.TARGET, 0, 1));
        assertFalse(((LevelCell) board.cells.elementAt(1)).lit);
        assertFalse(board.solved);
    }
}
