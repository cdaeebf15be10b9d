package DordeNor;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.MemoryWatchdog;
import unnamed.PlaybackCanvas;
import unnamed.TextCanvas;
import unnamed.Store;

/**
 * MIDlet entry class. It owns the display, the menu canvas, the playback and text screens and the
 * store, and the canvases reach them through the public fields.
 */
public class DordeNor_2 extends MIDlet {

    // ==PUBLIC VARIABLES==
    // Reference to midlet's display
    public Display display;

    // Reference to active canvas
    public GameCanvas canvas;
    public PlaybackCanvas selectScreen;

    public TextCanvas textScreen;

    // Store class reference
    public Store store;
    public DordeNor_2 midlet;

    // ===================================================================
    // Default constructor — called once when midlet object is created
    // ===================================================================
    public DordeNor_2() {
        // The canvas is built before the display is fetched, and its constructor already starts
        // the splash timer, so the first splash is scheduled before startApp runs.
        canvas = new GameCanvas(this);

        // Get display instance associated with this midlet
        display = Display.getDisplay(this);

        MemoryWatchdog mem = new MemoryWatchdog();
        mem.start();

        // A self reference that exitGame goes through to reach _exit.
        midlet = this;
    }

    // ==================================================================
    // Called when the MIDlet is started
    // This method corresponds to startApp() of MIDP lifecycle
    // ===================================================================
    public void startApp() {

        // Display the main game canvas
		display.setCurrent(canvas);

        // The text screen and store are created only after the canvas is made current, so a key
        // press that reads midlet.textScreen before this point finds it null. A resume keeps them.
        if (textScreen == null) {
            textScreen = new TextCanvas(this);
            // Create store instance
            store = new Store();
        }

    }

    // ===================================================================
    // Called when the app is paused
    // ===================================================================
    public void pauseApp() {
    }

    // ===================================================================
    // Called when app is being destroyed
    // ===================================================================
    public void destroyApp(boolean flag) {
        // destroyApp calls notifyDestroyed itself, so every exit path that reaches here ends the
        // MIDlet whatever the flag says.
        notifyDestroyed(); // notify system that app has been destroyed
    }

    // ===================================================================
    // Explicitly exit the app
    // Calls notifyDestroyed() via destroyApp()
    // ===================================================================
    public void exitGame() {
        // Goes through the midlet field, which the constructor has already set to this object.
        midlet._exit();
    }
    public void _exit() {
        destroyApp(true); // force exit
    }
}
