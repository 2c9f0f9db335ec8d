/*
 * Shows a list of text lines over a backdrop, split into pages with arrows when they do not fit
 * the view height, and reports choices to its MenuListener as onMenuAction(title, text). Callers
 * reset it with a title, add lines directly or through wrapText, then set titled and optionally
 * call fitHeight, since paging is derived from lines, titled and viewHeight at paint and key time.
 * In entry mode it instead shows seven letter slots edited with the arrow keys. The static
 * backdrop must be assigned before painting while drawBackdrop is set.
 */
package unnamed;

import fentelin.CommonMidlet;
import fentelin.MenuListener;

import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

// paged menu list, also used for entering a name after a score
public class MenuScreen
	extends BaseCanvas
	implements CommandListener
{
	public MenuListener owner;
	
	public static SpriteSheet backdrop;
	public static Font plainFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);
	public static Font boldFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_MEDIUM);
	
	private int rowsVisible;
	private int pageSize;
	public Vector lines = new Vector();
	public String title;
	/**
	 * Width of a bold letter, used as the size of every arrow and as the letter spacing unit in
	 * name entry.
	 */
	public int letterWidth = boldFont.stringWidth("G");
	public boolean titled;
	public int centerX, centerY, viewHeight;
	public int selected;
	public boolean drawBackdrop;
	public boolean fillBackground;
	public int fillColor;
	public boolean inEntryMode;
	public boolean splitLines;
	private boolean allowBack;
	private boolean singleStep;
	
	public char letters[] = createLetters();
	public int cursorLetter = 0;
	public int rank = 0;
	
	public MenuScreen(MenuListener ctlr)
	{
		owner = ctlr;
		
		reset("");
		setFullScreenMode(true);
	}
	
	/**
	 * Restores defaults for a new menu; the view becomes the full canvas again, so an earlier
	 * fitHeight is undone.
	 */
	public void reset(String title)
	{
		this.title = title;
		lines.removeAllElements();
		selected = 0;
		titled = false;
		setAllowBack(true);
		setSingleStep(true);
		centerX = getWidth() / 2;
		centerY = getHeight() / 2;
		viewHeight = getHeight();
		drawBackdrop = true;
		fillBackground = false;
		inEntryMode = false;
		splitLines = false;
	}
	
	/**
	 * Visible rows minus two arrow rows, and one more for a title: viewHeight 200 with a 20-pixel
	 * font gives 10 rows, 8 entries per page, or 7 when titled.
	 */
	private void updatePaging()
	{
		rowsVisible = viewHeight / boldFont.getHeight();
		pageSize = rowsVisible - 2;
		if (titled) --pageSize;
	}
	
	public void paintList(Graphics g, int firstLine, int lastLine, int spacings, boolean drawArrows, boolean drawUpArrow, boolean drawDownArrow)
	{
		int y;
		int color, shadow;
		boolean isSelected;
		
		paintBackground(g);
		
		// draw title
		g.setFont(boldFont);
		// Text is anchored at its bottom, so y tracks the bottom of each row, starting one spacing
		// below the view's top.
		y = centerY - viewHeight / 2;
		y += spacings;
		if (titled)
		{
			drawShadowText(g, title, centerX, y, 0x335511, 0xcccccc, Graphics.BOTTOM|Graphics.HCENTER);
			y += spacings;
		}
		else y += spacings / 2;
		
		// draw menu entries and arrows
		if (drawArrows)
		{
			color = drawUpArrow ? 0x99DD99 : 0x999999;
			shadow = 0x000000;
			if (drawUpArrow) drawUpArrow(g, centerX, y, letterWidth, letterWidth, color, shadow);
			y += spacings;
		}
		
		// the down arrow sits below a full page of entries
		int downArrowY = y + pageSize * spacings;
		
		for (int i = firstLine; i <= lastLine; ++i)
		{
			// Highlighting shows only in single-step mode, where selected names one entry.
			isSelected = selected == i && singleStep;
			color = isSelected ? 0x440000 : 0x6600AA;
			shadow = isSelected ? 0xFFDCC4 : 0xCCBB00;
			
			if (splitLines)
			{
				String line = (String)lines.elementAt(i);
				if (line.length() > 6)
				{
					// Splits after seven characters: the first part ends at centerX and the rest
					// starts there.
					drawShadowText(g, line.substring(0, 7), centerX, y, color, shadow, Graphics.RIGHT|Graphics.BOTTOM);
					drawShadowText(g, line.substring(7, line.length()), centerX, y, color, shadow, Graphics.LEFT|Graphics.BOTTOM);
				}
			}
			else
			{
				drawShadowText(g, (String)lines.elementAt(i), centerX, y, color, shadow, Graphics.HCENTER|Graphics.BOTTOM);
			}
			y += spacings;
		}
		
		if (drawArrows)
		{
			color = drawDownArrow ? 0x99DD99 : 0x999999;
			shadow = 0x000000;
			if (drawDownArrow) drawDownArrow(g, centerX, downArrowY, letterWidth, letterWidth, color, shadow);
		}
	}
	
	public void drawContent(Graphics g)
	{
		if (inEntryMode) paintNameEntry(g);
		else
		{
			int clipX = g.getClipX(), clipY = g.getClipY();
			int clipW = g.getClipWidth(), clipH = g.getClipHeight();
			GameUtil.setClipRect(0, 0, getWidth(), getHeight(), g);
			int linesVisible = viewHeight / boldFont.getHeight();
			int maxLines = lines.size() + (titled ? 1 : 0);
			int firstLine, lastLine;
			
			// E.g. viewHeight 200, 20-pixel font, 4 lines and a title: 10 rows fit 5, so rows are
			// spaced 200/6 = 33 apart with no arrows.
			if (linesVisible >= maxLines) // can fit on screen; do not paginate
			{
				paintList(g, 0, lines.size() - 1, viewHeight / (maxLines + 1), false, false, false);
			}
			else
			{
				updatePaging();
				int spacings = viewHeight / linesVisible;
				int curPage = selected / pageSize;
				firstLine = curPage * pageSize;
				lastLine = (curPage + 1) * pageSize - 1;
				if (lastLine >= lines.size())
				{
					lastLine = lines.size() - 1;
				}
				// Up arrow on any page after the first; down arrow while lines remain beyond this
				// page.
				paintList(g, firstLine, lastLine, spacings, true, curPage > 0, lastLine != lines.size() - 1);
			}
		}

		if (GameUtil.wiping)
		{
			GameUtil.drawWithWipe(g, this);
		}
	}
	
	public void paintBackground(Graphics g)
	{
		if (fillBackground)
		{
			g.setColor(fillColor);
			g.fillRect(0, 0, getWidth(), getHeight());
		}
		if (drawBackdrop)
		{
			backdrop.drawImage(g, 0, 0);
		}
	}
	
	public void handleKeyPressed(int keyCode)
	{
		int action = -1;
		
		// -6 and -7 are the left and right soft keys
		if (keyCode != -6 && keyCode != -7)
		{
			action = getGameAction(keyCode);
		}
		if (inEntryMode) handleLetterKey(keyCode, action);
		else
		{
			updatePaging();
			if (action == FIRE || keyCode == -6)
			{
				if (singleStep)
				{
					owner.onMenuAction(title, (String)lines.elementAt(selected));
				}
			}
			else if (keyCode == -7)
			{
				if (allowBack)
				{
					// Right soft key reports the back choice as the string GameUtil.getString(42),
					// only while back is allowed.
					owner.onMenuAction(title, GameUtil.getString(42));
				}
			}
			else
			{
				// SELECT ENTRY KEYS
				if (action == UP)
				{
					// Up and down move one entry or, with single stepping off, a whole page,
					// clamped to the first and last entry.
					if (singleStep) --selected;
					else selected -= pageSize;
					if (selected < 0)
					{
						selected = 0;
					}
				}
				else if (action == DOWN)
				{
					if (singleStep) ++selected;
					else selected += pageSize;
					if (selected >= lines.size())
					{
						selected = lines.size() - 1;
					}
				}
			}
		}
		
		CommonMidlet.canvas.repaint();
	}
	
	public void commandAction(Command c, Displayable s)
	{
		// BACK and OK commands reuse the right and left soft key paths.
		if (c.getCommandType() == Command.BACK) handleKeyPressed(-7);
		else if (c.getCommandType() == Command.OK) handleKeyPressed(-6);
	}
	
	public void setAllowBack(boolean allowed)
	{
		allowBack = allowed;
	}
	
	public void setSingleStep(boolean allowed)
	{
		singleStep = allowed;
	}
	
	public void wrapText(String text)
	{
		StringBuffer line = new StringBuffer();
		int wraps;
		

		for (int i = 0; i < text.length(); ++i)
		{
			char c = text.charAt(i);

			// if we hit a newline, or if the line is too long, break
			if (c == '\n')
			{
				lines.addElement(line.toString());
				line.setLength(0);
			}
			else
			{
				// append the next character witout wrapping yet
				line.append(c);

				// if it's too long
				if (boldFont.stringWidth(line.toString()) >= getWidth())
				{
					// back up until we find a space or punctuation, or cut a word that has none
					wraps = 0;
					while (true)
					{
						wraps++;
						// With no break character the line is cut one character back (not at all
						// if it holds one), so a long word is split.
						if (wraps >= line.length()) { wraps = Math.min(1, line.length() - 1); break; }
						char back = line.charAt(line.length() - 1 - wraps);
						if (back == ' ' || back == '\n' || back == '.' || back == ',' || back == ':') break;
					}
					// Keeps the break character on this line and rewinds i by wraps so the removed
					// characters are read again into the next line: "ab cd" overflowing at 'd'
					// backs up to the space, emits "ab " and resumes at 'c'.
					line.setLength(line.length() - wraps);
					lines.addElement(line.toString());
					line.setLength(0);
					i -= wraps;
				}
			}
		}
		if (line.length() > 0) lines.addElement(line.toString());
	}
	
	public static void drawShadowText(Graphics g, String s, int x, int y, int rgb, int shadow, int anchor)
	{
		g.setColor(shadow);
		g.drawString(s, x + 1, y + 1, anchor);
		g.setColor(rgb);
		g.drawString(s, x, y, anchor);
	}
	
	public void fitHeight()
	{
		// Lines plus title, enlarged by 7/6 and capped at the screen: 5 lines and a title at 20
		// pixels give 120, then 140. Set lines and titled first.
		viewHeight = lines.size() * boldFont.getHeight() + (titled ? boldFont.getHeight() : 0);
		viewHeight *= 7;
		viewHeight /= 6;
		if (viewHeight > getHeight()) viewHeight = getHeight();
	}
	
	public static char[] createLetters()
	{
		char[] letters = new char[7];
		for (int i = 0; i < 7; ++i)
		{
			letters[i] = 'A';
		}
		return letters;
	}
	
	public void paintNameEntry(Graphics g)
	{
		g.setFont(boldFont);
		int spacing = letterWidth * 3 / 2;
		g.setColor(0xFDE9B3);
		g.fillRect(0, 0, getWidth(), getHeight());
		int rgb = 0x335511;
		int shadow = 0xcccccc;
		
		drawShadowText(g, GameUtil.getString(29) + String.valueOf(rank) + "!",
			centerX, centerY - boldFont.getHeight() * 2, rgb, shadow, Graphics.HCENTER|Graphics.TOP);
		drawShadowText(g, GameUtil.getString(30), centerX, centerY - boldFont.getHeight(), rgb, shadow, Graphics.HCENTER|Graphics.TOP);
		// Shifts the origin so the seven slots, spacing apart, are centred: slot i sits at
		// i*spacing, from -3 to +3 spacings about centerX.
		g.translate(centerX - spacing * 6 / 2, centerY + boldFont.getHeight());
		int color;
		
		for (int i = 0; i < 7; ++i)
		{
			color = cursorLetter == i ? 0xAF0000 : 0x8822BB;
			shadow = cursorLetter == i ? 0xFFDCC4 : 0xCCBB00;
			drawUpArrow(g, i * spacing, 0, letterWidth, letterWidth, color, shadow);
			drawDownArrow(g, i * spacing, boldFont.getHeight() * 2, letterWidth, letterWidth, color, shadow);
			drawShadowText(g, String.valueOf(letters[i]), i * spacing, boldFont.getHeight(), color, shadow, Graphics.HCENTER|Graphics.BOTTOM);
		}
		// Subtracting the current translation returns the origin to 0,0.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
	}
	
	public void handleLetterKey(int keyCode, int action)
	{
		// Left soft key submits all seven slots, spaces included, as the choice.
		if (keyCode == -6) // left soft key submits the name
		{
			owner.onMenuAction(title, String.valueOf(letters));
		}
		else if (action == LEFT)
		{
			cursorLetter = GameUtil.wrap(cursorLetter - 1, 7);
		}
		else if (action == RIGHT)
		{
			cursorLetter = GameUtil.wrap(cursorLetter + 1, 7);
		}
		else if (action == DOWN)
		{
			// Down steps A to Z, then a space, then back to A; up runs the same cycle backwards.
			if (letters[cursorLetter] == 'Z')
			{
				letters[cursorLetter] = ' ';
			}
			else
			{
				if (letters[cursorLetter] == ' ') letters[cursorLetter] = 'A';
				else ++letters[cursorLetter];
			}
		}
		else if (action == UP)
		{
			if (letters[cursorLetter] == 'A')
			{
				letters[cursorLetter] = ' ';
			}
			else
			{
				if (letters[cursorLetter] == ' ') letters[cursorLetter] = 'Z';
				else --letters[cursorLetter];
			}
		}
	}

	public void drawUpArrow(Graphics g, int x, int y, int w, int h, int color, int shadow)
	{
		// Raised half a font height to line up with bottom-anchored text at the same y; the tip is
		// at y-h/2 and the arms reach y+h/2, w wide, with a one-pixel shadow.
		y -= boldFont.getHeight() / 2;
		// shadow
		g.setColor(shadow);
		g.drawLine(x + 1, y + 1 - h / 2, x + 1 + w / 2, y + 1 + h / 2);
		g.drawLine(x + 1, y + 1 - h / 2, x + 1 - w / 2, y + 1 + h / 2);
		// color
		g.setColor(color);
		g.drawLine(x, y - h / 2, x + w / 2, y + h / 2);
		g.drawLine(x, y - h / 2, x - w / 2, y + h / 2);
	}
	
	public void drawDownArrow(Graphics g, int x, int y, int w, int h, int color, int shadow)
	{
		y -= boldFont.getHeight() / 2;
		// shadow
		g.setColor(shadow);
		g.drawLine(x + w / 2 + 1, y - h / 2 + 1, x + 1, y + h / 2 + 1);
		g.drawLine(x - w / 2 + 1, y - h / 2 + 1, x + 1, y + h / 2 + 1);
		// color
		g.setColor(color);
		g.drawLine(x + w / 2, y - h / 2, x, y + h / 2);
		g.drawLine(x - w / 2, y - h / 2, x, y + h / 2);
	}
}
