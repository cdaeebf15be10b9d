/*
 * Wraps one MIDP media Player that plays an MPEG audio resource bundled with the application. load
 * builds the Player from a classpath resource, play moves it through its lifecycle states and
 * starts it, stop pauses it, and close releases it and clears the field. load must come before
 * play. Any failure in load or play closes the Player and reports the error in an Alert.
 */
package unnamed;

import DordeNor.DordeNor_2;

import java.io.IOException;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Displayable;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

public final class AudioPlayer {
    /**
     * Null before load, after close and after any failed load or play.
     */
    public Player player;
    public DordeNor_2 app;

    public AudioPlayer(DordeNor_2 app) {
        this.app = app;
    }
    
    public final void stop() {
        if (player != null) {
            try {
                player.stop();
            } catch (MediaException e) {
                e.printStackTrace();
            }
        }
    }

    public final void play() {
        try {
            // CLOSED and REALIZED states get prefetch and UNREALIZED gets realize; a PREFETCHED or
            // STARTED player goes straight to start.
            int state = player.getState();
            if (state == Player.CLOSED) {
                player.prefetch();
            } else if (state == Player.UNREALIZED) {
                player.realize();
            } else if (state == Player.REALIZED) {
                player.prefetch();
            }
            player.start();
        } catch (MediaException e) {
            // Each failure branch releases the player before reporting, so the field is null
            // afterwards.
            close();
            showError("MediaException: " + e.getMessage());
        } catch (SecurityException e) {
            close();
            showError("SecurityException: " + e.getMessage());
        } catch (Exception e) {
            close();
            showError("Exception: " + e.getMessage());
        }
    }

    public final void load(String fileName) {
        try {
            // The resource comes from the classpath and is always declared as MPEG audio, whatever
            // its name.
            player = Manager.createPlayer(getClass().getResourceAsStream(fileName), "audio/mpeg");
            player.prefetch();
            player.realize();
        } catch (final IOException e) {
            close();
            showError("IOException: " + e.getMessage()); 
        } catch (final MediaException e) {
            close();
            showError("MediaException: " + e.getMessage());
        } catch (SecurityException e) {
            close();
            showError("SecurityException: " + e.getMessage());
        } catch (Exception e) {
            close();
            System.out.println(e.getMessage());
            showError("Exception: " + e.getMessage());
        }
    }

    public final void close() {
        if (player != null) {
             player.close();
             player = null;
         }
    }

    private void showError(String message) {
        final Alert alert = new Alert("Error", message, null, AlertType.ERROR);
        final Displayable current = app.display.getCurrent();
        // When an Alert is already showing, the new message is dropped, so only the first of
        // several errors appears; the shown alert returns to the previous screen when dismissed.
        if (!(current instanceof Alert)) {
            app.display.setCurrent(alert, current);
         }
    }
}
