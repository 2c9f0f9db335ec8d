/*
 * Draws the puzzle screen: a grid of cells placed at (51,5), the colored paths the board has
 * computed, the placed pieces, a cursor rectangle, a side panel of piece groups with their counts,
 * and a status bar. The main entry is paintContent. It holds the board's lock while it draws the
 * grid, paths, pieces and cursor in board-local coordinates. It then undoes the translation and
 * clip and draws the frame (only when frameDirty), the panel and the status bar. Board, cursor and
 * gameScreen are assigned by PuzzleController, and loadImages must run before any paint because it
 * creates both sprite sheets.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BoardCanvas extends BaseScreen {

    /**
     * Screen origin of the board; paintContent translates by these, and the outer border grows one
     * pixel up or left only when the matching offset is positive.
     */
    private int offsetX = 51;
    private int offsetY = 5;
    /**
     * Set by the controller once the board explodes or is solved; the next paintContent clears it
     * and calls the controller's pause, which shows the end-of-level prompt.
     */
    public boolean needsReload = false;
    private boolean ready = false;
    /**
     * The frame art is drawn only while this is true, and paintContent clears it afterwards, so
     * initPaint must set it for the frame to appear.
     */
    public boolean frameDirty = false;
    /**
     * Supplied by the controller through setPanelCursor; its row picks the highlighted group in
     * paintMarkers.
     */
    public Cursor panelCursor;
    private SpriteSheet uiSprites;

    /**
     * Fills the inherited popup with localized strings 3 to 6; the controller later replaces these
     * lines with tutorial text.
     */
    public BoardCanvas(){
      popup.textMode = 2;
      popup.outlined = true;
      popup.addLine(GameUtil.getString(3));
      popup.addLine(GameUtil.getString(4));
      popup.addLine(GameUtil.getString(5));
      popup.addLine(GameUtil.getString(6));
    }

    public void initPaint(Graphics g) {
        frameDirty = true;
        
        ready = true;
    }

    public synchronized void markReady() {
        ready = true;
    }

    public void paintContent(Graphics g) {
        PuzzleController gameState = (PuzzleController) gameScreen;
        g.setColor(0x5b6a76);
        // Drawn before the translate, so it uses absolute coordinates and covers exactly cols by
        // rows cells.
        g.fillRect(offsetX, offsetY, board.cols * board.cellWidth, board.rows * board.cellHeight);
        // The clip is saved here because the grid drawing narrows it, and it is restored only
        // after the lock is released.
        int savedX = g.getClipX();
        int savedY = g.getClipY();
        int savedW = g.getClipWidth();
        int savedH = g.getClipHeight();
        // filterKey locks the same board, so cells cannot move and paths cannot be recomputed in
        // the middle of a draw.
        synchronized (board) {
            LevelBoard state = (LevelBoard) board;
            g.translate(offsetX, offsetY);
            g.setColor(0x6d7f8d);
            for (int col = 0; col < board.cols; col++) {
                for (int row = 0; row < board.rows; row++) {
                    g.drawRect(col * state.cellWidth, row * state.cellHeight, state.cellWidth, state.cellHeight);
                }
            }
            g.setColor(0);
            int ix = 0;
            int iy = 0;
            // The border is one pixel larger than the grid. For example, 7 columns of 17 pixels
            // give iw 120, and with offsetX 51 this becomes ix -1 and iw 121, so the black line
            // sits just outside the cell outlines.
            int iw = state.cols * state.cellWidth + 1;
            int ih = state.rows * state.cellHeight + 1;
            if (offsetX > 0) {
                ix = -1;
                iw++;
            }
            if (offsetY > 0) {
                iy = -1;
                ih++;
            }
            g.drawRect(ix, iy, iw, ih);
            // The clip starts at (1,1) so that paths and pieces cannot overdraw the left and top
            // grid lines.
            GameUtil.setClipRect(1, 1, state.cols * state.cellWidth, state.rows * state.cellHeight, g);
            paintPaths(state, g);
            for (int i = 0; i < state.cells.size(); i++) {
                paintPiece(state, g, (LevelCell) state.cells.elementAt(i));
            }
            // The red cursor is shown only while focus is on the board; the inner dark rectangle
            // means a piece is being held.
            if (!gameState.inPlacement) {
                g.setColor(0xff0000);
                g.drawRect(cursor.col * board.cellWidth, cursor.row * board.cellHeight, board.cellWidth, board.cellHeight);
                if (!gameState.cursorFree) {
                    g.setColor(0xc00000);
                    g.drawRect(cursor.col * board.cellWidth + 1, cursor.row * board.cellHeight + 1, board.cellWidth - 2, board.cellHeight - 2);
                }
            }
            // The translation is undone and the clip reset to the full screen before the
            // fixed-position frame, panel and status bar are drawn.
            g.translate(-offsetX, -offsetY);
            GameUtil.setClipRect(0, 0, GameUtil.screenWidth, GameUtil.screenHeight, g);
            if (frameDirty) {
                paintFrame(g);
                frameDirty = false;
            }
            paintMarkers(g);
            paintStatus(g);
        }
        GameUtil.setClipRect(savedX, savedY, savedW, savedH, g);
        // This runs after the lock is released and the clip restored, and pause opens a dialog.
        if (needsReload) {
            needsReload = false;
            gameState.pause();
        }
    }

    /**
     * Bottom bar at fixed screen coordinates: labels from strings 55 and 54, then the level's
     * score and entry 3 of GameUtil.levelProgress.
     */
    public void paintStatus(Graphics g) {
        uiSprites.drawFrame(g, 51, 198, 2);
        uiSprites.drawFrame(g, 0, 147, 3);
        g.setColor(0xffffff);
        g.drawLine(51, 187, 171, 187);
        g.setColor(0xaac0d0);
        g.fillRect(51, 188, 130, 12);
        g.drawLine(172, 187, 175, 187);
        g.setColor(0);
        g.drawLine(173, 183, 173, 186);
        g.setColor(0xeef2f6);
        g.drawLine(173, 183, 173, 187);
        g.drawLine(172, 187, 173, 187);
        g.setColor(0xb2ff9a);
        GameUtil.smallFont.drawWrapped(g,GameUtil.getString(55), 55, 207, 1000);
        
        GameUtil.smallFont.drawWrapped(g,GameUtil.getString(54), 115, 207, 1000);
        
        GameUtil.currentFont.drawWrapped(g,String.valueOf(gameScreen.levelData.score), 82, 205, 1000);

        GameUtil.currentFont.drawWrapped(g,String.valueOf(GameUtil.levelProgress[3]),149, 205, 1000);
    }

    /**
     * Side panel: row i holds group i, with its sprite centred in a cell-sized slot, followed by
     * "X" and the number of pieces left. tileIndex with direction 0 shows the unrotated frame.
     */
    public void paintMarkers(Graphics g) {
        PuzzleController gameState = (PuzzleController) gameScreen;
        int posX = 5;
        int posY = 5;
        uiSprites.drawFrame(g, 0, 0, 1);
        for (int i = 0; i < gameState.pieceGroups.size(); i++) {
            PieceGroup group = (PieceGroup) gameState.pieceGroups.elementAt(i);
            int pieceIndex = tileIndex(group.kind, 0, 0, false);
            pieceSprites.drawFrame(g, board.cellWidth / 2 + posX, i * board.cellHeight + board.cellHeight / 2 + posY, pieceIndex);
            // The text y centres the glyphs in the row: cellHeight/2 + 1 - glyphHeight/2.
            GameUtil.currentFont.drawWrapped(g,"X" + group.cells.size(), board.cellWidth + posX, i * board.cellHeight + (this.board.cellHeight / 2 + 1 - GameUtil.currentFont.glyphHeight / 2) + posY, GameUtil.screenWidth);
        }
        if (gameState.inPlacement) {
            g.setColor(0xff0000);
            // The highlight follows panelCursor.row and only while the panel has focus.
            g.drawRect(posX, panelCursor.row * this.board.cellHeight + posY, this.board.cellWidth, this.board.cellHeight - 1);
        }
    }

    /**
     * Static frame art, called only from paintContent when frameDirty is set.
     */
    public void paintFrame(Graphics g) {
        uiSprites.drawFrame(g, 0, 159, 0);
        g.setColor(0xaac0d0);
        g.fillRect(51, 0, 125, 3);
        g.fillRect(49, 187, 2, 12);
        g.fillRect(174, 3, 3, 184);
        g.setColor(0x798894);
        g.drawLine(51, 3, 174, 3);
        g.setColor(0xeef2f6);
        g.drawLine(173, 4, 173, 185);
    }

    /**
     * Types 0, 1 and 2 are drawn red, green and blue; any other type keeps whichever color was set
     * last. Each segment runs from cell centre to cell centre.
     */
    public void paintPaths(LevelBoard state, Graphics g) {
        for (int i = 0; i < state.paths.size(); i++) {
            PathSegment path = (PathSegment) state.paths.elementAt(i);
            if (path.type == 0) {
                g.setColor(0xff1122);
            } else if (path.type == 1) {
                g.setColor(0x22ff11);
            } else if (path.type == 2) {
                g.setColor(0x1122ff);
            }
            drawThickLine(path.fromCol * state.cellWidth + state.cellWidth / 2, path.fromRow * state.cellHeight + state.cellHeight / 2, path.toCol * state.cellWidth + state.cellWidth / 2, path.toRow * state.cellHeight + state.cellHeight / 2, g);
        }
    }

    /**
     * Five offset copies in a plus shape make the line about three pixels thick.
     */
    public void drawThickLine(int x1, int y1, int x2, int y2, Graphics g) {
        g.drawLine(x1, y1, x2, y2);
        g.drawLine(x1 + 1, y1, x2 + 1, y2);
        g.drawLine(x1 - 1, y1, x2 - 1, y2);
        g.drawLine(x1, y1 + 1, x2, y2 + 1);
        g.drawLine(x1, y1 - 1, x2, y2 - 1);
    }

    /**
     * Maps a piece to its frame number in the order loadImages defines. Most kinds take a block of
     * eight frames indexed by direction, such as EMITTER 0 to 7 and SOLID 16 to 23. The two
     * reflectors use only four frames, with wrap(dir, 4), and the double reflector swaps results 2
     * and 3, so 2 gives frame 63. A TARGET with variant 1 that is powered gives 64 + 2 + 1 = 67.
     * Unlisted kinds give 0.
     */
    public int tileIndex(int kind, int dir, int variant, boolean powered) {
        int index = 0;
        switch (kind) {
        case LevelCell.SOLID:
            index = 16 + dir;
            break;
        case LevelCell.REFLECTOR:
            index = 56 + GameUtil.wrap(dir, 4);
            break;
        case LevelCell.DOUBLE_REFLECTOR:
            int dd = GameUtil.wrap(dir, 4);
            if (dd == 2) {
                dd = 3;
            } else if (dd == 3) {
                dd = 2;
            }
            index = 60 + dd;
            break;
        case LevelCell.ADJUSTABLE_SPLITTER:
            index = 48 + dir;
            break;
        case LevelCell.DOUBLE_SPLITTER:
            index = 32 + dir;
            break;
        case LevelCell.SPLITTER:
            index = 40 + dir;
            break;
        case LevelCell.DIAGONAL_SPLITTER:
            index = 24 + dir;
            break;
        case LevelCell.EMITTER:
            index = dir;
            break;
        case LevelCell.NO_PATH_CELL:
            index = 8 + dir;
            break;
        case LevelCell.END:
            index = 71;
            break;
        case LevelCell.BLOCKER:
            index = 70;
            break;
        case LevelCell.TARGET:
            index = 64 + variant * 2;
            if (powered) {
                index++;
            }
            break;
        }
        return index;
    }

    public void paintPiece(LevelBoard state, Graphics g, LevelCell cell) {
        int frameIndex = tileIndex(cell.kind, cell.dir, cell.arg, cell.lit);
        // The frames are anchored at their centre, so each piece is drawn centred in its cell.
        pieceSprites.drawFrame(g, cell.col * state.cellWidth + state.cellWidth / 2, cell.row * state.cellHeight + state.cellHeight / 2, frameIndex);
    }

    /**
     * Defines 72 piece frames. Rows 0 to 6 give 0 to 55, the two short rows give 56 to 63, and the
     * ninth column at x 136 gives 64 to 71, which matches the highest index tileIndex returns (END
     * = 71). The anchor 17/2 = 8 centres each frame.
     */
    public void loadImages() {
        pieceSprites = SpriteSheet.load("lightup.png", 85);
        int tileSize = 17;
        int index = 0;
        // 17x17 tiles: 7 rows of 8, then 2 rows of 4, plus a ninth column of 8
        for (int row = 0; row < 9; row++) {
            int count = row < 7 ? 8 : 4;
            for (int col = 0; col < count; col++) {
                pieceSprites.defineFrame(col * tileSize, row * tileSize, tileSize, tileSize, tileSize / 2, tileSize / 2, index);
                index++;
            }
        }
        for (int row = 0; row < 8; row++) {
            pieceSprites.defineFrame(8 * tileSize, row * tileSize, tileSize, tileSize, tileSize / 2, tileSize / 2, index);
            index++;
        }
        // The four UI frames are used as 0 by paintFrame, 1 by paintMarkers, and 2 and 3 by
        // paintStatus.
        uiSprites = SpriteSheet.load("lightup_ui.png", 5);
        uiSprites.defineFrame(0, 0, 51, 61, 0);
        uiSprites.defineFrame(51, 0, 51, 147, 1);
        uiSprites.defineFrame(0, 147, 125, 23, 2);
        uiSprites.defineFrame(51, 135, 50, 12, 3);
    }

    public void setPanelCursor(Cursor panelCursor) {
        this.panelCursor = panelCursor;
    }
}
