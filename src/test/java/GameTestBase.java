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

    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_LEFT = -6, SOFT_RIGHT = -7;

    protected ScarabGameCanvas canvas;

    /** Starts the MIDlet on empty record stores and waits for the main menu. */
    protected void startGame() throws Exception {
        startGame(true);
    }

    /** Starts the MIDlet, keeping the record stores of the last run unless fresh, and waits for the main menu. */
    protected void startGame(boolean fresh) throws Exception {
        Displayable previous = canvas;
        if (MIDletBridge.getMicroEmulator() == null) {
            Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320", "GameMidlet320"});
        } else {
            if (fresh) {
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
        waitForState(1);
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    int state() {
        return ScarabGameCanvas.getState(canvas);
    }

    /** Presses and releases a key, giving the game a few frames to see each. */
    void press(int key) throws InterruptedException {
        display().keyPressed(key);
        Thread.sleep(80);
        display().keyReleased(key);
        Thread.sleep(80);
    }

    void waitForState(int wanted) throws InterruptedException {
        waitFor("state " + wanted, () -> state() == wanted);
    }

    static void waitFor(String what, java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(10);
        }
    }

    /** Moves the menu highlight down to the item at index and selects it. */
    void choose(int index) throws InterruptedException {
        while (canvas.option != index) {
            press(DOWN);
        }
        press(FIRE);
    }
}
