package unnamed;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;

import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

import DordeNor.DordeNor_2;

/**
 * Test helper: boots the MIDlet in a headless MicroEmulator, as the host does, and presses its keys
 * through the emulator's display, so each key is handled on the MIDlet's event thread.
 */
final class Phone {
    /**
     * Navigation and soft keys use these negative codes. Digits are pressed as their characters,
     * such as '7'.
     */
    static final int UP = -1, DOWN = -2, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7, CLEAR = -8;

    static DordeNor_2 midlet;

    /** Starts the MIDlet once per JVM, with MicroEmulator's options before the MIDlet's name. */
    static DordeNor_2 boot(String... options) {
        // The options are ignored once the MIDlet is running, so only the first boot in a JVM
        // picks the device.
        if (midlet == null) {
            // The two extra slots hold the flag and the MIDlet name, which must come last. For
            // example, 3 options give 5 arguments.
            String[] args = new String[options.length + 2];
            System.arraycopy(options, 0, args, 0, options.length);
            args[options.length] = "--usesystemclassloader";
            args[options.length + 1] = "DordeNor.DordeNor_2";
            Headless.main(args);
            midlet = (DordeNor_2) MIDletBridge.getCurrentMIDlet();
        }
        return midlet;
    }

    /** Boots if needed and waits until both splashes are over and the menu shows. */
    static DordeNor_2 menu(String... options) throws Exception {
        final DordeNor_2 m = boot(options);
        waitFor("the menu", new Callable<Boolean>() {
            public Boolean call() {
                return !m.canvas.showingFirstSplash && !m.canvas.showingSecondSplash;
            }
        });
        // The splash flags clear before the menu's first paint has run.
        settle();
        return m;
    }

    /** Goes back with the left soft key until the main menu shows, so each test starts there. */
    static void home() throws Exception {
        // Four presses reach the main menu from the deepest screen: child, parent, third menu,
        // submenu. The check runs before each press, because LEFT_SOFT on the main menu exits.
        for (int i = 0; i < 4 && !(midlet.display.getCurrent() == midlet.canvas && midlet.canvas.onMainMenu); i++) {
            press(LEFT_SOFT);
        }
    }

    /** Moves the cursor down, wrapping, until item index of the menu shown is selected. */
    static void select(int index) throws Exception {
        // Fourteen presses cover the longest menu with wrapping. An index the menu lacks stops the
        // loop after 14 presses without failing.
        for (int i = 0; i < 14 && midlet.canvas.selectedIndex != index; i++) {
            press(DOWN);
        }
    }

    static void press(int... keys) throws Exception {
        for (int key : keys) {
            MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().keyPressed(key);
            // Each key's effects are finished before the next key or assertion.
            settle();
        }
    }

    /** Runs on the event thread and waits for it. */
    static void onEventThread(final Runnable task) throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        midlet.display.callSerially(new Runnable() {
            public void run() {
                try {
                    task.run();
                } finally {
                    // Counted down even if the task throws, or await would block forever.
                    done.countDown();
                }
            }
        });
        done.await();
    }

    /** Lets the event thread finish the key, the screen change and the paint that follow it. */
    static void settle() throws InterruptedException {
        // Each empty task runs after all work queued before it. Three rounds let work queued by
        // the key queue further work, up to the paint.
        for (int i = 0; i < 3; i++) {
            onEventThread(new Runnable() {
                public void run() {
                }
            });
        }
    }

    static void waitFor(String what, Callable<Boolean> condition) throws Exception {
        // Polls every 20 ms for up to 10 s. An AssertionError makes JUnit report the timeout as a
        // failure.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(20);
        }
    }
}
