/*
 * Contract RecordList relies on: copy makes a blank of the same type, isBetterThan ranks, title
 * and text display, writeTo and readFrom serialize.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public interface Entry {
    public abstract Entry copy();
    public abstract boolean isBetterThan(Entry other);
    
    public abstract String title();
    public abstract String text();
    	
    public abstract void writeTo(DataOutputStream output_stream);
    public abstract void readFrom(DataInputStream input_stream) throws IOException;
}
