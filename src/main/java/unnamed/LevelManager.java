package unnamed;

import fentelin.CommonMidlet;
import fentelin.StageListener;

import java.util.Timer;
import java.util.TimerTask;

/** Controls level screen flow and communication between level and midlet classes. */
public class LevelManager implements StageListener {
	public GameState gameScreen;
	public CommonMidlet midlet;
	public BaseScreen display;
	
	private TimerTask refreshTask;
	public Timer timer;
	
	public int currentLevel;
	
	public boolean transitioning = false;
	
	public MessagePopup popup;
	
	public LevelManager(CommonMidlet mainApp) {
		// remember the midlet
		midlet = mainApp;
		
		// set up the actual level display
		switch (midlet.level) {
			// Only level 3 creates a display and controller, and the lines after the switch
			// require display to be set.
			case 3:
				display = new BoardCanvas();
				gameScreen = new PuzzleController(this);
			
			break;
		}
		
		// set up screen size
		display.setFullScreenMode(true);
		GameUtil.setScreenSize(display);
		
		// set up the keyboard input handling
		display.gameScreen = gameScreen;
		
		// set up the timer
		timer = new Timer();
	}
	
	public void loadLevel(int levelNum) {
		System.gc();
		
		// remember the current level
		currentLevel = levelNum;
		
		// show the current level
		if (midlet.level <= 1) {
			// Levels 1 and below start at once. Otherwise a stage popup is shown first, and its
			// advanceStage opens the stage.
			gameScreen.start(levelNum);
		} else {
			popup = MessagePopup.createLevelPopup(GameUtil.levelProgress[midlet.level]);
			popup.callback = this;
			
			CommonMidlet.setScreen(popup);
			CommonMidlet.setCommandTarget(null);
			CommonMidlet.updateCommands(false, false, false);
			
			popup.fillBackground = true;
			popup.backgroundColor = 0xFFBB55;
			
			popup.show();
		}
	}
	
	public void advanceStage() {
		// wipe
		GameUtil.wipeColor = 0x0;
		GameUtil.runWipe();
		
		// popup is non-null here because advanceStage is only reached through a popup's callback.
		popup.icon = null;
		popup = null;
		System.gc();
		
		// load the next level
		if (GameUtil.levelProgress[midlet.level] <= GameUtil.levelTotals[midlet.level]) {
			gameScreen.openLevel(GameUtil.levelFiles[midlet.level], GameUtil.levelProgress[midlet.level]);
			gameScreen.start(0);
		} else {
			gameScreen.levelCompleteSound.stop();
			
			gameScreen.levelData.loaded = true;
			gameScreen.levelData.progress = GameUtil.levelProgress[midlet.level];
			
			// reset the progress
			GameUtil.levelProgress[midlet.level] = 1;
			
			GameUtil.saveConfig();
			
			// exit to midlet
			exitToMidlet();
		}
	}
	
	public void exitToMidlet() {
		midlet.showHighScores();
	}
	
	public void destroy() {
		cancelRepaint();
		
		// clean up screens
		gameScreen.dispose();
		
		// clean up the checking timer
		timer.cancel();
		
		// release references
		midlet = null;
		display = null;
		gameScreen = null;
	}
	
	public void retryLevel() {
		// The decrement cancels the increment in nextLevel, so the same stage loads again. Only
		// index 3 is adjusted.
		GameUtil.levelProgress[3]--;
		nextLevel();
	}
	
	public void nextLevel() {
		cancelRepaint();
		
		if (midlet.level <= 1) {
			exitToMidlet();
		} else {
			// Example: with 10 stages and progress 10, this gives 11. That shows the completion
			// popup, whose dismiss calls advanceStage, which takes its reset branch.
			GameUtil.levelProgress[midlet.level]++;
			
			// load the next level
			if (GameUtil.levelProgress[midlet.level] <= GameUtil.levelTotals[midlet.level]) {
				GameUtil.saveConfig();
				
				loadLevel(0);
			} else {
				popup = new MessagePopup(5000, true, true);
				
				popup.addLine(GameUtil.getString(38));
				
				popup.callback = this;
				
				popup.fillBackground = true;
				popup.backgroundColor = 0xFFBB55;
				
				popup.icon = SpriteSheet.load("bkg_dolphins.png", 0);
				
				// update commands
				CommonMidlet.setScreen(popup);
				CommonMidlet.setCommandTarget(null);
				CommonMidlet.updateCommands(false, false, false);
				
				// display the popup
				popup.show();
				
				gameScreen.levelCompleteSound.play();
			}
		}
	}
	
	public void scheduleRepaint() {
		refreshTask = new TimerTask() {
			public void run() {
				CommonMidlet.canvas.repaint();
			}
		};
		
		// Each call creates a new task and cancelRepaint cancels only the latest one. Calls must
		// therefore alternate, or an earlier task keeps repainting.
		timer.schedule(refreshTask, 100, 100);
	}
	
	public void cancelRepaint() {
		// scheduleRepaint must have run first, or refreshTask is null.
		refreshTask.cancel();
	}
	
}
