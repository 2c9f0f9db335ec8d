/*
 * Holds grid and cell sizes for subclasses; readFrom reads nothing unless overridden.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Stats {
    public int cellHeight;
    
    public int cols, rows;
    
    public int cellWidth;
    
    public void readFrom(DataInputStream dataInput) 
        throws IOException
    {
    }
}
