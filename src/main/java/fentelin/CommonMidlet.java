/*
 * Runs the whole MIDlet on one shared BaseCanvas: setScreen installs whichever screen should draw,
 * and updateCommands switches the static Command objects shown on it. startApp loads strings and
 * shows a logo popup, registering this as the popup's callback. advanceStage then moves stage 0 to
 * a title popup, stage 1 to the menu, and stage 2 (set by startGame) to a LevelManager loading
 * level 0. The shared MenuScreen reports selections to onMenuAction, which uses menuState to
 * decide what back means and which menu to build next. Score tables come from
 * ScoreEntry.createList(level), with level serving as both entry kind and store index.
 */
package fentelin;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BaseCanvas;
import unnamed.GameUtil;
import unnamed.LevelManager;
import unnamed.MenuScreen;
import unnamed.MessagePopup;
import unnamed.MusicPlayer;
import unnamed.RecordList;
import unnamed.ScoreEntry;
import unnamed.SpriteSheet;

public class CommonMidlet extends MIDlet implements CommandListener, StageListener, MenuListener {
    
    /**
     * The single Displayable for the app; screens are swapped by setting its screen field, and
     * display.setCurrent is used only to return from a Form.
     */
    public static BaseCanvas canvas = new BaseCanvas();
    public static Command backCommand;
    public static Command okCommand; 
    public static Command menuCommand;
    public static Command blankCommand = new Command("", Command.BACK, 1);
    public Display display = Display.getDisplay(this); 
    
    /**
     * Index 0 to 3 into levelNames and ScoreEntry.names; it also decides whether starting a game
     * resets saved progress.
     */
    public int level;
    public static String[] levelNames;
    public LevelManager levelManager;
     
    public Form helpForm;
    public Form optionsForm;
    
    public RecordList currentList;
    
    private MessagePopup splash;
    public MusicPlayer music = new MusicPlayer();
    public MenuScreen menu = new MenuScreen(this);
    
    /**
     * Splash step read by advanceStage: 0 logo popup shown, 1 title popup shown, 2 game about to
     * load.
     */
    private int stage;
    /**
     * Which menu is up: 0 language, 1 main, 2 level, 6 options, 8 about, 9 or 11 text page, 10
     * name entry; onMenuAction reads it to resolve back and unmatched labels.
     */
    private int menuState;
         
    public MusicPlayer logoMusic;
    
    /**
     * Set by showList so that back from a score table returns to the level menu instead of the
     * main menu.
     */
    public boolean inList = false;    
    
    /**
     * Repaints at once so the new screen is drawn without waiting for another event.
     */
    public static void setScreen(BaseCanvas screen) {
        canvas.screen = screen;
        canvas.repaint();
    }
    
    public static void setCommandTarget(CommandListener listener) {
        canvas.commandListener = listener;            
    }
    
    /**
     * Labels come from the loaded language strings, so these objects must be rebuilt after
     * GameUtil.strings changes.
     */
    public static void initCommands() {
        backCommand = new Command(GameUtil.getString(42), Command.BACK, 1);
        okCommand = new Command(GameUtil.getString(41), Command.OK, 1); 
        menuCommand = new Command(GameUtil.getString(49), Command.BACK, 1);
    }
    
    /**
     * Detaches the current Command objects before initCommands replaces the static references;
     * otherwise the old-language commands would stay on the canvas with no reference left to
     * remove them.
     */
    public static void resetCommands() {
        updateCommands(false, false, false);
        initCommands();
    }
    
    /**
     * Each flag adds or removes its shared command; MIDP ignores adding a command that is already
     * present, so repeating the same flags changes nothing.
     */
    public static void updateCommands(boolean hasOk, boolean hasBack, boolean hasMenu) {
        canvas.removeCommand(blankCommand);
        
        if (hasOk) canvas.addCommand(okCommand);
        else canvas.removeCommand(okCommand);
        
        if (hasBack) {
            canvas.removeCommand(blankCommand);
            canvas.addCommand(backCommand);
        }
        else canvas.removeCommand(backCommand);
        
        if (hasMenu) canvas.addCommand(menuCommand);
        else canvas.removeCommand(menuCommand);
    }
    
    public void startApp() throws MIDletStateChangeException {
        canvas.midlet = this;
        
        // pauseApp sets this flag; on resume only the music restarts, because the canvas, strings
        // and screens built on first start are still in place.
        if (BaseCanvas.paused) {
            BaseCanvas.paused = false;
            music.play();
            return;
        }        
        
        canvas.setFullScreenMode(true);
        GameUtil.strings = GameUtil.loadLanguage();
        
        display.setCurrent(canvas);
        
        System.gc();
        
        GameUtil.initFonts();
        GameUtil.strings = GameUtil.loadLanguage();
        
        levelNames = new String[4];
        levelNames[0] = GameUtil.getString(15);
        levelNames[1] = GameUtil.getString(16);
        levelNames[2] = GameUtil.getString(19);
        levelNames[3] = GameUtil.getString(20);
        
        logoMusic = new MusicPlayer();        
        // The logo tune starts together with the first splash; advanceStage releases it at stage
        // 1.
        logoMusic.load("/CompanyLogo");
        
        MenuScreen.backdrop = SpriteSheet.load("bkg_beach.png", 0);        
        
        initCommands();
        // The canvas listens to its own commands; setCommandTarget only changes
        // canvas.commandListener.
        canvas.setCommandListener(canvas);
        
        setCommandTarget(null);
        updateCommands(false, false, false);
        
        resetCommands();
        
        MessagePopup popup = new MessagePopup(4000, true, true);
        popup.fillBackground = true;
        popup.backgroundColor = 0;
        popup.icon = GameUtil.createLogo();
                
        popup.iconFrame = 0;
        popup.textMode = 1;
        
        splash = popup;
        
        splash.callback = this;        
        setScreen(splash);        
        // Stage 0 tells advanceStage that the next call should replace the logo with the title
        // popup.
        stage = 0;
        splash.show();        
        logoMusic.play();
    }
    
    /**
     * Stage 0 sets stage 1 itself, while stage 1 leaves it unchanged, so stage 2 is reached only
     * through startGame.
     */
    public void advanceStage() {
        System.gc();
        
        // White wipe for the splash-to-menu change; startGame sets black before its own wipe.
        GameUtil.wipeColor = 0xFFFFFF;
        
        if (stage == 2) {
            levelManager = new LevelManager(this);
            
            // Levels 0 and 1 switch to the level display at once with only the menu command; for
            // other levels the current screen and commands are not changed here.
            if (level <= 1) {
                setScreen(levelManager.display); 
                
                setCommandTarget(levelManager.gameScreen);
                updateCommands(false, false, true);
            }
            
            splash = null;
            levelManager.loadLevel(0);                
        }
        else if (stage == 0) {
            MessagePopup popup = new MessagePopup(4000, true, true);
            popup.fillBackground = true;
            popup.backgroundColor = 0;
            popup.icon = SpriteSheet.load("title.png", 0);
            
            splash = popup;
            
            splash.callback = this;        
            setScreen(splash);        
            stage = 1;
            splash.show();
        }
        else if (stage == 1) {
            // The logo tune is finished once the title is shown; closing it frees its player
            // before the menu music loads.
            logoMusic.release();
            logoMusic = null;            
           
            music.load("/MenuMusic");
            
            GameUtil.runWipe();
                                 
            setScreen(menu);
            
            setCommandTarget(menu);
            updateCommands(true, false, false);
            
            // A language of -1 means none has been chosen yet, so the language list comes first.
            if (GameUtil.language == -1) showLanguageMenu();
            else showMainMenu();
            
            music.play();
            splash = null;
        }
    }
    
    /**
     * Stops the music and sets the shared paused flag that startApp and PlayTimer.run both check.
     */
    public void pauseApp() {
        music.stop();
        BaseCanvas.paused = true;
    }
    
    public void destroyApp(boolean unconditional) 
        throws MIDletStateChangeException 
    {
        // Frees the level and both players, then calls notifyDestroyed itself; the menu exit and
        // the language-list back call this too.
        if (levelManager != null) levelManager.destroy();
        
        levelManager = null;
        music.release();
        if (logoMusic != null) logoMusic.release();
        
        notifyDestroyed();            
    }
    
    /**
     * The labels are fixed native names, not loaded strings, so they can be read before any
     * language is loaded; onMenuAction stores menu.selected as GameUtil.language.
     */
    private void showLanguageMenu() {
        menuState = 0;                    
            
        menu.reset("lang");
        menu.lines.addElement("English");
        menu.lines.addElement("Español");
        menu.lines.addElement("Deutsch");
        menu.lines.addElement("Français");
        
        menu.setAllowBack(false);
        updateCommands(true, false, false);
        
        menu.fitHeight();
        canvas.repaint();
    }
    
    /**
     * Five entries (strings 45, 44, 46, 40, 51); onMenuAction maps them to the level menu,
     * options, text page, about screen and exit.
     */
    private void showMainMenu() {
        menuState = 1;
        
        menu.reset("");            
        
        menu.titled = false;                    
        menu.lines.addElement(GameUtil.getString(45));
        menu.lines.addElement(GameUtil.getString(44));
        menu.lines.addElement(GameUtil.getString(46));
        menu.lines.addElement(GameUtil.getString(40));
        menu.lines.addElement(GameUtil.getString(51));
        menu.setSingleStep(true);
        
        menu.setAllowBack(false);
        updateCommands(true, false, false);
        menu.fitHeight();
        
        canvas.repaint();
    }
    
    private void showLevelMenu() {
        menuState = 2;
        
        menu.reset(levelNames[level]);
        updateCommands(true, true, false);
        
        menu.titled = false;
        
        if ((level == 2 || level == 3) && GameUtil.levelProgress[level] > 1) {
            menu.lines.addElement(GameUtil.getString(22));
        }
        
        menu.lines.addElement(GameUtil.getString(21));
        menu.lines.addElement(GameUtil.getString(23));
        menu.lines.addElement(GameUtil.getString(46));
        menu.lines.addElement(GameUtil.getString(42));
        
        menu.fitHeight();
        canvas.repaint();
    }
    
    private void showGameMenu() {
        menuState = 6;
        menu.reset(GameUtil.getString(44));
        
        updateCommands(true, true, false);
        
        menu.titled = true;
        
        // The first line reads string 35 while sound is on and 36 while it is off; choosing it
        // flips GameUtil.soundEnabled and rebuilds this menu so the label follows.
        if (GameUtil.soundEnabled) menu.lines.addElement(GameUtil.getString(35));
        else menu.lines.addElement(GameUtil.getString(36));
        
        menu.lines.addElement(GameUtil.getString(37));
        menu.lines.addElement(GameUtil.getString(42));
        menu.fitHeight();
        
        canvas.repaint();
    }
    
    /**
     * Frees the menu music, sets stage 2 and shows a short black popup with this as callback;
     * advanceStage then builds the LevelManager.
     */
    public void startGame() {
        menu.setSingleStep(false);
        
        menu.setAllowBack(false);
        updateCommands(false, false, false);
                    
        music.stop();
        music.release();        

        stage = 2;
            
        MessagePopup popup = new MessagePopup(100, true, false);
        popup.fillBackground = true;
        popup.backgroundColor = 0;
        popup.addLine(GameUtil.getString(50));
            
        popup.callback = this;
        splash = popup;
            
        setCommandTarget(null);
        updateCommands(false, false, false);
            
        GameUtil.wipeColor = 0;                    
        GameUtil.runWipe();
            
        setScreen(splash);
        splash.show();            
    }
    
    /**
     * Labels are compared with ==, so a command matches only when it is the same String object
     * that GameUtil.getString returns for that index. The first if-chain handles navigation; the
     * second then runs for every command and sees menuState as the first chain left it.
     */
    public void onMenuAction(String screenName, String command) {
        if (command == GameUtil.getString(45)) {
            level = 3;
            showLevelMenu();
        }
        else if (command == GameUtil.getString(20)) {
            level = 3;
            showLevelMenu();
        }
        else if (command == GameUtil.getString(37)) {
            showLanguageMenu();
        }
        else if (command == GameUtil.getString(42)) {
            // Back from the language list exits; from the main menu it reopens the language list;
            // from options or about it returns to the main menu.
            if (menuState == 0) {
                try {
                    destroyApp(false);
                }
                catch (Exception e) {}
            }
            else if (menuState == 1) {
                showLanguageMenu();
            }
            else if (menuState == 6 || menuState == 8) {
                showMainMenu();
            }
            else if (menuState == 9) {
                if (menuState == 11) showMainMenu();
                else showLevelMenu();
            }
            else {
                // Any other state, such as the level menu or a score table: inList picks between
                // the level menu and the main menu.
                if (inList) {
                    inList = false;
                    showLevelMenu();
                }
                else showMainMenu();
            }
        }
        else if (command == GameUtil.getString(21)) {
            menu.setSingleStep(false);
            
            menu.setAllowBack(false);
            updateCommands(false, false, false);
            
            // Starting fresh on level 2 or 3 puts progress back to 1 and clears that level's
            // running total (bestScore for 2, totalSeconds for 3), saving before the game begins.
            if (level > 1) {
                GameUtil.levelProgress[level] = 1;
            
                if (level == 2) GameUtil.bestScore = 0;
                else GameUtil.totalSeconds = 0;
                
                GameUtil.saveConfig();
            }
            
            startGame();                
        }
        else if (menuState == 0) {
            menu.setSingleStep(false);
            
            menu.setAllowBack(false);
            updateCommands(false, false, false);
                                                   
            GameUtil.language = menu.selected;
            GameUtil.strings = GameUtil.loadLanguage();
            
            GameUtil.saveConfig();            
            // Rebuilds the commands so their labels use the newly loaded language.
            resetCommands();
            showMainMenu();                        
        }
        else if (command == GameUtil.getString(22))  {
            startGame();        
        }

        // About screen: fixed text lines on a plain fill instead of the backdrop, with back as the
        // only command.
        if (command == GameUtil.getString(40)) {
            menuState = 8;
            menu.reset("about");
            
            menu.lines.addElement("Brightwave");
            menu.lines.addElement("brightwave.example");
            
            menu.lines.addElement("");
            
            menu.lines.addElement("Northwind Works");
            menu.lines.addElement("northwindworks.example");
            
            menu.lines.addElement("");
            menu.lines.addElement("(c) 2004 Brightwave");
            
            menu.lines.addElement("v1.2.0");
            
            menu.setSingleStep(false);
            
            menu.fitHeight();
            
            menu.drawBackdrop = false;
            menu.fillBackground = true;
            menu.fillColor = 0xFDE9B3;
            
            updateCommands(false, true, false);            
            canvas.repaint();            
        }
        else if (command == GameUtil.getString(46)) {
            // The text page keeps where it was opened from: 11 from the main menu, 9 otherwise;
            // that state chooses string 1 or 2 as its text.
            if (menuState == 1) menuState = 11;
            else menuState = 9;
            
            menu.reset(GameUtil.getString(46));
            
            menu.drawBackdrop = false;
            menu.fillBackground = true;
            menu.fillColor = 0xFDE9B3;
            
            menu.titled = true;
            
            menu.setSingleStep(false);
            updateCommands(false, true, false);            
            
            if (menuState == 11) menu.wrapText(GameUtil.getString(1));
            else menu.wrapText(GameUtil.getString(2));
            
            canvas.repaint();
        }
        else if (command == GameUtil.getString(51)) {
            try {
                destroyApp(true);
            }
            catch (Exception e) {}
        }
        else if (command == GameUtil.getString(44)) {
            showGameMenu();
        }
        else if (command == GameUtil.getString(35)) {
            // Saved at once so the choice survives a restart; rebuilding the menu swaps the label
            // to string 36.
            GameUtil.soundEnabled = false;
            GameUtil.saveConfig();
            
            music.stop();
            showGameMenu();            
        }
        else if (command == GameUtil.getString(36)) {
            GameUtil.soundEnabled = true;
            GameUtil.saveConfig();
            
            music.play();
            showGameMenu();            
        }
        else if (command == GameUtil.getString(23)) {
            menu.setSingleStep(false);
            
            menu.setAllowBack(false);
            updateCommands(false, false, false);
            
            showList(ScoreEntry.createList(level)); 
        }
        else if (menuState == 10) {
            // The entered text is the player's name for the new high score.
            menu.setSingleStep(false);
            updateCommands(false, false, false);
            
            // For levels 2 and 3 the finished game's entry takes the typed name and is ranked into
            // currentList, which showHighScores loaded; the table is then saved under that level's
            // store name.
            if (level > 1) {
                levelManager.gameScreen.levelData.name = command;                
                currentList.insert(levelManager.gameScreen.levelData);
            }
                
            currentList.saveTo(ScoreEntry.names[level]);                
            showList(currentList);
                
            music.load("/MenuMusic");
            music.play();
            
            // The game is over once the table is shown, so the LevelManager is released here after
            // its entry has been used.
            levelManager.destroy();
            levelManager = null;                
        }                
    }

    /**
     * The back label (string 42) returns to the level menu and, when a Form was on the display,
     * puts the canvas back and drops both forms; labels are compared with ==.
     */
    public void commandAction(Command c, Displayable d) {
        if (c.getLabel() == GameUtil.getString(42)) {
            showLevelMenu();
            
            if (helpForm != null || optionsForm != null) {
                display.setCurrent(canvas);
            }
            
            setScreen(menu);
            setCommandTarget(menu);
            
            helpForm = null;
            optionsForm = null;                        
        }
        else if (c.getLabel() == GameUtil.getString(41)) {
        }        
    }
    
    /**
     * Fills the shared menu from the list, splits lines only when it has entries, and leaves back
     * as the sole command, so back with inList set returns to the level menu.
     */
    public void showList(RecordList list) {        
        menu.setSingleStep(false);
        
        menu.setAllowBack(false);
        updateCommands(false, false, false);
            
        inList = true;
            
        list.fillMenu(menu);        
        if (list.size() > 0) menu.splitLines = true;
        
        menu.drawBackdrop = false;
        menu.fillBackground = true;
        menu.fillColor = 0xFDE9B3;
            
        updateCommands(false, true, false);
            
        setScreen(menu);
        
        setCommandTarget(menu);        
    }
        
    public void showHighScores() {
        menu.setSingleStep(false);
        
        menu.setAllowBack(false);
        updateCommands(false, false, false);                    
                    
        currentList = ScoreEntry.createList(level);
        
        int place = -1;
        
        if (level > 1) {
            // refresh copies the running game totals into the entry before it is ranked against
            // the table.
            levelManager.gameScreen.levelData.refresh();
            place = currentList.indexOf(levelManager.gameScreen.levelData);
        }
        
        // Taken together, this needs a placing result, level 2 or 3, and
        // levelManager.transitioning set; otherwise the level is released and the table shown at
        // once.
        if (place != -1 && 1 < level && (level <= 1 || levelManager.transitioning)) {
            menuState = 10;
                                        
            menu.reset("name");
            menu.inEntryMode = true;
            // rank is 1-based: index 0 from indexOf is shown as rank 1.
            menu.rank = place + 1;
                                        
            setScreen(menu);
            
            menu.setAllowBack(false);
            setCommandTarget(menu);
                    
            updateCommands(true, false, false);
        }
        else {
            levelManager.destroy();
            levelManager = null; 
                                        
            System.gc();
            showList(currentList);
                                        
            music.load("/MenuMusic");
            music.play();
        }                    
    }
}
