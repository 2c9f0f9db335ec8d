/*
 * A canvas base class that draws through an off-screen image and passes key and command events on
 * to hooks that subclasses override. A global pause flag and a timed window for ignoring input can
 * both stop these events. paint has drawContent render into the buffer and then copies the buffer
 * to the screen. sizeChanged records the new size in GameUtil and drops the buffer, so the next
 * paint creates a new one at that size.
 */
package unnamed;

import fentelin.CommonMidlet;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class BaseCanvas extends Canvas implements CommandListener {
	/**
	 * Drawing and key hooks are called through this field, so pointing it at another canvas sends
	 * them to that object's overrides.
	 */
	public BaseCanvas screen = this;
	
	public CommonMidlet midlet;
	
	public CommandListener commandListener = null;
	
	public static boolean paused = false;
	
	/**
	 * This is an absolute time in milliseconds; being static, it applies to every canvas.
	 */
	private static long suppressUntil;
	private static boolean ignoreInput;
	
	public static void ignoreInputFor(long ms) {
		suppressUntil = System.currentTimeMillis() + ms;
		ignoreInput = true;
	}
	
	// off-screen buffer image
	private Image buffer;
	private Graphics bufferGraphics;
	
	// draw method
	public final void paint(Graphics g) {
		// While paused, nothing is drawn and no buffer is created.
		if (paused) return;
		
		// initialize offscreen buffer
		if (buffer == null) { buffer = Image.createImage(getWidth(), getHeight()); bufferGraphics = buffer.getGraphics(); }
		
		screen.drawContent(bufferGraphics);
		
		g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
	}
	
	public void drawContent(Graphics g) {
		
	}
	
	// keyboard handling method
	public final void keyPressed(int k) {
		if (ignoreInput) {
			// Example: ignoreInputFor(1000) at t=5000 sets the deadline to 6000. A key at 5400
			// gives -600 and is dropped. A key at 6100 gives 100, which clears the flag and lets
			// the key through.
			if ((System.currentTimeMillis() - suppressUntil) < 0) { return; } else { ignoreInput = false; }
		}
		
		if (paused) return;
		
		screen.handleKeyPressed(k);
	}

	public void handleKeyPressed(int k) {

	}

	// release
	public final void keyReleased(int k) {
		if (paused) return;
		
		screen.handleKeyReleased(k);
	}
	
	public void handleKeyReleased(int k) {
		
	}

	// command handling method
	public void commandAction(Command c, Displayable d) {
		// discard spurious input
		if (ignoreInput) {
			if ((System.currentTimeMillis() - suppressUntil) < 0) { return; } else { ignoreInput = false; }
		}
		
		// ignore the commands while paused
		if (paused) return;
		// Commands with an empty label are never forwarded.
		if ("".equals(c.getLabel())) return;
		
		if (commandListener != null) {
			commandListener.commandAction(c, d);
		}
	}
	
	public void sizeChanged(int w, int h) {
		GameUtil.screenWidth = (short) w;
		GameUtil.screenHeight = (short) h;
		buffer = null;
	}
	
}
