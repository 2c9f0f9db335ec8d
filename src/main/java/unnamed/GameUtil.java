/*
 * Static state and helpers shared across the game: screen size, sound and language settings, level
 * progress, fonts and the string table. loadConfig and saveConfig store settings as one record in
 * the "config" record store, using the same fixed field order. runWipe drives the screen wipe by
 * repainting until drawWithWipe clears the wiping flag after three frames. loadConfig checks the
 * stored language against languageCount, which only loadLanguage sets.
 */
package unnamed;

import fentelin.CommonMidlet;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class GameUtil {
	public static short screenWidth;
	public static short screenHeight;
	
	public static boolean soundEnabled = true;
	public static int language = -1;
	
	public static String[] levelFiles = { "", "", "", "/lz.lvl" };
	/**
	 * This is the first int of the level package, read when the class loads, and it is the same
	 * entry count that GameState.openResource reads. If reading fails, the value is 0.
	 */
	public static int[] levelTotals = { 0, 0, 0, readResourceInt(levelFiles[3]) };
	/**
	 * Only indices 2 and 3 are saved. They are 1-based entry numbers into the level package.
	 */
	public static int[] levelProgress = { 0, 0, 1, 1 };
	public static int bestScore = 0;
	public static int totalSeconds = 0;
	
	public static BitmapFont smallFont;
	public static BitmapFont bigFont;
	public static BitmapFont currentFont;
	
	public static int wipeFrame = 0;
	public static int wipeColor = 0x0;
	
	public static boolean wiping = false;
	
	public static int languageCount;
	public static int stringCount;
	
	public static void initFonts() {
		smallFont = new BitmapFont("smallfont.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!/(),.-:'\"", 5, 7);
		bigFont = new BitmapFont("bigfont.png", "ABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789!/(),.-:'\"", 7, 10);
		
		currentFont = bigFont;
		
		loadConfig();
	}
	
	public static void loadConfig() {
		RecordStore store = null;
		RecordEnumeration e = null;
		
		try {
			// The store is created if it does not exist, so on a first run it is empty and nothing
			// is read.
			store = RecordStore.openRecordStore("config", true);
			
			if (store.getNumRecords() > 0) {
				// read the data
				e = store.enumerateRecords(null, null, false);
				
				// Only the first enumerated record is read.
				DataInputStream s = new DataInputStream(new ByteArrayInputStream(e.nextRecord()));
				
				// read config data from file
				soundEnabled = s.readBoolean();
				
				// load progress data
				levelProgress[2] = s.readInt();
				levelProgress[3] = s.readInt();
				
				bestScore = s.readInt();
				
				totalSeconds = s.readInt();
				
				// While languageCount is still 0, any stored value of 0 or more is reset to 0. A
				// negative byte passes the check and loadLanguage then falls back to language 0.
				if ((language = s.readByte()) >= languageCount) { language = 0; }
			}
		} catch (Exception x) {
			
		}
		
		// This is a separate try block, so the store is closed even after a failed read.
		try {
			// free above resources
			if (e != null) e.destroy();
			
			if (store != null) {
				// close record store
				store.closeRecordStore();
			}
		} catch (Exception x) {
			
		}
	}
		
	public static void saveConfig() {
		// get rid of an existing save of the settings
		try {
			// Deleting and recreating the store keeps it at exactly one record. The not-found case
			// must be caught before its superclass; any other store error aborts the save and
			// keeps the old record.
			RecordStore.deleteRecordStore("config");
		} catch (RecordStoreNotFoundException r) {
			// code can go on if the file doesn't exist
		} catch (RecordStoreException r) {
			return;
		}
		
		RecordStore store = null;
		
		try {
			store = RecordStore.openRecordStore("config", true);
			
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			DataOutputStream s = new DataOutputStream(b);
			
			// write config data to file
			s.writeBoolean(soundEnabled);
			
			// save progress data
			s.writeInt(levelProgress[2]);
			s.writeInt(levelProgress[3]);
			
			s.writeInt(bestScore);
			
			s.writeInt(totalSeconds);
			
			// The field order here must match the order in loadConfig exactly.
			s.writeByte(language);
			
			// write the data to the store
			byte[] data = b.toByteArray();
		
			store.addRecord(data, 0, data.length);
		} catch (Exception x) {
			
		}
		
		try {		
			// free above resources
			if (store != null) store.closeRecordStore();
		} catch (Exception x) {
			
		}
		
	}
	
	
	public static void setScreenSize(Canvas c) {
		screenHeight = (short) c.getHeight();
		screenWidth = (short) c.getWidth();
	}
	
	public static int readResourceInt(String filename) {
		DataInputStream s = null;
		int result = 0;
		
		try {
            s = new DataInputStream("".getClass().getResourceAsStream(filename));
			
			// Any failure, including a missing resource, leaves the result at 0.
			result = s.readInt();
			
			s.close();
        } catch (Exception e) {
            // any error, return 0
        }
        
        return result;
	}
	
	public static int wrap(int a, int b) {
		// The result always falls in [0, b) for positive b. Example: wrap(-1, 4) gives (-1 + 4) %
		// 4 = 3.
		return ((a % b) + b) % b;
	}
	
	public static Random random = new Random();
	
	static public void setClipRect(int x, int y, int w, int h, Graphics g) {
		g.setClip(x, y, w, h);
	}
	
	public static String readString(DataInputStream s) throws IOException {
		// The string is an int length prefix followed by that many bytes, decoded in the
		// platform's default encoding. It pairs with writeString.
		int len = s.readInt();
		
		byte[] b = new byte[len];
		s.readFully(b);
		
		return new String(b);
	}
	
	public static void writeString(DataOutputStream s, String v) throws IOException {
		byte[] b = v.getBytes();
		s.writeInt(b.length);
		s.write(b);
	}
	
	// game logo
	public static SpriteSheet createLogo() {
		SpriteSheet logo = SpriteSheet.load("gflogo.png", 1);
		
		// Defines one frame that covers the whole image, with its pivot at the centre.
		logo.defineFrame(0, 0, logo.getWidth(), logo.getHeight(), logo.getWidth() / 2, logo.getHeight() / 2, 0);
		
		return logo;
	}
	
	// screen wipe effect
	public static void drawWithWipe(Graphics g, Canvas c) {
		// The clip is saved so the full-screen clip can be undone afterwards.
		int oldClipX = g.getClipX(), oldClipY = g.getClipY(), oldClipW = g.getClipWidth(), oldClipH = g.getClipHeight();
		
		setClipRect(0, 0, screenWidth, screenHeight, g);
		
		if (wiping) {
			// Lines are drawn in bands 3 pixels tall, filling wipeFrame + 1 lines of each band.
			// Frames 0, 1 and 2 fill 1, 2 and 3 lines, so the third frame covers everything and
			// wipeFrame becomes 3, which stops the wipe.
			for (int i = 0; i < ((screenHeight / 3) + 1); i++) {
				g.setColor(wipeColor);
				for (int j = 0; j <= wipeFrame; j++)
					g.drawLine(0, (i * 3) + j, screenWidth, (i * 3) + j);
			}
			
			wipeFrame++;
			wiping = wipeFrame < 3;
		}
		
		setClipRect(oldClipX, oldClipY, oldClipW, oldClipH, g);
	}
	
	// force a wipe
	public static void runWipe() {
		Canvas c = CommonMidlet.canvas;
		
		wipeFrame = 0;
		wiping = true;
		// This loop repaints synchronously and ends only once a paint of CommonMidlet.canvas
		// reaches drawWithWipe. MessagePopup.drawContent does this while wiping is set.
		while (wiping) {
			c.repaint();
			c.serviceRepaints();
		}
	}
	
	public static String[] loadLanguage() {
		String[] result = null;
		
		try {
			InputStream s = "".getClass().getResourceAsStream("/Lang.java.cantina.txt");
			DataInputStream reader = new DataInputStream(s);
			
			// The layout is a byte with the language count and an int with the string count. Then
			// each language's strings follow, each ending in a zero byte. Every language is
			// scanned in order so the stream reaches the selected one.
			languageCount = reader.readUnsignedByte();
			stringCount = reader.readInt();

			// select the language to use
			int select = 0;
			
			if ((language >= 0) && (language < languageCount)) {
				select = language;
			}
			
			result = new String[stringCount];
			
			// buffer for a single string
			byte[] buf = new byte[5000];
			
			// read strings
			for (int i = 0; i < languageCount; i++) {
				for (int j = 0; j < stringCount; j++) {
					// read the string data
					int k = 0;
					byte v;
					
					while ((v = (byte) s.read()) != 0) {
						buf[k] = v;
						k++;
					}
					
					// create the string
					if (select == i) {
						// Strings from languages other than the selected one are read and then
						// discarded.
						result[j] = new String(buf, 0, k);
					}
				}
			}
			
			// free the buffers
			s.close();
			
			s = null;
			reader = null;
		} catch (Exception e) {
			
		}
		
		// Returns null if anything fails.
		return result;
	}
	
	public static String[] strings;
	
	public static String getString(int index) {
		// Returns an empty string until the string table is loaded.
		if (strings == null) { return ""; }
		
		return strings[index];
	}
	
}
