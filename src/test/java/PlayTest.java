/*
 * Covers play on the board: the deal of a new game, cursor moves, pushes, chains with their
 * refills, and the end of a level. Each test starts a fresh MIDlet in play, lays out a board with
 * setBoard, pushes with the cursor and reads the board, score and saved record back.
 * pushIntoColumnChain and assertNoLine are static so that ScreensTest and BoardRulesTest use them
 * too.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

/** The jobs of play on the board: new game, moving, chains and the end of a level. */
public class PlayTest extends GameTestBase {

    /** A push of the jewel at column 1 of row 0 into the empty corner completes column 0 of 3s. */
    static final int[][] CHAIN_BOARD = {
        {0, 3, 4, 2},
        {3, 1, 1, 1},
        {3, 4, 2, 4},
        {3, 2, 4, 2}};

    /**
     * Every test begins in play on level 1 of a fresh start.
     */
    @Before
    public void play() throws Exception {
        startGame();
        startNewGame();
    }

    @Test
    public void newGameOpensLevelOneAndDealsABoardWithoutLines() throws Exception {
        assertEquals(1, ScarabGameCanvas.level(canvas));
        assertEquals(60, ScarabGameCanvas.timeLimit(canvas));
        // With no chains yet this is 2 at level 1; the last-chain test below sets one chain made
        // and a single chain then ends the level.
        assertEquals(2, ScarabGameCanvas.level(canvas) + 1 - ScarabGameCanvas.chainsMade(canvas));
        int empty = 0;
        int[][] rows = board();
        for (int[] row : rows) {
            for (int cell : row) {
                assertTrue("cell " + cell, cell >= 0 && cell <= 4);
                empty += cell == 0 ? 1 : 0;
            }
        }
        // Exactly one empty cell, and no obstacle, since every cell lies within 0 to 4.
        assertEquals(1, empty);
        assertNoLine(rows);
    }

    @Test
    public void arrowsWrapAndFireSlidesTheJewelsTowardTheEmptyCell() throws Exception {
        setBoard(new int[][] {{1, 2, 3, 0}, {2, 3, 4, 1}, {3, 4, 1, 2}, {4, 1, 2, 3}});
        moveCursorTo(0, 0);
        // LEFT from column 0 and UP from row 0 wrap to column 3 and row 3.
        press(LEFT);
        press(UP);
        assertEquals(3, ScarabGameCanvas.cursorColumn(canvas));
        assertEquals(3, ScarabGameCanvas.cursorRow(canvas));
        press(RIGHT);
        press(DOWN);
        assertEquals(0, ScarabGameCanvas.cursorColumn(canvas));
        assertEquals(0, ScarabGameCanvas.cursorRow(canvas));
        // At (0, 0), in the empty cell's row, FIRE slides 1, 2, 3 one step right and the empty
        // cell ends in column 0.
        press(FIRE);
        waitForState(18);
        assertArrayEquals(new int[] {0, 1, 2, 3}, board()[0]);
    }

    @Test
    public void noPushPastAnObstacleNorFromOutsideTheEmptyCellsLines() throws Exception {
        // The 44 between the cursor's column 0 and the empty column 3 blocks the first push; cell
        // (1, 2) shares neither row 0 nor column 3 with the empty cell, so the second push has no
        // line to slide along.
        int[][] rows = {{1, 44, 3, 0}, {2, 3, 4, 1}, {3, 4, 1, 2}, {4, 1, 2, 3}};
        setBoard(rows);
        moveCursorTo(0, 0);
        press(FIRE);
        moveCursorTo(1, 2);
        press(FIRE);
        // Gives a refused push time to show any change before the board is compared.
        Thread.sleep(100);
        assertEquals(18, state());
        assertArrayEquals(rows, board());
    }

    @Test
    public void aChainScoresCountsAndRefillsAndARefillChainScoresAgain() throws Exception {
        // With level + 1 chains to make, level 2 needs three, so the two chains here leave the
        // level running.
        ScarabGameCanvas.setLevel(canvas, 2);
        ScarabGameCanvas.setJewelKinds(canvas, 1); // every refill comes as 2, 1, 1, 1
        java.util.List<Integer> winSounds = statesAtStart(1);
        pushIntoColumnChain(this);
        waitFor("two chains", () -> ScarabGameCanvas.chainsMade(canvas) == 2);
        waitForState(18);
        // the push's chain sounds as the slide ends, the refill's as the refill ends
        assertEquals("[15, 17]", winSounds.toString());
        // 3s score 6 * 10; the refilled column 0 completes row 1 of 1s, 6 * 5 more
        assertEquals(90, ScarabGameCanvas.score(canvas));
        // column 0 came back as 2, 1, 1, 1; then row 1 is cleared, row 0 slides down into it
        // and the new jewels fill row 0
        assertArrayEquals(new int[][] {{2, 1, 1, 1}, {2, 0, 4, 2}, {1, 4, 2, 4}, {1, 2, 4, 2}}, board());
    }

    @Test
    public void theLastChainEndsTheLevelBanksTheTimeBonusAndOpensTheNext() throws Exception {
        ScarabGameCanvas.setChainsMade(canvas, 1);
        // Ten seconds left puts the bonus at 30, 3 points a second; the 27 to 30 range allows for
        // seconds lost before the bank.
        ScarabGameCanvas.setEndTime(canvas, seconds() + 10);
        pushIntoColumnChain(this);
        waitForState(8);
        byte[] saved = savedRecord();
        // Bytes 2 and 4 match the two chains made and the 60 points scored, and bit 0x20 of byte
        // 10 is set.
        assertEquals(1, saved[0]);
        assertEquals(2, saved[2]);
        assertEquals(60, saved[4]);
        assertEquals(0x20, saved[10] & 0x20);
        pressOk();
        waitForState(9);
        int bonus = ScarabGameCanvas.score(canvas) - 60;
        assertTrue("bonus " + bonus, bonus >= 27 && bonus <= 30);
        waitFor("next level", () -> ScarabGameCanvas.level(canvas) == 2);
        assertEquals(90, ScarabGameCanvas.timeLimit(canvas));
    }

    @Test
    public void resumingThePausedLevelEndStartsItsMusicAgain() throws Exception {
        ScarabGameCanvas.setChainsMade(canvas, 1);
        pushIntoColumnChain(this);
        // Pausing in state 14 and resuming must start the level-end music again.
        waitForState(14);
        press(SOFT_RIGHT);
        waitForState(1);
        // Player 0 is wrapped only after the pause, so the first start it notes comes from the
        // resume.
        java.util.List<Integer> music = statesAtStart(0);
        choose(0);
        waitForState(8);
        assertEquals("music started in states", 14, (int) music.get(0));
    }

    /** Lays out CHAIN_BOARD and pushes the jewel that completes its column 0. */
    static void pushIntoColumnChain(GameTestBase test) throws InterruptedException {
        test.setBoard(CHAIN_BOARD);
        // Column 1 of row 0 sits next to the empty corner at column 0, so FIRE slides the 3 left
        // into it and column 0 becomes all 3s.
        test.moveCursorTo(1, 0);
        test.press(FIRE);
    }

    /**
     * Checks row i and column i together for each i, failing when all four cells of either equal
     * its first.
     */
    static void assertNoLine(int[][] rows) {
        for (int i = 0; i < 4; i++) {
            boolean row = true;
            boolean col = true;
            for (int j = 1; j < 4; j++) {
                row &= rows[i][j] == rows[i][0];
                col &= rows[j][i] == rows[0][i];
            }
            assertTrue("line " + i, !row && !col);
        }
    }
}
