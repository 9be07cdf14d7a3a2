import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The rules a new board is dealt by, checked from the main menu where nothing else draws it. */
public class BoardRulesTest extends GameTestBase {

    @Test
    public void newBoardsHaveNoFullLineAndCoverEachJewelOnce() throws Exception {
        startGame();
        // Player 1 is wrapped so that any start of it while the boards are dealt is recorded;
        // dealing alone must sound no win.
        java.util.List<Integer> winSounds = statesAtStart(1);
        // System.out is swapped for a buffer so that what the game prints while dealing can be
        // checked, and it is restored in finally so a failing deal leaves later tests printing as
        // usual.
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream printed = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(printed, true));
        try {
            deal();
        } finally {
            System.setOut(out);
        }
        // a board dealt again inside the deal is covered once, with no tile past the sheet
        assertFalse(printed.toString().contains("big trouble"));
        assertEquals("win sounds while dealing", 0, winSounds.size());
    }

    void deal() {
        // Levels cycle 1 to 30, so deal 31 is dealt at level 2 again.
        for (int deal = 0; deal < 3000; deal++) {
            ScarabGameCanvas.setLevel(canvas, 1 + deal % 30);
            canvas.newGame();
            int[][] rows = board();
            for (int[] row : rows) {
                for (int col = 0; col < 4; col++) {
                    // jewels are dealt covered, 24 above their value, and uncovered as the board flies in
                    assertTrue("cell " + row[col] + " level " + ScarabGameCanvas.level(canvas), row[col] == 0 || row[col] == 44 || row[col] >= 25 && row[col] <= 28);
                    // A covered 27 becomes 3, and empty (0) and obstacle (44) cells stay as they
                    // are, so assertNoLine compares jewel values.
                    row[col] = row[col] == 0 || row[col] == 44 ? row[col] : row[col] - 24;
                }
            }
            PlayTest.assertNoLine(rows);
        }
    }

    @Test
    public void obstaclesComeFromLevelFive() throws Exception {
        startGame();
        ScarabGameCanvas.setLevel(canvas, 4);
        canvas.newGame();
        // Level 4 deals no obstacle cell and level 5 deals exactly one.
        assertEquals(0, count(44));
        ScarabGameCanvas.setLevel(canvas, 5);
        canvas.newGame();
        assertEquals(1, count(44));
    }

    int count(int value) {
        int n = 0;
        for (int[] row : board()) {
            for (int cell : row) {
                n += cell == value ? 1 : 0;
            }
        }
        return n;
    }
}
