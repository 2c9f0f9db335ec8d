package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A bitmap containing a set of animation frames.
 *
 */
public class SpriteSheet
{
	public Image image;
	/**
	 * Null when load was given frameCount <= 0. defineFrame then fails with NullPointerException.
	 */
	public SpriteFrame frames[];
	
	/**
	 * 
	 * @param x coordinate in spritesheet
	 * @param y coordinate in spritesheet
	 * @param width frame width
	 * @param height frame height
	 * @param anchorX horizontal anchor offset
	 * @param anchorY vertical anchor offset
	 * @param idx frame index
	 */
	public void defineFrame(int x, int y, int width, int height, int anchorX, int anchorY, int idx)
	{
		frames[idx] = new SpriteFrame(x, y, width, height, anchorX, anchorY);
	}
	
	public void defineFrame(int x, int y, int width, int height, int idx)
	{
		defineFrame(x, y, width, height, 0, 0, idx);
	}
	
	public int getWidth()
	{
		return image.getWidth();
	}
	
	public int getHeight()
	{
		return image.getHeight();
	}
	
	public void drawImage(Graphics g, int x, int y)
	{
		g.drawImage(image, x, y, Graphics.LEFT|Graphics.TOP);
	}
	
	public void drawFrame(Graphics g, int x, int y, int idx)
	{
		int clipX, clipY, clipW, clipH;
		SpriteFrame frame;

		// save clip values
		clipX = g.getClipX();
		clipY = g.getClipY();
		clipW = g.getClipWidth();
		clipH = g.getClipHeight();
		
		frame = frames[idx];
		x -= frame.anchorX;
		y -= frame.anchorY;
		//set clip and draw
		g.setClip(x, y, frame.width, frame.height);
		// The whole image is shifted so the frame's corner lands at x, y. For example, srcX 16
		// draws the image 16 px left.
		g.drawImage(image, x - frame.srcX, y - frame.srcY, Graphics.LEFT|Graphics.TOP);

		// reset clip
		g.setClip(clipX, clipY, clipW, clipH);
	}
	
	/**
	 * Loads an image resource; returns null if it cannot be loaded.
	 * @param filename resource name without the leading slash
	 * @param frameCount number of frame slots to allocate
	 */
	public static SpriteSheet load(String filename, int frameCount)
	{
		Image img;
		
		try
		{
			// The leading slash makes the name absolute in the resources. Any failure returns
			// null, which callers must check.
			img = Image.createImage("/" + filename);
		}
		catch (Exception e)
		{
			return null;
		}
		
		SpriteSheet bitmap = new SpriteSheet();
		bitmap.image = img;
		if (frameCount > 0)
		{
			bitmap.frames = new SpriteFrame[frameCount];
		}
		return bitmap;
	}
}
