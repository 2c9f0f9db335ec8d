/*
 * Base for screens drawn on the shared canvas: drawContent paints the subclass content, then an
 * optional dialog, a running wipe and the popup on top, while key events are turned into game
 * actions for gameScreen.
 */
package unnamed;

import fentelin.CommonMidlet;

import javax.microedition.lcdui.Graphics;

public abstract class BaseScreen extends BaseCanvas {
    public GameState gameScreen;     
    public Cursor cursor;
    public Stats board;     
    public SpriteSheet pieceSprites;

    public MessagePopup dialog = null;
    public MessagePopup popup;
    public boolean keysEnabled = false;
    
    public boolean showPopup = false;
    private boolean repaintPending;
    
    public abstract void paintContent(Graphics graphics);
        
    /**
     * Coalesces requests: while one is pending, further calls skip repaint until drawContent
     * clears the flag.
     */
    public final void requestRepaint() {
        if (repaintPending) return;
        else {
            repaintPending = true;            
            CommonMidlet.canvas.repaint();            
        }
    }
    
    public final void drawContent(Graphics graphics) {
        // initPaint runs only on the frame after requestRepaint; other repaints go straight to
        // paintContent.
        if (repaintPending) {
            repaintPending = false;
            this.initPaint(graphics);
        }
        
        this.paintContent(graphics);
                
        if (this.dialog != null) this.dialog.drawLines(graphics);
        
        if (GameUtil.wiping) GameUtil.drawWithWipe(graphics, this);
        
        if (this.showPopup) this.popup.drawLines(graphics); 
    }    
    
    public abstract void initPaint(Graphics graphics);
   
    public BaseScreen() {
        popup = new MessagePopup(5000, true, true);
        repaintPending = false;
    }

    /**
     * Passes both the game action and the raw key code; nothing happens while gameScreen is null.
     */
    public void handleKeyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        if (gameScreen != null) gameScreen.filterKey(action, keyCode);
    }
    
    public void handleKeyReleased(int keyCode) {
        int action = getGameAction(keyCode);
        if (gameScreen != null) gameScreen.onKeyReleased(action, keyCode);
    }
}
