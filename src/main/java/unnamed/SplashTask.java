/*
 * Ends the two splash screens on the canvas's timer. The first run, while showingFirstSplash is
 * set, loads the second splash image, swaps the flags and schedules another SplashTask 2000 ms
 * later. That second run clears showingSecondSplash, so paint and keyPressed move on to the main
 * menu.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;

// Splash Task
public final class SplashTask extends TimerTask {

    public SplashTask(GameCanvas canvas) {
        this.canvas = canvas;
    }

    public final void run() {
        // Each run builds a new PlaybackCanvas, so the second run replaces the one the first run
        // made.
        canvas.midlet.selectScreen = new PlaybackCanvas(canvas.midlet);
        if (canvas.showingFirstSplash) {
            try {
                if (GameCanvas.screenWidth < 150) {
                    InputStream inputStream = this.getClass().getResourceAsStream("/b8");
                    byte[] bytes = new byte[8872];
                    new DataInputStream(inputStream).readFully(bytes);
                    inputStream.close();
                    canvas.splashImage = Image.createImage(bytes, 0, bytes.length);
                } else {
                    InputStream inputStream = this.getClass().getResourceAsStream("/b");
                    byte[] bytes = new byte[13170];
                    new DataInputStream(inputStream).readFully(bytes);
                    inputStream.close();
                    canvas.splashImage = Image.createImage(bytes, 0, bytes.length);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

            canvas.showingFirstSplash = false;
            canvas.showingSecondSplash = true;

            GameCanvas.getTimer(canvas).schedule(new SplashTask(canvas), 2000L);
        } else if (canvas.showingSecondSplash) {
            canvas.showingSecondSplash = false;
        }

        // Each run repaints so the new flags take effect.
        canvas.repaint();

    }

    private final GameCanvas canvas;
}
