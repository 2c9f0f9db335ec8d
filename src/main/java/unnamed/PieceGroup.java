package unnamed;

import java.util.Vector;

/**
 * A group of the side panel: the pieces of one kind that are left to place.
 *
 */
public class PieceGroup
{
	/**
	 * The level tests take pieces from the end of this vector.
	 */
	public Vector cells = new Vector();
	public int kind;
	
	public PieceGroup(PuzzleController controller)
	{
	}
}
