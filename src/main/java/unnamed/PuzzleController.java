/*
 * Runs the piece-placement puzzle. It keeps the unplaced pieces in groups by kind, and it turns
 * key presses into cursor moves, pick-up, drop, rotation, and moving pieces between the board and
 * a side panel. The constructor wires the board, both cursors and itself into the BoardCanvas and
 * starts a PlayTimer. After a key changes the board, paths are recomputed. On an explosion or a
 * solve it pauses, flags the canvas and repaints, and the canvas then calls pause and showPrompt.
 * The dialog's callback, advanceStage, then retries or moves on. The input mode is held in
 * inPlacement (focus on the panel), cursorFree (nothing held) and selectedPiece.
 */
package unnamed;

import fentelin.CommonMidlet;
import fentelin.StageListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;

public class PuzzleController extends GameState implements StageListener {
	/**
	 * One column and seven rows, where the row is an index into pieceGroups. The row can pass the
	 * group count, so FIRE checks it.
	 */
	public Cursor panelCursor;
	/**
	 * Each group holds the unplaced pieces of one kind, in the order the kinds first appear in the
	 * level data, and panel row i draws group i.
	 */
	public Vector pieceGroups = new Vector(7);
	public boolean inPlacement = false;
	public boolean loaded = false;
	public boolean cursorFree = true;
	public LevelCell selectedPiece;
	/**
	 * One-shot tutorial flags, set again by each start and cleared after their popup has shown
	 * once.
	 */
	public boolean pendingTutorial;
	public boolean pendingHint;
	public boolean promptShown = false;

	/**
	 * Requires the display to be a BoardCanvas. Images are loaded here so they exist before the
	 * first paint, but the cursor bounds are set later in openLevel.
	 */
	public PuzzleController(LevelManager levelManager) {
		super(levelManager);
		board = new LevelBoard();
		cursor = new Cursor();
		panelCursor = new Cursor();
		panelCursor.cols = 1;
		panelCursor.rows = 7;
		BoardCanvas canvas = (BoardCanvas) this.levelManager.display;
		canvas.board = board;
		canvas.cursor = cursor;
		canvas.setPanelCursor(panelCursor);
		canvas.gameScreen = this;
		canvas.loadImages();
		gameLoop = new PlayTimer(levelData, board, canvas, this, null);
	}

	/**
	 * Any read error is swallowed. In that case pieceGroups holds whatever was read before the
	 * error and loaded keeps its old value, but paths and cursor bounds are still refreshed.
	 */
	public void openLevel(String fileName, int frameNo) {
		try {
			DataInputStream in = openResource(fileName, frameNo);
			readLevel(in);
			in.close();
		} catch (Exception e) {
			// ignore load failure
		}
		((LevelBoard) board).recomputePaths();
		cursor.cols = board.cols;
		cursor.rows = board.rows;
	}

	/**
	 * The mode argument is ignored, and the superclass always gets 0.
	 */
	public void start(int mode) {
		super.start(0);
		levelData.reset();
		((BoardCanvas) levelManager.display).markReady();
		pendingTutorial = true;
		pendingHint = true;
	}

	public void restartLevel() {
		onQuit();
		levelManager.loadLevel(0);
	}

	/**
	 * Drops any held piece, returns focus to the board and moves both cursors to the origin.
	 */
	public void onQuit() {
		cursorFree = true;
		selectedPiece = null;
		inPlacement = false;
		panelCursor.moveTo(0, 0);
		cursor.moveTo(0, 0);
	}

	public void pause() {
		showPrompt();
	}

	/**
	 * An explosion shows string 70 with its sound. Otherwise the dialog shows the completion text
	 * and GameUtil.totalSeconds, and transitioning is set. Registering this as the callback is
	 * what later calls advanceStage.
	 */
	public void showPrompt() {
		LevelBoard state = (LevelBoard) board;
		levelManager.display.dialog = new MessagePopup(5000, true, true);
		if (state.exploded) {
			levelManager.display.dialog.addLine(GameUtil.getString(70));
			explodeSound.play();
		} else {
			levelManager.display.dialog.addLine(GameUtil.getString(71));
			levelManager.display.dialog.addLine("");
			levelManager.display.dialog.addLine("");
			levelManager.display.dialog.addLine(GameUtil.getString(72) + ":");
			levelManager.display.dialog.addLine("");
			levelManager.display.dialog.addLine(String.valueOf(GameUtil.totalSeconds));
			levelCompleteSound.play();
			levelManager.transitioning = true;
		}
		promptShown = true;
		levelManager.display.dialog.callback = this;
		levelManager.display.dialog.show();
		super.pause();
	}

	/**
	 * An explosion leads to a retry and a solve to the next level. Clearing loaded makes filterKey
	 * ignore keys until readLevel runs again.
	 */
	public void advanceStage() {
		levelManager.cancelRepaint();
		GameUtil.wipeColor = 0;
		GameUtil.runWipe();
		if (((LevelBoard) board).exploded) {
			explodeSound.stop();
			levelManager.retryLevel();
		} else {
			levelCompleteSound.stop();
			levelManager.nextLevel();
		}
		levelManager.display.dialog = null;
		promptShown = false;
		loaded = false;
		onQuit();
	}

	/**
	 * Removes the piece that FIRE has just placed from its group; an empty group is left
	 * unchanged.
	 */
	public void popPiece(PieceGroup group) {
		if (!group.cells.isEmpty()) {
			group.cells.removeElement(group.cells.lastElement());
		}
	}

	/**
	 * Adds the piece to the first group of the same kind and returns that group's index for the
	 * panel cursor, or -1 when no group matches.
	 */
	public int returnToGroup(LevelCell piece) {
		for (int i = 0; i < pieceGroups.size(); i++) {
			PieceGroup group = (PieceGroup) pieceGroups.elementAt(i);
			if (group.kind == piece.kind) {
				group.cells.addElement(piece);
				return i;
			}
		}
		return -1;
	}

	public void addGroup(LevelCell piece, int kind) {
		PieceGroup group = new PieceGroup(this);
		group.cells.addElement(piece);
		group.kind = kind;
		pieceGroups.addElement(group);
	}

	/**
	 * Format: one unsigned count byte, then that many kind bytes, one per piece. For example,
	 * bytes 3, 2, 5, 2 give two groups: kind 2 with two pieces and kind 5 with one.
	 */
	public void readLevel(DataInputStream in) throws IOException {
		pieceGroups.removeAllElements();
		int groupCount = in.readUnsignedByte();
		for (int i = 0; i < groupCount; i++) {
			int kind = in.readUnsignedByte();
			boolean added = false;
			for (int j = 0; j < pieceGroups.size(); j++) {
				PieceGroup group = (PieceGroup) pieceGroups.elementAt(j);
				if (((LevelCell) group.cells.firstElement()).kind == kind) {
					LevelCell piece = new LevelCell();
					piece.kind = kind;
					group.cells.addElement(piece);
					added = true;
					break;
				}
			}
			if (!added) {
				LevelCell piece = new LevelCell();
				piece.kind = kind;
				addGroup(piece, kind);
			}
		}
		loaded = true;
	}

	/**
	 * Returns false when the superclass rejects the key or no level is loaded. All handling runs
	 * under the board lock that paintContent also takes.
	 */
	public boolean filterKey(int action, int keyCode) {
		if (!super.filterKey(action, keyCode)) {
			return false;
		}
		if (board != null && loaded) {
			synchronized (board) {
				LevelBoard state = (LevelBoard) board;
				BoardCanvas canvasView = (BoardCanvas) levelManager.display;
				boolean changed = false;
				// keys 7 and 9 rotate the piece, soft key -6 selects
				if (keyCode == Canvas.KEY_NUM7) {
					action = Canvas.GAME_A;
				}
				if (keyCode == Canvas.KEY_NUM9) {
					action = Canvas.GAME_B;
				}
				if (keyCode == -6) {
					action = Canvas.FIRE;
				}
				switch (action) {
				case Canvas.UP:
					if (inPlacement) {
						panelCursor.moveTo(panelCursor.col, panelCursor.row - 1);
						canvasView.markReady();
						break;
					}
					// While a piece is held, the piece itself moves within the board edges and the
					// cursor follows it.
					if (!cursorFree) {
						if (selectedPiece.row > 0) {
							selectedPiece.row--;
							cursor.moveTo(cursor.col, selectedPiece.row);
							changed = true;
						}
						break;
					}
					// Moving the free cursor leaves changed false, so the paths are not
					// recomputed.
					cursor.moveTo(cursor.col, cursor.row - 1);
					break;

				case Canvas.LEFT:
					if (inPlacement) {
						break;
					}
					// Moving a held piece past column 0 sends it back to its group, removes it
					// from the board and moves focus to the panel.
					if (!cursorFree) {
						int newCol = selectedPiece.col - 1;
						if (newCol >= 0) {
							selectedPiece.col = newCol;
							cursor.moveTo(newCol, cursor.row);
						} else {
							inPlacement = true;
							cursorFree = true;
							int groupIndex = returnToGroup(selectedPiece);
							panelCursor.moveTo(0, groupIndex);
							state.cells.removeElement(selectedPiece);
							dropSound.play();
							canvasView.markReady();
						}
						changed = true;
						break;
					}
					// At column 0, LEFT moves focus to the panel instead of moving the cursor.
					if (cursor.col == 0) {
						inPlacement = true;
						canvasView.markReady();
					} else {
						cursor.moveTo(cursor.col - 1, cursor.row);
					}
					changed = true;
					break;

				case Canvas.RIGHT:
					// RIGHT in the panel only returns focus to the board.
					if (inPlacement) {
						inPlacement = false;
						canvasView.markReady();
						break;
					}
					if (!cursorFree) {
						if (selectedPiece.col < board.cols - 1) {
							selectedPiece.col++;
							cursor.moveTo(selectedPiece.col, cursor.row);
							changed = true;
						}
						break;
					}
					cursor.moveTo(cursor.col + 1, cursor.row);
					break;

				case Canvas.DOWN:
					if (inPlacement) {
						panelCursor.moveTo(panelCursor.col, panelCursor.row + 1);
						canvasView.markReady();
						break;
					}
					if (!cursorFree) {
						if (selectedPiece.row < board.rows - 1) {
							selectedPiece.row++;
							cursor.moveTo(cursor.col, selectedPiece.row);
							changed = true;
						}
						break;
					}
					cursor.moveTo(cursor.col, cursor.row + 1);
					break;

				case Canvas.FIRE:
					// Takes the last piece of the highlighted group, adds it to the board at the
					// cursor and holds it, and only then removes it from the group.
					if (inPlacement) {
						if (panelCursor.row < pieceGroups.size()) {
							PieceGroup group = (PieceGroup) pieceGroups.elementAt(panelCursor.row);
							if (!group.cells.isEmpty()) {
								LevelCell newPiece = (LevelCell) group.cells.lastElement();
								state.cells.addElement(newPiece);
								newPiece.col = cursor.col;
								newPiece.row = cursor.row;
								selectedPiece = newPiece;
								cursorFree = false;
								popPiece(group);
								inPlacement = false;
								pickupSound.play();
								canvasView.markReady();
								changed = true;
								// The first time a piece is placed while levelProgress[3] is 1,
								// the tutorial popup is shown and the timer is paused.
								if (GameUtil.levelProgress[3] == 1 && pendingTutorial) {
									levelManager.display.popup.lines.removeAllElements();
									levelManager.display.popup.addLine(GameUtil.getString(7));
									levelManager.display.popup.addLine(GameUtil.getString(8));
									levelManager.display.popup.addLine(GameUtil.getString(9));
									levelManager.display.popup.addLine(GameUtil.getString(10));
									gameLoop.pause();
									levelManager.display.showPopup = true;
									pendingTutorial = false;
								}
							}
						}
						break;
					}
					// Kinds numbered EMITTER or higher cannot be picked up.
					if (cursorFree) {
						selectedPiece = state.findCell(cursor.col, cursor.row);
						if (selectedPiece != null && selectedPiece.kind < LevelCell.EMITTER) {
							cursorFree = false;
							changed = true;
							pickupSound.play();
						}
						break;
					}
					// A drop works only when findCell at the cursor returns the held piece itself.
					if (state.findCell(cursor.col, cursor.row) == selectedPiece) {
						cursorFree = true;
						changed = true;
						dropSound.play();
						if (GameUtil.levelProgress[3] == 1 && pendingHint) {
							levelManager.display.popup.lines.removeAllElements();
							levelManager.display.popup.addLine(GameUtil.getString(11));
							levelManager.display.popup.addLine(GameUtil.getString(12));
							levelManager.display.popup.addLine(GameUtil.getString(13));
							levelManager.display.popup.addLine(GameUtil.getString(14));
							gameLoop.pause();
							levelManager.display.showPopup = true;
							pendingHint = false;
						}
					}
					break;

				case Canvas.GAME_A:
					if (!cursorFree) {
						// Directions wrap over eight steps, and GAME_B turns the other way.
						selectedPiece.dir = GameUtil.wrap(selectedPiece.dir - 1, 8);
						changed = true;
					}
					break;

				case Canvas.GAME_B:
					if (!cursorFree) {
						selectedPiece.dir = GameUtil.wrap(selectedPiece.dir + 1, 8);
						changed = true;
					}
					break;
				}
				// On an explosion or a solve, input is reset and the timer paused. The repaint
				// lets paintContent see needsReload and call pause, which opens the prompt.
				if (changed) {
					state.recomputePaths();
					if (state.exploded || state.solved) {
						selectedPiece = null;
						cursorFree = true;
						cursor.clamping = false;
						gameLoop.pause();
						canvasView.needsReload = true;
						CommonMidlet.canvas.repaint();
					}
				}
			}
			return true;
		}
		return false;
	}
}
