/*
 * Checks the help pages with their tutorial, the three credit pages, and the wallpaper gallery
 * opened from the main menu and from the pause menu. page() turns the resting position of the
 * sliding panel into a page number, so each test can press LEFT and RIGHT and read where it
 * landed. The gallery test first unlocks a wallpaper by ending level 5, then restarts to see the
 * unlock kept.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Help with its tutorial, the credits, and the wallpaper gallery. */
public class ScreensTest extends GameTestBase {

    /** The page shown, from 0, once the sliding pages have come to rest. */
    int page() throws InterruptedException {
        // A one-element array so the lambda can keep the previous reading between calls.
        int[] x = {Integer.MIN_VALUE};
        waitFor("pages at rest", () -> {
            int now = ScarabGameCanvas.panelSprite(canvas).getRefPixelX();
            // At rest means the same x on two readings 40 ms apart, at a page stop: pages are 240
            // wide around centre 120, so x = -1320 gives (120 + 1320) / 240 = page 6.
            boolean still = now == x[0] && (120 - now) % 240 == 0;
            x[0] = now;
            try {
                Thread.sleep(40);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            return still;
        });
        return (120 - x[0]) / 240;
    }

    @Test
    public void helpPagesReachTheTutorialAndTheLastPage() throws Exception {
        startGame();
        choose(3);
        waitForState(7);
        // LEFT on the first page stays on page 0.
        press(LEFT);
        assertEquals(0, page());
        for (int i = 0; i < 6; i++) {
            press(RIGHT);
        }
        assertEquals(6, page());
        // the scripted cursor walks to its twelfth cell and pushes a jewel into the empty one
        waitFor("first tutorial push", () -> ScarabGameCanvas.incomingJewels(canvas)[2] == 2);
        // Two RIGHTs from page 6 stop at 7, the last page, as the spare press moves no further.
        press(RIGHT);
        press(RIGHT);
        assertEquals(7, page());
        press(FIRE);
        waitForState(1);
        // Leaving help sets the tutorial's jewel arrays back to -1.
        assertEquals(-1, ScarabGameCanvas.incomingJewels(canvas)[2]);
        assertEquals(-1, ScarabGameCanvas.shiftedJewels(canvas)[1][2]);
    }

    @Test
    public void aboutShowsThreePages() throws Exception {
        startGame();
        choose(4);
        waitForState(6);
        // Three RIGHTs from the first page stop at page 2, the last of three.
        press(RIGHT);
        press(RIGHT);
        press(RIGHT);
        assertEquals(2, page());
        press(LEFT);
        assertEquals(1, page());
        press(FIRE);
        waitForState(1);
        assertEquals(0, canvas.menu);
    }

    @Test
    public void levelFiveUnlocksTheFirstWallpaperForGood() throws Exception {
        startGame();
        startNewGame();
        // Level 5 with five chains made, so the one chain of the push makes the level + 1 = 6
        // chains that end it.
        ScarabGameCanvas.setLevel(canvas, 5);
        ScarabGameCanvas.setChainsMade(canvas, 5);
        PlayTest.pushIntoColumnChain(this);
        waitForState(8);
        waitFor("unlock", () -> ScarabGameCanvas.isWallpaperUnlocked(canvas));
        // The restart shows the unlock was stored, with only the first wallpaper open.
        startGame(false);
        assertTrue(ScarabGameCanvas.unlockedImages(canvas)[0]);
        assertFalse(ScarabGameCanvas.unlockedImages(canvas)[1]);
        choose(1);
        waitForState(10);
        Gallery gallery = ScarabGameCanvas.gallery(canvas);
        // FIRE on the unlocked first thumbnail opens it in full view; SOFT_LEFT returns to the
        // thumbnails.
        press(FIRE);
        assertFalse(gallery.isThumbnailMode());
        press(SOFT_LEFT);
        assertTrue(gallery.isThumbnailMode());
        press(RIGHT);
        press(FIRE);
        assertTrue("the second wallpaper is locked", gallery.isThumbnailMode());
        // Four more RIGHTs from the second thumbnail wrap the selection back to the first.
        for (int i = 0; i < 4; i++) {
            press(RIGHT);
        }
        press(FIRE);
        assertFalse("the selection wrapped to the first", gallery.isThumbnailMode());
        // The first SOFT_LEFT leaves full view and the second leaves the gallery.
        press(SOFT_LEFT);
        press(SOFT_LEFT);
        waitForState(1);
        assertEquals(0, canvas.menu);
    }

    @Test
    public void theGalleryOfThePauseMenuReturnsToIt() throws Exception {
        startGame();
        startNewGame();
        press(SOFT_RIGHT);
        waitForState(1);
        // Item 1 of the pause menu opens the gallery, and SOFT_LEFT returns to the pause menu, not
        // the main menu.
        choose(1);
        waitForState(10);
        press(SOFT_LEFT);
        waitForState(1);
        assertEquals(1, canvas.menu);
    }
}
