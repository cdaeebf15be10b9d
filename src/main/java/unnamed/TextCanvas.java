/*
 * Full-screen viewer that scrolls the text of entry trackNumber as a single tall image. The first
 * paint reads the screen size and arrow images. While needsLayout is set, paint renders the whole
 * entry through the TextLayout held by the midlet's selectScreen. UP and DOWN scroll the image 4
 * pixels between fixed bounds, and the left soft key returns to the main canvas. Most state is
 * static, so it is shared by every instance and outlives any one of them. The shown code only
 * clears the two flags.
 */
package unnamed;

import DordeNor.DordeNor_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TextCanvas extends Canvas {
    /**
     * Static flags, so a second instance skips setup already done by the first.
     */
    public static boolean needsInit = true;
    public static boolean needsLayout = true;
    public static int screenWidth;
    public static int screenHeight;
    public static int scrollY;
    public static int trackNumber;
    public Image upArrow;
    public Image downArrow;
    public Image textImage;
    public static DordeNor_2 midlet;

    public TextCanvas(DordeNor_2 midlet) {
        TextCanvas.midlet = midlet;
        setFullScreenMode(true);
    }

    /**
     * Arrow loading failures are ignored and leave the images null.
     */
    private void initImages() {
        screenWidth = getWidth();
        screenHeight = getHeight();
        try {
            this.upArrow = Image.createImage("/C.png");
            this.downArrow = Image.createImage("/B.png");
        } catch (Exception e) {
        }
        TextCanvas.needsInit = false;
    }

    /**
     * Overwrites the shared layout's settings, so the selectScreen sees canvasWidth screenWidth -
     * 8 and this background afterwards.
     */
    private void layoutText() {
        this.midlet.selectScreen.textLayout.canvasHeight = 20;
        this.midlet.selectScreen.textLayout.leftAligned = true;
        this.midlet.selectScreen.textLayout.backgroundColor = 10020021;
        this.midlet.selectScreen.textLayout.canvasWidth = (short) (screenWidth - 8);
        
        final byte[] textBytes = this.midlet.store.loadDataFile(Integer.toString(trackNumber));
        // Same height estimate as the scrolling mode of the playback screen: 440 bytes give 440 *
        // 15 / lineHeight + 1.
        this.midlet.selectScreen.textLayout.canvasHeight = (short) ((textBytes.length * 15 / this.midlet.selectScreen.textLayout.lineHeight) + 1);
        this.midlet.selectScreen.textLayout.drawText(textBytes, (short) 0, (short) textBytes.length, (short) -1, (short) -1);
        
        this.textImage = this.midlet.selectScreen.textLayout.canvasImage;
        // Starts at the top bound that UP checks.
        scrollY = screenHeight / 10;
        TextCanvas.needsLayout = false;
    }

    public final void paint(Graphics g) {	
        if (TextCanvas.needsInit) {
            this.initImages();
        }
        if (TextCanvas.needsLayout) {
            this.layoutText();
        }
        
        g.setColor(152, 228, 181);
        g.fillRect(0, 0, screenWidth, screenHeight);
        g.drawImage(this.textImage, 2, scrollY + 2, 0);
        
        this.midlet.canvas.drawFrame(g);
        
        if (screenWidth < 170) {
            g.drawImage(this.midlet.canvas.leftKeyAltIcon, 0, screenHeight - 11, 0);
        } else {
            g.drawImage(this.midlet.canvas.leftKeyAltIcon, 0, screenHeight - 15, 0);
        }
        
        // The arrows use the same bounds as keyPressed, so each one shows only while a scroll in
        // its direction is still allowed.
        final int maxY = (this.textImage.getHeight() - screenHeight + 10) * -1;
        if (scrollY >= maxY) {
            g.drawImage(this.downArrow, 4, screenWidth < 170 ? screenHeight - 16 : screenHeight - 20, 0);
        }
        
        if (scrollY < screenHeight / 10) {
            g.drawImage(this.upArrow, 4, screenHeight / 10, 0);
        }
    }
    
    public final void keyPressed(final int keyCode) {
        int gameAction = getGameAction(keyCode);
        
        if (keyCode == -7) {
            // The right soft key is mapped to FIRE, which the switch does not handle, so it does
            // nothing here.
            gameAction = FIRE;
        }
        
        switch (gameAction) {
            case UP:
                if (scrollY < screenHeight / 10) {
                    scrollY += 4;
                }
                this.repaint();
                return;
                
            case DOWN:
                // Bottom bound: for a 500-pixel image on a 320 screen, maxY is -190, so scrolling
                // stops at the first value below it.
                final int maxY = (this.textImage.getHeight() - screenHeight + 10) * -1;
                if (scrollY >= maxY) {
                    scrollY -= 4;
                }
                this.repaint();
                return;
        }
        
        // left soft key: back to the main canvas
        if (keyCode == -6) {
            // Flags the main canvas for its main menu and drops this screen's image reference
            // before switching.
            this.midlet.canvas.onMainMenu = true;
            this.textImage = null;
            this.midlet.display.setCurrent(this.midlet.canvas);
        }
    }

    public final void keyRepeated(final int keyCode) {
        // Repeats are handled as presses, so holding a direction scrolls continuously.
        this.keyPressed(keyCode);
    }
}
