package unnamed;

import fentelin.CommonMidlet;
import fentelin.MenuListener;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Timer;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

/** Abstract superclass for all in-game screens (containing the actual gameplay). */
public abstract class GameState implements MenuListener, CommandListener {
	public Stats board;
	public Cursor cursor;
	public LevelManager levelManager;
	
	public boolean ready = false;
	
	/** the game loop task */
	public PlayTimer gameLoop;
	/** the ingame menu instance */
	public MenuScreen commandMenu = new MenuScreen(this);
	/** sound to play when the level is completed */
	public MusicPlayer levelCompleteSound = new MusicPlayer();
	/** sound to play when the player's life is lost */
	public MusicPlayer gameOverSound = new MusicPlayer();
	/** sound effect for explosions */
	public MusicPlayer explodeSound = new MusicPlayer();
	/** sound effect to use when an object is picked up */
	public MusicPlayer pickupSound = new MusicPlayer();
	/** sound effect played when an object is dropped */
	public MusicPlayer dropSound = new MusicPlayer();
	/** timer running the game loop */
	private Timer timer;
	/** determines if gameplay has been started */
	public boolean running = false;
	/** the score data for the current level */
	public ScoreEntry levelData;
	
	public boolean started = false;
	
	/** constructor: creates the object */
	public GameState(LevelManager levelManager) {
		// load sound effects
		levelCompleteSound.load("/LevelComplete");
		gameOverSound.load("/GameOver");
		explodeSound.load("/Explode");
		pickupSound.load("/PickObject");
		dropSound.load("/Drop");
		
		// remember who created us
		this.levelManager = levelManager;
		
		// create the score data
		levelData = new ScoreEntry(levelManager.midlet.level);
	}
	
	/** cleans up the object instance */
	public void dispose() {
		levelManager = null;
		
		// Cancelling the timer first stops further scheduled runs of the loop before its sounds
		// and resources are released.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		
		gameLoop.cancel();
		gameLoop.release();
		gameLoop = null;
		
		levelCompleteSound.release();
		gameOverSound.release();
		explodeSound.release();
		pickupSound.release();
		dropSound.release();
	}
	
	/** opens the given level; does nothing by default */
	public void openLevel(String fileName, int frameNo) {}
	
	/** restarts the current level */
	public abstract void restartLevel();
	
	/** called once the level has been closed and we return to the midlet menus */
	public abstract void onQuit();

	/** starts/resumes the game */
	public void start(int levelNum) {
		// Collect garbage before play begins. The loop timer below is created only on the first
		// start, because a TimerTask can be scheduled only once; later starts reuse it and rely on
		// resume.
		System.gc();
		
		// start the game loop
		running = true;
		
		// enable key handling (exit pause mode)
		levelManager.display.keysEnabled = true;
		
		// start the timer
		if (timer == null) { timer = new Timer(); timer.scheduleAtFixedRate(gameLoop, 100, 100); }
		
		gameLoop.elapsedSeconds = 0;
		
		if (cursor != null) {
			cursor.clamping = true;
		}
		
		// show popup when new level starts
		if ((levelManager.midlet.level <= 1) || (GameUtil.levelProgress[levelManager.midlet.level] == 1))
			levelManager.display.showPopup = true;
		else
			gameLoop.resume();
		
		// force repaint
		levelManager.display.requestRepaint();
		
		// show the game canvas
		CommonMidlet.setScreen(levelManager.display);
		
		// route commands to the game
		CommonMidlet.setCommandTarget(levelManager.gameScreen);
		
		// set up the command event handling
		CommonMidlet.updateCommands(false, false, true);
		
		// create the timer to update the canvas content
		levelManager.scheduleRepaint();
		
		// onMenuAction ignores menu choices until this is set, and quitting clears it again.
		started = true;
	}
	
	/** suspends the game */
	public void pause() {
		// restore screen and menu settings
		CommonMidlet.updateCommands(false, false, false);
		
		// stop the game loop
		running = false;
		
		// disable key handling
		levelManager.display.keysEnabled = false;
		
		// stop the timer
		gameLoop.pause();
		
		// clear the clamp so the view can be scrolled
		if (cursor != null) {
			cursor.clamping = false;
		}
	}

	/**
	 * Returns true only when the key should reach the game. It returns false while not running,
	 * and false while the level popup is shown. In that state key code -6 is treated as FIRE, and
	 * FIRE only closes the popup and resumes the loop that start left paused.
	 */
	public boolean filterKey(int action, int keyCode) {
		if (!running) return false;
		
		// translate the soft key to fire
		if (keyCode == -6) { action = Canvas.FIRE; }
		
		// intercept input for popup
		if (levelManager.display.showPopup) {
			// the fire key dismisses the popup
			if (action == Canvas.FIRE) {
				// get rid of image
				levelManager.display.showPopup = false;
				levelManager.display.requestRepaint();
				
				// kickstart the game again
				gameLoop.resume();
			}
			
			// Every key is swallowed while the popup is visible, including the FIRE that closed
			// it.
			return false;
		}
		
		return true;
	}
	
	/** key release hook; does nothing by default */
	public void onKeyReleased(int action, int keyCode) {
		
	}
	
	/**
	 * called when a menu item is selected
	 * @param menuID the ID of the menu
	 * @param cmdID the selected item
	 */
	public void onMenuAction(String menuID, String cmdID) {
		commandMenu.setSingleStep(false);
		commandMenu.setAllowBack(false);
		
		// restore commands
		CommonMidlet.updateCommands(false, false, false);
		
		// Before the game has started, a menu choice only restores the commands.
		if (!started){
			return;
		}
		
		commandMenu.setAllowBack(true);
		
		// Matching uses ==, so cmdID must be the same String instance getString returned when
		// buildMenu added the line. An equal but distinct string would match no branch.
		if (cmdID == GameUtil.getString(42) || cmdID == GameUtil.getString(52)) {
			// restore screen and menu settings
			CommonMidlet.setScreen(levelManager.display);
			// buildMenu cancelled the repaint task, so it is scheduled again before the loop
			// resumes.
			levelManager.scheduleRepaint();
			levelManager.display.requestRepaint();
			levelManager.display.serviceRepaints();
			
			// route commands to the game
			CommonMidlet.setCommandTarget(levelManager.gameScreen);
			
			// set up the command event handling
			CommonMidlet.updateCommands(false, false, true);
			
			// let the game continue
			gameLoop.resume();
		} else if (cmdID == GameUtil.getString(48) || cmdID == GameUtil.getString(53)) {
			CommonMidlet.setScreen(levelManager.display);
			CommonMidlet.setCommandTarget(levelManager.gameScreen);
			
			// set up the command event handling
			CommonMidlet.updateCommands(false, false, true);
			
			// Commands are routed back to the game before the restart, so input during the reload
			// reaches the game screen.
			restartLevel();
			
			// force repaint
			levelManager.display.requestRepaint();
		} else if (cmdID == GameUtil.getString(47)) {
			// say bye bye
			started = false;
			
			// onQuit runs while levelManager is still set; exitToMidlet then shows the high
			// scores.
			onQuit();
			levelManager.exitToMidlet();
			
			return;
		}
	}
	
	/** opens a level package resource and positions the stream at the given entry, loads data into board
	 * @param fileName the filename of the package
	 * @param frameNo the entry number, starting at 1, for the level to load
	 * @return the data stream containing the level info
	 * @throws IOException thrown if the resource stream failed to open
	 */
	public DataInputStream openResource(String fileName, int frameNo) throws IOException {
		// The package starts with an int count, then one int per entry, then the data. Each entry
		// holds an offset counted from the end of the table. Example: total 5, frameNo 2 skips 4
		// bytes and reads entry 2, say 300. It then skips (5 - 2) * 4 + 300 = 312 bytes. frameNo
		// must be between 1 and total.
		DataInputStream s = new DataInputStream(getClass().getResourceAsStream(fileName));
		
		// read contents
		int total = s.readInt();
		
		// skip previous table entries
		s.skipBytes((frameNo - 1) * 4);
		
		// skip forward to the required level
		s.skipBytes((total - frameNo) * 4 + s.readInt());
		
		// load the level
		board.readFrom(s);
		
		// The stream is left positioned after the level data; the caller must close it.
		return s;
	}


	/** receives command input and shows the in-game menu
	 * @param c the command object identifying the command
	 * @param d the canvas that generated the event
	 */
	public void commandAction(Command c, Displayable d) {
		if (c.getLabel().equals(GameUtil.getString(49))) {
			buildMenu();
		}
	}
	
	/**
	 * Keys and commands arriving within the next second are dropped, so input already in flight
	 * does not act on the menu.
	 */
	private void buildMenu() {
		// set up the menu
		BaseCanvas.ignoreInputFor(1000);
		
		// pause the timer
		gameLoop.pause();
		
		// set up the menu
		commandMenu.setSingleStep(false);
		commandMenu.setAllowBack(false);
		
		// restore commands
		CommonMidlet.updateCommands(false, false, false);
		
		// remove the timer so we don't trigger screen updates
		levelManager.cancelRepaint();
		
		// create the menu
		commandMenu.reset("ingame");
		
		// add menu options
		commandMenu.lines.addElement(GameUtil.getString(52));
		// These three lines are the strings onMenuAction compares by identity.
		commandMenu.lines.addElement(GameUtil.getString(48));
		commandMenu.lines.addElement(GameUtil.getString(47));
		
		// set up spacing
		commandMenu.fitHeight();
		
		// show it now
		CommonMidlet.setScreen(commandMenu);
		
		// set up the command handling
		commandMenu.setAllowBack(false);
		CommonMidlet.setCommandTarget(commandMenu);
		
		CommonMidlet.updateCommands(true, false, false);
	}
	
}
