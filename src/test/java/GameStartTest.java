/*
 * Checks that the intro ends on the main menu and that DOWN twice then FIRE opens the options
 * menu.
 */
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class GameStartTest extends GameTestBase {

    @Test
    public void introEndsOnTheMainMenuWhichAnswersKeys() throws Exception {
        startGame();
        assertEquals(0, canvas.menu);
        press(DOWN);
        press(DOWN);
        assertEquals(2, canvas.option);
        press(FIRE);
        waitFor("options menu", () -> canvas.menu == 3);
    }
}
