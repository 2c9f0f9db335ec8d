/*
 * Holds a puzzle board of cells and works out where light rays run across it. recomputePaths
 * clears earlier results, then traces a ray from every emitter; tracePath walks square by square
 * in one of eight directions and recursively starts new rays where cells bend or split them,
 * recording each straight run as a segment. The lit flags, paths, solved and exploded only reflect
 * cells as of the last recomputePaths call, so it must run again after readFrom or any change to
 * cells.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

public class LevelBoard
	extends Stats
{
	public Vector paths = new Vector();
	public Vector cells = new Vector();
	/**
	 * Keys of rays already started in the current pass, as col,row,dir,arg strings; cleared on
	 * each recompute.
	 */
	private Vector traced = new Vector();
	
	public boolean solved, exploded;
	
	public LevelBoard()
	{
		cols = 6;
		rows = 9;
		cellWidth = 20;
		cellHeight = 20;
	}
	
	/**
	 * Linear scan returning the first cell at the given square, or null for an empty square; with
	 * duplicates the earlier one in cells wins.
	 */
	public LevelCell findCell(int col, int row)
	{
		int match = -1;
		
		for (int i = 0; i < cells.size() && match == -1; ++i)
		{
			LevelCell cell = (LevelCell)cells.elementAt(i);
			if (cell.col == col && cell.row == row)
			{
				match = i;
			}
		}
		
		if (match == -1) return null; // not found
		return (LevelCell)cells.elementAt(match);
	}
	
	public void recomputePaths()
	{
		exploded = false;
		paths.removeAllElements();
		traced.removeAllElements();
		
		// reset lighting
		for (int k = 0; k < cells.size(); ++k)
		{
			LevelCell cell = (LevelCell)cells.elementAt(k);
			cell.lit = false;
		}
		
		// emit paths from all emitters
		for (int k = 0; k < cells.size(); ++k)
		{
			LevelCell cellA = (LevelCell)cells.elementAt(k);
			if (cellA.kind == LevelCell.EMITTER)
			{
				tracePath(cellA.col, cellA.row, cellA.dir, cellA.arg);
			}
		}
		solved = allTargetsLit();
	}
	
	private void tracePath(int startCol, int startRow, int dir, int arg)
	{
		boolean done;
		int col, row;
		LevelCell cell;
		int xSign = 0, ySign = 0;
		int relativeDir;
		
		// a ray that leaves a cell the same way twice would go round for ever
		String start = startCol + "," + startRow + "," + dir + "," + arg;
		if (traced.contains(start)) return;
		traced.addElement(start);
		
		// 0 = up; 1 = clockwise
		switch (dir)
		{
			// Directions count eighths of a turn: 0 up, 2 right, 4 down, 6 left, odd values
			// diagonal.
			case 0: ySign = -1; break;
			case 1: xSign = 1; ySign = -1; break;
			case 2: xSign = 1; break;
			case 3: ySign = 1; xSign = 1; break;
			case 4: ySign = 1; break;
			case 5: ySign = 1; xSign = -1; break;
			case 6: xSign = -1; break;
			case 7: ySign = -1; xSign = -1; break;
		}
		
		col = startCol;
		row = startRow;
		done = false;
		
		while (!done)
		{
			// Steps before looking, so the start cell itself is never inspected; leaving the board
			// stops the ray with col,row one square outside.
			col += xSign;
			row += ySign;
			if (col < 0 || col >= cols || row < 0 || row >= rows)
			{
				done = true;
			}
			else
			{
				cell = findCell(col, row);
				if (cell == null) continue; // keep going
				
				// get direction relative to incoming paths
				relativeDir = GameUtil.wrap(cell.dir - dir, 8);
				
				// cell types
				switch (cell.kind)
				{
					case LevelCell.SOLID: // end
						done = true;
						
						// Only continue the path if the ray is coming from one of the solid's visible sides.
						if (0 < relativeDir && relativeDir < 4) // non-inclusive of corners
						{
							dir = GameUtil.wrap(cell.dir + relativeDir, 8);
							tracePath(col, row, dir, arg);
						}
						break;
					case LevelCell.REFLECTOR: // reflect
						done = true;
						{
							dir = GameUtil.wrap(cell.dir + relativeDir, 8);
							tracePath(col, row, dir, arg);
						}
						break;
					case LevelCell.DOUBLE_REFLECTOR: // deflects the ray by one step
						done = true;
						if (relativeDir == 0 || relativeDir == 4)
						{
							tracePath(col, row, GameUtil.wrap(dir + 1, 8), arg);
						}
						if (relativeDir == 7 || relativeDir == 3)
						{
							tracePath(col, row, GameUtil.wrap(dir - 1, 8), arg);
						}
						break;
					case LevelCell.ADJUSTABLE_SPLITTER: // adusts index
						if (relativeDir == 0 || relativeDir == 4)
						{
							// arg steps up when the ray travels the way the cell faces and down
							// otherwise, wrapping within 0 to 2: arg 2 travelling with the cell
							// becomes 3, then 0.
							int toggle = arg;
							if (cell.dir == dir) ++toggle;
							else --toggle;
							if (toggle < 0) toggle = 2;
							if (toggle > 2) toggle = 0;
							tracePath(col, row, dir, toggle);
						}
						done = true;
						break;
					case LevelCell.DOUBLE_SPLITTER: // computes two paths
						done = true;
						
						// Only a ray meeting the cell head on (relativeDir 0) splits, into two
						// rays two steps either side of its direction.
						if (relativeDir == 0)
						{
							tracePath(col, row, GameUtil.wrap(dir + 2, 8), arg);
							tracePath(col, row, GameUtil.wrap(dir - 2, 8), arg);
						}
						break;
					case LevelCell.SPLITTER: // computes two paths
						done = true;
						
						if (relativeDir == 0 || relativeDir == 4)
						{
							// The ray carries straight on, and a side ray turns two steps
							// clockwise when relativeDir is 0 or counterclockwise when it is 4.
							tracePath(col, row, dir, arg);
							dir += (relativeDir == 0) ? 2 : -2; // side ray
							tracePath(col, row, GameUtil.wrap(dir, 8), arg);
						}
						break;
					case LevelCell.DIAGONAL_SPLITTER: // computes two diagonal paths
						done = true;
						
						if (relativeDir == 0)
						{
							tracePath(col, row, GameUtil.wrap(dir + 1, 8), arg);
							tracePath(col, row, GameUtil.wrap(dir - 1, 8), arg);
						}
						break;
					case LevelCell.EMITTER: // end
					case LevelCell.BLOCKER:
						done = true;
						break;
					case LevelCell.END:
						// Reaching an end cell lights it and flags the board as exploded until the
						// next recompute.
						done = true;
						cell.lit = true;
						exploded = true;
						break;
					case LevelCell.NO_PATH_CELL:
						// The ray passes through only when it travels the same way as the cell's
						// dir.
						if (relativeDir != 0)
						{
							done = true;
						}
						break;
					case LevelCell.TARGET:
						// Targets never stop the ray; they light only for a ray whose arg equals
						// their own.
						if (cell.arg == arg) cell.lit = true;
						break;
				}
			}
		}
		
		// store the path
		paths.addElement(new PathSegment(arg, startCol, startRow, col, row));
		
	}
	
	private boolean allTargetsLit()
	{
		// Stays true when the board has no targets at all.
		boolean result = true;
		for (int i = 0; i < cells.size(); ++i)
		{
			LevelCell cell = (LevelCell)cells.elementAt(i);
			if (cell.kind == LevelCell.TARGET) result = result && cell.lit;
		}
		return result;
	}
	
	public void readFrom(DataInputStream in)
	throws IOException
	{
		int i, count;
		
		LevelCell cell;
		cells.removeAllElements();
		// A count byte, then five unsigned bytes per cell in the order kind, col, row, dir, arg,
		// so every field is 0 to 255; only cells is replaced.
		count = in.readUnsignedByte();
		for (i = 0; i < count; ++i)
		{
			cell = new LevelCell();
			cell.kind = in.readUnsignedByte();
			cell.col = in.readUnsignedByte();
			cell.row = in.readUnsignedByte();
			cell.dir = in.readUnsignedByte();
			cell.arg = in.readUnsignedByte();
			cells.addElement(cell);
		}
	}	
}
