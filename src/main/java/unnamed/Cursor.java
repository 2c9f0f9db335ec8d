/*
 * Holds a grid position; moveTo sets it and, while clamping is on, pulls each coordinate back into
 * 0 to cols-1 or rows-1.
 */
package unnamed;

public class Cursor
{
	public int col = 0;
	public int row = 0;
	public int rows = 0, cols = 0;
	public boolean clamping = true;
	
	public void moveTo(int col, int row)
	{
		this.col = col;
		this.row = row;
		if (clamping)
		{
			if (this.col >= cols) this.col = cols - 1;
			else if (this.col < 0) this.col = 0;
			if (this.row >= rows) this.row = rows - 1;
			else if (this.row < 0) this.row = 0;
		}
	}
}
