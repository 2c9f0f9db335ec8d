/*
 * Draws text with a fixed-width bitmap font. The constructor cuts the loaded sheet into one frame
 * per character of chars, left to right then top to bottom, so a character's position in chars is
 * its frame index; drawing looks each character up by that index and advances a fixed step.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BitmapFont
{
	private SpriteSheet sheet; // bitmap
	private String chars; // string of the charscters, e.g. abCDE
	public int glyphWidth, glyphHeight; // monospace
	public int spacing = 1; // intercharacter spacing
	private int charCount;

	public BitmapFont(String path, String chars, int glyphWidth, int glyphHeight)
	{
		this(path, chars, glyphWidth, glyphHeight, 1);
	}
	
	public BitmapFont(String path, String chars, int glyphWidth, int glyphHeight, int spacing)
	{
		this.glyphWidth = glyphWidth;
		this.glyphHeight = glyphHeight;
		this.chars = chars;
		this.spacing = spacing;
		charCount = this.chars.length();

		// load image
		sheet = SpriteSheet.load(path, charCount);
		
		int srcX, srcY, cols;

		// Glyphs per sheet row; e.g. a 64-pixel sheet of 8-pixel glyphs gives 8, so index 10 lands
		// at column 2, row 1.
		cols = sheet.getWidth() / this.glyphWidth; // columns in the spritesheet

		for (int i = 0; i < charCount; ++i)
		{
			srcX = i % cols;
			srcY = i / cols;
			sheet.defineFrame(srcX * this.glyphWidth, srcY * this.glyphHeight, this.glyphWidth, this.glyphHeight, i);
		}
	}
	
	public void drawCentered(Graphics g, String s, int x, int y)
	{
		// Width is n glyphs plus n-1 gaps: "ABC" with width 5 and spacing 1 is 17, so drawing
		// starts 8 pixels left of x.
		draw(g, s, x - (s.length() * glyphWidth + (s.length() - 1) * spacing) / 2, y);
	}
	
	public void draw(Graphics g, String s, int x, int y)
	{
		drawWrapped(g, s, x, y, 10000);
	}

	public void drawWrapped(Graphics g, String s, int startX, int y, int maxX)
	{
		int index;
		int x = startX;
		char character;
		int stringLength = s.length();
		for (int i = 0; i < stringLength; ++i)
		{
			character = s.charAt(i);
			index = chars.indexOf(character);
			// Characters missing from chars draw nothing but still take up a cell.
			if (index != -1)
			{
				sheet.drawFrame(g, x, y, index);
			}
			x += glyphWidth + spacing;
			if (x + glyphWidth > maxX)
			{
				x = startX;
				y += glyphHeight + spacing;
			}
		}
	}
}
