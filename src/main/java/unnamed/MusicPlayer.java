/*
 * Wraps one MMAPI Player for a MIDI resource: load creates and prefetches it, play restarts it
 * from the beginning when sound is enabled, and release closes it.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public class MusicPlayer {
    
    private Player player;
    
    public void load(String filename) {
        InputStream stream = getClass().getResourceAsStream(filename + ".mid");

        try {            
            player = Manager.createPlayer(stream, "audio/midi");
            player.prefetch();                        
            stream.close();
        }
        catch(Exception e) {
            try { stream.close(); } catch (Exception closing) {}
        }
    }
    
    public void play() {
        // stop rewinds to media time 0 first, so play starts from the beginning; errors are
        // ignored.
        stop();
                
        try {
            if (GameUtil.soundEnabled) {
                if (player == null) return;                
                player.start();
            }
        }
        catch (Throwable e) {}
    }
    
    public void stop() {
        if (player == null) return;
        
        try {
            player.stop();
            player.setMediaTime(0);
        }
        catch (Exception e) {}
    }
    
    public void release() {
        stop();
        
        if (player != null) {
            player.close();
            // Nulling the player turns later play and stop calls into no-ops until load runs
            // again.
            player = null;
        }
    }
}
