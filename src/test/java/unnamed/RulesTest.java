/*
 * Checks the limits the job tests rest on: scrolling and wrapping in the submenu window, where the
 * line window and the pages stop, what the store returns for a missing entry, and how audio errors
 * are shown. Before each test, @Before waits for the menu of the one shared MIDlet and backs out
 * to its main menu.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static unnamed.Phone.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import DordeNor.DordeNor_2;

/** The rules the jobs rest on: menu scrolling, the line window and pages, the store, audio errors. */
public class RulesTest {
    DordeNor_2 m;

    @Before
    public void toMainMenu() throws Exception {
        m = menu();
        home();
    }

    @Test
    public void menuScrollsAndWrapsAtBothEnds() throws Exception {
        GameCanvas c = m.canvas;
        select(1);
        press(FIRE);
        int topY = c.cursorY;
        select(6);
        assertEquals(6, c.cursorRow);
        Image second = c.numberImages[1];
        // Moving past row 6 scrolls the window by one. Item 7 stays on row 6, and the very image
        // object that was in slot 1 moves to slot 0.
        press(DOWN);
        assertEquals(7, c.selectedIndex);
        assertEquals(2, c.firstVisible);
        assertEquals(6, c.cursorRow);
        assertSame(second, c.numberImages[0]);
        select(14);
        assertEquals(9, c.firstVisible);
        // DOWN on item 14 wraps to item 1, with the window and the cursor back at the top. UP then
        // wraps to 14, with the window at 14 - 6 + 1 = 9.
        press(DOWN);
        assertEquals(1, c.selectedIndex);
        assertEquals(1, c.firstVisible);
        assertEquals(topY, c.cursorY);
        press(UP);
        assertEquals(14, c.selectedIndex);
        assertEquals(9, c.firstVisible);
        assertEquals(6, c.cursorRow);
        press(UP, UP, UP, UP, UP);
        assertEquals(1, c.cursorRow);
        Image top = c.numberImages[0];
        // Five UP presses bring item 9 to row 1. One more scrolls the window up to 8 and moves the
        // kept image from slot 0 to slot 1.
        press(UP);
        assertEquals(8, c.selectedIndex);
        assertEquals(8, c.firstVisible);
        assertEquals(1, c.cursorRow);
        assertSame(top, c.numberImages[1]);
    }

    @Test
    public void lineWindowStopsAtTheLastLineAndComesBack() throws Exception {
        select(2);
        press(FIRE);
        PlaybackCanvas p = m.selectScreen;
        // The loop presses DOWN once more than needed to reach the last line, which shows that
        // currentLine stays at lineCount - 1.
        for (int i = p.currentLine; i < p.lineCount; i++) {
            press(DOWN);
        }
        assertEquals(p.lineCount - 1, p.currentLine);
        assertEquals(p.linesPerPage * p.textLayout.lineHeight, p.textLayout.canvasImage.getHeight());
        for (int i = p.currentLine; i > 0; i--) {
            press(UP);
        }
        assertEquals(p.linesPerPage, p.currentLine);
    }

    @Test
    public void pagesStopAtTheFirstAndLastPage() throws Exception {
        select(1);
        press(FIRE, DOWN, FIRE);
        PlaybackCanvas p = m.selectScreen;
        assertTrue(p.lineCount > 2);
        for (int i = 0; i < p.lineCount; i++) {
            press(DOWN);
        }
        assertEquals(p.lineCount - 1, p.currentLine);
        assertTrue(p.textLayout.canvasImage.getHeight() <= p.linesPerPage * p.textLayout.lineHeight);
        for (int i = 0; i < p.lineCount; i++) {
            press(UP);
        }
        assertEquals(1, p.currentLine);
    }

    @Test
    public void storeGivesNullForAMissingEntry() {
        assertNull(m.store.loadDataFile("99"));
    }

    @Test
    public void audioErrorShowsOneErrorAlert() throws Exception {
        final AudioPlayer player = new AudioPlayer(m);
        onEventThread(new Runnable() {
            public void run() {
                // Playing this new AudioPlayer puts up an ERROR alert. A second play while that
                // alert shows must leave the same alert current.
                player.play();
            }
        });
        settle();
        Alert alert = (Alert) m.display.getCurrent();
        assertSame(AlertType.ERROR, alert.getType());
        onEventThread(new Runnable() {
            public void run() {
                player.play();
            }
        });
        settle();
        assertSame(alert, m.display.getCurrent());
        // Puts the canvas back so that home() in the next test can press its way to the main menu.
        onEventThread(new Runnable() {
            public void run() {
                m.display.setCurrent(m.canvas);
            }
        });
    }
}
