/*
 * Drives the game through the screens around play and checks what they leave behind: the state
 * number it reaches, the menu it returns to, the values it restores, and the settings record the
 * game stores in scarabsDB. Each test starts the MIDlet on empty record stores and steers it with
 * the key helpers of GameTestBase, reading and setting canvas fields through ScarabGameCanvas's
 * static accessors. To check what a save holds, restartAndContinue starts the MIDlet again on the
 * kept stores and continues from the main menu.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

/** The jobs around play: time up, pause, continue, options and exit. */
public class GameFlowTest extends GameTestBase {

    @Test
    public void timeUpEndsTheGameAndOkReturnsToTheMainMenu() throws Exception {
        startGame();
        startNewGame();
        // An end time one second in the past lets the game find its time up without waiting out
        // the level.
        ScarabGameCanvas.setEndTime(canvas, seconds() - 1);
        waitForState(12);
        // After time up the record's first byte is 0 and the continue item carries a leading star;
        // after the pause below it is 1 with a space instead.
        assertEquals(0, savedRecord()[0]);
        assertEquals("*CONTINUE", ScarabGameCanvas.continueMenu(canvas)[1]);
        // Gives the game-over screen 1.5 seconds before OK is pressed, as HighScoreTest also does.
        Thread.sleep(1500);
        press(FIRE);
        waitForState(1);
        assertEquals(0, canvas.menu);
    }

    @Test
    public void pauseSavesResumeKeepsThePausedSecondsAndMainMenuEnablesContinue() throws Exception {
        startGame();
        startNewGame();
        int endTime = ScarabGameCanvas.endTime(canvas);
        press(SOFT_RIGHT);
        waitForState(1);
        assertEquals(1, canvas.menu);
        assertEquals(1, savedRecord()[0]);
        // Paused for just over 2 seconds, so the resumed end time must have moved on by at least 2
        // and the paused seconds are not lost.
        Thread.sleep(2100);
        press(FIRE);
        waitForState(18);
        assertTrue(ScarabGameCanvas.endTime(canvas) >= endTime + 2);
        // MicroEmulator's pauseApp acts as the phone suspending the MIDlet in mid play, which
        // brings the game back to state 1.
        MIDletBridge.getMIDletAccess().pauseApp();
        waitForState(1);
        // Items 4 then 1 lead back to the main menu, the same path
        // difficultyAsksFirstWhileAGameCanBeContinued takes.
        choose(4);
        choose(1);
        waitFor("main menu", () -> canvas.menu == 0);
        assertEquals(" CONTINUE", ScarabGameCanvas.continueMenu(canvas)[1]);
    }

    @Test
    public void continueAfterARestartReplaysTheSavedLevel() throws Exception {
        startGame();
        startNewGame();
        // Values that a fresh game would not have, so the continued game is seen to restore them.
        ScarabGameCanvas.setScore(canvas, 123);
        ScarabGameCanvas.setChainsMade(canvas, 1);
        // Taken just before the pause; the restored time limit may differ by one second, as the
        // clock can tick between readings.
        int secondsLeft = ScarabGameCanvas.endTime(canvas) - seconds();
        press(SOFT_RIGHT);
        waitForState(1);
        restartAndContinue();
        waitForState(9);
        assertEquals(1, ScarabGameCanvas.level(canvas));
        assertEquals(123, ScarabGameCanvas.score(canvas));
        assertEquals(1, ScarabGameCanvas.chainsMade(canvas));
        assertTrue(Math.abs(ScarabGameCanvas.timeLimit(canvas) - secondsLeft) <= 1);
    }

    @Test
    public void continueReadsEveryByteOfTheSaveAndOpensTheNextLevelOfAFinishedOne() throws Exception {
        startGame();
        // Every value here is larger than a byte holds, so a field read back from fewer bytes than
        // the game writes would not compare equal.
        ScarabGameCanvas.setLevel(canvas, 300);
        ScarabGameCanvas.setChainsMade(canvas, 300);
        ScarabGameCanvas.setScore(canvas, 70000);
        ScarabGameCanvas.setEndTime(canvas, seconds() + 70000);
        canvas.saveGame(true);
        restartAndContinue();
        waitForState(9);
        assertEquals(300, ScarabGameCanvas.level(canvas));
        assertEquals(300, ScarabGameCanvas.chainsMade(canvas));
        assertEquals(70000, ScarabGameCanvas.score(canvas));
        assertTrue(Math.abs(ScarabGameCanvas.timeLimit(canvas) - 70000) <= 1);
        // With the level marked complete, continuing opens the next level instead; 302 * 30 = 9060
        // follows the (level + 1) * 30 seconds seen as 60 for level 1 and 90 for level 2.
        ScarabGameCanvas.setLevelComplete(canvas, true);
        canvas.saveGame(true);
        restartAndContinue();
        waitFor("next level", () -> ScarabGameCanvas.level(canvas) == 301);
        assertEquals(302 * 30, ScarabGameCanvas.timeLimit(canvas));
    }

    @Test
    public void optionsAreSavedAndReadBackOnTheNextStart() throws Exception {
        startGame();
        // The choices below leave sound level 0, vibration off and difficulty -1 (the third item
        // of the difficulty menu), and startGame(false) then checks them loaded from the kept
        // stores.
        choose(2);
        choose(0);
        waitFor("volume menu", () -> canvas.menu == 4);
        assertEquals(2, canvas.option);
        choose(0);
        choose(1);
        choose(1);
        choose(2);
        waitFor("difficulty menu", () -> canvas.menu == 6);
        choose(2);
        waitFor("options menu", () -> canvas.menu == 3);
        startGame(false);
        assertEquals(0, ScarabGameCanvas.soundLevel(canvas));
        assertFalse(ScarabGameCanvas.isVibrationOn(canvas));
        assertEquals(-1, ScarabGameCanvas.difficulty(canvas));
    }

    @Test
    public void difficultyAsksFirstWhileAGameCanBeContinued() throws Exception {
        startGame();
        startNewGame();
        press(SOFT_RIGHT);
        waitForState(1);
        choose(4);
        choose(1);
        choose(2);
        choose(2);
        waitFor("confirmation", () -> canvas.menu == 7);
        // The pixel wait holds the answer back until the banner of the confirmation screen is
        // drawn.
        waitFor("the lose banner", () -> pixel(120, 42) == 0xffc80000);
        // Item 1 lets the difficulty menu open and drops the saved game: continue gets its star
        // again and the record's first byte is 0.
        choose(1);
        waitFor("difficulty menu", () -> canvas.menu == 6);
        assertEquals("*CONTINUE", ScarabGameCanvas.continueMenu(canvas)[1]);
        assertEquals(0, savedRecord()[0]);
    }

    @Test
    public void exitAsksAndYesStopsTheGame() throws Exception {
        startGame();
        // Item 0 of the exit question goes back to the main menu with the game still running; item
        // 1 below stops it.
        choose(5);
        choose(0);
        waitFor("main menu", () -> canvas.menu == 0);
        assertTrue(ScarabGameCanvas.isRunning(canvas));
        Object midlet = MIDletBridge.getCurrentMIDlet();
        choose(5);
        choose(1);
        waitFor("game stopped", () -> !ScarabGameCanvas.isRunning(canvas));
        // a running task would turn this unknown state into a new game
        ScarabGameCanvas.setState(canvas, 99);
        Thread.sleep(200);
        assertEquals(99, state());
        // The current MIDlet is no longer the one captured before the exit, so the MIDlet itself
        // was left.
        assertFalse(midlet == MIDletBridge.getCurrentMIDlet());
    }

    /** Starts the MIDlet again on the same record stores and picks START, CONTINUE. */
    void restartAndContinue() throws Exception {
        // Keeping the record stores means CONTINUE loads the save the previous run wrote.
        startGame(false);
        choose(0);
        choose(1);
    }
}
