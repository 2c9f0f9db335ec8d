package unnamed;

/**
 * A cell in the level board. The fields are read from the map file in the order kind, col, row, dir, arg.
 *
 */
public class LevelCell
{
	/**
	 * Kind codes are the first byte of each cell record in level data. Renumbering them changes
	 * how existing levels load.
	 */
	public static final int SOLID = 0;
	public static final int REFLECTOR = 1;
	public static final int DOUBLE_REFLECTOR = 2;
	public static final int ADJUSTABLE_SPLITTER = 3;
	public static final int DOUBLE_SPLITTER = 4;
	public static final int SPLITTER = 5;
	public static final int DIAGONAL_SPLITTER = 6;
	public static final int EMITTER = 7;
	public static final int NO_PATH_CELL = 8;
	public static final int END = 9;
	public static final int BLOCKER = 10;
	public static final int TARGET = 11;
	
	public int kind;
	/**
	 * 0..7 in 45 degree steps clockwise from up.
	 */
	public int dir;
	public int col;
	public int row;
	/**
	 * Ray index carried by emitters, matched by targets and cycled 0..2 by adjustable splitters.
	 */
	public int arg;
	public boolean lit = false;
}
