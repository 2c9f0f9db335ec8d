/*
 * Keeps a fixed-capacity table of Entry objects ordered best first and stores it in an RMS record
 * store, one record per entry in rank order. In the shown code, entries enter the table only
 * through insert, which finds the slot with indexOf using Entry.isBetterThan. loadFrom reads a
 * store through blank copies of the template and, when nothing readable is found, seeds ten
 * ScoreEntry defaults and saves them. fillMenu shows the table on a MenuScreen.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class RecordList {
    /**
     * Only slots below count hold live entries, best first.
     */
    public Entry[] records;
    public int count;
    private int capacity;
    /**
     * Works as a factory: copy() gives the blank entry each stored record is read into, and
     * title() names the table.
     */
    private Entry template;

    public RecordList(Entry entry_type, int capacity) {
        this.count = 0;
        this.template = entry_type;        
        this.capacity = capacity;
        this.records = new Entry[capacity];
    }
    
    public RecordList(Entry entry_type, int capacity, String filename) {
        this(entry_type, capacity);
        loadFrom(filename);
    }
    
    public int size() {
        return this.count;
    }
    
    /**
     * Returns the first slot whose entry the new one beats, so ties land after existing equal
     * entries. Example: with capacity 10 and count 4, an entry beaten by all gives 4; with count
     * 10 it gives 10, reported as -1.
     */
    public int indexOf(Entry entry) {
        int place = 0;
        
        while (place < count && !entry.isBetterThan(records[place])) place++;
        
        if (place < capacity) return place;
        else return -1;
    }
    
    /**
     * Places the entry at its rank and pushes the rest down one slot; when the table is full the
     * last entry falls off. Example: [A,B,C] with X ranked at 1 becomes [A,X,B], and C is appended
     * if room remains.
     */
    public int insert(Entry entry) {
        int place = indexOf(entry);
        if (place == -1) return -1;
        
        Entry old_place;
        
        // Each step drops the carried entry into slot i and picks up the one it displaces.
        for (int i = place; i < count; i++) {            
            old_place = records[i];
            
            records[i] = entry;
            entry = old_place;
        }
        
        if (count < capacity) {
            records[count] = entry;
            count++;
        }
        
        return place;
    }
    
    public void clear() {
        count = 0;
    }
    
    /**
     * Deleting the store first means the new store holds exactly the current entries in rank
     * order; RMS errors end the write quietly.
     */
    public void saveTo(String filename) {
        byte[] buffer;
        
        try {
            RecordStore.deleteRecordStore(filename);
        }
        catch (RecordStoreNotFoundException rmsNotFound) {            
        }
        catch (RecordStoreException rmsException) {            
        }
        
        RecordStore records = null;
        try {
            records = RecordStore.openRecordStore(filename, true);
            ByteArrayOutputStream buffer_stream = new ByteArrayOutputStream();
            DataOutputStream data_stream = new DataOutputStream(buffer_stream);
            
            for (int i = 0; i < count; i++) {
                // Reset for each record so each buffer holds only that entry's bytes.
                buffer_stream.reset();
                this.records[i].writeTo(data_stream);
                buffer = buffer_stream.toByteArray();
                records.addRecord(buffer, 0, buffer.length);
            }
            
            records.closeRecordStore();
        }
        catch (RecordStoreException rmsException) {            
            try { if (records != null) records.closeRecordStore(); } catch (RecordStoreException closing) {}
        }        
    }
    
    /**
     * Records may come back in any enumeration order; inserting each one restores the ranking, and
     * an entry that fails to read is skipped.
     */
    public void loadFrom(String filename) {
        this.clear();        
        RecordStore records = null;
        RecordEnumeration existing = null;
        
        try {            
            records = RecordStore.openRecordStore(filename, true);            
            existing = records.enumerateRecords(null, null, false);

            while (existing.hasNextElement()) {
                byte[] buffer = existing.nextRecord();
                ByteArrayInputStream buffer_stream = new ByteArrayInputStream(buffer);                
                DataInputStream data_stream = new DataInputStream(buffer_stream);

                Entry entry = this.template.copy();

                try {
                    entry.readFrom(data_stream);
                    this.insert(entry);
                }
                catch (Exception fatal) {                                        
                }                
            }
        }
        catch (Exception rms_error) {
        }
        
        try {
            if (existing != null) existing.destroy();
            if (records != null) records.closeRecordStore();
        }
        catch (RecordStoreException rms_error) {
        }
        
        // Nothing stored yet: seed the table with default entries and save it.
        if (this.count == 0) {
            this.clear();
            
            // Defaults depend on the template's kind: kind 0 scores 1700 to 2600; kind 1 scores
            // 3500 to 8000 with secondary 2 to 20; kind 2 progress 1 to 10 with secondValue 30 to
            // 300; kind 3 progress 1 to 10 with seconds 60 to 600. insert sorts them, so i = 10
            // ranks first in each kind.
            for (int i = 1; i <= 10; i++) {
                // The cast means seeding needs a ScoreEntry template.
                ScoreEntry entry = (ScoreEntry)template.copy();
                
                if (entry.kind == 0) {
                    entry.score = 1600 + i*100;
                }
                else if (entry.kind == 1) {
                    entry.score = 3000 + i*500;
                    entry.secondary = i*2;
                }
                else if (entry.kind == 2) {
                    entry.progress = i;
                    entry.secondValue = i*30;
                }
                else if (entry.kind == 3){
                    entry.progress = i;
                    entry.seconds = i*60;
                }
                
                String name = "";
                
                // The result of GameUtil.wrap(i, 6) picks one of six names; any other result
                // leaves the name empty.
                switch (GameUtil.wrap(i, 6)) {
                    case 0:
                        name = "ALVAR  ";
                        break;
                        
                    case 1:
                        name = "OSKAR  ";
                        break;
                        
                    case 2:
                        name = "RUFUS  ";
                        break;
                        
                    case 3:
                        name = "KLAUS  ";
                        break;
                        
                    case 4:
                        name = "NILDA  ";
                        break;
                        
                    case 5:
                        name = "TOVE   ";
                        break;
                }
                
                entry.name = name;
                
                this.insert(entry);
            }   
            
            // Saving straight away lets the next load find these defaults instead of seeding
            // again.
            saveTo(filename);
        }
    }
    
    public void fillMenu(MenuScreen menu) {
        menu.reset(template.title());
        menu.titled = true;
        
        menu.setSingleStep(false);
        
        // An empty table shows string 24 instead of rows.
        if (count > 0) {
            for (int i = 0; i < count; i++) 
                menu.lines.addElement(records[i].text());
        }
        else {
            menu.lines.addElement(GameUtil.getString(24));
        }
        
        menu.fitHeight();        
    }   
}
