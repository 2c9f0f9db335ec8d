package unnamed;

import java.io.DataInputStream;
import java.io.IOException;

public abstract class Stats {
    public int total;
    
    public int bestScore, bestTime;
    
    public int count;
    
    public void readFrom(DataInputStream dataInput) 
        throws IOException
    {
    }
}
