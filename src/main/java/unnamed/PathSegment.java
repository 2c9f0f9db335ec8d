package unnamed;

/**
 * A straight stretch of a ray, from the cell it leaves to the cell where it stops.
 *
 */
public class PathSegment
{
	/**
	 * 
	 * @param type the ray's colour, 0 to 2
	 * @param fromCol column the ray leaves
	 * @param fromRow row the ray leaves
	 * @param toCol column where the ray stops
	 * @param toRow row where the ray stops
	 */
	public PathSegment(int type, int fromCol, int fromRow, int toCol, int toRow)
	{
		this.type = type;
		this.fromCol = fromCol;
		this.fromRow = fromRow;
		this.toCol = toCol;
		this.toRow = toRow;
	}
	
	/**
	 * Public and set only by the constructor here; nothing checks that type stays within 0 to 2.
	 */
	public int type;
	public int fromCol;
	public int fromRow;
	public int toCol;
	public int toRow;
}
