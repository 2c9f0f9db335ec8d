package unnamed;

/**
 * A frame from a sprite sheet.
 *
 */
public class SpriteFrame
{
	/**
	 * 
	 * @param x coordinate in sprite sheet image at which the animation frame is located
	 * @param y coordinate in sprite sheet image at which the animation frame is located
	 * @param width frame width
	 * @param height frame height
	 * @param anchorX horizontal anchor offset
	 * @param anchorY vertical anchor offset
	 */
	public SpriteFrame(int x, int y, int width, int height, int anchorX, int anchorY)
	{
		this.srcX = x;
		this.srcY = y;
		this.width = width;
		this.height = height;
		// Anchor offsets are subtracted when drawing, so the anchor point lands on the given x, y.
		this.anchorX = anchorX;
		this.anchorY = anchorY;
	}
	
	public int srcX;
	public int srcY;
	public int width;
	public int height;
	public int anchorX;
	public int anchorY;
}
