/*
 * Full-screen canvas that shows the text entry numbered by trackNumber, plays the audio resource
 * with the same number, and pages through the text a window of lines at a time. paint does its
 * work lazily through flags. layoutPending runs initLayout, textPending runs layoutText, which
 * loads the entry's bytes and renders them through TextLayout according to displayMode, and
 * loadPending swaps in a new AudioPlayer and starts it. Key handlers only change these flags,
 * trackNumber and the line position, then repaint. UP and DOWN go through retreat and advance,
 * which redraw the visible range from lineBreaks. The playing, paused and selecting flags choose
 * the status icon.
 */
package unnamed;

import DordeNor.DordeNor_2;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class PlaybackCanvas extends Canvas implements PlayerListener {
    public boolean layoutPending = true;
    public boolean textPending = true;
    /**
     * When true, layoutText draws the whole text and scrolls to its bottom instead of using
     * displayMode.
     */
    public boolean resetScroll = false;
    /**
     * When true, the next paint stops any current audio, loads the track for trackNumber and
     * starts it.
     */
    public boolean loadPending = false;
    public boolean paused = false;
    public boolean playing = false;
    public boolean selecting = false;

    public int screenWidth;
    public int screenHeight;
    public int scrollY;
    public int rangeStart;
    public int rangeEnd;
    /**
     * Index into lineBreaks of the last break shown; advance and retreat keep it between firstLine
     * and lineCount - 1.
     */
    public short currentLine;
    /**
     * Lowest value currentLine may take: 1 in mode 2, linesPerPage in mode 1.
     */
    public short firstLine;
    public short lineCount;
    public short linesPerPage;
    /**
     * Chooses the rendering in layoutText, advance and retreat: 3 scrolls one tall image, 2 shows
     * one segment between breaks, and 1 shows a sliding window of linesPerPage lines; other values
     * draw nothing new.
     */
    public short displayMode;  
    public TextLayout textLayout;
    /**
     * Names both the data file and the audio resource "/ss/<n>". Opening a child multiplies by 10
     * and adds 1 and going back divides by 10, e.g. 4 to 41 and back to 4.
     */
    public int trackNumber = 1;
    public byte[] textBytes;
    /**
     * Set to null by the back key while playing or paused.
     */
    private AudioPlayer player;
    public DordeNor_2 midlet;
    public Image upArrow;
    public Image downArrow;
    public Image pausedIcon;
    public Image playingIcon;
    public Image stopIcon;

    public PlaybackCanvas(DordeNor_2 midlet) {
        this.textLayout = new TextLayout();
        this.textLayout.loadGlyphs();
        this.midlet = midlet;
        setFullScreenMode(true);
    }
    
    private void initLayout() {
        this.screenWidth = getWidth();
        this.screenHeight = getHeight();
        
        this.upArrow = this.midlet.canvas.textUpArrow;
        this.downArrow = this.midlet.canvas.textDownArrow;
        
        try {
            // Widths below 170 use the small icon set; paint uses the same threshold to pick icon
            // offsets. If an image fails to load, the trace is printed and the icons stay null.
            if (this.screenWidth < 170) {
                this.pausedIcon = Image.createImage("/ed");
                this.playingIcon = Image.createImage("/st");
                this.stopIcon = Image.createImage("/tr");
            } else {
                this.pausedIcon = Image.createImage("/ed1");
                this.playingIcon = Image.createImage("/st1");
                this.stopIcon = Image.createImage("/tr1");
            }
        } catch (final Exception ex) {
            ex.printStackTrace();
        }
         
        // Placeholder height; each displayMode branch of layoutText sets its own height before
        // drawing.
        this.textLayout.canvasHeight = 20;
        this.textLayout.leftAligned = true;
        this.textLayout.backgroundColor = 10020021;
        this.textLayout.canvasWidth = (short) (this.screenWidth - 6);
        this.textLayout.lineHeight = 22;
        
        // The space left after the top margin (screenHeight / 10) and a 15-pixel bottom strip,
        // divided into 22-pixel lines. For a height of 320: 320 - (32 + 15) = 273, and 273 / 22 =
        // 12 lines.
        this.linesPerPage = (short) ((this.screenHeight - ((this.screenHeight / 10) + 15)) / this.textLayout.lineHeight);
        
        // Cleared only here, so the setup runs once per canvas.
        this.layoutPending = false;
        this.player = new AudioPlayer(this.midlet);
    }

    public final void paint(Graphics g) {
        if (this.layoutPending) {
            this.initLayout();
            if (this.layoutPending) {
                return;
            }
        }
        
        if (this.textPending) {
            this.layoutText();
        }
        
        // The old player is stopped and closed before the new one loads, so only one track plays
        // at a time.
        if (this.loadPending) {
            this.playing = true;
            this.paused = false;
            if (this.player != null) {
                this.player.stop();
                this.player.close();
            }
            this.player = new AudioPlayer(this.midlet);
            this.player.load("/ss/" + this.trackNumber);
            // The canvas registers as listener on the underlying Player.
            this.player.player.addPlayerListener(this);
            this.player.play();
            
            this.loadPending = false;
        }
         
        g.setColor(152, 228, 181);
        g.fillRect(0, 0, screenWidth, screenHeight);
        // scrollY is negative once the text is scrolled up, which moves the image above the top
        // edge.
        g.drawImage(this.textLayout.canvasImage, 3, this.scrollY + 2, 0);

        this.midlet.canvas.drawFrame(g);
        
        if (this.screenWidth < 170) {   
            g.drawImage(this.midlet.canvas.leftKeyAltIcon, 0, this.screenHeight - 11, 0);
            
            // Only one status icon is drawn. Playing takes precedence over paused, and paused over
            // selecting.
            if (this.playing) {
                g.drawImage(this.playingIcon, this.screenWidth - 34, this.screenHeight - 11, 0);
            } else if (this.paused) {
                g.drawImage(this.pausedIcon, this.screenWidth - 34, this.screenHeight - 11, 0);                
            } else if (this.selecting) {
                g.drawImage(this.stopIcon, this.screenWidth - 34, this.screenHeight - 11, 0);                
            }
            
        } else {
            g.drawImage(this.midlet.canvas.leftKeyAltIcon, 0, this.screenHeight - 15, 0);
            
            if (this.playing) {
                g.drawImage(this.playingIcon, this.screenWidth - 45, this.screenHeight - 15, 0);
            } else if (this.paused) {
                g.drawImage(this.pausedIcon, this.screenWidth - 45, this.screenHeight - 15, 0);
            } else if (this.selecting) {
                g.drawImage(this.stopIcon, this.screenWidth - 45, this.screenHeight - 15, 0);
            }
        }
        
        // Arrows follow the line position: down while lines remain below, up while currentLine is
        // above its floor.
        if (this.currentLine < (this.lineCount - 1)) {
            g.drawImage(this.downArrow, 4, this.screenWidth < 170 ? this.screenHeight - 16: this.screenHeight - 20, 0);
        }
        
        if (this.currentLine > this.firstLine) {
            g.drawImage(this.upArrow, 4, this.screenHeight / 10, 0);
        }
    }

    public final void keyPressed(final int keyCode) {
        int gameAction = getGameAction(keyCode);
        
        // right soft key: toggles playback, or opens the selected entry
        if (keyCode == -7) {
            // Pausing keeps the Player, and MIDP stop halts at the current media time, so play
            // resumes from there.
            if (this.playing || this.paused) {
                if (this.player.player != null) {
                    if (this.playing) {
                        this.player.stop();
                        this.playing = false;
                        this.paused = true;
                        
                        this.repaint();
                        return;
                    }
                        
                    if (this.paused) {
                        this.player.play();
                        this.playing = true;
                        this.paused = false;
                        
                        this.repaint();
                    }
                    return;
                }
                
            } else if (this.selecting) {
                // Steps into the child entry and re-lays it out as a single page.
                this.trackNumber = (this.trackNumber * 10) + 1;
                this.resetScroll = false;
                this.textPending = true;
                this.displayMode = 2;
                this.selecting = false;
                
                this.repaint();
                return;
            } else {
                
                // The right soft key becomes FIRE, which the switch below does not handle, so the
                // key does nothing here.
                gameAction = Canvas.FIRE;
            }
        }
        
        switch (gameAction) {
            case Canvas.UP:
                retreat();
                this.repaint();
                return;
                
            case Canvas.DOWN:
                advance();
                this.repaint();
                return;
        }
        
        // left soft key: back
        if (keyCode == -6) {
            // Wrap results are discarded so the next layout starts from an empty list.
            this.textLayout.lineBreaks.removeAllElements();

                // Entries 45 and 46 return to the main canvas at once, before the playback check
                // below.
                if (this.trackNumber == 45 || this.trackNumber == 46) {
                    this.midlet.display.setCurrent(this.midlet.canvas); 
                    return;
                }
                    
            if (this.playing || this.paused) {
                if (this.player != null) {
                    this.player.stop();
                    this.player.close();
                    this.player = null;
                }
            }
   
            this.paused = false;
            this.playing = false;
                
            // Coming from number entry, the main canvas is put back in its sub-menu state instead
            // of moving up a level.
            if (this.midlet.canvas.onNumberEntry) {
                this.midlet.canvas.onSubMenu = true;
                this.midlet.canvas.onNumberEntry = false;
                this.midlet.display.setCurrent(this.midlet.canvas);
                return;   
            }
            
            // The first back press goes up to the parent entry (e.g. 41 to 4) in selecting state.
            // A second press while selecting returns to the main canvas. displayMode is left
            // unchanged.
            if (!selecting) {
                this.trackNumber /= 10;
                this.resetScroll = false;
                this.textPending = true;
                selecting = true;
                this.repaint();
            
            } else {
                this.midlet.display.setCurrent(this.midlet.canvas);
            }
        }
    }

    public final void keyRepeated(final int keyCode) {
        // Repeats are handled as presses, so holding a key keeps scrolling.
        this.keyPressed(keyCode);
    }

    private void layoutText() {
        // The data file is named by trackNumber in decimal.
        this.textBytes = this.midlet.store.loadDataFile(Integer.toString(this.trackNumber));
        this.textLayout.backgroundColor = 10020021;
        // Every layout starts at the top offset, screenHeight / 10, which retreat also uses as its
        // limit.
        this.scrollY = this.screenHeight / 10;
        
        if (this.resetScroll) {
            // Steps up 4 pixels at a time until just past the bottom bound. With a text height of
            // 500 and a screen of 320: maxY = -195, and scrollY goes from 32 down to -196.
            final int height = this.textLayout.drawText(this.textBytes, (short) 0, (short) this.textBytes.length, (short) this.rangeStart, (short) this.rangeEnd);
            final int maxY = (height - this.screenHeight + 15) * -1;
            
            while (this.scrollY >= maxY) {
                this.scrollY -= 4;
            }
            this.resetScroll = false;

        } else if (this.displayMode == 3) {
            // Height is estimated from the byte count, e.g. 440 bytes: 440 * 15 / 22 + 1 = 301.
            // The range arguments of -1 are passed for the whole text.
            this.textLayout.canvasHeight = (short) ((this.textBytes.length * 15 / this.textLayout.lineHeight) + 1);
            this.textLayout.drawText(this.textBytes, (short) 0, (short) this.textBytes.length, (short) -1, (short) -1);
            
        } else if (this.displayMode == 2) {
            // The first segment, up to break 1, is drawn into a canvas linesPerPage lines tall,
            // e.g. 12 * 22 = 264 pixels.
            this.textLayout.maxLines = this.linesPerPage;
            // wrapText fills lineBreaks; index firstLine must exist, so the text needs at least
            // two lines.
            this.lineCount = this.textLayout.wrapText(this.textBytes, (short) 0, (short) (this.textBytes.length - 1));
            this.currentLine = this.firstLine = 1;
            this.textLayout.canvasHeight = (short) (this.firstLine * this.linesPerPage * this.textLayout.lineHeight);
            final short branchPoint = (Short) this.textLayout.lineBreaks.elementAt(this.firstLine);
            this.textLayout.drawText(this.textBytes, (short) 0, branchPoint, (short) -1, (short) -1);
            
        } else if (this.displayMode == 1) {
            this.textLayout.maxLines = 1;
            this.lineCount = this.textLayout.wrapText(this.textBytes, (short) 0, (short) (this.textBytes.length - 1));
            // The window is linesPerPage lines tall. With 12 per page and 30 lines, the text up to
            // break 12 is drawn and currentLine is 12. With only 5 lines, the text up to break 4
            // is drawn and currentLine is 5.
            this.firstLine = this.linesPerPage;
            this.textLayout.canvasHeight = (short) (this.firstLine * this.textLayout.lineHeight);
            
            final int branchPoint;
            if (this.lineCount > this.linesPerPage) {
                branchPoint = (Short) this.textLayout.lineBreaks.elementAt(this.linesPerPage);                 
                this.currentLine = this.linesPerPage;
                
            } else {
                branchPoint = (Short) this.textLayout.lineBreaks.elementAt(this.lineCount - 1);
                this.currentLine = this.lineCount;
            }
            
            this.textLayout.drawText(this.textBytes, (short) 0, (short) branchPoint, (short) -1, (short) -1);
        }
        
        // Cleared even for an unhandled displayMode, so a later paint does not reload.
        this.textPending = false;
    }

    private void advance() {
        if (this.displayMode == 3) {
            // Scrolls 4 pixels while scrollY is at or below maxY. For a 301-pixel image on a 320
            // screen, maxY is 9, so scrollY goes from 32 down to 8 and stops.
            final int maxY = (this.textLayout.canvasImage.getHeight() - this.screenHeight + 10) * -1;
            if (this.scrollY >= maxY) {
                this.scrollY -= 4;
            }
            
        } else if (this.displayMode == 2) {
            // Moves one segment forward and draws the text between breaks currentLine - 1 and
            // currentLine; it stops at lineCount - 1.
            if (this.currentLine < (this.lineCount - 1)) {
                this.currentLine++;
                final short startOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine - 1);
                final short endOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine);
                this.textLayout.drawText(this.textBytes, startOffset, endOffset, (short) -1, (short) -1);
            }
        } else if (this.displayMode == 1) {
            // Slides the window one line: it draws from break currentLine - linesPerPage to break
            // currentLine. With 12 per page and currentLine 13, that is breaks 1 to 13.
            if (this.currentLine < (this.lineCount - 1)) {
                this.currentLine++;
                final short startOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine - this.linesPerPage);                
                final short endOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine);
                this.textLayout.drawText(this.textBytes, startOffset, endOffset, (short) -1, (short) -1);
            }
        }
    }

    private void retreat() {
        if (this.displayMode == 3) {
            // Stops at the top value, the same bound that paint's up arrow checks.
            if (this.scrollY < this.screenHeight / 10) {
                this.scrollY += 4;
            }
            
        } else if (this.displayMode == 2) {
            // Steps back one segment. The call passes the earlier break first, so the range
            // matches the one advance draws.
            if (this.currentLine > this.firstLine) {
                this.currentLine--;
                final short startOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine);
                final short endOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine - 1);
                this.textLayout.drawText(this.textBytes, endOffset, startOffset, (short) -1, (short) -1);
            }
        } else if (this.displayMode == 1) {
            // Mirror of advance. The floor of firstLine, which equals linesPerPage, keeps
            // currentLine - linesPerPage at zero or above.
            if (this.currentLine > this.firstLine) {
                this.currentLine--;
                final short startOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine - this.linesPerPage);                
                final short endOffset = (Short) this.textLayout.lineBreaks.elementAt(this.currentLine);
                this.textLayout.drawText(this.textBytes, startOffset, endOffset, (short) -1, (short) -1);
            }
        }
    }

    /**
     * Player events are ignored, so playing and paused change only through keys and paint.
     */
    public final void playerUpdate(final Player player, final String event, final Object eventData) {
    }
}
