/*
 * Boots on a 128x160 screen and checks, by image width, that the splash, menu, entry, text and
 * exit screens load the small image set.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.util.concurrent.Callable;

import org.junit.Test;

import DordeNor.DordeNor_2;

/** J8: on a 128x160 screen every screen takes the small image set (the placeholders' sizes). */
public class SmallScreenTest {
    @Test
    public void j8SmallScreens() throws Exception {
        // Phone.boot uses its options only on the first boot in the JVM, so this test needs a JVM
        // where no other test has booted the MIDlet yet.
        final DordeNor_2 m = boot("--resizableDevice", "128", "160");
        waitFor("the second splash", new Callable<Boolean>() {
            public Boolean call() {
                return m.canvas.showingSecondSplash;
            }
        });
        assertEquals(110, m.canvas.splashImage.getWidth());
        menu();
        assertEquals(128, GameCanvas.screenWidth);
        GameCanvas c = m.canvas;
        assertEquals(34, c.leftSoftKeyImage.getWidth());
        assertEquals(34, c.rightSoftKeyImage.getWidth());
        assertEquals(24, c.leftKeyIcon.getWidth());
        assertEquals(120, c.headerImage.getWidth());
        assertEquals(63, c.footerImage.getWidth());
        select(2);
        press(FIRE);
        assertSame(m.selectScreen, m.display.getCurrent());
        assertEquals(24, m.selectScreen.stopIcon.getWidth());
        press(LEFT_SOFT);
        select(4);
        press(FIRE);
        assertSame(m.textScreen, m.display.getCurrent());
        // The first press goes back to the main menu and the second starts the exit, whose splash
        // is 100 pixels wide against 110 for the opening one.
        press(LEFT_SOFT, LEFT_SOFT);
        assertTrue(c.exiting);
        assertEquals(100, c.splashImage.getWidth());
    }
}
