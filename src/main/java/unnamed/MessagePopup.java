package unnamed;

import fentelin.CommonMidlet;
import fentelin.StageListener;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A popup message displayed as an overlay on top of a background image/screen.
 */
public class MessagePopup extends BaseCanvas {
	/* the duration the popup is displayed, in milliseconds */
	private int timeout;
	
	/* if timed is false, the popup is displayed until dismiss() is called */
	private boolean timed;
	private boolean dismissable;
	
	public boolean fillBackground = false;
	public int backgroundColor = 0xFFFFFF;
	
	public boolean outlined = false;
	public int textMode = 0;
	
	public SpriteSheet icon = null;
	public int iconFrame = -1;
	
	/* used to implement the timeout */
	public Timer timer;
	public TimerTask closeTask;
	/* the callback to advance the current screen flow */
	public StageListener callback = null;
	
	/* the lines of text to display */
	public Vector lines = new Vector();
	
	/**
	 * The wipe is drawn over the text, so it covers the popup while it runs.
	 */
	public void drawContent(Graphics g) {
		drawLines(g);
		if (GameUtil.wiping) GameUtil.drawWithWipe(g, this);
	}
	
	public void dismiss() {
		if (timed) {
			timer.cancel();
			closeTask.cancel();
		}
		
		// callback must be set. When timed, the timer is cancelled first so a manual dismiss does
		// not trigger a second advanceStage when the timeout fires. The timer thread may also call
		// this.
		callback.advanceStage();
	}
	
	/* Constructor: creates the popup message */
	public MessagePopup(int timeout, boolean timed, boolean dismissable) {
		this.timeout = timeout;
		this.timed = timed;
		this.dismissable = dismissable;
	}
	
	public void show() {
		// place the message on screen
		CommonMidlet.canvas.repaint();
		
		if (timed) {
			// set up the countdown timer
			timer = new Timer();
			
			closeTask = new TimerTask() {
				public void run() {
					dismiss();
				}
			};
			
			// One-shot: after timeout milliseconds dismiss runs on the timer thread.
			timer.schedule(closeTask, timeout);
		}
	}
	
	public void addLine(String text) {
		lines.addElement(text);
	}
	
	public void drawLines(Graphics g) {
		// get the font
		BitmapFont font;
		// textMode 0 uses the big bitmap font and 1 the small one. Higher values use
		// MenuScreen.plainFont.
		if (textMode == 0) { font = GameUtil.bigFont; } else { font = GameUtil.smallFont; }
		
		// get the line height
		int lineHeight;
		
		if (textMode <= 1) {
			lineHeight = font.glyphHeight;
		} else {
			lineHeight = MenuScreen.plainFont.getHeight();
			
			// initialize font
			g.setFont(MenuScreen.plainFont);
		}
		
		if (fillBackground) {
			g.setColor(backgroundColor);
			g.fillRect(0, 0, CommonMidlet.canvas.getWidth(), CommonMidlet.canvas.getHeight());
		}
		
		// get the position
		int x = CommonMidlet.canvas.getWidth() / 2;
		// Centres the text block vertically. Example: height 320, 2 lines of 10 px gives (320 -
		// 20) / 2 = 150.
		int y = (CommonMidlet.canvas.getHeight() - lines.size() * lineHeight) / 2;
		
		// display the icon
		if (icon != null) {
			// With the default iconFrame of -1, the whole image is drawn at the top-left corner.
			if (iconFrame >= 0) { icon.drawFrame(g, x, CommonMidlet.canvas.getHeight() / 2, iconFrame); }
				else { icon.drawImage(g, 0, 0); }
		}
		
		// draw outlined
		if (outlined) {
			// get the maximum width
			int width;
			int maxWidth = 0;
			
			int height = lines.size() * lineHeight;
			
			for (int i = 0 ; i < lines.size(); i++) {
				// Widths come from plainFont even in the bitmap text modes.
				width = MenuScreen.plainFont.stringWidth((String) lines.elementAt(i));
				if (maxWidth < width) maxWidth = width;
			}
			
			g.setColor(0xAA1B5B);
			g.fillRect(x - maxWidth / 2 - 5, y - 5, maxWidth + 10, height + 10);
			
			g.setColor(0xE2AEC7);
			g.drawRect(x - maxWidth / 2 - 5, y - 5, maxWidth + 10, height + 10);
		}
		
		// draw each line of text
		for (int i = 0; i < lines.size(); i++) {
			if (textMode <= 1) {
				font.drawCentered(g, (String) lines.elementAt(i), x, y);
			} else {
				g.setColor(0xFFFFFF);

				g.drawString((String) lines.elementAt(i), x, y, Graphics.TOP | Graphics.HCENTER);
			}
			
			y += lineHeight;
		}
	}
	
	public static MessagePopup createLevelPopup(int index) {
		// The level popup closes itself after 4000 ms.
		MessagePopup popup = new MessagePopup(4000, true, true);
		
		popup.addLine(GameUtil.getString(54) + " " + String.valueOf(index));
		
		popup.fillBackground = true;
		popup.backgroundColor = 0xFFBB55;
		popup.icon = SpriteSheet.load("level.png", 0);
		
		return popup;
	}
	
}
