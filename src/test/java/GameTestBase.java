import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/**
 * Starts GameMidlet320 in MicroEmulator, headless, and drives it with keys through MicroEmulator's
 * display access, the same path a key press on the phone takes.
 */
public abstract class GameTestBase {

    /**
     * Key codes as the game reads them for the arrows, fire and soft keys; digit keys are sent as
     * their character codes.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected ScarabGameCanvas canvas;

    /** The canvas of the MIDlet started last, which the next start replaces. */
    private static ScarabGameCanvas last;

    /** Starts the MIDlet on empty record stores and waits for the main menu. */
    protected void startGame() throws Exception {
        startGame(true);
    }

    /** Starts the MIDlet, keeping the record stores of the last run unless fresh, and waits for the main menu. */
    protected void startGame(boolean fresh) throws Exception {
        // The old canvas may still be current for a moment, so it is kept to stop the wait below
        // from taking it for the new one.
        Displayable previous = last;
        if (last != null) {
            // Out of play, the replaced game saves nothing when MicroEmulator destroys it.
            ScarabGameCanvas.setState(last, 1);
        }
        // The first start launches a headless 240 by 320 device; later ones reuse it and only
        // start the MIDlet again.
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet320"});
        } else {
            if (fresh) {
                // The stores are deleted before the MIDlet starts, so it finds no settings, scores
                // or save.
                MIDletBridge.getRecordStoreManager().deleteStores();
            }
            ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        }
        long end = System.currentTimeMillis() + 10000;
        while (!(display().getCurrent() instanceof ScarabGameCanvas) || display().getCurrent() == previous) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the game canvas was never shown");
            }
            Thread.sleep(10);
        }
        canvas = (ScarabGameCanvas) display().getCurrent();
        last = canvas;
        // The canvas is shown while the intro still runs; state 1 is the main menu.
        waitForState(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    int state() {
        return ScarabGameCanvas.getState(canvas);
    }

    /**
     * Taps a key and gives the game a few frames to act on it. The tap is released before the
     * next frame reads the key states, so the GameCanvas latch holds no key after it. It is sent
     * from MicroEmulator's event thread, as a phone's key handler sends it, so keyPressed follows
     * the key states at once and not after the events that thread has still to run.
     */
    void press(int key) throws InterruptedException {
        // The latch keeps press from returning until the event thread has sent both the press and
        // the release.
        java.util.concurrent.CountDownLatch sent = new java.util.concurrent.CountDownLatch(1);
        display().getDisplay().callSerially(() -> {
            display().keyPressed(key);
            display().keyReleased(key);
            sent.countDown();
        });
        sent.await();
        Thread.sleep(50);
        // A key action of 0 means the game has read the tap; the sleeps around it give the frames
        // time to act.
        waitFor("the key to be taken", () -> ScarabGameCanvas.keyAction(canvas) == 0);
        Thread.sleep(70);
    }

    void waitForState(int wanted) throws InterruptedException {
        waitFor("state " + wanted, () -> state() == wanted);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        // A wait gives up after 15 seconds, so a game that never reaches the condition fails the
        // test and does not hang it.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** From the main menu: START, NEW GAME, then OK on the level screen, until play starts. */
    void startNewGame() throws InterruptedException {
        choose(0);
        waitFor("continue menu", () -> canvas.menu == 2);
        choose(0);
        waitForState(9);
        pressOk();
        waitForState(18);
    }

    /** Presses FIRE once the OK button has settled at the bottom of the screen. */
    void pressOk() throws InterruptedException {
        // The OK button slides in and rests at y 300; a FIRE sent earlier, or in the same frame,
        // may not be taken.
        waitFor("OK button", () -> ScarabGameCanvas.okSprite(canvas).getRefPixelY() == 300);
        Thread.sleep(60);
        press(FIRE);
    }

    /** Lays out the board, rows from the top, each a row of cell values. */
    void setBoard(int[][] rows) {
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                // setCell takes the column first, while rows is indexed by row first.
                ScarabGameCanvas.boardLayer(canvas).setCell(col, row, rows[row][col]);
            }
        }
    }

    int[][] board() {
        int[][] rows = new int[4][4];
        for (int row = 0; row < 4; row++) {
            for (int col = 0; col < 4; col++) {
                rows[row][col] = ScarabGameCanvas.boardLayer(canvas).getCell(col, row);
            }
        }
        return rows;
    }

    void moveCursorTo(int col, int row) throws InterruptedException {
        // The cursor only moves right and down; the left and top cells are reached because the
        // cursor wraps.
        while (ScarabGameCanvas.cursorColumn(canvas) != col) {
            press(RIGHT);
        }
        while (ScarabGameCanvas.cursorRow(canvas) != row) {
            press(DOWN);
        }
    }

    static int seconds() {
        // Whole seconds since the epoch, the unit the game's end time is compared in.
        return (int) (System.currentTimeMillis() / 1000);
    }

    /** The settings record of scarabsDB as the game last stored it. */
    static byte[] savedRecord() throws Exception {
        // With false the store is not created, so a game that never saved makes this throw
        // RecordStoreNotFoundException.
        javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore("scarabsDB", false);
        try {
            return store.getRecord(1);
        } finally {
            store.closeRecordStore();
        }
    }

    /** The colour, as 0xAARRGGBB, of a pixel of the screen the game draws into. */
    int pixel(int x, int y) {
        try {
            // The game draws into GameCanvas's private offscreen image, so the pixel is read from
            // there by reflection.
            java.lang.reflect.Field buffer = javax.microedition.lcdui.game.GameCanvas.class.getDeclaredField("offscreenBuffer");
            buffer.setAccessible(true);
            int[] rgb = new int[1];
            ((javax.microedition.lcdui.Image) buffer.get(canvas)).getRGB(rgb, 0, 1, x, y, 1, 1);
            return rgb[0];
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Wraps the game's player at index so that each start notes the state the game is in. */
    java.util.List<Integer> statesAtStart(int index) {
        javax.microedition.media.Player player = ScarabGameCanvas.players(canvas)[index];
        // Synchronized because the game's thread adds states while the test reads the list.
        java.util.List<Integer> states = java.util.Collections.synchronizedList(new java.util.ArrayList<>());
        ScarabGameCanvas.players(canvas)[index] = (javax.microedition.media.Player) java.lang.reflect.Proxy.newProxyInstance(
                player.getClass().getClassLoader(), new Class<?>[] {javax.microedition.media.Player.class}, (proxy, method, args) -> {
                    if (method.getName().equals("start")) {
                        states.add(state());
                    }
                    try {
                        return method.invoke(player, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        // The player's own exception is passed on unwrapped, so the game sees what
                        // the real player throws.
                        throw e.getCause();
                    }
                });
        return states;
    }

    /**
     * Moves the menu highlight down to the item at index and selects it. A key that lands while
     * a frame finishes the menu is dropped by the game, so the select is pressed again until the
     * menu or the screen changes, or the game stops.
     */
    void choose(int index) throws InterruptedException {
        while (canvas.option != index) {
            press(DOWN);
        }
        int menu = canvas.menu;
        int screen = state();
        // At most five FIRE presses, so a select that never changes anything still ends.
        for (int tries = 0; tries < 5 && canvas.menu == menu && state() == screen && ScarabGameCanvas.isRunning(canvas); tries++) {
            press(FIRE);
        }
    }
}
