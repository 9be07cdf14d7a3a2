/*
 * Checks the name entry that follows a scored game, reached through loseWithScore, and the
 * five-entry high score table read back with loadScores. Names are typed phone-style with the
 * digit keys, and the table is seeded through submitScore to check ranking and that it survives a
 * restart.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The name entry after a scored game and the high score table. */
public class HighScoreTest extends GameTestBase {

    /**
     * MIDP key codes of the digit keys are their character values, so these are KEY_NUM2 and
     * KEY_NUM7.
     */
    static final int KEY_2 = '2', KEY_7 = '7';

    /** Plays a new game that ends on time with the given score, up to OK on the game-over screen. */
    void loseWithScore(int score) throws Exception {
        startNewGame();
        ScarabGameCanvas.setScore(canvas, score);
        ScarabGameCanvas.setEndTime(canvas, seconds() - 1);
        waitForState(12);
        Thread.sleep(1500);
        press(FIRE);
    }

    @Test
    public void aScoredGameTakesANameTypedWithTheDigitKeys() throws Exception {
        startGame();
        loseWithScore(250);
        waitForState(5);
        press(FIRE);
        assertTrue(ScarabGameCanvas.isEnteringName(canvas));
        // Two presses of 2 give B; after RIGHT, one 7 gives P; after RIGHT again, two presses of 7
        // give Q, spelling BPQ.
        press(KEY_2);
        press(KEY_2);
        press(RIGHT);
        press(KEY_7);
        press(RIGHT);
        press(KEY_7);
        press(KEY_7);
        assertEquals("BPQ", name());
        // SOFT_LEFT takes back the last letter.
        press(SOFT_LEFT);
        assertEquals("BP", name());
        press(FIRE);
        waitForState(2);
        int[] scores = new int[5];
        // Stored names come back padded with spaces to six characters.
        assertEquals("BP    ", canvas.loadScores(scores)[0]);
        assertEquals(250, scores[0]);
    }

    @Test
    public void theTableRanksTheNewScoreKeepsItAndOkReturnsToTheMenu() throws Exception {
        startGame();
        // Seeds 500 down to 100, named from 'A' + score / 100: F, E, D, C and B.
        for (int score = 500; score > 0; score -= 100) {
            ScarabGameCanvas.setScore(canvas, score);
            ScarabGameCanvas.playerName(canvas)[0] = (char) ('A' + score / 100);
            canvas.submitScore();
        }
        loseWithScore(250);
        waitForState(5);
        press(KEY_7);
        press(FIRE);
        waitForState(2);
        Thread.sleep(1500);
        assertEquals(2, state());
        press(FIRE);
        waitForState(1);
        assertEquals(0, canvas.menu);
        startGame(false);
        int[] scores = new int[5];
        String[] names = canvas.loadScores(scores);
        // 250 ranks fourth, so the seeded 100 drops out of the table.
        assertArrayEquals(new int[] {500, 400, 300, 250, 200}, scores);
        // P from the single press of 7; C is the seeded 200, pushed to fifth.
        assertEquals('P', names[3].charAt(0));
        assertEquals('C', names[4].charAt(0));
    }

    String name() {
        return new String(ScarabGameCanvas.playerName(canvas), 0, ScarabGameCanvas.nameCursor(canvas));
    }
}
