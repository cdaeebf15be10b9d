/*
 * Walks the MIDlet through each user job by sending key codes through Phone, then reading the
 * public state of the menu canvas and the entry screens once each key has settled on the event
 * thread. start() boots the MIDlet once, and every test shares it. JUnit runs the tests in name
 * order, so j1Start is the only test that sees the splashes after boot, and j7Exit, which destroys
 * the MIDlet, runs last. Each other test first waits for the menu and then backs out to the main
 * menu, so it does not depend on where the previous test stopped.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

import DordeNor.DordeNor_2;

/** One test a job of ../shared/JOBS.md, walked from the main menu on the default 176x220 screen. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class JobsTest {
    static DordeNor_2 m;

    @BeforeClass
    public static void start() {
        m = boot();
    }

    /**
     * The 20-second limit sits above the two waits below, and Phone.waitFor fails each of those on
     * its own after 10 seconds.
     */
    @Test(timeout = 20000)
    public void j1Start() throws Exception {
        // The first splash shows only once after boot, so this test has to sort first by name.
        assertTrue(m.canvas.showingFirstSplash);
        // keys pressed during the splashes are ignored
        press(DOWN, FIRE);
        final Image first = m.canvas.splashImage;
        assertNotNull(first);
        waitFor("the second splash", new Callable<Boolean>() {
            public Boolean call() {
                return m.canvas.showingSecondSplash;
            }
        });
        assertNotSame(first, m.canvas.splashImage);
        menu();
        assertSame(m.canvas, m.display.getCurrent());
        assertTrue(m.canvas.onMainMenu);
        assertEquals(1, m.canvas.selectedIndex);
        // Exactly four number images are loaded for the main menu: slots 0 to 3 are filled and
        // slot 4 is null.
        for (int i = 0; i < 4; i++) {
            assertNotNull(m.canvas.numberImages[i]);
        }
        assertNull(m.canvas.numberImages[4]);
        assertNotNull(m.canvas.headerImage);
        assertNotNull(m.canvas.footerImage);
        boolean watchdog = false;
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            watchdog |= t instanceof MemoryWatchdog && t.isAlive();
        }
        assertTrue(watchdog);
    }

    @Test
    public void j2Menus() throws Exception {
        menu();
        home();
        // UP on item 1 wraps to item 4 and DOWN wraps back to 1, so the main menu has four items
        // numbered from 1.
        press(UP);
        assertEquals(4, m.canvas.selectedIndex);
        press(DOWN);
        assertEquals(1, m.canvas.selectedIndex);
        press(FIRE);
        assertTrue(m.canvas.onSubMenu);
        assertEquals(14, m.canvas.lastIndex);
        // Eleven DOWN presses move from item 1 to item 12. With six rows shown, the window then
        // starts at 12 - 6 + 1 = 7.
        for (int i = 1; i < 12; i++) {
            press(DOWN);
        }
        assertEquals(12, m.canvas.selectedIndex);
        assertEquals(7, m.canvas.firstVisible);
        press(FIRE);
        assertTrue(m.canvas.onThirdMenu);
        assertEquals(7, m.canvas.lastIndex);
        assertEquals(1, m.canvas.selectedIndex);
        press(LEFT_SOFT);
        assertTrue(m.canvas.onSubMenu);
        assertEquals(1, m.canvas.firstVisible);
        press(LEFT_SOFT);
        assertTrue(m.canvas.onMainMenu);
        assertSame(m.canvas, m.display.getCurrent());
    }

    @Test
    public void j3EntriesOnLineWindow() throws Exception {
        menu();
        home();
        select(2);
        press(FIRE);
        PlaybackCanvas p = m.selectScreen;
        assertSame(p, m.display.getCurrent());
        assertEquals(45, p.trackNumber);
        assertEquals(1, p.displayMode);
        // The entry must be longer than a page plus one line, or the DOWN press below could not
        // move the window.
        assertTrue(p.lineCount > p.linesPerPage + 1);
        // The window opens with currentLine at linesPerPage, the lowest value UP can bring it to,
        // and the drawn image is exactly linesPerPage lines high.
        assertEquals(p.linesPerPage, p.currentLine);
        assertEquals(p.linesPerPage * p.textLayout.lineHeight, p.textLayout.canvasImage.getHeight());
        // UP at the top is the harmless mistake: the window stays
        press(UP);
        assertEquals(p.linesPerPage, p.currentLine);
        press(DOWN);
        assertEquals(p.linesPerPage + 1, p.currentLine);
        press(LEFT_SOFT);
        assertSame(m.canvas, m.display.getCurrent());
        press(DOWN, FIRE);
        assertEquals(46, m.selectScreen.trackNumber);
        assertEquals(m.selectScreen.linesPerPage, m.selectScreen.currentLine);
        press(LEFT_SOFT);
        assertSame(m.canvas, m.display.getCurrent());
    }

    @Test
    public void j4TextScroll() throws Exception {
        menu();
        home();
        select(4);
        press(FIRE);
        assertSame(m.textScreen, m.display.getCurrent());
        // Main menu item 4 opens the scrolling text. scrollY starts a tenth of the screen height
        // down, which is 220 / 10 = 22 pixels on this screen.
        int top = TextCanvas.screenHeight / 10;
        assertEquals(top, TextCanvas.scrollY);
        assertTrue(m.textScreen.textImage.getHeight() > TextCanvas.screenHeight);
        // Each DOWN raises the text by 4 pixels and each UP lowers it by 4: 22 - 8 = 14, then 14 +
        // 4 = 18.
        press(DOWN, DOWN);
        assertEquals(top - 8, TextCanvas.scrollY);
        press(UP);
        assertEquals(top - 4, TextCanvas.scrollY);
        press(LEFT_SOFT);
        assertSame(m.canvas, m.display.getCurrent());
        assertTrue(m.canvas.onMainMenu);
        press(FIRE);
        assertSame(m.textScreen, m.display.getCurrent());
        assertEquals(top, TextCanvas.scrollY);
        assertNotNull(m.textScreen.textImage);
        // UP at the top stays there
        press(UP);
        assertEquals(top, TextCanvas.scrollY);
        press(LEFT_SOFT);
    }

    @Test
    public void j5EntriesByPage() throws Exception {
        menu();
        home();
        select(1);
        // This opens the submenu, moves to its item 2 and opens entry 33 in page mode, display
        // mode 2, where currentLine counts from 1.
        press(FIRE, DOWN, FIRE);
        PlaybackCanvas p = m.selectScreen;
        assertSame(p, m.display.getCurrent());
        assertEquals(33, p.trackNumber);
        assertEquals(2, p.displayMode);
        assertEquals(1, p.currentLine);
        press(DOWN);
        assertEquals(2, p.currentLine);
        // The right soft key opens a child of the entry shown, starting on its first line with
        // selecting off. Here 33 gives 331, and 51 gives 511 below.
        press(RIGHT_SOFT);
        assertEquals(331, p.trackNumber);
        assertEquals(1, p.currentLine);
        assertFalse(p.selecting);
        // the right soft key in a child entry opens nothing further
        press(RIGHT_SOFT);
        assertEquals(331, p.trackNumber);
        press(LEFT_SOFT);
        assertEquals(33, p.trackNumber);
        assertTrue(p.selecting);
        assertSame(p, m.display.getCurrent());
        press(LEFT_SOFT);
        assertSame(m.canvas, m.display.getCurrent());
        assertTrue(m.canvas.onSubMenu);
        select(12);
        press(FIRE, FIRE);
        assertEquals(51, p.trackNumber);
        press(RIGHT_SOFT);
        assertEquals(511, p.trackNumber);
        assertEquals(1, p.currentLine);
        press(LEFT_SOFT, LEFT_SOFT);
        assertTrue(m.canvas.onThirdMenu);
        press(LEFT_SOFT, LEFT_SOFT);
    }

    @Test
    public void j6NumberEntry() throws Exception {
        menu();
        home();
        select(1);
        press(FIRE, FIRE);
        assertTrue(m.canvas.onNumberEntry);
        // a leading zero is refused, a third digit is ignored, the clear key removes the last
        press('0', '7', '5', '3');
        assertEquals("75", m.canvas.inputText);
        press(CLEAR, '5');
        assertEquals("75", m.canvas.inputText);
        // The typed 75 opens entry 30 in line mode, and its load has already finished by the time
        // the key has settled.
        press(FIRE);
        PlaybackCanvas p = m.selectScreen;
        assertSame(p, m.display.getCurrent());
        assertEquals(30, p.trackNumber);
        assertEquals(1, p.displayMode);
        assertFalse(p.loadPending);
        // The player field is private, so reflection reads the AudioPlayer and then its Player,
        // whose media time shows whether sound is running.
        Field field = PlaybackCanvas.class.getDeclaredField("player");
        field.setAccessible(true);
        final Player player = ((AudioPlayer) field.get(p)).player;
        // the track runs through Java Sound: its media time moves
        waitFor("track 30 to play", new Callable<Boolean>() {
            public Boolean call() {
                return player.getMediaTime() > 0;
            }
        });
        press(RIGHT_SOFT);
        assertTrue(p.paused);
        assertFalse(p.playing);
        press(RIGHT_SOFT);
        assertTrue(p.playing);
        assertFalse(p.paused);
        assertSame(p, m.display.getCurrent());
        press(LEFT_SOFT);
        assertNull(field.get(p));
        assertSame(m.canvas, m.display.getCurrent());
        assertTrue(m.canvas.onSubMenu);
        // empty input opens entry 1
        press(FIRE, FIRE);
        assertEquals(1, p.trackNumber);
        assertSame(p, m.display.getCurrent());
        // After backing out of the entry, FIRE on the same submenu item opens number entry again,
        // and the left soft key leaves it without opening any entry.
        press(LEFT_SOFT);
        press(FIRE);
        assertTrue(m.canvas.onNumberEntry);
        press(LEFT_SOFT);
        assertTrue(m.canvas.onSubMenu);
        press(LEFT_SOFT);
    }

    @Test
    public void j7Exit() throws Exception {
        menu();
        home();
        Image menuSplash = m.canvas.splashImage;
        press(LEFT_SOFT);
        assertTrue(m.canvas.exiting);
        assertNotSame(menuSplash, m.canvas.splashImage);
        // Exiting ends with the MIDlet destroyed, so no later test could use m. That is why this
        // test sorts last.
        waitFor("the MIDlet to be destroyed", new Callable<Boolean>() {
            public Boolean call() {
                return MIDletBridge.getCurrentMIDlet() != m;
            }
        });
    }
}
