/*
 * Draws a menu canvas and reacts to its keys. The canvas shows two timed splash screens, then a
 * scrolling image menu on three levels, a two-digit number entry screen and an exit screen.
 * Boolean flags choose what paint draws and how keyPressed reacts. The first paint runs
 * initScreen, which reads the screen size and loads the images for that size. The menu shows
 * visibleCount item images out of lastIndex items, loaded by number from menuFolderPath and
 * scrolled by UP and DOWN. FIRE either changes menu level or sets fields on the midlet's
 * selectScreen or textScreen and makes that screen current, while SplashTask and the delayed exit
 * share one timer.
 */
package unnamed;

import DordeNor.DordeNor_2;

import java.io.DataInputStream;
import java.io.InputStream;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Declare main game canvas class extending Canvas
public final class GameCanvas extends Canvas {

    // -----------------------------
    // Screen size variables
    // -----------------------------
    public static int screenWidth;    // Screen width
    /**
     * Static so that SplashTask can read the width without a canvas field; both values stay 0
     * until initScreen runs during the first paint.
     */
    public static int screenHeight;   // Screen height

    // -----------------------------
    // Image objects
    // -----------------------------
    public Image backgroundImage;          // Menu background
    public Image cursorImage;              // Selection cursor
    public Image headerImage;              // Top header
    public Image numberPanelImage;         // Number entry panel
    public Image footerImage;              // Bottom footer
    public Image leftSoftKeyImage;         // Left soft key frame
    public Image rightSoftKeyImage;        // Right soft key frame
    /**
     * While the menu scrolls, slot i - 1 holds the image of item firstVisible + i - 1; paint draws
     * only the first visibleCount slots, so slots past that can keep images from a larger menu.
     */
    public Image[] numberImages;           // Visible menu item images
    public Image tempImage;                // temporary image
    public Image leftKeyIcon;              // Left soft key icon on main menu
    public Image leftKeyAltIcon;           // Left soft key icon elsewhere
    public Image rightKeyIcon;             // Right soft key icon
    public Image splashImage;              // Splash / exit screen image
    public Image upArrowImage;             // More items above
    public Image downArrowImage;           // More items below

    // -----------------------------
    // Cursor and selection variables
    // -----------------------------
    public int selectedIndex;  // Current selected item number
    public int cursorX;        // X position of cursor
    public int cursorY;        // Y position of cursor
    /**
     * Y of the first cursor row; each cursor move sets cursorY to baseY + (cursorRow - 1) *
     * rowSpacing.
     */
    private int baseY;          // Base Y position for menu items

    // -----------------------------
    // Menu visibility and state
    // -----------------------------
    public int firstVisible;    // Index of first visible item
    /**
     * The number of items in the current menu: 4 on the main menu, 14 on the submenu and 7 on the
     * third menu.
     */
    public int lastIndex;       // Index of last item
    /**
     * 4 on the main menu and 6 on the other two menus; never more than the 6 slots of
     * numberImages.
     */
    private int visibleCount;    // Number of visible items
    private int rowSpacing;      // Gap between menu rows
    public int cursorRow;       // Row number of cursor

    // -----------------------------
    // Directory / loading variables
    // -----------------------------
    public String menuFolderPath; // Folder of the current menu's item images

    // -----------------------------
    // Flags to control screen flow
    // -----------------------------
    public boolean showingFirstSplash = true;    // First splash active
    public boolean showingSecondSplash = false;  // Second splash active
    public boolean needsInit = true;             // Initialize screen
    public boolean onMainMenu = true;            // On main menu
    public boolean onSubMenu = false;            // On submenu
    public boolean onThirdMenu = false;          // On third menu
    public boolean onNumberEntry = false;        // On number input screen
    public boolean exiting = false;              // Exit screen active

    /**
     * Counts digits accepted on the number entry screen. The digit branch stops adding at 2, and
     * backspace uses the count to trim inputText.
     */
    public int digitCount = 0;
    
    /**
     * A single Timer runs both splash transitions and the delayed exit; getTimer hands it to
     * SplashTask so the second transition is queued on the same thread.
     */
    private Timer timer;
    public DordeNor_2 midlet;

    /**
     * Loads only the images that don't depend on screen size and starts the splash timer; the
     * size-dependent images wait for initScreen, because screenWidth is set only there.
     */
    public GameCanvas(DordeNor_2 midlet) {
        this.midlet = midlet;
        // A failure here is swallowed and leaves textUpArrow or textDownArrow null.
        try {
            textUpArrow = Image.createImage("/C.png");
            textDownArrow = Image.createImage("/B.png");
        } catch (Exception ex) {
        }
        setFullScreenMode(true);
        try {
            // Only the first 7160 bytes are read; the glyph chunks after them are left for
            // loadGlyphs. A missing resource gives a null stream that the catch swallows.
            InputStream rs = this.getClass().getResourceAsStream("/a1");
            byte[] bytes = new byte[7160];
            new DataInputStream(rs).readFully(bytes);
            rs.close();
            // The first splash image; SplashTask later replaces it for the second splash, and the
            // -6 branch replaces it for the exit screen.
            splashImage = Image.createImage(bytes, 0, bytes.length);

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Timer to handle splash screen transitions
        timer = new Timer();
        // After 2000 ms SplashTask ends the first splash and schedules the end of the second, so
        // the main menu appears about 4000 ms after construction.
        timer.schedule(new SplashTask(this), 2000L);

    }

    public Image textUpArrow;   
    public Image textDownArrow;
    
    /**
     * This initializer runs before the constructor body despite its position; inputText is only
     * ever set to string values, so it is never null.
     */
    public String inputText = "";

    // ===============================
    // METHOD: paint
    // Main method to draw on screen
    // ===============================
    public final void paint(Graphics g) {

        // If screen data not initialized, set it up
        if (needsInit) {
            // Runs only on the first paint, because initScreen clears needsInit. The images are
            // therefore loaded on the paint call before any screen uses them.
            initScreen();
        }

        // Draw first splash screen
        if (showingFirstSplash) {
            // The first splash uses a white background; the second splash and the exit screen use
            // the same green as the menus.
            g.setColor(255, 255, 255);
            g.fillRect(0, 0, screenWidth, screenHeight);

            // Centers the image; for example, a 176-pixel-wide screen and a 120-pixel-wide image
            // give x = (176 - 120) / 2 = 28.
            int splashX = (screenWidth - splashImage.getWidth()) / 2;
            int splashY = (screenHeight - splashImage.getHeight()) / 2;
            g.drawImage(splashImage, splashX, splashY, 0);
            return; // stop here, don't draw anything else
        }

        // Draw second splash screen
        if (showingSecondSplash) {
            g.setColor(152, 228, 181); // greenish background
            g.fillRect(0, 0, screenWidth, screenHeight);

            int splashX = (screenWidth - splashImage.getWidth()) / 2;
            int splashY = (screenHeight - splashImage.getHeight()) / 2;
            g.drawImage(splashImage, splashX, splashY, 0);
            return; // stop here
        }

        // Draw exit screen
        if (exiting) {
            g.setColor(152, 228, 181); // background
            g.fillRect(0, 0, screenWidth, screenHeight);

            int splashX = (screenWidth - splashImage.getWidth()) / 2;
            int splashY = (screenHeight - splashImage.getHeight()) / 2;
            g.drawImage(splashImage, splashX, splashY, 0);
            return; // stop here
        }

        // Draw main game background
        g.setColor(152, 228, 181); // background
        g.fillRect(0, 0, screenWidth, screenHeight);

        // Draw center image/logo
        int midX = (screenWidth - backgroundImage.getWidth()) / 2;
        int midY = (screenHeight - backgroundImage.getHeight()) / 2;
        g.drawImage(backgroundImage, midX, midY + 20, 0);

        // Main menu or submenu drawing
        if (onMainMenu || onSubMenu || onThirdMenu) {

            // Draw menu items
            for (int i = 1; i <= visibleCount; i++) {
                // Row i is drawn at y = midY + 50 + (i - 1) * rowSpacing; with rowSpacing 20, row
                // 3 lands at midY + 90.
                g.drawImage(numberImages[i - 1], midX + 70, midY + 20 + 30 + (i - 1) * rowSpacing, 0);
            }

            // Draw soft keys and frame
            drawFrame(g);

            // Draw left/right soft key icons depending on screen width
            if (screenWidth < 170) {
                // The left icon is leftKeyIcon only on the main menu, where -6 exits; the submenu
                // and third menu use leftKeyAltIcon.
                g.drawImage(onMainMenu ? leftKeyIcon : leftKeyAltIcon, 0, screenHeight - 11, 0);
                g.drawImage(rightKeyIcon, screenWidth - 34, screenHeight - 11, 0);
            } else {
                g.drawImage(onMainMenu ? leftKeyIcon : leftKeyAltIcon, 0, screenHeight - 15, 0);
                g.drawImage(rightKeyIcon, screenWidth - 45, screenHeight - 15, 0);
            }

            // Draw cursor
            g.drawImage(cursorImage, cursorX, cursorY, 0);

            // Draw arrows if there are more items
            if ((lastIndex - visibleCount) >= firstVisible) {
                g.drawImage(downArrowImage, midX + 68, midY + 20 + 30 + (visibleCount) * rowSpacing, 0);
            }
            // Shown once the window has scrolled past item 1.
            if (firstVisible > 1) {
                g.drawImage(upArrowImage, midX + 68, midY + 20 + 33, 0);
            }

        } else if (onNumberEntry) {

            // Draw number panel image
            g.drawImage(numberPanelImage, midX + 105, midY + 20 + 70, 0);

            // Draw panel
            g.setColor(255, 255, 255);
            g.drawRect(midX + 55, midY + 20 + 75, 45, 16);

            // Draw input text
            g.drawString(inputText, midX + 65, midY + 20 + 76, Graphics.TOP | Graphics.LEFT);

            // Draw soft keys and frame
            drawFrame(g);

            // Draw soft key icons based on screen width
            if (screenWidth < 170) {
                g.drawImage(leftKeyAltIcon, 0, screenHeight - 11, 0);
                g.drawImage(rightKeyIcon, screenWidth - 34, screenHeight - 11, 0);
            } else {
                g.drawImage(leftKeyAltIcon, 0, screenHeight - 15, 0);
                g.drawImage(rightKeyIcon, screenWidth - 45, screenHeight - 15, 0);
            }
        }
    }

    // ===============================
    // METHOD: initScreen
    // Initializes screen and cursor
    // ===============================
    private void initScreen() {

        // Get screen dimensions
        screenWidth = this.getWidth();
        screenHeight = this.getHeight();
        
        menuFolderPath = "m1/";  
        
        visibleCount = 4;
        rowSpacing = 20;
        selectedIndex = 1;
        firstVisible = 1;
        lastIndex = 4;
        cursorRow = 1;
        
        // Six slots cover the largest visibleCount used by any menu.
        numberImages = new Image[6]; 
        
        try {
            // All loads share one try block, so an exception stops the remaining loads and leaves
            // those fields null.
            cursorImage = Image.createImage("/c");

            // Header and footer images are read from an offset inside larger resources
            InputStream headerStream;
            byte[] headerData;
            InputStream footerStream;
            byte[] footerData;
            // Widths of 170 and up take the large image set. SplashTask and the exit branch split
            // at 150 instead, so widths from 150 to 169 get the small header and footer here but
            // the large splash and exit images.
            if (screenWidth >= 170) {
                // Load high-res images
                leftSoftKeyImage = Image.createImage("/l1");
                rightSoftKeyImage = Image.createImage("/r1");
                leftKeyIcon = Image.createImage("/e1");
                headerStream = this.getClass().getResourceAsStream("/b");
                // The header bytes sit after the first 13170 bytes of "/b", which is the length
                // SplashTask reads from that resource for the second splash. skip may skip fewer
                // bytes than asked.
                headerStream.skip(13170);
                headerData = new byte[1137];
                leftKeyAltIcon = Image.createImage("/o1");
                footerStream = this.getClass().getResourceAsStream("/d");
                // The footer bytes follow the first 11279 bytes of "/d", which is the length the
                // -6 branch reads from "/d" for the exit image.
                footerStream.skip(11279);
                footerData = new byte[1470];
                rightKeyIcon = Image.createImage("/s1");
            } else {
                // Load lower-res images
                leftSoftKeyImage = Image.createImage("/l");
                rightSoftKeyImage = Image.createImage("/r");
                leftKeyIcon = Image.createImage("/e");
                headerStream = this.getClass().getResourceAsStream("/b8");
                // 8872 is the length SplashTask reads from "/b8" for the small second splash, so
                // the header comes from the bytes after it.
                headerStream.skip(8872);
                headerData = new byte[985];
                leftKeyAltIcon = Image.createImage("/o");
                footerStream = this.getClass().getResourceAsStream("/d1");
                // 6694 matches the length the -6 branch reads from "/d1" for the small exit image.
                footerStream.skip(6694);
                footerData = new byte[964];
                rightKeyIcon = Image.createImage("/s");
            }

            // readFully either fills the whole array or throws, and the catch below takes the
            // exception; skip may have skipped fewer bytes, which would shift the header data.
            new DataInputStream(headerStream).readFully(headerData);
            headerStream.close();
            headerImage = Image.createImage(headerData, 0, headerData.length);
            
            new DataInputStream(footerStream).readFully(footerData);
            footerStream.close();
            footerImage = Image.createImage(footerData, 0, footerData.length);
            
            upArrowImage = Image.createImage("/u.png");
            downArrowImage = Image.createImage("/d.png");
            
            backgroundImage = Image.createImage("/bkgrnd");

            // Load menu item images
            for (int i = 1; i <= visibleCount; i++) {
                // Menu item images are named by their 1-based index inside menuFolderPath, for
                // example "/m1/3".
                numberImages[i - 1] = Image.createImage("/" + menuFolderPath + i);
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Calculate cursor position
        baseY = (screenHeight - backgroundImage.getHeight()) / 2 + 20 + 37;
        cursorX = (screenWidth - backgroundImage.getWidth()) / 2 + 150;
        cursorY = (screenHeight - backgroundImage.getHeight()) / 2 + 20 + 37;

        // Cleared even if a load failed, so initScreen never runs a second time and the screen
        // size is never re-read.
        needsInit = false;
    }

    // ===============================
    // METHOD: drawFrame
    // Draws green border and soft keys
    // ===============================
    public final void drawFrame(Graphics g) {

        // Draw green vertical bars on left and right
        g.setColor(22, 130, 88);
        // drawFrame is called after the background and item images and before the soft key icons
        // and cursor, so the frame covers the background edges but not the icons.
        g.fillRect(0, 0, 4, screenHeight);             // left bar
        g.fillRect(screenWidth - 4, 0, 4, screenHeight); // right bar

        // Draw bottom bar
        if (screenWidth < 170) {
            g.fillRect(0, screenHeight - 5, screenWidth, 7);

            // Draw top header
            g.fillRect(0, 0, screenWidth, headerImage.getHeight());
            // The top strip is filled to the header's height across the full width, then the
            // header image is centered on it.
            g.drawImage(headerImage, (screenWidth - headerImage.getWidth()) / 2, 0, 0);

            // Draw footer and soft keys
            g.drawImage(leftSoftKeyImage, 0, screenHeight - 11, 0);
            g.drawImage(rightSoftKeyImage, screenWidth - 34, screenHeight - 11, 0);
            // The footer's x comes from the fixed width 63 rather than footerImage.getWidth(); a
            // 128-pixel-wide screen puts it at (128 - 63) / 2 = 32.
            g.drawImage(footerImage, (screenWidth - 63) / 2, screenHeight - 14, 0);

        } else {
            g.fillRect(0, screenHeight - 5, screenWidth, 7);

            // Draw top header
            g.fillRect(0, 0, screenWidth, headerImage.getHeight());
            g.drawImage(headerImage, (screenWidth - headerImage.getWidth()) / 2, 0, 0);

            // Draw footer and soft keys
            g.drawImage(leftSoftKeyImage, 0, screenHeight - 15, 0);
            g.drawImage(rightSoftKeyImage, screenWidth - 45, screenHeight - 15, 0);
            // Same as the narrow case with the fixed width 88; a 240-pixel-wide screen puts the
            // footer at 76.
            g.drawImage(footerImage, (screenWidth - 88) / 2, screenHeight - 17, 0);
        }
    }

    // ===============================
    // METHOD: keyPressed
    // Handles keyboard input
    // ===============================
    public final void keyPressed(int key) {

        // Keys wait until both splash screens are over; selectScreen is null before the first one
        // ends.
        if (showingFirstSplash || showingSecondSplash) {
            return;
        }

        // Handle soft key -6 (back / exit)
        if (key == -6) {
            // -6 backs out one level: from the main menu it starts the exit, and from the submenu,
            // third menu or number entry it returns to the menu above.
            if (onMainMenu) {
                try {
                    // The exit image is read from the first bytes of "/d" or "/d1", the same
                    // prefix initScreen skips to reach the footer; this branch splits at 150, not
                    // 170.
                    if (screenWidth < 150) {
                        InputStream inputStream = this.getClass().getResourceAsStream("/d1");
                        byte[] bytes = new byte[6694];
                        new DataInputStream(inputStream).readFully(bytes);
                        inputStream.close();
                        splashImage = Image.createImage(bytes, 0, bytes.length);
                    } else {
                        InputStream inputStream = this.getClass().getResourceAsStream("/d");
                        byte[] bytes = new byte[11279];
                        new DataInputStream(inputStream).readFully(bytes);
                        inputStream.close();
                        splashImage = Image.createImage(bytes, 0, bytes.length);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                exiting = true;

		        // _exit runs 2000 ms later on the timer thread, so the exit screen stays up for
		        // that long.
		        timer.schedule(new TimerTask() {
		            public final void run() {
		                midlet._exit();
		            }
		        }, 2000L);
                repaint();
                
            } else if (onSubMenu) {
                
                // Restores the same main menu state as initScreen. The item images are reloaded
                // because numberImages still holds the submenu's images.
                onMainMenu = true;
                onSubMenu = false;
                
                menuFolderPath = "m1/";  
                visibleCount = 4;
                rowSpacing = 20;
                selectedIndex = 1;
                firstVisible = 1;
                lastIndex = 4;
                cursorRow = 1;
                cursorY = (screenHeight - backgroundImage.getHeight()) / 2 + 20 + 37;
                
                try {
                    for (int i = 1; i <= visibleCount; i++) {  
                        numberImages[i - 1] = Image.createImage("/" + menuFolderPath + i);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                repaint();

            } else if (onThirdMenu) {
                
                // Returns to the top of the submenu with item 1 selected, not to item 12, which
                // opened the third menu.
                onSubMenu = true;
                onThirdMenu = false;
                
                menuFolderPath = "m2/";  
                visibleCount = 6;
                rowSpacing = 20;
                selectedIndex = 1;
                firstVisible = 1;
                lastIndex = 14;
                cursorRow = 1;
                cursorY = (screenHeight - backgroundImage.getHeight()) / 2 + 20 + 37;
                
                try {
                    for (int i = 1; i <= visibleCount; i++) {  
                        numberImages[i - 1] = Image.createImage("/" + menuFolderPath + i);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                repaint();
            } else if (onNumberEntry) {
                // Go back to submenu from number entry
                onNumberEntry = false;
                // Number entry changed neither numberImages nor the cursor state, so the submenu
                // reappears as it was, with item 1 selected.
                onSubMenu = true;
                repaint();
            }

        // Handle numeric keys 0-9
        } else if (key >= KEY_NUM0) {
            // Accepts a key only while fewer than two have been counted. A 0 as the first digit
            // returns without counting, so typing 0 then 5 gives "5".
            if (onNumberEntry && digitCount < 2) {
                if (key == KEY_NUM0 && digitCount == 0) {
                    return; // don't allow leading zero
                }
                switch (key) {
                    case KEY_NUM0: inputText += "0"; break;
                    case KEY_NUM1: inputText += "1"; break;
                    case KEY_NUM2: inputText += "2"; break;
                    case KEY_NUM3: inputText += "3"; break;
                    case KEY_NUM4: inputText += "4"; break;
                    case KEY_NUM5: inputText += "5"; break;
                    case KEY_NUM6: inputText += "6"; break;
                    case KEY_NUM7: inputText += "7"; break;
                    case KEY_NUM8: inputText += "8"; break;
                    case KEY_NUM9: inputText += "9"; break;
                }
                digitCount++;
                repaint();
                return;
            }
            // A third digit is ignored here, not taken as a game action.
            if (onNumberEntry) {
                return;
            }

        // Handle backspace key
        } else if (key == -8 && digitCount != 0 && onNumberEntry) {
            // Drops the last character; for example, "42" with digitCount 2 becomes "4".
            inputText = inputText.substring(0, digitCount - 1);
            digitCount--;
            repaint();
        }

        // Get game action from key code
        int action = getGameAction(key);

        // Soft key -7 acts as FIRE
        if (key == -7) {
            action = FIRE;
        }

        // Handle actions
        switch (action) {

            case UP: // Move cursor up
                // On the top visible row, the window scrolls up one item. From item 1 the cursor
                // wraps to the last item instead. cursorRow stays 1 while scrolling, because
                // selectedIndex and firstVisible drop together.
                if (selectedIndex == firstVisible) {
                    // If first item is not selected
                    if (selectedIndex != 1) {
                        try {
                            // The item just above the window.
                            tempImage = Image.createImage("/" + menuFolderPath + (firstVisible - 1));
                            numberImages[visibleCount - 1] = null; // free memory
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Shift images down
                        for (int i = visibleCount; i > 1; i--) {
                            numberImages[i - 1] = numberImages[i - 2];
                        }
                        numberImages[0] = tempImage;

                        selectedIndex--;
                        firstVisible--;
                    } else {
                        // Wrap around to last item
                        selectedIndex = lastIndex;
                        // On the third menu, lastIndex 7 and visibleCount 6 give firstVisible 2;
                        // items 2 to 7 fill slots 0 to 5 and the cursor goes to row 6.
                        firstVisible = lastIndex - visibleCount + 1;
                        cursorRow = visibleCount;

                        try {
                            for (int i = firstVisible; i <= lastIndex; i++) {
                                numberImages[i - firstVisible] = Image.createImage("/" + menuFolderPath + i);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        cursorY = baseY + (cursorRow - 1) * rowSpacing;
                    }
                } else {
                    selectedIndex--;
                    cursorRow--;
                    cursorY = baseY + (cursorRow - 1) * rowSpacing;
                }
                repaint();
                break;

            case DOWN: // Move cursor down
                // The mirror of UP. For example, on row 6 of the submenu with firstVisible 1, this
                // loads "/m2/7", shifts the slots up and sets firstVisible to 2.
                if (cursorRow >= visibleCount) {
                    // If last visible reached
                    if (selectedIndex != lastIndex) {
                        try {
                            tempImage = Image.createImage("/" + menuFolderPath + (firstVisible + visibleCount));
                            numberImages[0] = null; // free memory
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }

                        // Shift images up
                        for (int i = 1; i < visibleCount; i++) {
                            numberImages[i - 1] = numberImages[i];
                        }
                        numberImages[visibleCount - 1] = tempImage;

                        selectedIndex++;
                        firstVisible++;
                    } else {
                        // Wrap around to first
                        selectedIndex = 1;
                        firstVisible = 1;

                        try {
                            for (int i = 1; i <= visibleCount; i++) {
                                numberImages[i - 1] = Image.createImage("/" + menuFolderPath + i);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                        cursorRow = 1;
                        cursorY = baseY + (cursorRow - 1) * rowSpacing;
                    }
                } else {
                    selectedIndex++;
                    cursorRow++;
                    cursorY = baseY + (cursorRow - 1) * rowSpacing;
                }
                repaint();
                break;

            // FIRE is handled according to whichever menu flag is set.
            case FIRE: // Handle selection / enter key

                if (onMainMenu) {
                    switch (selectedIndex) {
                        // Main menu item 1 opens the submenu: 14 items with 6 visible, starting at
                        // item 1.
                        case 1:
                            onMainMenu = false;
                            onSubMenu = true;
                            
                            menuFolderPath = "m2/";  
                            visibleCount = 6;
                            rowSpacing = 20;
                            selectedIndex = 1;
                            firstVisible = 1;
                            lastIndex = 14;
                            cursorRow = 1;
                            cursorY = (screenHeight - backgroundImage.getHeight()) / 2 + 20 + 37;
                            
                            try {
                                for (int i = 1; i <= visibleCount; i++) {  
                                    numberImages[i - 1] = Image.createImage("/" + menuFolderPath + i);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            
                            break;
                        case 2:
                            // Item 2 sets 45 and falls into case 3; the selectedIndex check below
                            // overrides the value only for item 3, so item 2 keeps 45.
                            midlet.selectScreen.trackNumber = 45;
                            // falls through
                        case 3:
                            if (selectedIndex == 3) {
                                midlet.selectScreen.trackNumber = 46;
                            }
                            // selectScreen is non-null here because keys are ignored until both
                            // splashes have ended, and SplashTask creates it. Main menu items use
                            // displayMode 1 with selecting false.
                            midlet.selectScreen.resetScroll = false;
                            midlet.selectScreen.textPending = true;
                            midlet.selectScreen.displayMode = 1;
        					midlet.selectScreen.selecting = false;

        					midlet.display.setCurrent(midlet.selectScreen);
                            break;
                        case 4:
                    			// textScreen is created in the midlet's startApp.
                    			midlet.textScreen.trackNumber = 32;  
 
            					// This sets displayMode on selectScreen, not on textScreen, before
            					// the text screen is shown.
            					midlet.selectScreen.displayMode = 1;
            					midlet.textScreen.needsLayout = true;
            					midlet.display.setCurrent(midlet.textScreen);   					
                    			break;
                    }
                    
                } else if (onSubMenu) {
                    
                    // Submenu item 1 opens number entry with empty text and a zero count. The
                    // panel image is reloaded each time the screen is entered.
                    if (selectedIndex == 1) {
                        
                        onNumberEntry = true;
                        onSubMenu = false;
                        inputText = "";
                        digitCount = 0;
                        try {
                            numberPanelImage = Image.createImage("/s2");
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        // Items 2 to 11 map to trackNumber 31 + selectedIndex (2 gives 33, 11
                        // gives 42), and items 13 and 14 map to 43 and 44.
                        switch (selectedIndex) {
                            case 2:
                                midlet.selectScreen.trackNumber = 33;
                                break;
                            case 3:
                                midlet.selectScreen.trackNumber = 34;
                                break;
                            case 4:
                                midlet.selectScreen.trackNumber = 35;
                                break;
                            case 5:
                                midlet.selectScreen.trackNumber = 36;
                                break;
                            case 6:
                                midlet.selectScreen.trackNumber = 37;
                                break;
                            case 7:
                                midlet.selectScreen.trackNumber = 38;
                                break;
                            case 8:
                                midlet.selectScreen.trackNumber = 39;
                                break;
                            case 9:
                                midlet.selectScreen.trackNumber = 40;
                                break;
                            case 10:
                                midlet.selectScreen.trackNumber = 41;
                                break;
                            case 11:
                                midlet.selectScreen.trackNumber = 42;
                                break;
                            case 12:
                                // Item 12 opens the third menu and returns after its own repaint,
                                // so selectScreen is not shown.
                                onSubMenu = false;
                                onThirdMenu = true;
                                
                                menuFolderPath = "m3/";  
                                visibleCount = 6;
                                rowSpacing = 20;
                                selectedIndex = 1;
                                firstVisible = 1;
                                lastIndex = 7;
                                cursorRow = 1;
                                cursorY = (screenHeight - backgroundImage.getHeight()) / 2 + 20 + 37;
                                
                                try {
                                    for (int i = 1; i <= visibleCount; i++) {  
                                        numberImages[i - 1] = Image.createImage("/" + menuFolderPath + i);
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                
                                repaint();
                                return;
                            case 13:
                                midlet.selectScreen.trackNumber = 43;
                                break;
                            case 14:
                                midlet.selectScreen.trackNumber = 44;
                                break;
                        }
                        // Shared by submenu items other than 1 and 12: displayMode 2 with
                        // selecting true, unlike the main menu entries.
                        midlet.selectScreen.resetScroll = false;
                        midlet.selectScreen.textPending = true;
                        midlet.selectScreen.displayMode = 2;
                        midlet.selectScreen.selecting = true;
                        midlet.display.setCurrent(midlet.selectScreen);
                    }
                } else if (onThirdMenu) {
                    // Item n of the third menu gives trackNumber 50 + n, from 51 to 57.
                    switch (selectedIndex) {
                        case 1:
                            midlet.selectScreen.trackNumber = 51;
                            break;
                        case 2:
                            midlet.selectScreen.trackNumber = 52;
                            break;
                        case 3:
                            midlet.selectScreen.trackNumber = 53;
                            break;
                        case 4:
                            midlet.selectScreen.trackNumber = 54;
                            break;
                        case 5:
                            midlet.selectScreen.trackNumber = 55;
                            break;
                        case 6:
                            midlet.selectScreen.trackNumber = 56;
                            break;
                        case 7:
                            midlet.selectScreen.trackNumber = 57;
                            break;
                    }
                    midlet.selectScreen.resetScroll = false;
                    midlet.selectScreen.textPending = true;
                    midlet.selectScreen.displayMode = 2;
                    midlet.selectScreen.selecting = true;
                    midlet.display.setCurrent(midlet.selectScreen);
                } else if (onNumberEntry) {
                    
                    // Empty text and 0 both become 1, and anything over 30 is capped; "7" gives 7
                    // and "45" gives 30.
                    int num = 0;

                    if (inputText.length() == 0) {
                        num = 1;
                    } else {
                        num = Integer.parseInt(inputText);
                    }
                    if (num == 0) {
                        num = 1;
                    }
                    if (num > 30) {
                        num = 30;
                    }
                    midlet.selectScreen.trackNumber = num;
                    
                    midlet.selectScreen.resetScroll = false;
                    midlet.selectScreen.textPending = true;
                    midlet.selectScreen.displayMode = 1;

                    // Only the number entry path sets loadPending before showing selectScreen.
                    midlet.selectScreen.loadPending = true;
                    midlet.display.setCurrent(midlet.selectScreen);

                }

                // Runs for every FIRE branch that did not return, including the switch to number
                // entry, which has no repaint of its own.
                repaint();

                break;

            // LEFT, RIGHT and any other action have no effect.
            case LEFT:
            case RIGHT:
            default:
        }

    }

    // ===============================
    // METHOD: keyReleased
    // Unused
    // ===============================
    public final void keyReleased(int key) {
    }

    // ===============================
    // METHOD: keyRepeated
    // Repeats keyPressed
    // ===============================
    public final void keyRepeated(int key) {
        // A held key acts like repeated presses, so it keeps scrolling the menu or adding digits.
        keyPressed(key);
    }

    // ===============================
    // METHOD: pointerDragged
    // Unused (touch support)
    // ===============================
    public final void pointerDragged(int x, int y) {
    }

    // ===============================
    // METHOD: pointerPressed
    // Unused (touch support)
    // ===============================
    public final void pointerPressed(int x, int y) {
    }

    // ===============================
    // METHOD: pointerReleased
    // Unused (touch support)
    // ===============================
    public final void pointerReleased(int x, int y) {
    }
    /**
     * Static accessor that lets SplashTask queue its follow-up on the same timer the constructor
     * created.
     */
    public static Timer getTimer(GameCanvas gameCanvas){
    	return gameCanvas.timer;
    }
    
}
