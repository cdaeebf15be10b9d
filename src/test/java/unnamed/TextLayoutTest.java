/*
 * Checks how TextLayout splits entry text into lines and pages, and how it sizes the image it
 * draws, on a 108-pixel-wide canvas with 20-pixel lines. wrapText fills lineBreaks with the offset
 * where each page starts, followed by the end offset, and returns the number of entries. With one
 * line per page, that count minus one is the number of lines.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;

/** The layout rules that every entry screen rests on. */
public class TextLayoutTest {
    TextLayout layout;

    @Before
    public void setUp() {
        Phone.boot();
        layout = new TextLayout();
        assertNotEquals(10, layout.loadGlyphs());
        layout.canvasWidth = 108;
        layout.canvasHeight = 20;
        layout.lineHeight = 20;
    }

    /** The entry texts' byte format: a character c is stored as -c, a line break as -13. */
    static byte[] text(String s) {
        byte[] bytes = new byte[s.length()];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) (s.charAt(i) == '\n' ? -13 : -s.charAt(i));
        }
        return bytes;
    }

    /**
     * Copies the Short entries of lineBreaks into a plain array so that assertArrayEquals can
     * compare them.
     */
    short[] breaks() {
        short[] result = new short[layout.lineBreaks.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = (Short) layout.lineBreaks.elementAt(i);
        }
        return result;
    }

    @Test
    public void pagesBreakAfterMaxLinesOfLineBreaks() {
        // With two lines per page, the 9 bytes of "a b c d e" joined by line breaks break at 0, 4
        // and 8 and end at 9, giving four entries.
        byte[] bytes = text("a\nb\nc\nd\ne");
        layout.maxLines = 2;
        assertEquals(4, layout.wrapText(bytes, (short) 0, (short) bytes.length));
        assertArrayEquals(new short[] {0, 4, 8, 9}, breaks());
        // From offset 2 with one line per page, a break falls after each line break: 2, 4, 6, 8,
        // and the end at 9, giving five entries.
        layout.maxLines = 1;
        assertEquals(5, layout.wrapText(bytes, (short) 2, (short) 7));
        assertArrayEquals(new short[] {2, 4, 6, 8, 9}, breaks());
    }

    @Test
    public void wrappedLinesStartAtAWordAndDrawAsCounted() {
        byte[] bytes = text("mmm mmm mmm mmm mmm mmm mmm mmm mmm mmm");
        layout.maxLines = 1;
        int lines = layout.wrapText(bytes, (short) 0, (short) bytes.length) - 1;
        assertTrue(lines > 2);
        short[] breaks = breaks();
        for (int i = 1; i < lines; i++) {
            // -32 is a stored space: each line after the first must start just past a space and
            // not on one.
            assertEquals(-32, bytes[breaks[i] - 1]);
            assertNotEquals(-32, bytes[breaks[i]]);
        }
        // a window laid out from the second line breaks where the whole text does
        layout.wrapText(bytes, breaks[1], (short) (bytes.length - breaks[1]));
        assertArrayEquals(Arrays.copyOfRange(breaks, 1, breaks.length), breaks());
        // the image starts one line high and grows a line at a time
        layout.drawText(bytes, (short) 0, (short) bytes.length, (short) -1, (short) -1);
        assertEquals(lines * 20, layout.canvasImage.getHeight());
        assertEquals(108, layout.canvasImage.getWidth());
    }

    @Test
    public void aWordWiderThanALineIsSplitWhereItOverflows() {
        byte[] bytes = text("1111111111111111111111111111111111111111");
        // Two pixels of each line are left out of the measure. If '1' were 5 pixels wide, 106 / 5
        // = 21 digits would fill each line.
        int fits = (layout.canvasWidth - 2) / layout.font.charWidth('1');
        layout.maxLines = 1;
        int lines = layout.wrapText(bytes, (short) 0, (short) bytes.length) - 1;
        short[] breaks = breaks();
        assertTrue(lines > 2);
        for (int i = 1; i < lines; i++) {
            assertEquals(fits, breaks[i] - breaks[i - 1]);
        }
    }

    @Test
    public void bothAlignmentsWrapTextAndGlyphsAlike() {
        // The second input is 40 zero bytes. It must still wrap to at least four entries and break
        // at the same places under both alignments.
        byte[] glyphs = new byte[40];
        for (byte[] bytes : new byte[][] {text("mmm mmm mmm mmm mmm mmm mmm mmm mmm mmm"), glyphs}) {
            layout.leftAligned = true;
            layout.wrapText(bytes, (short) 0, (short) bytes.length);
            short[] breaks = breaks();
            assertTrue(breaks.length > 3);
            layout.leftAligned = false;
            layout.wrapText(bytes, (short) 0, (short) bytes.length);
            assertArrayEquals(breaks, breaks());
        }
    }

    @Test
    public void glyphCodesAndImageTagsEndATextRun() {
        // "ab", a zero-width glyph code, "c", the tag of image 1 (10x12), "de"
        byte[] bytes = {-'a', -'b', -5, -'c', -15, 1, -'d', -'e'};
        // A count of 2 is one start and one end, so the glyph code and the image tag split the
        // text into runs without starting a new line.
        assertEquals(2, layout.wrapText(bytes, (short) 0, (short) bytes.length));
        // the measuring pass draws no image
        assertNull(layout.canvasImage);
        assertEquals(20, layout.canvasHeight);
        layout.drawText(bytes, (short) 0, (short) bytes.length, (short) -1, (short) -1);
        // The 12-pixel-high image makes the drawn image 20 + 12 = 32 pixels high.
        assertEquals(20 + 12, layout.canvasImage.getHeight());
    }

    @Test
    public void drawTextCropsToTheLastLine() {
        // canvasHeight has room for ten lines, but one line of text must still give an image only
        // 20 pixels high.
        layout.canvasHeight = 200;
        byte[] bytes = text("one line");
        layout.drawText(bytes, (short) 0, (short) bytes.length, (short) -1, (short) -1);
        assertEquals(20, layout.canvasImage.getHeight());
    }
}
