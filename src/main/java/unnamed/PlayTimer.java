/*
 * Timer task that counts play time in whole seconds while running and not paused, writing the
 * count and its text into the shared ScoreEntry; resume resets lastTick so paused time is not
 * counted.
 */
package unnamed;

import java.util.TimerTask;

public class PlayTimer extends TimerTask {
    
    public int elapsedSeconds;
    public long lastTick;
    public Cursor cursor;
    
    public synchronized void resume() {
        this.running = true;
        this.lastTick = System.currentTimeMillis(); 
    }
    
    public synchronized void pause() {
        this.running = false;
    }
    
    public BaseScreen screen;
    public Stats board;
    public GameState gameScreen;
    public boolean running;
    public ScoreEntry score;  
    
    public PlayTimer(ScoreEntry score, Stats board, BaseScreen screen, 
        GameState gameScreen, Cursor cursor) 
    {
        this.elapsedSeconds = 0;
        this.running = false;
        this.lastTick = System.currentTimeMillis();
        this.score = score;
        this.board = board;
        this.screen = screen;
        this.gameScreen = gameScreen;
        this.cursor = cursor;
    }
    
    public void release() {
        this.score = null;
        this.board = null;
        this.screen = null;
    }
    
    public synchronized void run() {
        if (BaseCanvas.paused) return;
        
        // Adds at most one second per run once more than 1000 ms have passed; lastTick then
        // advances by the whole seconds elapsed, keeping the remainder. Example: lastTick 0, now
        // 2500 counts one second and sets lastTick to 2000.
        if (System.currentTimeMillis() - this.lastTick > 1000 && this.running) {
            if (gameScreen.levelManager.midlet.level == 3) {
                GameUtil.totalSeconds++;
            }
            
            this.score.seconds = ++elapsedSeconds;
            this.score.timeText = this.formatTime();
            
            lastTick += (System.currentTimeMillis() - lastTick) / 1000 * 1000;
        }
    }    
    
    public String formatTime() {
        // Example: 125 seconds gives min 2 and seconds "5", padded to "05", so the result is
        // 2'05".
        int min = elapsedSeconds / 60;
        
        String seconds = String.valueOf(elapsedSeconds - min*60);
        
        if (seconds.length() == 1) seconds = "0" + seconds;
                
        return String.valueOf(min) + "'" + seconds + "\"";
    }
}
