/*
 * One high-score row; kind, equal to the level index in createList, picks which fields rank,
 * display and persist it, and copy hands RecordList a blank entry of the same kind to read stored
 * data into.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class ScoreEntry implements Entry {
    public int seconds;    
   
    public int score;    
    public int unused;

    public boolean flag;
    
    public int extraValue;
    
    public int spare;
    
    public String timeText;    
    public int secondary;

    public int secondValue;    
    public boolean loaded;
    
    public int kind;    
    
    public int progress;
    public String name;

    /**
     * Record store names, indexed by level.
     */
    public static String[] names = {
        "clearout",
        "chaos",
        "blockers",
        "lightup"
    };
    
    public void reset() {
        timeText = "";
                
        seconds = secondary = score = unused = 0;
        flag = false;
        
        extraValue = spare = secondValue = progress = 0;
        
        loaded = false;
        
        name = "";
    }    
    
    public ScoreEntry(int kind) {
        reset();
        this.kind = kind;
    }
    
    /**
     * Kind 3: higher progress wins, then fewer seconds; kind 2: higher progress, then higher
     * secondValue; others: higher score, then higher secondary. Equal entries are not better.
     * Example kind 3: progress 5 in 300 s beats progress 5 in 400 s, and progress 6 beats both.
     */
    public boolean isBetterThan(Entry otherEntry) {    
        ScoreEntry compareTo = (ScoreEntry)otherEntry;
        boolean isBetter = false;
        
        if (kind == 3) {
            if (progress > compareTo.progress) isBetter = true;            
            if (progress == compareTo.progress && seconds < compareTo.seconds) isBetter = true;
        }        
        else if (kind == 2) {
            if (progress > compareTo.progress) isBetter = true;
            if (progress == compareTo.progress && secondValue > compareTo.secondValue) isBetter = true;
        }
        else {
            if (score > compareTo.score) isBetter = true;
            if (score == compareTo.score && secondary > compareTo.secondary) isBetter = true;
        }
        
        return isBetter;
    }
    
    /**
     * Returns a fresh blank entry of the same kind, not a copy of this entry's values.
     */
    public Entry copy() {
        return new ScoreEntry(kind);
    }
    
    public String title() {
        if (kind == 0) return GameUtil.getString(31);
        else if(kind == 1) return GameUtil.getString(32);
        
        else if (kind == 2) return GameUtil.getString(33);
        else return GameUtil.getString(34);
    }
    
    /**
     * Example: kind 1 with score 3500 and secondary 2 gives the name, a space and "3500 - 2".
     */
    public String text() {
        String text;
        
        if (kind == 0) {
            text = String.valueOf(score);
        }
        else if (kind == 1) {
            text = String.valueOf(score) + " - " + String.valueOf(secondary);
        }
        else if (kind == 2) {
            text = String.valueOf(progress) + " - " + String.valueOf(secondValue);
        }
        else {
            text = String.valueOf(progress) + " - " + String.valueOf(seconds);
        }
        
        return name + " " + text;
    }
    
    /**
     * Kind 0 writes one int, the others two, then the name; readFrom expects the same layout, so a
     * store must be read with the kind it was written with. Write errors are ignored.
     */
    public void writeTo(DataOutputStream output) {
        try {
            if (kind == 0) {
                output.writeInt(score);
            }
            else if (kind == 1) {
                output.writeInt(score);
                output.writeInt(secondary);
            }
            else if (kind == 2) {
                output.writeInt(progress);
                output.writeInt(secondValue);
            }
            else {
                output.writeInt(progress);
                output.writeInt(seconds);
            }
            
            GameUtil.writeString(output, name);
        }
        catch (Exception e) {}
    }
    
    public void readFrom(DataInputStream dataInput) throws IOException {
        int first = dataInput.readInt();
        int second = 0;
        
        // Only kinds other than 0 stored a second int.
        if (kind != 0) second = dataInput.readInt();
        
        if (kind == 0) {
            score = first;
        }
        else if (kind == 1) {
            score = first;
            secondary = second;
        }
        else if (kind == 2) {
            progress = first;
            secondValue = second;
        }
        else {
            progress = first;
            seconds = second;
        }
                        
        name = GameUtil.readString(dataInput);
    }
    
    /**
     * Copies the running game totals from GameUtil into kinds 2 and 3 so the entry can be ranked;
     * progress is taken only while loaded is false, and the name is cleared.
     */
    public void refresh() {
        if (kind == 2) {
            if (!loaded) progress = GameUtil.levelProgress[2];
            secondValue = GameUtil.bestScore;
        }
        else if (kind == 3) {
            if (!loaded) progress = GameUtil.levelProgress[3];
            seconds = GameUtil.totalSeconds;
        }
        
        name = "";
    }
    
    public static RecordList createList(int level) {
        // Capacity 10; the level serves as both kind and index into names, so it must be 0 to 3.
        return new RecordList(new ScoreEntry(level), 10, names[level]);
    }
}
