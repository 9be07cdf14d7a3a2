/*
 * Runs a sliding-jewel puzzle on a 4x4 TiledLayer as one GameCanvas, together with its menus, name
 * entry, bitmap-font text, sounds and saved data, with the integer field state choosing what each
 * frame does. Key events only translate keys into pendingKey, or into the game-key bits in
 * INPUT_STATE; handleInput and updateMenu consume that value and clear it, and the static
 * accessors at the end let the render task started by startTimer read and change the same fields.
 * A move runs in two steps: handleInput lifts the pushed cells to 0, keeps their values in
 * incomingJewels and enters SLIDE_STATE, and completeMove writes them back one cell nearer the
 * gap. checkWin looks for four equal cells in any column or row. Progress and settings go to
 * record 1 of scarabsDB as 11 bytes, high scores to five 14-byte records of SscoresDB, and gallery
 * unlocks to one record of five booleans in GalleryImages.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Timer;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.lcdui.game.TiledLayer;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.control.VolumeControl;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Cell values in board: 0 is the gap and 44 is an obstacle that blocks a slide, while jewels are
 * dealt as 1 to 4 and then raised by 24 in newGame. Screens are integer state codes, some of which
 * are written as literals (2, 4, 12) rather than through the constants below.
 */
public final class ScarabGameCanvas extends GameCanvas {

    /**
     * State codes are also compared by size: codes from SLIDE_STATE (15) upward count play time
     * and save progress when hidden or paused, and codes from 12 upward can be paused by key -7 or
     * hideNotify. Renumbering a constant moves it in or out of these ranges.
     */
    private static final int GALLERY_STATE = 10;
    private static final int SLIDE_STATE = 15;
    private static final int INITIALIZE_STATE = 3;
    private static final int EVALUATE_STATE = 14;
    private static final int INPUT_STATE = 18;
    private static final int ABOUT_STATE = 6;
    private static final int HELP_STATE = 7;
    private static final int MENU_STATE = 1;
    /**
     * checkWin and breakTriples index cells 0 to 3 directly, and the layout relies on 4 x
     * COVER_SIZE = 200 pixels, so this value cannot change on its own.
     */
    private static final int BOARD_SIZE = 4;
    /**
     * Divisor of the easing that moves the menu cursors: each frame a cursor covers a third of the
     * remaining distance plus one pixel, so a distance of 30 shrinks to 19, then 12, then 7.
     */
    private static final int CURSOR_SCROLL_OFFSET = 3;
    /**
     * Index in saveBuffer where the two level bytes begin; the rest of the layout is written as
     * literal indexes in saveGame.
     */
    private static final byte PROGRESS_SAVE = 0;
    private int[] jewelPoints = {5, 7, 10, 15};
    private boolean paused = false;
    private boolean levelComplete = false;
    private int level = 1;
    private int chainsMade;
    private int points;
    /**
     * Persisted as bit 2 of saveBuffer[10]; checkWin calls midlet.vibrate(1000) for a chain made
     * in play only while this is set.
     */
    private boolean vibrationOn = true; //user_option
    /**
     * Set while the yes/no menu (menu 7) asks whether to start a new game over saved progress;
     * either answer clears it.
     */
    private boolean confirmNewGame;
    /**
     * Set while the yes/no menu asks whether to change difficulty, which discards progress; either
     * answer clears it.
     */
    private boolean confirmDifficulty;
    private int timeLimit;
    private int timeFactor;
    /**
     * A deadline in whole seconds of System.currentTimeMillis() / 1000, not milliseconds: saveGame
     * stores endTime minus the current second, and RESUME pushes it later by the seconds spent
     * paused.
     */
    private int endTime;
    /**
     * Milliseconds at which the pause menu opened, set by hideNotify and key -7; RESUME turns the
     * difference into whole seconds.
     */
    private long pauseTime;
    private int state;
    /**
     * State to return to on RESUME, written each time the pause menu opens from a state of 12 or
     * above.
     */
    private int savedState;
    /**
     * newGame deals cell values from 1 to randomRange + 1. Above level 6 it forces 3; at lower
     * levels it keeps the value from setJewelKinds.
     */
    private int randomRange = 3;
    /**
     * One of 1, 0 or -1, chosen in the difficulty menu as EASY, NORMAL or HARD. It is stored as
     * bits 3 and 4 of saveBuffer[10] and gives the sign of the timeLimit term in saveGame's time
     * allowance.
     */
    private int difficulty; // level according to which the time bonus is to affect the player's score
    /**
     * The volume menu sets only 0, 33, 66 or 100, and a reload gives 99. volume / 33 gives both
     * the highlighted volume option and the two stored bits, and any value above 0 lets sounds
     * start.
     */
    private int volume = 66;
    private static final int COVER_SIZE = 50;
    /**
     * Which menu updateMenu drives: 0 main, 1 pause, 2 new game/continue, 3 options, 4 volume, 5
     * vibration on/off, 6 difficulty, 7 yes/no. It must agree with items, which is always set
     * alongside it.
     */
    public int menu;
    private GameMidlet320 midlet;
    /**
     * Index of the highlighted entry in items; updateMenu keeps it off entries whose text starts
     * with '*'.
     */
    public int option;
    /**
     * An entry whose text starts with '*' is neither drawn nor selectable, but it keeps its slot
     * in the 35-pixel row spacing.
     */
    private String[] items; //the menu being displayed
    /**
     * Entry 3 is relabelled HIGHSCORES when submitScore records a score or when either score
     * method fails to open the store.
     */
    private String[] mainMenu = {" START", " GALLERY", " OPTIONS", " HELP", " ABOUT", " EXIT"};
    /**
     * Entry 1 switches between "*CONTINUE" (disabled) and " CONTINUE". Its first character also
     * tells updateMenu whether a new game or a difficulty change must first confirm discarding
     * progress.
     */
    private String[] continueMenu = {" NEW GAME", " CONTINUE", " BACK"};
    private String[] optionsMenu = {" SOUND", " VIBRATION", " DIFFICULTY", " BACK"};
    private String[] volumeMenu = {" OFF", " LOW", " MEDIUM", " HIGH", " BACK"};
    private String[] onOffMenu = {" ON", " OFF", " BACK"};
    /**
     * Index 0 is NO, so the dialogue opens with NO highlighted whenever option is reset to 0
     * before it.
     */
    private String[] yesNoMenu = {" NO", " YES"};
    private String[] difficultyMenu = {" EASY", " NORMAL", " HARD", " BACK"};
    /**
     * Option indexes 0 to 4 match the cases of menu 1 in updateMenu.
     */
    private String[] pauseMenu = {" RESUME", " GALLERY", " SOUND", " VIBRATION", " MAIN MENU"};
    /**
     * A 4x4 layer over the 50x50 frames of img.png, built once by newGame and placed at (boardX,
     * boardY).
     */
    private TiledLayer board;
    private Sprite background; //background sprite file
    private Sprite cursor, cursorAlt; // cursor sprites
    private Image fontImage;
    private Sprite letterSprite, blockSprite; // font and box sprites
    private Sprite titleSprite, messageSprite; // title sprite
    /**
     * One sprite per cell over the same image, indexed [column][row]. newGame puts each one on
     * frame 40 at a random screen position and makes it visible.
     */
    private Sprite[][] tileSprites; //covers for the tiles
    private Image backgroundImage;
    private Image menuBackground;
    /**
     * Board origin: (240 - 200) / 2 = 20 across and (320 - 200) / 2 + 40 = 100 down. updateMenu
     * also places its buttons from boardY / 2.
     */
    private int boardX;
    private int boardY;
    private int slideOffset;
    /**
     * Cell value of the line found by the last successful checkWin; a miss leaves it unchanged.
     */
    private int winningValue;
    /**
     * For each of the 42 font frames, [0] is the number of blank columns on the left minus 2 and
     * [1] the number of blank columns on the right. It is built on the first drawText call, and
     * measureText runs only after that. It is static, so it is built once for all instances.
     */
    private static int[][] glyphGaps;//adjustments or boundries for the sprites...left extra and right extra
    private int screenWidth = 240;
    private int screenHeight = 320;
    private int cursorCol;// cursor editing position
    private int cursorRow; // cursor editing position
    private int emptyCol;  // empty cell position
    private int emptyRow; // empty cell position
    /**
     * -1 means no line; otherwise this is a column or a row index, depending on columnChain.
     */
    private int winningLine = -1;          // index of the matching column or row
    private boolean columnChain;
    /**
     * Indexed by position along the sliding line (the column index for a row slide, the row index
     * for a column slide), each entry holds a cell value minus 1, and completeMove adds the 1
     * back. After a move only the entries for the lifted cells mean anything.
     */
    private int[] incomingJewels = {-1, -1, -1, -1}; //previous tile values of the moved cells
    private int[][] shiftedJewels = {{-1, -1, -1, -1}, {-1, -1, -1, -1}};
    private Graphics graphics;
    private boolean running;
    private Random random;
    private Font smallFont;
    private Font underlinedFont;
    private Font largeFont;
    private boolean wallpaperUnlocked;
    private Image[] buttonImages = null;
    /**
     * Character types returned by charToFrame. drawText paints only letters, digits and colons, so
     * symbol-type characters just advance the pen.
     */
    private static int letterType = 0;
    private static int digitType = 1;
    private static int colonType = 2;
    private static int symbolType = 3;
    /**
     * Width of the string being drawn, used to centre it. The first drawText call builds glyphGaps
     * instead of measuring, so that call centres with the value left from before, which is 0 at
     * start.
     */
    private int textWidth = 0;
    private RecordStore store;
    /**
     * Layout: bytes 0-1 level, 2-3 chainsMade, 4-6 points, 7-9 remaining seconds, 10 settings
     * bits. The constructor replaces this array with the stored record when one can be read.
     */
    private byte[] saveBuffer = new byte[11];
    private RecordStore galleryStore;
    private Gallery gallery;
    /**
     * Translated key waiting to be handled: -1 or 1 to step, -5 to select, -6, or in INPUT_STATE
     * the game-key bits from getKeyStates. handleInput and updateMenu reset it to 0 after use, so
     * each press acts once.
     */
    private int pendingKey;
    /**
     * One flag per gallery image, saved in order as five booleans in record 1 of GalleryImages;
     * unlockImage needs an index from 0 to 4.
     */
    private boolean[] unlockedImages = {false, false, false, false, false};
    /**
     * ********************************************************
     * Name entry variables
     * ********************************************************
     */
    private static int maxNameLength = 6;
    /**
     * While this is true, keyReleased turns number keys into name characters.
     */
    private boolean typingName;
    /**
     * Padded with spaces, and only the first nameLength entries are typed. submitScore stores all
     * six of them as bytes.
     */
    private char[] nameChars = {' ', ' ', ' ', ' ', ' ', ' '};
    private int nameLength;
    /**
     * Counts the extra presses the current key has had within keyTimeout. It picks the letter,
     * then the digit, then wraps back to the first letter.
     */
    private int repeatCount;
    private int lastKey = -1;
    /**
     * Time in milliseconds before which another press of lastKey replaces the last character
     * instead of adding one. Deleting and key -4 set it to now, which ends the cycle.
     */
    private long keyTime;
    private static long keyTimeout = 2000L;
    /**
     * ********************************************************
     * Sound related variables
     * ********************************************************
     */
    private Player[] sounds;

    /**
     * Loads assets and saved data in a fixed order: images; the gallery store, created on first
     * run, and its flags; the settings record; the high score store, seeded with five empty
     * records on first run; and last the sound players. Asset and store failures are only printed,
     * so later code can meet null sprites or players.
     */
    public ScarabGameCanvas(GameMidlet320 midlet) {
        // false keeps key events flowing to keyPressed and keyReleased; INPUT_STATE also reads
        // getKeyStates.
        super(false);

        //Initialize all the variables and asset files
        this.midlet = midlet;
        setFullScreenMode(true);

        // The off-screen buffer of this GameCanvas; all drawing in this class goes into it.
        graphics = getGraphics();
        graphics.setColor(0x000000);
        graphics.fillRect(0, 0, screenWidth, screenHeight);
        random = new Random();
        smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
        underlinedFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD | Font.STYLE_UNDERLINED, Font.SIZE_SMALL);
        largeFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE);
        graphics.setFont(smallFont);
        boardX = ((screenWidth - (COVER_SIZE * BOARD_SIZE)) / 2);
        boardY = ((screenHeight - (COVER_SIZE * BOARD_SIZE)) / 2);
        boardY += 40;
        try {
            Image tbg = Image.createImage("/menuBg.png");
            cursor = new Sprite(Image.createImage("/img.png"), COVER_SIZE, COVER_SIZE);
            fontImage = Image.createImage("/font.png");
            // Font frames are 20x20, and charToFrame gives the frame for each character.
            letterSprite = new Sprite(fontImage, 20, 20);
            blockSprite = new Sprite(Image.createImage("/block.png"), 20, 20);
            // Uses the same image as cursor; updateMenu draws it mirrored as the right-hand menu
            // cursor.
            cursorAlt = new Sprite(Image.createImage("/img.png"), COVER_SIZE, COVER_SIZE);
            background = new Sprite(tbg, screenWidth, screenHeight);
            titleSprite = new Sprite(Image.createImage("/tt.png"), 160, 60);
            // The reference point is 60 pixels below the sprite centre, so placing it at the
            // screen centre (120, 160) puts the title's centre at (120, 100).
            titleSprite.defineReferencePixel(titleSprite.getWidth() / 2, titleSprite.getHeight() / 2 + 60);
            titleSprite.setRefPixelPosition(screenWidth / 2, screenHeight / 2);
            messageSprite = new Sprite(Image.createImage("/msg.png"), 210, 24);
            // The reference point is 5 pixels above centre (y 7 of 24), so placing it at y 2 puts
            // the sprite's top edge at -5.
            messageSprite.defineReferencePixel(messageSprite.getWidth() / 2, messageSprite.getHeight() / 2 - 5);
            messageSprite.setRefPixelPosition(screenWidth / 2, 2);
            // Both backgrounds start as the menu image; setBackground later replaces only the game
            // one.
            backgroundImage = tbg;
            menuBackground = tbg;

            // [0] is for ordinary buttons and [1] for the highlighted one.
            buttonImages = new Image[2];
            buttonImages[0] = Image.createImage("/button.png");
            buttonImages[1] = Image.createImage("/button_press.png");
        } catch (IOException ex) {
            System.out.println("cant find art assets" + ex);
            ex.printStackTrace();
        }

        try {
            // Opened with create set to false, so a missing store raises
            // RecordStoreNotFoundException and takes the first-run path. createGalleryStore leaves
            // the store open, and the finally block closes it.
            galleryStore = RecordStore.openRecordStore("GalleryImages", false);
        } catch (RecordStoreNotFoundException ex_notFound) {
            createGalleryStore();
        } catch (Exception ex) {
            System.err.println("Caught in openRecStore : " + ex.toString());
        } finally {
            try {
                galleryStore.closeRecordStore();
            } catch (Exception exx) {
                System.out.println(" caught" + exx);
            }
        }

        // Reads the five unlock flags; on first run they are the five false values just written.
        loadGallery();
        boolean settingsRead = false;
        try {
            // getRecord(1) throws while the store is still empty, which sends the first run to the
            // catch.
            store = RecordStore.openRecordStore("scarabsDB", true);
            saveBuffer = store.getRecord(1);
            store.closeRecordStore();
            settingsRead = true;
        } catch (Exception ex) {
            System.out.println("cant open recordStore for reading" + ex);
            // The first run has no record yet, so the store opened above is closed here.
            try {
                store.closeRecordStore();
            } catch (Exception exx) {
                System.out.println(" caught" + exx);
            }
            // With no saved record there is nothing to continue.
            continueMenu[1] = "*CONTINUE";
        }
        if (settingsRead) {
            // Level is 16 bits with the low byte first: bytes 0x2C and 0x01 give 300. The masks
            // stop a byte above 127 from sign-extending.
            level = (saveBuffer[1] << 8) & 0xff00 | (saveBuffer[0] & 0xff);
            // Level 0 is what a difficulty change saves, so it counts as no progress to continue.
            if (level == 0) {
                continueMenu[1] = "*CONTINUE";
            }
            // The low two bits give 0 to 3, read back as a volume of 0, 33, 66 or 99.
            volume = (saveBuffer[10] & 3) * 33;
            if ((saveBuffer[10] & 4) == 0) {
                vibrationOn = false;
            } else {
                vibrationOn = true;
            }
            // Neither bit 3 (EASY, 1) nor bit 4 (HARD, -1) set means NORMAL (0).
            difficulty = 0;
            if ((saveBuffer[10] & 8) == 8) {
                difficulty = 1;
            } else if ((saveBuffer[10] & 16) == 16) {
                difficulty = -1;
            }
        }

        try {
            // Each of the five records is 14 bytes: bytes 0-5 hold the name and bytes 6-8 the
            // score, low byte first. Bytes 9-13 hold no field of their own here.
            store = RecordStore.openRecordStore("SscoresDB", true);
            if (store.getNumRecords() > 0) {
                store.closeRecordStore();
            } else {
                // Zero-filled records read back as six zero bytes for the name and a score of 0,
                // which any positive score beats.
                byte[] buffer = new byte[14];
                store.addRecord(buffer, 0, 14);
                store.addRecord(buffer, 0, 14);
                store.addRecord(buffer, 0, 14);
                store.addRecord(buffer, 0, 14);
                store.addRecord(buffer, 0, 14);
                store.closeRecordStore();
            }
        } catch (Exception ex) {
            System.out.println("cant write into rs : " + ex);
        }

        // Creates the players on this first call and applies the loaded volume.
        updateSound();
    }

    /**
     * **************************************************************************
     * Get the next wallpaper for the background of the board
     * **************************************************************************
     */
    private static Image loadWallpaper(int level) {
        // Levels 1-5 use wallpaper1, 6-10 wallpaper2, 11-15 wallpaper3, 16-20 wallpaper4, and
        // anything above 20 wallpaper5; level 0 or below also gets wallpaper1. Each call loads a
        // new Image, and a load failure returns null.
        Image wallpaper = null;
        System.out.println("getting wallpaper no : " + ((level / 5) + 1));
        try {
            if (level <= 5) {
                wallpaper = Image.createImage("/wallpaper1.png");
            } else if (level <= 10) {
                wallpaper = Image.createImage("/wallpaper2.png");
            } else if (level <= 15) {
                wallpaper = Image.createImage("/wallpaper3.png");
            } else if (level <= 20) {
                wallpaper = Image.createImage("/wallpaper4.png");
            } else {
                wallpaper = Image.createImage("/wallpaper5.png");
            }
        } catch (Exception e) {
            System.out.println("Error in getting back Image" + e);
        }
        return wallpaper;
    }

    /**
     * ********************************************************
     *  Runs the render task every 30ms
     * ********************************************************
     */
    protected final void startTimer() {
        // Each call makes a new Timer with its own thread. The task first runs 30 ms later, and
        // because this is fixed-delay scheduling each later run is timed from when the previous
        // one actually ran, so slow frames push the following ones back.
        running = true;
        Timer timer = new Timer();
        timer.schedule(new GameRenderTask(this), 30L, 30L);
    }

    /**
     * ********************************************************
     * Handles a key on the board: moves the cursor or slides
     * the tiles towards the empty cell
     * ********************************************************
     */
    public final void handleInput() {

        // A move starts only on fire with the cursor on a cell that is neither the gap (0) nor the
        // value 5. Fire takes priority over any direction bits in the same key state.
        int key = pendingKey;
        if ((key & FIRE_PRESSED) != 0 && board.getCell(cursorCol, cursorRow) != 5 && board.getCell(cursorCol, cursorRow) != 0) {
            boolean moved = false;
            search:
            {
                //check for empty space in the row
                for (int aCol = 0; aCol < BOARD_SIZE; aCol++) {
                    // The row is searched first, from column 0. Once a gap is found in the
                    // cursor's row the column is never tried, even if an obstacle then blocks the
                    // row move.
                    if (board.getCell(aCol, cursorRow) == 0) {
                        emptyCol = aCol;
                        emptyRow = cursorRow;
                        // Gap to the left: the cells from just right of the gap up to the cursor
                        // are pushed left. Every obstacle test runs before any cell changes, so a
                        // blocked move leaves the board as it was. Example: with the cursor in
                        // column 3 and the gap in column 1, columns 2 and 3 are saved and emptied,
                        // and completeMove writes them to columns 1 and 2.
                        if (emptyCol < cursorCol) {
                            //check for obstacles in between
                            for (int i = emptyCol + 1; i <= cursorCol; i++) {
                                if (board.getCell(i, cursorRow) == 44) {
                                    break search;
                                }
                            }
                            for (int i = emptyCol + 1; i <= cursorCol; i++) {
                                //save the jewel for completeMove
                                incomingJewels[i] = board.getCell(i, cursorRow) - 1;
                                board.setCell(i, cursorRow, 0);
                            }
                        } else {
                            //check for obstacles in between
                            for (int i = emptyCol - 1; i >= cursorCol; i--) {
                                if (board.getCell(i, cursorRow) == 44) {
                                    break search;
                                }
                            }
                            // Gap to the right: the cells from the cursor up to just left of the
                            // gap are saved and emptied. This is reached only when no obstacle
                            // lies between them, as in the left case.
                            for (int i = emptyCol - 1; i >= cursorCol; i--) {
                                incomingJewels[i] = board.getCell(i, cursorRow) - 1;
                                board.setCell(i, cursorRow, 0);
                            }
                        }
                        moved = true;
                        break search;
                    }
                }
                //check for empty space in the column
                for (int aRow = 0; aRow < BOARD_SIZE; aRow++) {
                    // Reached only when the cursor's row has no gap. The column cases mirror the
                    // row cases, with incomingJewels indexed by row.
                    if (board.getCell(cursorCol, aRow) == 0) {
                        emptyCol = cursorCol;
                        emptyRow = aRow;
                        if (emptyRow < cursorRow) {
                            //check for obstacles in between
                            for (int i = emptyRow + 1; i <= cursorRow; i++) {
                                if (board.getCell(cursorCol, i) == 44) {
                                    break search;
                                }
                            }
                            for (int i = emptyRow + 1; i <= cursorRow; i++) {
                                incomingJewels[i] = (board.getCell(cursorCol, i) - 1);
                                board.setCell(cursorCol, i, 0);
                            }
                        } else {
                            //check for obstacles in between
                            for (int i = emptyRow - 1; i >= cursorRow; i--) {
                                if (board.getCell(cursorCol, i) == 44) {
                                    break search;
                                }
                            }
                            for (int i = emptyRow - 1; i >= cursorRow; i--) {
                                incomingJewels[i] = (board.getCell(cursorCol, i) - 1);
                                board.setCell(cursorCol, i, 0);
                            }
                        }
                        moved = true;
                        break search;
                    }
                }
            }
            // On success the cursor cell is emptied too, and SLIDE_STATE takes over. On
            // failure the third sound plays when volume is above zero.
            if (moved) {
                board.setCell(cursorCol, cursorRow, 0);
                // From here completeMove finishes the slide, reading the saved incomingJewels and
                // the emptyCol and emptyRow set above.
                state = SLIDE_STATE;
            } else {
                //no spot or obstacles
                if (volume > 0) {
                    try {
                        sounds[2].start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } else if ((key & UP_PRESSED) != 0) {
            // Cursor movement wraps: up from row 0 goes to row 3, and left from column 0 goes to
            // column 3.
            if (cursorRow == 0) {
                cursorRow = BOARD_SIZE - 1;
            } else {
                cursorRow--;
            }
        } else if ((key & DOWN_PRESSED) != 0) {
            if (cursorRow == BOARD_SIZE - 1) {
                cursorRow = 0;
            } else {
                cursorRow++;
            }
        } else if ((key & LEFT_PRESSED) != 0) {
            if (cursorCol == 0) {
                cursorCol = BOARD_SIZE - 1;
            } else {
                cursorCol--;
            }
        } else if ((key & RIGHT_PRESSED) != 0) {
            if (cursorCol == BOARD_SIZE - 1) {
                cursorCol = 0;
            } else {
                cursorCol++;
            }

        }
        // Cleared even when no branch matched, so unhandled keys are dropped.
        pendingKey = 0;
    }

    /**
     * ********************************************************
     * Move the pushed jewels one cell toward the empty cell
     * ********************************************************
     */
    public final void completeMove() {
        // The direction comes from where the cursor stands relative to the gap saved by
        // handleInput: a different column means a row slide, otherwise a column slide. Each saved
        // value plus 1 lands one cell nearer the gap, and the gap ends up under the cursor.
        // emptyCol and emptyRow are not updated, because handleInput scans for the gap again.
        // Example: with the cursor in column 3 and the gap in column 1, columns 1 and 2 receive
        // the old values of columns 2 and 3, and column 3 stays 0.
        if (cursorCol < emptyCol) {
            for (int i = (emptyCol - 1); i >= cursorCol; i--) {
                board.setCell(i + 1, cursorRow, incomingJewels[i] + 1);
            }
        } else if (cursorCol > emptyCol) {
            for (int i = (emptyCol + 1); i <= cursorCol; i++) {
                board.setCell(i - 1, cursorRow, incomingJewels[i] + 1);
            }
        } else if (cursorRow < emptyRow) {
            for (int i = (emptyRow - 1); i >= cursorRow; i--) {
                board.setCell(cursorCol, i + 1, incomingJewels[i] + 1);
            }
        } else if (cursorRow > emptyRow) {
            for (int i = (emptyRow + 1); i <= cursorRow; i++) {
                board.setCell(cursorCol, i - 1, incomingJewels[i] + 1);
            }
        }
    }

    /**
     * ********************************************************
     * Evaluate if the player has won the game
     * returns true if a match has been found ...false otherwise
     * ********************************************************
     */
    public final boolean checkWin() {
        // Only a chain made in play vibrates and sounds; a board being dealt is checked silently.
        boolean inPlay = state >= SLIDE_STATE;
        // Columns are tested before rows, and the first line of four equal raw cell values wins,
        // so a board holding both kinds reports the lowest such column. The result is left in
        // columnChain, winningLine and winningValue for the caller.
        for (int column = 0; column < BOARD_SIZE; column++) {
            if (board.getCell(column, 0) == board.getCell(column, 1) && board.getCell(column, 0) == board.getCell(column, 2) && board.getCell(column, 0) == board.getCell(column, 3)) {
                columnChain = true;
                winningLine = column;
                winningValue = board.getCell(column, 0);
                if (vibrationOn && inPlay) {
                    midlet.vibrate(1000);
                }

                if (volume > 0 && inPlay) {
                    try {
                        sounds[1].start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            }
        }
        for (int row = 0; row < BOARD_SIZE; row++) {
            if (board.getCell(0, row) == board.getCell(1, row) && board.getCell(0, row) == board.getCell(2, row) && board.getCell(0, row) == board.getCell(3, row)) {
                columnChain = false;
                winningLine = row;
                winningValue = board.getCell(0, row);
                if (vibrationOn && inPlay) {
                    midlet.vibrate(1000);
                }
                if (volume > 0 && inPlay) {
                    try {
                        sounds[1].start();
                    } catch (MediaException ex) {
                        ex.printStackTrace();
                    }
                }
                return true;
            }
        }
        // A miss resets only winningLine; columnChain and winningValue keep the values of the last
        // line found.
        winningLine = -1;
        return false;
    }

    /**
     * **************************************************************************
     * Generate a new game board
     * **************************************************************************
     */
    public final void newGame() {
        // temp is declared out here so that the catch below can log the value being handled.
        int temp = 0;

        // The layer and cover sprites are built on the first call only; later calls reuse them and
        // just deal new values. If img.png fails to load, board stays null.
        if (board == null) {
            try {

                Image img = Image.createImage("/img.png");
                board = new TiledLayer(BOARD_SIZE, BOARD_SIZE, img, COVER_SIZE, COVER_SIZE);
                board.setPosition(boardX, boardY);
                tileSprites = new Sprite[BOARD_SIZE][BOARD_SIZE];
                for (int x = BOARD_SIZE - 1; x >= 0; x--) {
                    for (int y = BOARD_SIZE - 1; y >= 0; y--) {
                        tileSprites[x][y] = new Sprite(img, COVER_SIZE, COVER_SIZE);
                    }
                }
            } catch (Exception ex) {
            }
        }
        if (level > 6) {
            randomRange = 3;
        }
        for (int x = 0; x < BOARD_SIZE; x++) {
            for (int y = 0; y < BOARD_SIZE; y++) {
                // nextInt() % randomRange lies from -(randomRange - 1) to randomRange - 1, and
                // adding 1, taking the absolute value and adding 1 again gives 1 to randomRange +
                // 1. With randomRange 3, the remainders -2 to 2 become 2, 1, 2, 3 and 4, so the
                // value 2 is twice as likely as the others.
                board.setCell(x, y, Math.abs(random.nextInt() % randomRange + 1) + 1);
            }
        }
        // The gap always starts at the top-left corner; the corner check below may move it.
        emptyCol = 0;
        emptyRow = 0;
        board.setCell(0, 0, 0);
        // Obstacles by level: levels 5 and 6 get 1 and 2, levels 11 and 12 get 1 and 2, and every
        // level above 12 gets 2. Levels 4 and 10 get none, like all other levels. Two picks can
        // hit the same cell, so these counts are upper bounds.
        if (level >= 4 && level <= 6) {

            for (int l = 3; l < level - 1; l++) {
                int x = Math.abs(random.nextInt() % BOARD_SIZE);
                int y = Math.abs(random.nextInt() % BOARD_SIZE);
                // A pick on the gap at (0,0) moves to (1,1), so the gap is never covered.
                if (board.getCell(x, y) == 0) {
                    x++;
                    y++;
                }
                board.setCell(x, y, 44);
            }
        } else if (level >= 10 && level <= 12) {

            for (int l = 9; l < level - 1; l++) {
                int x = Math.abs(random.nextInt() % BOARD_SIZE);
                int y = Math.abs(random.nextInt() % BOARD_SIZE);
                if (board.getCell(x, y) == 0) {
                    x++;
                    y++;
                }
                board.setCell(x, y, 44);
            }
        } else if (level > 12 && level <= 25) {

            for (int l = 0; l < 2; l++) {
                int x = Math.abs(random.nextInt() % BOARD_SIZE);
                int y = Math.abs(random.nextInt() % BOARD_SIZE);
                if (board.getCell(x, y) == 0) {
                    x++;
                    y++;
                }
                board.setCell(x, y, 44);
            }
        } else if (level > 25) {
            for (int l = 0; l < 2; l++) {
                int x = Math.abs(random.nextInt() % BOARD_SIZE);
                int y = Math.abs(random.nextInt() % BOARD_SIZE);
                if (board.getCell(x, y) == 0) {
                    x++;
                    y++;
                }
                board.setCell(x, y, 44);
            }
        }
        // If both neighbours of the empty corner are obstacles, the gap is moved to another corner
        // so the first move is possible. emptyCol and emptyRow follow it.
        if (board.getCell(1, 0) == 44 && board.getCell(0, 1) == 44) {
            // If the opposite corner is boxed in as well, the gap goes to (3,3); otherwise it goes
            // to (0,3), and that cell's jewel moves into (0,0).
            if (board.getCell(2, 3) == 44 && board.getCell(3, 2) == 44) {
                board.setCell(0, 0, board.getCell(3, 3));
                board.setCell(3, 3, 0);
                emptyCol = 3;
                emptyRow = 3;


            } else {
                board.setCell(0, 0, board.getCell(0, 3));
                board.setCell(0, 3, 0);
                emptyCol = 0;
                emptyRow = 3;
            }
        }

        // This runs on values 1 to 4, before the raise below, so the replacement values 1 and 2
        // that it writes are jewel values.
        breakTriples();

        for (int x = BOARD_SIZE - 1; x >= 0; x--) {
            for (int y = BOARD_SIZE - 1; y >= 0; y--) {
                try {
                    // Every cover starts on frame 40 at a random on-screen spot. Board values 1 to
                    // 24 are raised by 24, so a board that breakTriples dealt again is raised once.
                    // Empty cells (0) and obstacles (44) keep their values.
                    tileSprites[x][y].setFrame(40);
                    tileSprites[x][y].setPosition(Math.abs(random.nextInt() % screenWidth), Math.abs(random.nextInt() % screenHeight));
                    tileSprites[x][y].setVisible(true);
                    temp = board.getCell(x, y);
                    if (temp > 0 && temp <= 24) {
                        board.setCell(x, y, temp + 24);
                    }
                } catch (IndexOutOfBoundsException ex) {
                    System.out.println("big trouble temp : " + temp);
                }
            }
        }
    }

    /**
     * ********************************************************
     * Modify the board to destroy triple blocks on start
     * ********************************************************
     */
    private void breakTriples() {

        // A column of four equal cells is broken by changing its top cell, which is swapped with
        // the top cell of the next column (the previous one for column 3). If that neighbour holds
        // the same value, so a swap would change nothing, the cell is set to 2 if it was 1 and to
        // 1 otherwise. Example: column 1 all 3 with (2,0) = 4 becomes (1,0) = 4 and (2,0) = 3.
        for (int x = 0; x < BOARD_SIZE; x++) {
            int temp = board.getCell(x, 0);
            if (temp == board.getCell(x, 1) && temp == board.getCell(x, 2) && temp == board.getCell(x, 3)) {

                if (x == 3) {
                    if (temp == board.getCell(2, 0)) {
                        board.setCell(3, 0, ((temp == 1) ? 2 : 1));
                    } else {
                        board.setCell(3, 0, board.getCell(2, 0));
                        board.setCell(2, 0, temp);
                    }
                } else if (temp == board.getCell(x + 1, 0)) {
                    board.setCell(x, 0, ((temp == 1) ? 2 : 1));
                } else {
                    board.setCell(x, 0, board.getCell(x + 1, 0));
                    board.setCell(x + 1, 0, temp);

                }
            }
        }

        // Rows are handled the same way on their left cell, using the cell below, (0, y + 1), or
        // the cell above for row 3.
        for (int y = 0; y < BOARD_SIZE; y++) {
            int temp = board.getCell(0, y);
            if (board.getCell(0, y) == board.getCell(1, y) && board.getCell(0, y) == board.getCell(2, y) && board.getCell(0, y) == board.getCell(3, y)) {

                if (y == 3) {
                    if (temp == board.getCell(0, 2)) {
                        board.setCell(0, 3, ((temp == 1) ? 2 : 1));
                    } else {
                        board.setCell(0, 3, board.getCell(0, 2));
                        board.setCell(0, 2, temp);
                    }
                } else if (temp == board.getCell(0, y + 1)) {
                    board.setCell(0, y, ((temp == 1) ? 2 : 1));
                } else {
                    board.setCell(0, y, board.getCell(0, y + 1));
                    board.setCell(0, y + 1, temp);

                }
            }

            // This check sits inside the row loop, so it runs after each row. If a line remains,
            // newGame is called from here and deals a whole new board, and this loop then goes on
            // over that board. Otherwise, when both cells next to (0,0) hold 3, (0,0) becomes 1
            // and (3,3) becomes 0.
            if (checkWin()) {
                newGame();
            } else //Check for the important corner cases!
                if (board.getCell(1, 0) == 3 && board.getCell(0, 1) == 3) {
                    board.setCell(0, 0, 1);
                    board.setCell(3, 3, 0);
                }
        }

    }

    /**
     * ********************************************************
     * Handles the selection in the current menu and draws it
     * with the two moving cursors
     * ********************************************************
     */
    public final void updateMenu() {
        // The render task opens the main menu by setting menu 0 alone, so its items are set here.
        if (menu == 0) {
            items = mainMenu;
        }
        // Both cursors show frame 42, and the right-hand one is drawn mirrored.
        cursorAlt.setFrame(42);
        cursorAlt.setTransform(Sprite.TRANS_MIRROR);
        cursor.setFrame(42);
        // Key -5 from keyPressed selects the highlighted entry, and the switch below acts on the
        // current menu and option.
        if (pendingKey == -5) {
            pendingKey = 0;
            switch (menu) {
                case 0:
                    // Any choice from the main menu clears paused, so BACK from a submenu opened
                    // here returns to the main menu rather than the pause menu.
                    paused = false;
                    switch (option) {
                        case 0:
                            items = continueMenu;
                            menu = 2;
                            break;
                        case 1:
                            state = GALLERY_STATE;
                            break;
                        case 2:
                            items = optionsMenu;
                            menu = 3;
                            break;
                        case 3:
                            // HELP needs the board layer, so a board is dealt here if no game has
                            // started yet. Then every cell is set to 0, rows 1 to 3 are filled
                            // with tile 41, and the title moves off-screen to the right, to x 360.
                            if (board == null) {
                                newGame();
                            }
                            board.fillCells(0, 0, BOARD_SIZE, BOARD_SIZE, 0);
                            board.fillCells(0, 1, BOARD_SIZE, 3, 41);
                            titleSprite.setRefPixelPosition(screenWidth + (screenWidth / 2), 100);
                            state = HELP_STATE;
                            break;
                        case 4:
                            titleSprite.setRefPixelPosition(screenWidth + (screenWidth / 2), 100);
                            graphics.setColor(0xffffff);
                            state = ABOUT_STATE;
                            break;
                        // Any other option (5, EXIT) opens the yes/no dialogue with neither
                        // confirm flag set and paused clear, so YES there exits.
                        default:
                            option = 0;
                            items = yesNoMenu;
                            menu = 7;
                            messageSprite.setRefPixelPosition(screenWidth / 2, 0);
                            break;
                    }
                    break;
                case 1: // pause menu
                    switch (option) {
                        case 0: // RESUME
                            paused = false;
                            cursor.setFrame(41);
                            state = savedState;
                            // Only states from SLIDE_STATE upward count play time. The pause
                            // length in seconds is added to endTime so that time spent paused is
                            // not charged. The level end (EVALUATE_STATE) plays the music, so it
                            // starts again.
                            if (state >= SLIDE_STATE) {
                                endTime += (System.currentTimeMillis() - pauseTime) / 1000;
                            }
                            if (state == EVALUATE_STATE) {
                                if (volume > 0) {
                                    try {
                                        sounds[0].start();
                                    } catch (MediaException ex) {
                                        ex.printStackTrace();
                                    }
                                }
                            }
                            pendingKey = 0;
                            break;
                        case 1:
                            state = GALLERY_STATE;
                            break;
                        case 2:// Sound
                            // volume / 33 maps 0, 33, 66 and 100 (or 99 after a reload) to options
                            // 0 to 3.
                            option = volume / 33; //Continue from where the user left off
                            items = volumeMenu;
                            menu = 4;
                            break;
                        case 3:
                            if (vibrationOn) {
                                option = 0;
                            } else {
                                option = 1;
                            }
                            items = onOffMenu;
                            menu = 5;
                            break;
                        case 4:
                            option = 0;
                            items = yesNoMenu;
                            menu = 7;
                            break;
                    }
                    break;
                case 2:
                    switch (option) {
                        case 0:
                            // A starred CONTINUE means there is nothing to lose, so the new game
                            // starts at once; otherwise the yes/no dialogue asks first.
                            if (continueMenu[1].charAt(0) == '*') {
                                state = INITIALIZE_STATE;
                            } else {
                                confirmNewGame = true;
                                option = 0;
                                items = yesNoMenu;
                                menu = 7;
                                messageSprite.setRefPixelPosition(screenWidth / 2, 0);
                            }
                            break;
                        case 1:
                            // The literal state 4 resumes the saved game; it has no named
                            // constant.
                            state = 4;
                            break;
                        default:
                            items = mainMenu;
                            menu = 0;
                            break;
                    }
                    break;
                case 3: // Option Menu
                    switch (option) {
                        case 0:
                            option = volume / 33; //Continue from where the user left off
                            items = volumeMenu;
                            menu = 4;
                            break;
                        case 1:
                            if (vibrationOn) {
                                option = 0;
                            } else {
                                option = 1;
                            }
                            items = onOffMenu;
                            menu = 5;
                            break;
                        case 2:
                            // Changing difficulty resets level to 0, so with progress present it
                            // needs confirmation first. Without progress, the difficulty menu
                            // opens with the current setting highlighted: 1 maps to EASY, 0 to
                            // NORMAL, and -1 to HARD.
                            if (continueMenu[1].charAt(0) == '*') {
                                if (difficulty == 1) {
                                    option = 0;
                                } else if (difficulty == 0) {
                                    option = 1;
                                } else {
                                    option = 2;
                                }
                                items = difficultyMenu;
                                menu = 6;
                            } else {
                                confirmDifficulty = true;
                                option = 0;
                                items = yesNoMenu;
                                menu = 7;
                                messageSprite.setRefPixelPosition(screenWidth / 2, 0);
                            }
                            break;
                        case 3:
                            // BACK returns to the menu that opened the options, which is the pause
                            // menu while paused.
                            if (paused) {
                                items = pauseMenu;
                                menu = 1;
                            } else {
                                items = mainMenu;
                                menu = 0;
                            }
                            break;
                    }
                    break;
                case 4:
                    switch (option) {
                        case 0: // 0-33%
                            // Each choice is saved at once by saveGame(false), which rewrites the
                            // whole record but refreshes only the settings byte; the progress
                            // bytes keep whatever saveBuffer last held. BACK (option 4) changes
                            // nothing.
                            volume = 0;
                            saveGame(false);
                            updateSound();
                            break;
                        case 1: // 33-66%
                            volume = 33;
                            saveGame(false);
                            updateSound();
                            break;
                        case 2: // 66-99%
                            volume = 66;
                            saveGame(false);
                            updateSound();
                            break;
                        case 3: // full
                            volume = 100;
                            saveGame(false);
                            updateSound();
                            break;
                    }
                    // Both the pause menu and the options menu can open this menu, so paused
                    // decides which one to go back to.
                    if (paused) {
                        items = pauseMenu;
                        menu = 1;
                    } else {
                        items = optionsMenu;
                        menu = 3;
                    }
                    break;
                case 5: //vibration menu
                    switch (option) {
                        case 0: // on
                            vibrationOn = true;
                            // Switching vibration on calls midlet.vibrate(1000) at once, before
                            // saving.
                            midlet.vibrate(1000);
                            saveGame(false);
                            break;
                        case 1: // off
                            vibrationOn = false;
                            saveGame(false);
                            break;
                    }
                    if (paused) {
                        items = pauseMenu;
                        menu = 1;
                    } else {
                        items = optionsMenu;
                        menu = 3;
                    }
                    break;
                case 6:
                    switch (option) {
                        case 0: // easy
                            // Setting level to 0 and saving with progress writes zero level bytes,
                            // which the constructor reads as nothing to continue.
                            difficulty = 1;
                            level = 0;
                            saveGame(true);
                            break;
                        case 1: // normal
                            difficulty = 0;
                            level = 0;
                            saveGame(true);
                            break;
                        case 2: // hard
                            difficulty = -1;
                            level = 0;
                            saveGame(true);
                            break;
                    }
                    items = optionsMenu;
                    menu = 3;
                    break;
                case 7:  //confirmation dialogue
                    switch (option) {
                        // NO returns to the menu that opened the dialogue, chosen by which flag is
                        // set: difficulty, then new game, then paused, and otherwise the main
                        // menu.
                        case 0: // confirm "NO" option
                            if (confirmDifficulty == true) {
                                option = 0;
                                items = optionsMenu;
                                menu = 3;
                                confirmDifficulty = false;
                            } else if (confirmNewGame == true) {
                                option = 0;
                                items = continueMenu;
                                menu = 2;
                                confirmNewGame = false;
                            } else if (paused) {
                                option = 0;
                                items = pauseMenu;
                                menu = 1;
                            } else {
                                option = 0;
                                items = mainMenu;
                                menu = 0;
                            }
                            break;
                        case 1: // confirm "YES" option
                            // YES after confirmDifficulty discards progress and opens the
                            // difficulty menu. YES after confirmNewGame starts a game. YES from the
                            // pause menu re-enables CONTINUE and returns to the main menu. From the
                            // main menu, YES exits the application.
                            if (confirmDifficulty == true) {
                                confirmDifficulty = false;
                                if (difficulty == 1) {
                                    option = 0;
                                } else if (difficulty == 0) {
                                    option = 1;
                                } else {
                                    option = 2;
                                }
                                items = difficultyMenu;
                                menu = 6;
                                continueMenu[1] = "*CONTINUE";
                                level = 0;
                                saveGame(true);
                            } else if (confirmNewGame == true) {
                                continueMenu[1] = "*CONTINUE"; //define a unique notation for disabled/inactive menu options
                                state = INITIALIZE_STATE;
                                confirmNewGame = false;
                            } else if (paused) {
                                continueMenu[1] = " CONTINUE";
                                paused = false;
                                items = mainMenu;
                                menu = 0;
                            } else {
                                // exit the application
                                running = false;
                                // Players 3 and 0 are stopped before the MIDlet is destroyed; the
                                // return skips the option reset and the drawing below.
                                try {
                                    sounds[3].stop();
                                    sounds[0].stop();
                                } catch (MediaException ex2) {
                                    ex2.printStackTrace();
                                }
                                midlet.destroyApp(true);
                                midlet.notifyDestroyed();
                                return;
                            }
                            break;
                        default:
                            System.out.println("impossible option from confirmation state");
                    }
                    break;
            }
            // Menus 4, 5 and 6 opened with option preset to the current setting, so only they keep
            // it; every other menu starts at its first entry.
            if (menu != 6 && menu != 4 && menu != 5) {
                option = 0;
            }
        }
        // Steps option by pendingKey and wraps from -1 to the last entry or from the length to 0,
        // repeating in the same direction past starred entries. Example: in continueMenu with
        // "*CONTINUE", a step of +1 from 0 lands on 1, which is starred, so it moves on to 2
        // (BACK).
        do {
            option += pendingKey;
            if (option == -1) {
                option = items.length - 1;
            } else if (option == items.length) {
                option = 0;
            }
        } while (items[option].charAt(0) == '*');

        // Rows are 35 pixels apart, starting at y = boardY / 2 + 40 (90 with boardY 100). Anchor 3
        // is HCENTER | VCENTER, so each button is centred on the screen's middle. The text's top
        // sits 10 pixels above the button's centre and is drawn inverted on the highlighted row.
        for (int i = 0; i < items.length; i++) {

            if (items[i].charAt(0) != '*') {
                if (i == option) {
                    graphics.drawImage(buttonImages[1], (screenWidth / 2), i * 35 + boardY / 2 + 40, 3);
                } else {
                    graphics.drawImage(buttonImages[0], (screenWidth / 2), i * 35 + boardY / 2 + 40, 3);
                }

                drawText(items[i], (screenWidth / 2), i * 35 + boardY / 2 + 30, i == option);
            }
        }
        pendingKey = 0;

//Move the cursor sprite to a new position

        int w = cursor.getX() - 17;
        int l = screenWidth / 2 - 20 * items[option].length() / 2;
        if (w < l) {
            w += (l - w) / CURSOR_SCROLL_OFFSET + 1;
        } else if (w > l) {
            w -= (w - l) / CURSOR_SCROLL_OFFSET + 1;
        }

        int h = cursor.getY();
        // t centres the 50-pixel cursor on the highlighted row: option 0 gives 90 - 25 = 65 with
        // boardY 100. Both cursors ease toward the same t.
        int t = option * 35 + boardY / 2 + 40 - cursor.getHeight() / 2;
        if (h < t) {
            h += (t - h) / CURSOR_SCROLL_OFFSET + 1;
        } else if (h > t) {
            h -= (h - t) / CURSOR_SCROLL_OFFSET + 1;
        }
        cursor.setPosition(w, h);
        cursor.paint(graphics);


        w = cursorAlt.getX();
        // The right cursor aims at 120 + 10 * length - 14, which is 166 for a six-character entry.
        // It has no extra pull, and an easing step never exceeds the remaining distance, so it
        // settles exactly on k.
        int k = screenWidth / 2 + (20 * items[option].length() / 2 - 10) - 4;
        if (w < k) {
            w += (k - w) / CURSOR_SCROLL_OFFSET + 1;
        } else if (w > k) {
            w -= (w - k) / CURSOR_SCROLL_OFFSET + 1;
        }

        h = cursorAlt.getY();
        if (h < t) {
            h += (t - h) / CURSOR_SCROLL_OFFSET + 1;
        } else if (h > t) {
            h -= (h - t) / CURSOR_SCROLL_OFFSET + 1;
        }
        cursorAlt.setPosition(w, h);
        cursorAlt.paint(graphics);

    }

    /**
     * **************************************************************************
     * Convert a char to the str array look up
     * return the character type; the frame index goes into frame[0]
     * **************************************************************************
     */
    private static int charToFrame(int ch, int[] frame) {
        // 'A' to 'Z' give frames 0 to 25, and the two codes after 'Z', up to '\\', give 26 and 27,
        // all typed as letters. '0' to '9' give 26 to 35 as digits, and ':' gives 41. Anything
        // else, including space and lower case, is a symbol on frame 38. frame is an
        // out-parameter, so one call returns both the frame and the type.
        int charType = symbolType;
        frame[0] = 38;
        if (ch >= 'A' && ch <= '\\') {
            frame[0] = ch - 65;
            charType = letterType;
        } else if (ch >= '0' && ch <= '9') {
            frame[0] = ch - 22;
            charType = digitType;
        } else if (ch == ':') {
            frame[0] = 41;
            charType = colonType;
        }
        return charType;
    }

    /**
     * **************************************************************************
     * Compute the visual width of a string taking into account the
     * per character ISize shift(s)
     * return the string's width in pixels
     * **************************************************************************
     */
    private int measureText(String str) {
        // Each character counts as 20 pixels less its two blank gaps: a glyph inked in columns 3
        // to 16 has gaps 1 and 4 and counts 15. glyphGaps must already be built.
        int total = 0;
        for (int i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            int[] frame = new int[1];
            charToFrame(ch, frame);
            int row = frame[0];
            // add in the per character ISize shift(s)
            total += (20 - (glyphGaps[row][0] + glyphGaps[row][1]));
        }
        return total;
    }

    /**
     * **************************************************************************
     * Draws a string with the bitmap font, centred on x
     * **************************************************************************
     */
    private void drawText(String str, int x, int y, boolean inverted) {
        // On its first call this method scans font.png to build glyphGaps and logs each frame
        // instead of measuring the string. Later calls measure the string into textWidth. Every
        // call draws the string centred on x with its top at y.
        boolean isDebug = false;
        int i;

        if (glyphGaps == null) {
            glyphGaps = new int[42][2];

            int cFrame = 0;
            int testRGB[] = new int[400];
            while (cFrame < 42) {
                // Frames run left to right in rows of width / 20 frames; with a 200-pixel-wide
                // image, frame 13 starts at (60, 20).
                int fontX = (cFrame * 20) % fontImage.getWidth();
                int fontY = (cFrame / (fontImage.getWidth() / 20)) * 20;
                fontImage.getRGB(testRGB, 0, 20, fontX, fontY, 20, 20);
                System.out.println("initFSAdjustments: frame(" + cFrame + ") (top, left): (" + fontX + ", " + fontY + ")");

// for each frame, getRGB(...)
                int headI = 20;
                int tailI = 0;
                int x2 = 0;
                for (int y2 = 0; y2 < 20; y2++) {
                    for (x2 = 0; x2 < 20; x2++) {
// if alpha is non-0, update the head/tail
                        int idx = (y2 * 20) + x2;
                        int rgba = testRGB[idx];
                        // The alpha byte is the top 8 bits of each ARGB pixel. Any non-zero alpha
                        // counts as ink, so headI and tailI end as the leftmost and rightmost
                        // inked columns across all 20 rows.
                        int a = (rgba >>> 24);
                        if (a > 0) {
                            headI = (x2 < headI) ? x2 : headI;
                            tailI = (x2 > tailI) ? x2 : tailI;
                        }
                    }
                }

// characters that do not have opaque pixel(s) are treated as space chars
                if (headI == 20) {
                    headI = 2;
                    tailI = 20;
                }

// store the adjustments
                glyphGaps[cFrame][0] = headI - 2;
                glyphGaps[cFrame][1] = (20 - tailI);

                // charType and theChar only feed the log line below.
                int charType = symbolType;
                if (cFrame < 26) {
                    charType = letterType;
                } else if (cFrame < 36) {
                    charType = digitType;
                } else if (cFrame == 41) {
                    charType = colonType;
                }

                int idxValue = cFrame;
                int baseValue;
                if (charType == letterType) {
                    baseValue = 65;
                } else if (charType == digitType) {
                    baseValue = 22;
                } else if (charType == colonType) {
                    baseValue = 58;
                    idxValue = 0;
                } else {
                    idxValue = 0;
                    baseValue = 32;
                }
                char theChar = (char) (idxValue + baseValue);
                System.out.println("initFSAdjustments: frame(" + cFrame + ") char(" + theChar + ") leftGap(" + headI + ") , rightGap(" + (20 - tailI) + ") visibleWidth(" + (tailI - headI) + ")");
                cFrame++;
            }
            // isDebug is true only on the call that builds the table, and that call also logs
            // every character it draws.
            isDebug = true;
        } else {
            textWidth = measureText(str);
        }

// debug
        if (isDebug) {
            System.out.println("displayString(" + str + ")");
        }

//finally draw the chars
        int strWidth = 0;
        // Each glyph starts at the running width minus its left gap and advances by 20 minus its
        // right gap, and everything is shifted left by textWidth / 2. Example: x 120 and textWidth
        // 90 put the first glyph's frame at 75 minus its left gap.
        for (i = 0; i < str.length(); i++) {
            char ch = str.charAt(i);
            int[] frame = new int[1];
            int charType = charToFrame(ch, frame);
            int img = frame[0];

            int letterWidth = 0;
            int theStartX = strWidth - (glyphGaps[img][0]);
            letterSprite.setPosition(x + theStartX - (textWidth / 2), y);
            letterWidth = (20 - (glyphGaps[img][1]));
            strWidth = theStartX + letterWidth;
            if (isDebug) {
                System.out.println("displayString: " + "ch(" + (int) ch + ") " + "frame(" + img + ") " + "charType(" + charType + ") " + "letterWidth(" + letterWidth + ") " + "strWidth(" + strWidth + ") " + "leftGap(" + glyphGaps[img][0] + "), rightGap(" + glyphGaps[img][1] + ")");
            }
            // Letters and colons are drawn over backdrop frame 37 and digits over 36, or any of
            // them over 38 when inverted, and then the glyph frame goes on top. Symbol-type
            // characters are not painted.
            if (charType == letterType) {
                if (inverted) {
                    letterSprite.setFrame(38);
                } else {
                    letterSprite.setFrame(37);
                }
                letterSprite.paint(graphics);
                letterSprite.setFrame(img);
                letterSprite.paint(graphics);
            } else if (charType == digitType) {
                if (inverted) {
                    letterSprite.setFrame(38);
                } else {
                    letterSprite.setFrame(36);
                }
                letterSprite.paint(graphics);
                letterSprite.setFrame(img);
                letterSprite.paint(graphics);
            }
            if (charType == colonType) {
                if (inverted) {
                    letterSprite.setFrame(38);
                } else {
                    letterSprite.setFrame(37);
                }
                letterSprite.paint(graphics);
                letterSprite.setFrame(img);
                letterSprite.paint(graphics);
            }
        }
    }

    /**
     * **************************************************************************
     * Save the game state and pause
     * **************************************************************************
     */
    protected final void hideNotify() {
        // Called when the canvas leaves the screen. Progress is saved only in play states (15 and
        // up), but any state from 12 up opens the pause menu, remembering the state and the time
        // for RESUME. Players 3 and 0 are stopped in every state.
        if (state >= SLIDE_STATE) {
            saveGame(true);
        }
        try {
            sounds[3].stop();
            sounds[0].stop();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        if (state >= 12) {
            option = 0;
            paused = true;
            savedState = state;
            items = pauseMenu;
            menu = 1;
            state = MENU_STATE;
            pauseTime = System.currentTimeMillis();
        }
    }

    /**
     * Nothing restarts here: a game paused by hideNotify stays in the pause menu until RESUME is
     * chosen.
     */
    protected final void showNotify() {
    }

    /**
     * **************************************************************************
     * Save the game state
     * **************************************************************************
     */
    public final void saveGame(boolean withProgress) {
        if (withProgress) {
            // i is endTime minus the current time in whole seconds. If it is negative and a level
            // is in progress, it is replaced by a time allowance: (level + 1) * 30 plus a quarter
            // of timeLimit, signed by difficulty. Example: level 2, timeLimit 40, difficulty 1
            // gives 90 + 10 = 100. The halvings are integer divisions, so a timeLimit of 3 adds
            // nothing.
            int i = (int) (endTime - (System.currentTimeMillis() / 1000));
            if (i < 0 && level != 0) {
                i = (level + 1) * 30 + (timeLimit / 2) / 2 * difficulty;
            }
            // Byte layout: 0-1 level, 2-3 chainsMade, 4-6 points, 7-9 i. Each value is stored low
            // byte first, and bits beyond the stored width are dropped. Level is 16 bits and is
            // read back that way in the constructor. Points are kept to 24 bits.
            saveBuffer[PROGRESS_SAVE] = (byte) level;
            saveBuffer[1] = (byte) (level >>> 8);
            saveBuffer[2] = (byte) chainsMade;
            saveBuffer[3] = (byte) (chainsMade >>> 8);
            saveBuffer[4] = (byte) points;
            saveBuffer[5] = (byte) (points >>> 8);
            saveBuffer[6] = (byte) (points >>> 16);
            saveBuffer[7] = (byte) i;
            saveBuffer[8] = (byte) (i >>> 8);
            saveBuffer[9] = (byte) (i >>> 16);
        }
        // Bits 0-1 hold volume / 33: 0, 33 and 66 map to 0, 1 and 2, and 100 maps to 3. Reading 3
        // back gives 99, not 100. Bit 2 holds vibrationOn. Bit 3 means difficulty 1 and bit 4
        // means difficulty -1, so neither bit set means 0. Bit 5 holds levelComplete, which the
        // constructor does not read back; restoring a saved game (state 4) does.
        saveBuffer[10] = (byte) (volume / 33);
        if (vibrationOn) {
            saveBuffer[10] |= 4;
        }
        if (difficulty == 1) {
            saveBuffer[10] |= 8;
        } else if (difficulty == -1) {
            saveBuffer[10] |= 16;
        }
        if (levelComplete) {
            saveBuffer[10] |= 32;
        }
        // The settings live in record 1: it is overwritten once any record exists, and added on
        // the first save.
        try {
            store = RecordStore.openRecordStore("scarabsDB", true);
            if (store.getNumRecords() > 0) {
                store.setRecord(1, saveBuffer, 0, 11);
            } else {
                store.addRecord(saveBuffer, 0, 11);
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("cant write into rs : " + ex);
        }
    }

    /**
     * **************************************************************************
     *high scores loading
     * **************************************************************************
     */
    public final String[] loadScores(int[] scores) {
        // Fills scores[0] to scores[4], so the caller must pass at least five entries, and returns
        // the five names as 6-byte strings in the platform's default encoding. Scores are 24-bit
        // with the low byte first: 0x10, 0x27, 0x00 gives 10000. On any failure the names not yet
        // read stay null and entry 3 of the main menu is relabelled.
        String[] players = new String[5];
        try {
            store = RecordStore.openRecordStore("SscoresDB", true);
            byte[] buffer = store.getRecord(1);
            players[0] = new String(buffer, 0, 6);
            scores[0] = buffer[6] & 0xff | buffer[7] << 8 & 0xff00 | buffer[8] << 16 & 0xff0000;
            buffer = store.getRecord(2);
            players[1] = new String(buffer, 0, 6);
            scores[1] = buffer[6] & 0xff | buffer[7] << 8 & 0xff00 | buffer[8] << 16 & 0xff0000;
            buffer = store.getRecord(3);
            players[2] = new String(buffer, 0, 6);
            scores[2] = buffer[6] & 0xff | buffer[7] << 8 & 0xff00 | buffer[8] << 16 & 0xff0000;
            buffer = store.getRecord(4);
            players[3] = new String(buffer, 0, 6);
            scores[3] = buffer[6] & 0xff | buffer[7] << 8 & 0xff00 | buffer[8] << 16 & 0xff0000;
            buffer = store.getRecord(5);
            players[4] = new String(buffer, 0, 6);
            scores[4] = buffer[6] & 0xff | buffer[7] << 8 & 0xff00 | buffer[8] << 16 & 0xff0000;
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("cant open scores recordStore " + ex);
            mainMenu[3] = "HIGHSCORES";
        }
        return players;
    }

    /**
     * **************************************************************************
     * update scores on finishing game
     * **************************************************************************
     */
    public final void submitScore() {
        // Zero or negative scores never enter the table.
        if (points <= 0) {
            return;
        }
        int index = -1;
        int[] scores = new int[5];
        byte[][] players = new byte[14][5];
        try {
            store = RecordStore.openRecordStore("SscoresDB", true);
            players[0] = store.getRecord(1);
            scores[0] = (players[0][6] & 0xff | players[0][7] << 8 & 0xff00 | players[0][8] << 16 & 0xff0000);
            players[1] = store.getRecord(2);
            scores[1] = (players[1][6] & 0xff | players[1][7] << 8 & 0xff00 | players[1][8] << 16 & 0xff0000);
            players[2] = store.getRecord(3);
            scores[2] = (players[2][6] & 0xff | players[2][7] << 8 & 0xff00 | players[2][8] << 16 & 0xff0000);
            players[3] = store.getRecord(4);
            scores[3] = (players[3][6] & 0xff | players[3][7] << 8 & 0xff00 | players[3][8] << 16 & 0xff0000);
            players[4] = store.getRecord(5);
            scores[4] = (players[4][6] & 0xff | players[4][7] << 8 & 0xff00 | players[4][8] << 16 & 0xff0000);
            // Ends with the smallest index whose score is beaten, which is the new entry's rank
            // when the table is ordered highest first, or -1 if none is beaten. Example: scores
            // 500, 300, 200, 0, 0 and 250 points give index 2.
            for (int i = 4; i >= 0; i--) {
                if (points > scores[i]) {
                    index = i;
                }
            }
            if (index != -1) {
                // Shifts the entries from index onward down one place, dropping the last one. With
                // index 2 it copies 3 to 4, 2 to 3 and 1 to 2, and the copy into 2 is then
                // overwritten by the new entry. The break stops at i 0, where players[i - 1] would
                // be out of range; that point is reached only for index 0.
                int i = 4;
                while (i > index - 1) {
                    System.arraycopy(players[i - 1], 0, players[i], 0, 14);
                    if (--i == 0) {
                        break;
                    }
                }
                // The name's six chars are cast to single bytes, and the score is stored in 24
                // bits with the low byte first, matching loadScores.
                players[index][0] = (byte) nameChars[0];
                players[index][1] = (byte) nameChars[1];
                players[index][2] = (byte) nameChars[2];
                players[index][3] = (byte) nameChars[3];
                players[index][4] = (byte) nameChars[4];
                players[index][5] = (byte) nameChars[5];
                players[index][6] = (byte) points;
                players[index][7] = (byte) (points >>> 8);
                players[index][8] = (byte) (points >>> 16);
                // Only the records from the new rank down are rewritten; RecordStore ids start at
                // 1, hence j + 1.
                for (int j = index; j < 5; j++) {
                    store.setRecord(j + 1, players[j], 0, 14);
                }
                mainMenu[3] = " HIGHSCORES";
            }
            store.closeRecordStore();
        } catch (Exception ex) {
            System.out.println("cant open scores recordStore for updation" + ex);
            mainMenu[3] = "HIGHSCORES";
        }
    }

    /**
     * ********************************************************
     * Creating Gallery Store and Replacing value
     * ****************************************************
     */
    private void createGalleryStore() {
        // Writes five false booleans, one byte each, as record 1 of a newly created GalleryImages
        // store. The store is left open, and the constructor's finally block closes it.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            galleryStore = RecordStore.openRecordStore("GalleryImages", true);
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            dos.writeBoolean(false);
            dos.writeBoolean(false);
        } catch (Exception e) {
            System.out.println("caught in create new record store" + e);
        }

        byte[] b = baos.toByteArray();
        try {
            galleryStore.addRecord(b, 0, b.length);
            dos.close();
        } catch (RecordStoreException re) {
            System.out.println("caught in adding the record to record store " + re);
        } catch (IOException ie) {
            System.out.println(" caught here" + ie);
        }
    }

    /**
     * ********************************************************
     * Saving value ...it passes array
     * ****************************************************
     */
    public final boolean unlockImage(int imgNum) {
        // if already present then return
        if (unlockedImages[imgNum] == true) {
            return false;
        }

        // The flag is set before saving, so even if the write fails the image counts as unlocked
        // for this run and later calls return false. The method returns true whenever serialising
        // succeeds, even if the store write fails. imgNum must be from 0 to 4.
        unlockedImages[imgNum] = true;
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        DataOutputStream dos = new DataOutputStream(baos);
        try {
            // All five flags are rewritten each time, in the order loadGallery reads them.
            for (int i = 0; i < unlockedImages.length; i++) {
                dos.writeBoolean(unlockedImages[i]);
            }
        } catch (Exception e) {
            System.out.println(" caught in save " + e);
            return false;
        }
        byte[] b = baos.toByteArray();
        try {
            galleryStore = RecordStore.openRecordStore("GalleryImages", true);
            galleryStore.setRecord(1, b, 0, b.length);
            galleryStore.closeRecordStore();
            dos.close();
        } catch (Exception re) {
            System.out.println("caught in adding the record to record store in save " + re);
        }
        return true;
    }

    /**
     * ********************************************************
     * to load value
     * from the recordstore fetch and store them in the boolean array flag
     * ****************************************************
     */
    private void loadGallery() {
        // Opened with create set to true, so a missing store is created empty; getRecord(1) then
        // fails and the flags keep the values they already hold.
        try {
            galleryStore = RecordStore.openRecordStore("GalleryImages", true);
        } catch (Exception e) {
            System.out.println(" caught in load " + e);
        }
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(galleryStore.getRecord(1));
            DataInputStream dis = new DataInputStream(bais);
            for (int i = 0; i < unlockedImages.length; i++) {
                unlockedImages[i] = dis.readBoolean();
            }
            galleryStore.closeRecordStore();
            dis.close();
        } catch (RecordStoreException re) {
            System.out.println(" caught in load 1" + re);
        } catch (Exception e) {
            System.out.println(" caught in load 2 " + e);
        }
    }

    /**
     * ********************************************************
     * Manages keyPresses for the application
     *
     * @param key
     * ********************************************************
     */
    public final void keyPressed(int key) {
        // Key -7 in any state from 12 up opens the pause menu, as hideNotify does, saving progress
        // first in play states and recording the time for RESUME.
        if (key == -7 && state >= 12) {
            try {
                sounds[3].stop();
                sounds[0].stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
            if (state >= SLIDE_STATE) {
                saveGame(true);
            }
            items = pauseMenu;
            menu = 1;
            option = 0;
            savedState = state;
            state = MENU_STATE;
            pauseTime = System.currentTimeMillis();
            paused = true;
        } else if (state == MENU_STATE) {
            // In menus, -1 or KEY_NUM2 step the option back, -2 or KEY_NUM8 step it forward, and
            // -5 or KEY_NUM5 select; other keys leave pendingKey unchanged.
            if (key == -1 || key == KEY_NUM2) {
                pendingKey = -1;
            } else if (key == -2 || key == KEY_NUM8) {
                pendingKey = 1;
            } else if (key == -5 || key == KEY_NUM5) {
                pendingKey = -5;
            }
        } else if (state == ABOUT_STATE || state == HELP_STATE || state == 2 || state == GALLERY_STATE) {
            // On the about, help and gallery screens and in state 2, -3 or KEY_NUM4 step back, -4
            // or KEY_NUM6 step forward, -5 or KEY_NUM5 select, and -6 is passed through as is.
            if (key == -3 || key == KEY_NUM4) {
                pendingKey = -1;
            } else if (key == -4 || key == KEY_NUM6) {
                pendingKey = 1;
            } else if (key == -5 || key == KEY_NUM5) {
                pendingKey = -5;
            } else if (key == -6) {
                pendingKey = -6;
            }


        } else if (state == INPUT_STATE) {
            // In INPUT_STATE the key code itself is not used. The game-key bits latched since the
            // last call are read instead, and handleInput tests them against FIRE_PRESSED and the
            // direction masks.
            pendingKey = this.getKeyStates();
        }
    }

    /**
     * ********************************************************
     * Manages keyReleases for the application
     * handle text input from the keys
     * @param key
     * ********************************************************
     */
    public final void keyReleased(int key) {
// only while a name is being typed
        if (typingName) {
// cycle through the alphabets on each repeated keypress under a key
            if (key >= KEY_NUM1 && key <= KEY_NUM9) {
                // A repeat requires at least one character, because it overwrites the last one. A
                // new character is added only while fewer than maxNameLength (6) are typed. Key 1
                // has only the dash, so each press adds one.
                if ((lastKey == key) && key != KEY_NUM1 && (keyTime > System.currentTimeMillis()) && nameLength > 0) {
                    nameLength--;
                    repeatCount++;
                    keyTime = System.currentTimeMillis() + keyTimeout;
                    lastKey = key;
                    // A repeat within the timeout replaces the last character: nameLength steps
                    // back and the switch writes the next character of the key's cycle. For keys 2
                    // to 7 the first letter is key + 15 + 2 * (key - 50), since KEY_NUM2 is the
                    // code of '2' (50): key 2 gives 'A', 3 'D', 4 'G', 5 'J', 6 'M' and 7 'P'.
                    // Example for key 2: A, B, C, then the digit '2', then A again.
                    switch (key) {
// 7 has 4 characters
                        case KEY_NUM7:
                            // Key 7 has four letters, P to S, before its digit.
                            if (repeatCount < 4) {
                                nameChars[nameLength] = (char) (key + 15 + 2 * (key - 50) + repeatCount);
                                nameLength++;
                            } else if (repeatCount == 4) {
// after the letters comes the digit itself
                                nameChars[nameLength] = (char) key;
                                nameLength++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameLength] = (char) (key + 15 + 2 * (key - 50));
                                nameLength++;
                            }
                            break;
// 8 has 'T', 'U', and 'V'
                        case KEY_NUM8:
                            if (repeatCount < 3) {
                                nameChars[nameLength] = (char) ('T' + repeatCount);
                                nameLength++;
                            } else if (repeatCount == 3) {
// after the letters comes the digit itself
                                nameChars[nameLength] = (char) key;
                                nameLength++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameLength] = 'T';
                                nameLength++;
                            }
                            break;
// 9 has 4 characters
                        case KEY_NUM9:
                            // Key 9 cycles W, X, Y, Z, then '9', then W again.
                            if (repeatCount < 4) {
                                nameChars[nameLength] = (char) ('W' + repeatCount);
                                nameLength++;
                            } else if (repeatCount == 4) {
// end of the current cycle and ready to use the
 // digit as is; skip to the next key
                                nameChars[nameLength] = (char) key;
                                nameLength++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameLength] = 'W';
                                nameLength++;
                            }
                            break;
// default keys have 3 symbols
                        default:
                            if (repeatCount < 3) {
                                nameChars[nameLength] = (char) (key + 15 + 2 * (key - 50) + repeatCount);
                                nameLength++;
                            } else if (repeatCount == 3) {
// end of the current cycle and ready to use the
                                // digit as is; skip to the next key
                                nameChars[nameLength] = (char) key;
                                nameLength++;
                            } else {
                                repeatCount = 0;
                                nameChars[nameLength] = (char) (key + 15 + 2 * (key - 50));
                                nameLength++;
                            }
                            break;
                    }
                } else if (nameLength < maxNameLength) {
                    // A new character is added only while fewer than six are typed; a first press
                    // resets the cycle and starts a new timeout. KEY_NUM0 lies below KEY_NUM1 and
                    // is ignored.
                    repeatCount = 0;
                    keyTime = System.currentTimeMillis() + keyTimeout;
                    lastKey = key;
                    switch (key) {
                        case KEY_NUM1:
                            nameChars[nameLength] = '-';
                            nameLength++;
                            break;
                        case KEY_NUM8:
                            nameChars[nameLength] = 'T';
                            nameLength++;
                            break;
                        case KEY_NUM9:
                            nameChars[nameLength] = 'W';
                            nameLength++;
                            break;
                        default:
                            nameChars[nameLength] = (char) (key + 15 + 2 * (key - 50));
                            nameLength++;
                            break;
                    }
                }
            } else if ((key == -8 || key == -6) && nameLength > 0) {
// signal to delete a character
                nameLength--;
                // The freed slot is reset to a space, and keyTime is set to now so that the next
                // press starts a new character instead of cycling.
                nameChars[nameLength] = ' ';
                keyTime = System.currentTimeMillis();
            } else if (key == -4) {
// end the current key cycle
                keyTime = System.currentTimeMillis();
            } else if ((key == -5 || key == -7) && nameLength > 0) {
                // Key -5 or -7 ends entry only when at least one character has been typed; the
                // name stays in nameChars together with nameLength.
                typingName = false;
            }
        }
    }

    /**
     * ********************************************************
     *
     * Draws a box using the rectangle attributes
     *
     * ********************************************************
     */
    public final void drawBox(int gridX, int gridY, int tileUnitsX, int tileUnitsY) {

// _|
        blockSprite.setFrame(0);
        // Coordinates are pixels. tileUnitsX and tileUnitsY count the 20-pixel steps between
        // opposite corners, so the box is (tileUnitsX + 1) by (tileUnitsY + 1) tiles. Example:
        // drawBox(10, 10, 3, 2) covers 80 x 60 pixels, with top-edge tiles at x 30 and 50. Frames
        // 0 to 8 of block.png are the nine pieces read row by row: corners 0, 2, 6 and 8, edges 1,
        // 3, 5 and 7, and centre 4.
        blockSprite.setPosition(gridX, gridY);
        blockSprite.paint(graphics);

// |_
        blockSprite.setFrame(2);
        blockSprite.setPosition(gridX + tileUnitsX * 20, gridY);
        blockSprite.paint(graphics);

//-|
        blockSprite.setFrame(6);
        blockSprite.setPosition(gridX, gridY + tileUnitsY * 20);
        blockSprite.paint(graphics);

//|-
        blockSprite.setFrame(8);
        blockSprite.setPosition(gridX + tileUnitsX * 20, gridY + tileUnitsY * 20);
        blockSprite.paint(graphics);

// ===
        for (int idx = tileUnitsX - 1; idx > 0; idx--) {
            blockSprite.setFrame(1);
            blockSprite.setPosition(gridX + idx * 20, gridY);
            blockSprite.paint(graphics);

            blockSprite.setFrame(7);
            blockSprite.setPosition(gridX + idx * 20, gridY + tileUnitsY * 20);
            blockSprite.paint(graphics);
        }

// ||
        for (int idy = tileUnitsY - 1; idy > 0; idy--) {
            blockSprite.setFrame(3);
            blockSprite.setPosition(gridX, gridY + idy * 20);
            blockSprite.paint(graphics);

            blockSprite.setFrame(5);
            blockSprite.setPosition(gridX + tileUnitsX * 20, gridY + idy * 20);
            blockSprite.paint(graphics);
        }

// fill the inner space
        blockSprite.setFrame(4);
        // With a unit count of 1 or less, the edge and fill loops draw nothing, leaving only the
        // corners.
        for (int idx = tileUnitsX - 1; idx > 0; idx--) {
            for (int idy = tileUnitsY - 1; idy > 0; idy--) {
                blockSprite.setPosition(gridX + idx * 20, gridY + idy * 20);
                blockSprite.paint(graphics);
            }
        }
    }

    /**
     * ***************************************
     * Initialize the sound objects
     * along with their volume
     * ***************************************
     */
    private void updateSound() {
        // Players are created only once; later calls just change their volume or stop them. Each
        // is realized so that its VolumeControl can be fetched. A resource that fails to load
        // leaves its slot null, and the error is only printed.
        if (sounds == null) {
            String[] resourceNames = {"/tts.mid", "/scr.mid", "/err.mid", "/wrn.mid"};
            String type = "mid";
            sounds = new Player[6];
            for (int i = 0; i < sounds.length; i++) {
                try {
                    InputStream in = this.getClass().getResourceAsStream(resourceNames[i]);
                    if (resourceNames[i].endsWith(type)) {
                        sounds[i] = Manager.createPlayer(in, "audio/midi");
                    } else {
                        sounds[i] = Manager.createPlayer(in, "audio/X-wav");
                    }
                    sounds[i].realize();
                } catch (Exception ex) {
                    System.out.println(" " + ex.getMessage());
                }
            }
// loop the background music
            sounds[0].setLoopCount(-1);
        }

// set volume for the MIDI sequencer and sound effects
        if (volume > 0) {
            // VolumeControl levels run from 0 to 100, so the stored 0, 33, 66, 99 or 100 pass
            // through unchanged. At volume 0 the four players are stopped instead, and the sound
            // calls in this class are skipped while the volume stays 0.
            VolumeControl vc = (VolumeControl) sounds[0].getControl("VolumeControl");
            vc.setLevel(volume);
            vc = (VolumeControl) sounds[1].getControl("VolumeControl");
            vc.setLevel(volume);
            vc = (VolumeControl) sounds[2].getControl("VolumeControl");
            vc.setLevel(volume);
            vc = (VolumeControl) sounds[3].getControl("VolumeControl");
            vc.setLevel(volume);
        } else {
            try {
                sounds[0].stop();
                sounds[1].stop();
                sounds[2].stop();
                sounds[3].stop();
            } catch (MediaException ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * **************************************************************************
     * Accessors used by the render task
     * **************************************************************************
     */
    static boolean isRunning(ScarabGameCanvas c) {
        // Set by startTimer and cleared by the EXIT confirmation before the MIDlet is destroyed.
        return c.running;
    }

    static int getState(ScarabGameCanvas c) {
        return c.state;
    }

    static Graphics graphics(ScarabGameCanvas c) {
        return c.graphics;
    }

    static int screenWidth(ScarabGameCanvas c) {
        return c.screenWidth;
    }

    static int screenHeight(ScarabGameCanvas c) {
        return c.screenHeight;
    }

    static Sprite jewelSprite(ScarabGameCanvas c) {
        // Returns cursorAlt, the mirrored right-hand menu cursor.
        return c.cursorAlt;
    }

    static Sprite cursorSprite(ScarabGameCanvas c) {
        return c.cursor;
    }

    static Sprite okSprite(ScarabGameCanvas c) {
        // Returns messageSprite, which the constructor and the confirmation dialogues place near
        // the top edge.
        return c.messageSprite;
    }

    static Sprite panelSprite(ScarabGameCanvas c) {
        // Returns titleSprite, which HELP and ABOUT move off-screen to the right.
        return c.titleSprite;
    }

    static Sprite background(ScarabGameCanvas c) {
        return c.background;
    }

    static Image gameBackground(ScarabGameCanvas c) {
        return c.backgroundImage;
    }

    static Image menuBackground(ScarabGameCanvas c) {
        return c.menuBackground;
    }

    static int topMargin(ScarabGameCanvas c) {
        // boardY, which is 100 with the fixed 240x320 screen.
        return c.boardY;
    }

    static int leftMargin(ScarabGameCanvas c) {
        return c.boardX;
    }

    static TiledLayer boardLayer(ScarabGameCanvas c) {
        return c.board;
    }

    static Sprite[][] cellSprites(ScarabGameCanvas c) {
        return c.tileSprites;
    }

    static int keyAction(ScarabGameCanvas c) {
        // The raw pendingKey, which may be a set of game-key bits in INPUT_STATE.
        return c.pendingKey;
    }

    static Gallery gallery(ScarabGameCanvas c) {
        return c.gallery;
    }

    static boolean[] unlockedImages(ScarabGameCanvas c) {
        return c.unlockedImages;
    }

    static GameMidlet320 vibrator(ScarabGameCanvas c) {
        return c.midlet;
    }

    static boolean isVibrationOn(ScarabGameCanvas c) {
        return c.vibrationOn;
    }

    static int soundLevel(ScarabGameCanvas c) {
        return c.volume;
    }

    static Player[] players(ScarabGameCanvas c) {
        return c.sounds;
    }

    static byte[] saveData(ScarabGameCanvas c) {
        // Returns the live saveBuffer array itself, so changes made by the caller reach the next
        // saveGame; the constructor may have replaced it with the stored record.
        return c.saveBuffer;
    }

    static int level(ScarabGameCanvas c) {
        return c.level;
    }

    static int jewelKinds(ScarabGameCanvas c) {
        return c.randomRange;
    }

    static int score(ScarabGameCanvas c) {
        return c.points;
    }

    static int chainsMade(ScarabGameCanvas c) {
        return c.chainsMade;
    }

    static int endTime(ScarabGameCanvas c) {
        return c.endTime;
    }

    static int timeLimit(ScarabGameCanvas c) {
        return c.timeLimit;
    }

    static int difficulty(ScarabGameCanvas c) {
        return c.difficulty;
    }

    static int cursorColumn(ScarabGameCanvas c) {
        return c.cursorCol;
    }

    static int cursorRow(ScarabGameCanvas c) {
        return c.cursorRow;
    }

    static int emptyColumn(ScarabGameCanvas c) {
        return c.emptyCol;
    }

    static int emptyRow(ScarabGameCanvas c) {
        return c.emptyRow;
    }

    static int slideOffset(ScarabGameCanvas c) {
        return c.slideOffset;
    }

    static int chainIndex(ScarabGameCanvas c) {
        // winningLine, which is -1 after a checkWin that found nothing.
        return c.winningLine;
    }

    static int chainJewel(ScarabGameCanvas c) {
        return c.winningValue;
    }

    static boolean isColumnChain(ScarabGameCanvas c) {
        return c.columnChain;
    }

    static int[] jewelPoints(ScarabGameCanvas c) {
        return c.jewelPoints;
    }

    static int[] incomingJewels(ScarabGameCanvas c) {
        // The live array that handleInput fills and completeMove reads.
        return c.incomingJewels;
    }

    static int[][] shiftedJewels(ScarabGameCanvas c) {
        return c.shiftedJewels;
    }

    static Random random(ScarabGameCanvas c) {
        return c.random;
    }

    static String[] continueMenu(ScarabGameCanvas c) {
        return c.continueMenu;
    }

    static Image[] buttonImages(ScarabGameCanvas c) {
        return c.buttonImages;
    }

    static Font smallFont(ScarabGameCanvas c) {
        return c.smallFont;
    }

    static Font underlinedFont(ScarabGameCanvas c) {
        return c.underlinedFont;
    }

    static Font boldFont(ScarabGameCanvas c) {
        return c.largeFont;
    }

    static int nameCursor(ScarabGameCanvas c) {
        // nameLength, the number of characters typed so far.
        return c.nameLength;
    }

    static char[] playerName(ScarabGameCanvas c) {
        return c.nameChars;
    }

    static boolean isEnteringName(ScarabGameCanvas c) {
        return c.typingName;
    }

    static boolean isLevelComplete(ScarabGameCanvas c) {
        return c.levelComplete;
    }

    static boolean isWallpaperUnlocked(ScarabGameCanvas c) {
        return c.wallpaperUnlocked;
    }

    static boolean isPaused(ScarabGameCanvas c) {
        return c.paused;
    }

    static boolean isConfirmingNewGame(ScarabGameCanvas c) {
        return c.confirmNewGame;
    }

    static boolean isConfirmingDifficulty(ScarabGameCanvas c) {
        return c.confirmDifficulty;
    }

    static void setState(ScarabGameCanvas c, int value) {
        // Switching state here skips the pause bookkeeping that keyPressed and hideNotify do.
        c.state = value;
    }

    static void setBackground(ScarabGameCanvas c, Image value) {
        c.backgroundImage = value;
    }

    static void setKeyAction(ScarabGameCanvas c, int value) {
        // Lets the caller set or clear the pending key before handleInput or updateMenu reads it.
        c.pendingKey = value;
    }

    static void setGallery(ScarabGameCanvas c, Gallery value) {
        c.gallery = value;
    }

    static void setLevel(ScarabGameCanvas c, int value) {
        c.level = value;
    }

    static void setJewelKinds(ScarabGameCanvas c, int value) {
        c.randomRange = value;
    }

    static void setScore(ScarabGameCanvas c, int value) {
        c.points = value;
    }

    static void setChainsMade(ScarabGameCanvas c, int value) {
        c.chainsMade = value;
    }

    static void setEndTime(ScarabGameCanvas c, int value) {
        // Expected in whole seconds (System.currentTimeMillis() / 1000), as saveGame and RESUME
        // treat it.
        c.endTime = value;
    }

    static void setTimeLimit(ScarabGameCanvas c, int value) {
        c.timeLimit = value;
    }

    static void setTimeFactor(ScarabGameCanvas c, int value) {
        c.timeFactor = value;
    }

    static void setSlideOffset(ScarabGameCanvas c, int value) {
        c.slideOffset = value;
    }

    static void setEnteringName(ScarabGameCanvas c, boolean value) {
        c.typingName = value;
    }

    static void setLevelComplete(ScarabGameCanvas c, boolean value) {
        c.levelComplete = value;
    }

    static void setWallpaperUnlocked(ScarabGameCanvas c, boolean value) {
        c.wallpaperUnlocked = value;
    }

    static void setPaused(ScarabGameCanvas c, boolean value) {
        c.paused = value;
    }

    static void addScore(ScarabGameCanvas c, int value) {
        // points has no bound here; saveGame and the score table keep only its low 24 bits.
        c.points += value;
    }

    static void addSlideOffset(ScarabGameCanvas c, int value) {
        c.slideOffset += value;
    }

    static void nextLevel(ScarabGameCanvas c) {
        // saveGame keeps level in 16 bits, and loadWallpaper gives the same image for every level
        // above 20.
        c.level++;
    }

    static void countChain(ScarabGameCanvas c) {
        c.chainsMade++;
    }

    static Image levelBackground(ScarabGameCanvas c, int level) {
        // Loads a new image on each call, or returns null if loading fails.
        return loadWallpaper(level);
    }

    static void drawText(ScarabGameCanvas c, String str, int x, int y, boolean inverted, Font font) {
        // Draws with the bitmap font from font.png, centred on x with its top at y.
        c.drawText(str, x, y, inverted);
    }
}
