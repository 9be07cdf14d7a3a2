/*
 * Draws one frame of the game on each timer tick and moves a state machine forward. The state
 * number, sprites, board, score and players all live on the canvas and are read through its static
 * accessors. run first checks that the canvas is shown and running. One switch branch then paints
 * the current screen, eases sprites toward their targets, reads keys and may set the next state.
 * The play loop runs fly-in 13, play 18, slide 15, chain flash 16, refill 17, level fade 14, bonus
 * count 8 and back to the level screen 9. The fields frameCounter and introSteps are reused by
 * several states with different meanings; after the switch, states 15 and above get a score and
 * timer bar, flushGraphics shows the frame, and the task cancels itself once the canvas stops
 * running.
 */
import java.io.IOException;
import java.util.TimerTask;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.GameCanvas;
import javax.microedition.lcdui.game.Sprite;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * Extends TimerTask so a java.util.Timer can call run again and again. This class keeps only
 * animation counters and a few cached images and sprites; everything that input handling also
 * touches is held by the canvas.
 */
final class GameRenderTask extends TimerTask {
	
	/**
	 * Player names returned by canvas.loadScores. A null value tells state 2 to load the table on
	 * its next tick, so every path into state 2 sets it back to null first.
	 */
	private String[] rowLabels;
	
	/**
	 * Five scores filled in place by loadScores, one per table row. State 2 draws a row only when
	 * its value is above zero, so empty slots in the table stay blank.
	 */
	private int[] rowValues;
	
	/**
	 * First half of the game-over banner, a Sprite cut into 200 by 80 frames of "/go.png" with its
	 * reference pixel at the centre (100, 40). It is created only in the time-out branch of state
	 * 18, which also places it off screen before state 12 moves it in.
	 */
	private Sprite gameOverSprite;
	
	/**
	 * Second half of the banner, built from the same image but showing frame 1. State 12 reads the
	 * input key only once this sprite has reached its resting point.
	 */
	private Sprite gameOverSprite2;
	
	/**
	 * Logo drawn centred during the first 39 intro ticks; on tick 71 it is replaced by
	 * "/splash.png", which is drawn until the menu opens.
	 */
	private Image logoImage;
	
	/**
	 * Image drawn as a vertical strip during the intro, then replaced on tick 71 and set to null
	 * on tick 120. The menu's confirmation view loads "/lose.png" into it when it finds it null.
	 */
	private Image tileImage;
	
	/**
	 * Shared tick counter whose meaning depends on the state: intro ticks in 0, a first-tick flag
	 * in 3, 4 and 9, the bonus count in 8, the fly-in and fade ticks in 13 and 14, and the flash
	 * step in 16.
	 */
	private int frameCounter;
	
	/**
	 * Shared small counter: strip repeats in the intro, the page index on the about and help
	 * screens, the bonus step in state 8, the flash countdown in state 16 and a scratch cell value
	 * in state 13.
	 */
	private int introSteps;
	
	/**
	 * Bonus target set when a level is finished in state 16: seconds left times 3, plus half of
	 * that product times the difficulty. With 12 seconds left and difficulty 1 it is 36 + 18 = 54.
	 */
	private int bonusLimit;
	
	/**
	 * Position in the scripted help demo on page 6. Values 0 to 20 index the cursor path, 21 to 32
	 * run the closing jewel animation, and 33 or more moves the help to page 7.
	 */
	private int tutorialStep;
	
	/**
	 * Canvas that owns all game state; every branch of run reads and writes through it.
	 */
	private final ScarabGameCanvas canvas;

	/**
	 * Loads the two intro images. A failed load only prints the stack trace and leaves the field
	 * null.
	 */
	public GameRenderTask(ScarabGameCanvas canvas) {
		this.canvas = canvas;
		rowLabels = null;
		rowValues = new int[5];
		gameOverSprite = null;
		gameOverSprite2 = null;
		logoImage = null;
		tileImage = null;
		// Number of times the strip is drawn on the first intro tick. It drops by one per tick, so
		// tick 1 draws 20 passes, tick 20 draws one, and ticks 21 to 39 draw none.
		introSteps = 20;
		try {
			logoImage = Image.createImage("/lg.png");
			tileImage = Image.createImage("/b.png");
		}
		catch (IOException ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Paints exactly one frame per call. Sprites move a little each call, and state changes take
	 * effect on the next call, because the switch runs once per tick.
	 */
	public final void run() {
		// While another screen is shown, the tick is skipped without drawing, but the timer keeps
		// calling run.
		if (!canvas.isShown())
			return;
		// Once the canvas reports it is no longer running, the else branch cancels this task, so
		// the timer stops calling run.
		if (ScarabGameCanvas.isRunning(canvas)) {
			
			switch (ScarabGameCanvas.getState(canvas)) {
				case 0:
					// intro and splash screens
					frameCounter++;
					// Ticks 1 to 39 draw the logo centred (anchor 3 is HCENTER|VCENTER) and then
					// the strip image down the centre column every 20 px. With a 320 px screen
					// that is 16 copies at y 0 to 300, drawn introSteps times over the same spots.
					if (frameCounter < 40) {
						ScarabGameCanvas.graphics(canvas).drawImage(logoImage, ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
						for (int i = introSteps; i > 0; i--) {
							for (int row = 0; row < ScarabGameCanvas.screenHeight(canvas) / 20; row++)
								ScarabGameCanvas.graphics(canvas).drawImage(tileImage, ScarabGameCanvas.screenWidth(canvas) / 2, row * 20, 17);

						}

						introSteps--;
						break;
					}
					// Ticks 40 to 70 draw only the strip column, with no background, on top of
					// whatever the previous frames left on screen.
					if (frameCounter >= 40 && frameCounter <= 70) {
						for (int row = 0; row < ScarabGameCanvas.screenHeight(canvas) / 20; row++)
							ScarabGameCanvas.graphics(canvas).drawImage(tileImage, ScarabGameCanvas.screenWidth(canvas) / 2, row * 20, 17);

						break;
					}
					// Tick 71 swaps both images and parks the jewel sprite's reference pixel at
					// the bottom-left corner. It draws nothing, so the previous frame stays on
					// screen for one more tick.
					if (frameCounter == 71) {
						try {
							logoImage = Image.createImage("/splash.png");
							tileImage = Image.createImage("/playboylogo.png");
						}
						catch (IOException ex) {
							System.out.println("cant create titleImage " + ex);
							ex.printStackTrace();
						}
						ScarabGameCanvas.jewelSprite(canvas).setRefPixelPosition(0, ScarabGameCanvas.screenHeight(canvas));
						break;
					}
					// Ticks 72 to 119 draw the splash centred. At tick 120 the counters are
					// cleared and the menu state begins.
					ScarabGameCanvas.graphics(canvas).drawImage(logoImage, ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
					// frameCounter goes back to 0 here because states 3 and 9 use 0 as the sign of
					// a fresh level. introSteps goes back to 0 because the about and help screens
					// use it as their first page.
					if (frameCounter == 120) {
						frameCounter = 0;
						introSteps = 0;
						// The intro's image is dropped, so the confirmation loads its lose image.
						tileImage = null;
						ScarabGameCanvas.setBackground(canvas, ScarabGameCanvas.menuBackground(canvas));
						canvas.menu = 0;
						ScarabGameCanvas.setState(canvas, 1);
						ScarabGameCanvas.setKeyAction(canvas, 0);
						// Builds the gallery once from the unlocked image list and screen size;
						// states 8 and 10 later reach it through the canvas.
						ScarabGameCanvas.setGallery(canvas, new Gallery(ScarabGameCanvas.unlockedImages(canvas), ScarabGameCanvas.screenWidth(canvas), ScarabGameCanvas.screenHeight(canvas)));
					}
					break;
				case 1:
					// main menu
					introSteps = 0;
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// For menu 7 the OK sprite eases toward the screen centre, 45 px above
					// topMargin. Each tick moves it by distance/5 + 1, which never overshoots and
					// lands exactly. From x 0 toward 120 it goes 25, 45, 61, 73 and on until it
					// stops at 120.
					if (this.canvas.menu == 7) {
						int x = ScarabGameCanvas.okSprite(canvas).getRefPixelX();
						int targetX = ScarabGameCanvas.screenWidth(canvas) / 2;
						if (x < targetX) {
							x += (targetX - x) / 5 + 1;
						} else if (x > targetX) {
							x -= (x - targetX) / 5 + 1;
						}
						int y = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
						int targetY = ScarabGameCanvas.topMargin(canvas) - 45;
						if (y < targetY) {
							y += (targetY - y) / 5 + 1;
						} else if (y > targetY) {
							y -= (y - targetY) / 5 + 1;
						}
						ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(x, y);
						// During either confirmation the image is drawn top-centred (anchor 17) at
						// y 40, under the OK sprite that is painted after it.
						if (ScarabGameCanvas.isConfirmingNewGame(canvas) || ScarabGameCanvas.isConfirmingDifficulty(canvas)) {
							// The intro ends with tileImage null, so the lose image is loaded on the
							// first confirmation.
							if (tileImage == null) {
								try {
									tileImage = Image.createImage("/lose.png");
								}
								catch (IOException ex) {
									ex.printStackTrace();
								}
							}
							ScarabGameCanvas.graphics(canvas).drawImage(tileImage, ScarabGameCanvas.screenWidth(canvas) / 2, 40, 17);
						}
						// Frame 1 of the OK sprite is the menu 7 version; the paused view below
						// uses frame 2.
						ScarabGameCanvas.okSprite(canvas).setFrame(1);
						ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					} else if (ScarabGameCanvas.isPaused(canvas)) {
						int y = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
						int targetY = ScarabGameCanvas.topMargin(canvas) - 45;
						if (y < targetY) {
							y += (targetY - y) / 5 + 1;
						} else if (y > targetY) {
							y -= (y - targetY) / 5 + 1;
						}
						ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, y);
						ScarabGameCanvas.okSprite(canvas).setFrame(2);
						ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					}
					// updateMenu runs after the sprites are drawn, so whatever it paints appears
					// on top of them.
					canvas.updateMenu();
					break;
				case 2: {
					// high score table
					ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
					// The first tick in the table state only loads the scores, sets black as the
					// colour and picks panel frame 1, then returns without drawing. The table
					// appears from the second tick.
					if (rowLabels == null) {
						rowLabels = canvas.loadScores(rowValues);
						ScarabGameCanvas.graphics(canvas).setColor(0);
						ScarabGameCanvas.panelSprite(canvas).setFrame(1);
						break;
					}
					// The panel eases toward the centre at topMargin + 20 with the same distance/5
					// + 1 step, so it slides in from wherever the last state left it.
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					int x = ScarabGameCanvas.panelSprite(canvas).getRefPixelX();
					int targetX = ScarabGameCanvas.screenWidth(canvas) / 2;
					if (x < targetX) {
						x += (targetX - x) / 5 + 1;
					} else if (x > targetX) {
						x -= (x - targetX) / 5 + 1;
					}
					int y = ScarabGameCanvas.panelSprite(canvas).getRefPixelY();
					int targetY = ScarabGameCanvas.topMargin(canvas) + 20;
					if (y < targetY) {
						y += (targetY - y) / 5 + 1;
					} else if (y > targetY) {
						y -= (y - targetY) / 5 + 1;
					}
					ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(x, y);
					ScarabGameCanvas.panelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					canvas.drawBox(20, 130, 9, 7);
					// Each row puts the name left-anchored (anchor 20, TOP|LEFT) at x 30 and the
					// score right-anchored (anchor 24, TOP|RIGHT) at x 200. Rows sit 20 px apart
					// from y 140, so row 4 is at y 220.
					for (int row = 0; row < 5; row++)
						if (rowValues[row] > 0) {
							ScarabGameCanvas.graphics(canvas).drawString(rowLabels[row], 30, 140 + row * 20, 20);
							ScarabGameCanvas.graphics(canvas).drawString("" + rowValues[row], 200, 140 + row * 20, 24);
						}

					// The OK sprite eases down to 20 px above the bottom edge; the key check below
					// waits until it gets there.
					int okY = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
					int okTargetY = ScarabGameCanvas.screenHeight(canvas) - 20;
					if (okY < okTargetY) {
						okY += (okTargetY - okY) / 5 + 1;
					} else if (okY > okTargetY) {
						okY -= (okY - okTargetY) / 5 + 1;
					}
					ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, okY);
					ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// FIRE is accepted only once the OK button has settled.
					if (okY == okTargetY && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
						// Leaving the table resets the option, pause flag and menu index, restores
						// the menu background, and clears rowLabels so the next visit reloads the
						// scores.
						canvas.option = 0;
						ScarabGameCanvas.setPaused(canvas, false);
						ScarabGameCanvas.setBackground(canvas, ScarabGameCanvas.menuBackground(canvas));
						canvas.menu = 0;
						ScarabGameCanvas.setState(canvas, 1);
						rowLabels = null;
						ScarabGameCanvas.setKeyAction(canvas, 0);
						break;
					}
					// getKeyStates clears the latched key presses on each call, so a press made
					// while the OK sprite is still moving is dropped instead of closing the table
					// once it settles.
					canvas.getKeyStates();
					break;
				}
				case 3:
					// new game, continues into the level screen
					ScarabGameCanvas.setLevel(canvas, 0);
					ScarabGameCanvas.setJewelKinds(canvas, 3);
					ScarabGameCanvas.setScore(canvas, 0);
					frameCounter = 0;
				case 9: {
					// level info screen
					ScarabGameCanvas.setWallpaperUnlocked(canvas, false);
					// Starts the music only if it is not already playing.
					if (ScarabGameCanvas.soundLevel(canvas) > 0 && ScarabGameCanvas.players(canvas)[0].getState() != Player.STARTED)
						try {
							ScarabGameCanvas.players(canvas)[0].start();
						}
						catch (MediaException ex) {
							ex.printStackTrace();
						}
					// A counter of 0 means the level is being entered. The canvas moves to the
					// next level, and the time limit becomes (level + 1) * 30 seconds, so level 2
					// gets 90. The time factor is timeLimit / 4 * difficulty with integer
					// division: 90 / 4 = 22, times difficulty 2 gives 44.
					if (frameCounter == 0) {
						ScarabGameCanvas.nextLevel(canvas);
						ScarabGameCanvas.setTimeLimit(canvas, (ScarabGameCanvas.level(canvas) + 1) * 30);
						ScarabGameCanvas.setTimeFactor(canvas, (ScarabGameCanvas.timeLimit(canvas) / 4) * ScarabGameCanvas.difficulty(canvas));
						ScarabGameCanvas.setChainsMade(canvas, 0);
						frameCounter++;
						// newGame runs after the level and time are set. The panel and OK sprite
						// are then reset to their start positions so they ease in on the following
						// ticks.
						canvas.newGame();
						ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2);
						ScarabGameCanvas.panelSprite(canvas).setFrame(0);
						ScarabGameCanvas.okSprite(canvas).setFrame(0);
						ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, 0);
						// Switching to state 9 keeps a state 3 entry from resetting level and
						// score again on the next tick, since only the case 3 label does that
						// before falling through.
						ScarabGameCanvas.setState(canvas, 9);
						ScarabGameCanvas.setLevelComplete(canvas, false);
						ScarabGameCanvas.setKeyAction(canvas, 0);
					} else {
						// Each later tick draws the level panel; frameCounter keeps counting but
						// is only compared with 0 here.
						frameCounter++;
						ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
						int x = ScarabGameCanvas.panelSprite(canvas).getRefPixelX();
						int targetX = ScarabGameCanvas.screenWidth(canvas) / 2;
						if (x < targetX)
							x += (targetX - x) / 5 + 1;
						else if (x > targetX)
							x -= (x - targetX) / 5 + 1;
						int y = ScarabGameCanvas.panelSprite(canvas).getRefPixelY();
						int targetY = ScarabGameCanvas.topMargin(canvas) + 40;
						if (y < targetY)
							y += (targetY - y) / 5 + 1;
						else if (y > targetY)
							y -= (y - targetY) / 5 + 1;
						ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(x, y);
						ScarabGameCanvas.panelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						canvas.drawBox(20, 110, 9, 8);
						ScarabGameCanvas.drawText(canvas, "LEVEL", 100, 140, false, ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.drawText(canvas, "TIME", 100, 180, false, ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.drawText(canvas, "MATCH", 100, 220, false, ScarabGameCanvas.boldFont(canvas));
						// Past level 300 the numbers are drawn further left, at x 150 and 110
						// instead of 170.
						if (ScarabGameCanvas.level(canvas) > 300) {
							ScarabGameCanvas.drawText(canvas, "" + ScarabGameCanvas.level(canvas), 150, 140, false, ScarabGameCanvas.boldFont(canvas));
							ScarabGameCanvas.drawText(canvas, "" + ScarabGameCanvas.timeLimit(canvas), 110, 180, false, ScarabGameCanvas.boldFont(canvas));
							// MATCH shows the chains still needed, (level + 1) - chainsMade. At
							// level 3 with one chain made it shows 3.
							ScarabGameCanvas.drawText(canvas, "" + ((ScarabGameCanvas.level(canvas) + 1) - ScarabGameCanvas.chainsMade(canvas)), 150, 220, false, ScarabGameCanvas.boldFont(canvas));
						} else {
							ScarabGameCanvas.drawText(canvas, "" + ScarabGameCanvas.level(canvas), 170, 140, false, ScarabGameCanvas.boldFont(canvas));
							ScarabGameCanvas.drawText(canvas, "" + ScarabGameCanvas.timeLimit(canvas), 170, 180, false, ScarabGameCanvas.boldFont(canvas));
							ScarabGameCanvas.drawText(canvas, "" + ((ScarabGameCanvas.level(canvas) + 1) - ScarabGameCanvas.chainsMade(canvas)), 170, 220, false, ScarabGameCanvas.boldFont(canvas));
						}
						int okY = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
						int okTargetY = ScarabGameCanvas.screenHeight(canvas) - 20;
						if (okY < okTargetY) {
							okY += (okTargetY - okY) / 5 + 1;
						} else if (okY > okTargetY) {
							okY -= (okY - okTargetY) / 5 + 1;
						}
						ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, okY);
						ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						// FIRE is only read once the OK sprite has settled. It stops the menu
						// music and starts the board fly-in in state 13 with a fresh counter and
						// the background for this level.
						if (okY == okTargetY && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
							try {
								ScarabGameCanvas.players(canvas)[0].stop();
							}
							catch (MediaException ex) {
								ex.printStackTrace();
							}
							ScarabGameCanvas.setState(canvas, 13);
							frameCounter = 0;
							ScarabGameCanvas.setKeyAction(canvas, 0);
							ScarabGameCanvas.setBackground(canvas, ScarabGameCanvas.levelBackground(canvas, ScarabGameCanvas.level(canvas)));
						} else {
							canvas.getKeyStates();
						}
					}
					break;
				}
				case 4: {
					// restore a saved game
					ScarabGameCanvas.setLevel(canvas, ScarabGameCanvas.saveData(canvas)[1] << 8 & 0xff00 | ScarabGameCanvas.saveData(canvas)[0] & 0xff);
					// Level 0 means there is no game to resume (state 18 saves level 0 when time
					// runs out), so a new game starts instead.
					if (ScarabGameCanvas.level(canvas) == 0) {
						ScarabGameCanvas.setState(canvas, 3);
						break;
					}
					// Bytes 2 and 3 hold chainsMade. Bytes 4 to 6 and 7 to 9 each hold a 24-bit
					// little-endian value, the score and the time limit.
					ScarabGameCanvas.setChainsMade(canvas, ScarabGameCanvas.saveData(canvas)[3] << 8 & 0xff00 | ScarabGameCanvas.saveData(canvas)[2] & 0xff);
					ScarabGameCanvas.setScore(canvas, ScarabGameCanvas.saveData(canvas)[6] << 16 & 0xff0000 | ScarabGameCanvas.saveData(canvas)[5] << 8 & 0xff00 | ScarabGameCanvas.saveData(canvas)[4] & 0xff);
					ScarabGameCanvas.setTimeLimit(canvas, ScarabGameCanvas.saveData(canvas)[9] << 16 & 0xff0000 | ScarabGameCanvas.saveData(canvas)[8] << 8 & 0xff00 | ScarabGameCanvas.saveData(canvas)[7] & 0xff);
					// The saved level counts as finished if bit 0x20 of byte 10 is set, or if
					// chainsMade - 1 already equals the level, the same test state 16 uses for
					// finishing a level.
					ScarabGameCanvas.setLevelComplete(canvas, (ScarabGameCanvas.saveData(canvas)[10] & 0x20) == 32 || ScarabGameCanvas.level(canvas) == ScarabGameCanvas.chainsMade(canvas) - 1);
					frameCounter = 0;
					// A finished level keeps frameCounter 0, so state 9 will move on to the next
					// level and call newGame. An unfinished one gets 1 and its board built here,
					// so state 9 skips its set-up branch and keeps the restored level and time
					// limit.
					if (ScarabGameCanvas.isLevelComplete(canvas)) {
						frameCounter = 0;
					} else {
						frameCounter = 1;
						canvas.newGame();
					}
					ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2);
					ScarabGameCanvas.panelSprite(canvas).setFrame(0);
					ScarabGameCanvas.okSprite(canvas).setFrame(0);
					ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, 0);
					ScarabGameCanvas.setState(canvas, 9);
					// Unlike state 9, this starts players[0] without checking whether it is
					// already playing.
					if (ScarabGameCanvas.soundLevel(canvas) > 0) {
						try {
							ScarabGameCanvas.players(canvas)[0].start();
						}
						catch (MediaException ex) {
							ex.printStackTrace();
						}
					}
					break;
				}
				case 5: {
					// name entry for a new high score
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The eased OK position is worked out every tick but only applied when entry
					// ends, so while typing the sprite stays where the last state left it and is
					// painted only after the first character.
					int okY = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
					int okTargetY = ScarabGameCanvas.screenHeight(canvas) - 20;
					if (okY < okTargetY) {
						okY += (okTargetY - okY) / 5 + 1;
					} else if (okY > okTargetY) {
						okY -= (okY - okTargetY) / 5 + 1;
					}
					// The box sits at the screen centre, 80 px left and 20 px up from it. The
					// prompt is top-centred (anchor 17) at topMargin, in black.
					canvas.drawBox(ScarabGameCanvas.screenWidth(canvas) / 2 - 80, ScarabGameCanvas.screenHeight(canvas) / 2 - 20, 7, 3);
					ScarabGameCanvas.graphics(canvas).setColor(0);
					ScarabGameCanvas.graphics(canvas).drawString("**ENTER YOUR NAME**", ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.topMargin(canvas), 17);
					if (ScarabGameCanvas.nameCursor(canvas) > 0)
						ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The name is drawn 60 px left of centre. The underscore marks the cursor 20
					// px per character further right, bottom-left anchored (anchor 36) at y 180,
					// so cursor 3 puts it at centre 0.
					ScarabGameCanvas.drawText(canvas, new String(ScarabGameCanvas.playerName(canvas)), ScarabGameCanvas.screenWidth(canvas) / 2 - 60, 160, true, ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.graphics(canvas).drawString("__", ScarabGameCanvas.screenWidth(canvas) / 2 - 60 + 20 * ScarabGameCanvas.nameCursor(canvas), 180, 36);
					// Entry ends when the canvas clears the entering-name flag. The score is then
					// submitted, the table is prepared with panel frame 1 and a null rowLabels so
					// it reloads, and the view moves to state 2.
					if (!ScarabGameCanvas.isEnteringName(canvas)) {
						canvas.submitScore();
						ScarabGameCanvas.setEnteringName(canvas, false);
						ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2);
						ScarabGameCanvas.panelSprite(canvas).setFrame(1);
						ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, okY);
						ScarabGameCanvas.okSprite(canvas).setFrame(0);
						rowLabels = null;
						ScarabGameCanvas.setState(canvas, 2);
						ScarabGameCanvas.setKeyAction(canvas, 0);
						// Drops the FIRE that ended the entry, so it does not close the table too.
						canvas.getKeyStates();
					}
					break;
				}
				case 6: {
					// about and credits pages
					int pageX = ScarabGameCanvas.panelSprite(canvas).getRefPixelX();
					int targetX = ScarabGameCanvas.screenWidth(canvas) / 2 - introSteps * ScarabGameCanvas.screenWidth(canvas);
					if (pageX < targetX) {
						pageX += (targetX - pageX) / 5 + 1;
					} else if (pageX > targetX) {
						pageX -= (pageX - targetX) / 5 + 1;
					}
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(pageX, 100);
					canvas.drawBox(ScarabGameCanvas.screenWidth(canvas) / 10 - 4, 40, 9, 10);
					// The arrows, BACK button and jewel decorations appear only once the page has
					// stopped. The left arrow is hidden on page 0 and the right one on page 2, the
					// last about page.
					if (pageX == targetX) {
						ScarabGameCanvas.graphics(canvas).setColor(0);
						if (introSteps != 0)
							ScarabGameCanvas.graphics(canvas).fillTriangle(30, 40 + ScarabGameCanvas.screenWidth(canvas) / 2, 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) - 10, 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) + 10);
						if (introSteps != 2)
							ScarabGameCanvas.graphics(canvas).fillTriangle(ScarabGameCanvas.screenWidth(canvas) - 20 - 10, 40 + ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenWidth(canvas) - 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) - 10, ScarabGameCanvas.screenWidth(canvas) - 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) + 10);
						ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.buttonImages(canvas)[1], ScarabGameCanvas.screenWidth(canvas) / 2, 150 + ScarabGameCanvas.topMargin(canvas) + 20 + 10, 3);
						ScarabGameCanvas.drawText(canvas, " BACK", ScarabGameCanvas.screenWidth(canvas) / 2, 150 + ScarabGameCanvas.topMargin(canvas) + 20, true, ScarabGameCanvas.boldFont(canvas));
						// The same jewel sprite, frame 42, is drawn twice around the BACK label,
						// the second time with TRANS_MIRROR so the two face each other.
						ScarabGameCanvas.jewelSprite(canvas).setFrame(42);
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						ScarabGameCanvas.jewelSprite(canvas).setPosition(((ScarabGameCanvas.screenWidth(canvas) / 2 - 60) - 10 - 10) - 10, (ScarabGameCanvas.topMargin(canvas) + 150 + 20) - 10 + 3);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_MIRROR);
						ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.screenWidth(canvas) / 2 + 30 + 8, (ScarabGameCanvas.topMargin(canvas) + 150 + 20) - 10 + 4);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					}
					ScarabGameCanvas.graphics(canvas).setColor(0);
					ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
					ScarabGameCanvas.graphics(canvas).drawString("BRIGHTSTAR GEMS 1.0", pageX, 80, 17);
					ScarabGameCanvas.graphics(canvas).drawString("\u00a9 2013 BRIGHTSTAR", pageX, 100, 17);
					// The header is drawn only on pages 1 and 2; page 0 shows the title lines at
					// pageX instead.
					if (introSteps > 0)
						ScarabGameCanvas.graphics(canvas).drawString("CREDITS", ScarabGameCanvas.screenWidth(canvas) / 2, 40, 17);
					ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.underlinedFont(canvas));
					ScarabGameCanvas.graphics(canvas).drawString("PUBLISHED BY", pageX, 140, 17);
					ScarabGameCanvas.graphics(canvas).drawString("DEVELOPED BY", pageX, 200, 17);
					ScarabGameCanvas.graphics(canvas).drawString("PROGRAMMERS", pageX + ScarabGameCanvas.screenWidth(canvas), 120, 17);
					ScarabGameCanvas.graphics(canvas).drawString("ARTIST", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 80, 17);
					ScarabGameCanvas.graphics(canvas).drawString("PRODUCER", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 140, 17);
					ScarabGameCanvas.graphics(canvas).drawString("TESTER", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 200, 17);
					ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.graphics(canvas).drawString("BLUEFINCH GAMES", pageX, 160, 17);
					ScarabGameCanvas.graphics(canvas).drawString("BLUEFINCH GAMES", pageX, 220, 17);
					ScarabGameCanvas.graphics(canvas).drawString("TOMAS REYE", pageX + ScarabGameCanvas.screenWidth(canvas), 140, 17);
					ScarabGameCanvas.graphics(canvas).drawString("LENA MARSH", pageX + ScarabGameCanvas.screenWidth(canvas), 160, 17);
					ScarabGameCanvas.graphics(canvas).drawString("OWEN CALDER", pageX + ScarabGameCanvas.screenWidth(canvas), 180, 17);
					ScarabGameCanvas.graphics(canvas).drawString("NINA FARROW", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 100, 17);
					ScarabGameCanvas.graphics(canvas).drawString("ELI BRANDT", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 160, 17);
					ScarabGameCanvas.graphics(canvas).drawString("RUTH HOLLAND", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 220, 17);
					// keyAction -5 returns to the menu, while 1 and -1 move one page within 0 to
					// 2. keyAction is cleared after each tick, so one press moves one page.
					if (ScarabGameCanvas.keyAction(canvas) == -5) {
						ScarabGameCanvas.setState(canvas, 1);
						introSteps = 0;
					} else if (ScarabGameCanvas.keyAction(canvas) == 1 && introSteps < 2)
						introSteps += ScarabGameCanvas.keyAction(canvas);
					else if (ScarabGameCanvas.keyAction(canvas) == -1 && introSteps > 0)
						introSteps += ScarabGameCanvas.keyAction(canvas);
					ScarabGameCanvas.setKeyAction(canvas, 0);
					break;
				}
				case 7: {
					// help pages with the interactive tutorial
					int pageX = ScarabGameCanvas.panelSprite(canvas).getRefPixelX();
					// Same page slide as the about screen, over eight help pages 0 to 7.
					int targetX = ScarabGameCanvas.screenWidth(canvas) / 2 - introSteps * ScarabGameCanvas.screenWidth(canvas);
					if (pageX < targetX) {
						pageX += (targetX - pageX) / 5 + 1;
					} else if (pageX > targetX) {
						pageX -= (pageX - targetX) / 5 + 1;
					}
					ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(pageX, 100);
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					canvas.drawBox(ScarabGameCanvas.screenWidth(canvas) / 10 - 4, 40, 9, 10);
					// The help arrows sit 25 px higher than on the about screen. The left one is
					// hidden on page 0.
					if (pageX == targetX) {
						ScarabGameCanvas.graphics(canvas).setColor(0);
						if (introSteps != 0)
							ScarabGameCanvas.graphics(canvas).fillTriangle(30, 40 + ScarabGameCanvas.screenWidth(canvas) / 2 - 25, 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) - 10 - 25, 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) + 10 - 25);
						// The right arrow is hidden on the last page, 7.
						if (introSteps != 7)
							ScarabGameCanvas.graphics(canvas).fillTriangle(ScarabGameCanvas.screenWidth(canvas) - 20 - 10, 40 + ScarabGameCanvas.screenWidth(canvas) / 2 - 25, ScarabGameCanvas.screenWidth(canvas) - 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) - 10 - 25, ScarabGameCanvas.screenWidth(canvas) - 40, (40 + ScarabGameCanvas.screenWidth(canvas) / 2) + 10 - 25);
						ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.buttonImages(canvas)[1], ScarabGameCanvas.screenWidth(canvas) / 2, 150 + ScarabGameCanvas.topMargin(canvas) + 20 + 10, 3);
						ScarabGameCanvas.drawText(canvas, " BACK", ScarabGameCanvas.screenWidth(canvas) / 2, 150 + ScarabGameCanvas.topMargin(canvas) + 20, true, ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.jewelSprite(canvas).setFrame(42);
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						ScarabGameCanvas.jewelSprite(canvas).setPosition(((ScarabGameCanvas.screenWidth(canvas) / 2 - 60) - 10 - 10) - 10, (ScarabGameCanvas.topMargin(canvas) + 150 + 20 - 10) - 10 + 3);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_MIRROR);
						ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.screenWidth(canvas) / 2 + 30 + 8, (ScarabGameCanvas.topMargin(canvas) + 150 + 20 - 10) - 10 + 4);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					}
					ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
					ScarabGameCanvas.graphics(canvas).setColor(0);
					// The header counts pages from 1, so page index 0 shows 1/8.
					ScarabGameCanvas.graphics(canvas).drawString("BRIGHTSTAR GEMS HELP: " + (introSteps + 1) + "/8", ScarabGameCanvas.screenWidth(canvas) / 2, 40, 17);
					// Each page's text is drawn when it is the current page or next to it, because
					// a neighbour is partly visible while the view slides. The first block, at
					// offset 0, is drawn for pages 0 and 1.
					if (introSteps == 0 || introSteps == 1) {
						ScarabGameCanvas.graphics(canvas).drawString("Match the same jewels", pageX, 80, 17);
						ScarabGameCanvas.graphics(canvas).drawString("together to score points.", pageX, 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("Complete the rows", pageX, 120, 17);
						ScarabGameCanvas.graphics(canvas).drawString("and columns by", pageX, 140, 17);
						ScarabGameCanvas.graphics(canvas).drawString("moving the cursor", pageX, 160, 17);
						ScarabGameCanvas.graphics(canvas).drawString("and pressing the", pageX, 180, 17);
						ScarabGameCanvas.graphics(canvas).drawString("fire button before", pageX, 200, 17);
						ScarabGameCanvas.graphics(canvas).drawString("time runs out.", pageX, 220, 17);
					}
					if (introSteps == 0 || introSteps == 1 || introSteps == 2) {
						ScarabGameCanvas.graphics(canvas).drawString("Objective of the game is", pageX + ScarabGameCanvas.screenWidth(canvas), 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("to make the total number of", pageX + ScarabGameCanvas.screenWidth(canvas), 120, 17);
						ScarabGameCanvas.graphics(canvas).drawString("chains assigned for each level,", pageX + ScarabGameCanvas.screenWidth(canvas), 140, 17);
						ScarabGameCanvas.graphics(canvas).drawString("before your time runs out.", pageX + ScarabGameCanvas.screenWidth(canvas), 160, 17);
					}
					if (introSteps == 1 || introSteps == 2 || introSteps == 3) {
						ScarabGameCanvas.graphics(canvas).drawString("The chains can be made by", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 80, 17);
						ScarabGameCanvas.graphics(canvas).drawString("using the empty cells. If all", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("the cells of a row or column", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 120, 17);
						ScarabGameCanvas.graphics(canvas).drawString("are of same type, a chain", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 140, 17);
						ScarabGameCanvas.graphics(canvas).drawString("is made and you will", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 160, 17);
						ScarabGameCanvas.graphics(canvas).drawString("be awarded the score", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 180, 17);
						ScarabGameCanvas.graphics(canvas).drawString("depending on the jewels", pageX + (ScarabGameCanvas.screenWidth(canvas) << 1), 200, 17);
					}
					if (introSteps == 4 || introSteps == 2 || introSteps == 3) {
						ScarabGameCanvas.graphics(canvas).drawString("forming the chain.The faster", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 80, 17);
						ScarabGameCanvas.graphics(canvas).drawString("you go the more you score;", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("as you get a time bonus", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 120, 17);
						ScarabGameCanvas.graphics(canvas).drawString("after each level.The time", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 140, 17);
						ScarabGameCanvas.graphics(canvas).drawString("bonus will depend on", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 160, 17);
						ScarabGameCanvas.graphics(canvas).drawString("the time left and the", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 180, 17);
						ScarabGameCanvas.graphics(canvas).drawString("difficulty level of your", pageX + ScarabGameCanvas.screenWidth(canvas) * 3, 200, 17);
					}
					if (introSteps == 5 || introSteps == 4 || introSteps == 3) {
						ScarabGameCanvas.graphics(canvas).drawString("game. You will earn the", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 80, 17);
						ScarabGameCanvas.graphics(canvas).drawString("highest time bonus if ", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("difficulty set to HARD and", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 120, 17);
						ScarabGameCanvas.graphics(canvas).drawString("lowest to EASY. You should", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 140, 17);
						ScarabGameCanvas.graphics(canvas).drawString("also go for high scoring", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 160, 17);
						ScarabGameCanvas.graphics(canvas).drawString("chains in order to", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 180, 17);
						ScarabGameCanvas.graphics(canvas).drawString("achieve higher scores.", pageX + (ScarabGameCanvas.screenWidth(canvas) << 2), 200, 17);
					}
					if (introSteps == 4 || introSteps == 6 || introSteps == 5) {
						ScarabGameCanvas.graphics(canvas).drawString("Following are the", pageX + ScarabGameCanvas.screenWidth(canvas) * 5, 80, 17);
						ScarabGameCanvas.graphics(canvas).drawString("respective points awarded", pageX + ScarabGameCanvas.screenWidth(canvas) * 5, 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("to each of the jewels", pageX + ScarabGameCanvas.screenWidth(canvas) * 5, 120, 17);
						// The legend sits in the block at offset 5 * width. Subtracting width/2
						// turns the page centre into its left edge, so the jewels are 20 and 120
						// px in and the numbers 100 and 200 px in, in two rows at y 135 and 195.
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						ScarabGameCanvas.jewelSprite(canvas).setFrame(0);
						ScarabGameCanvas.jewelSprite(canvas).setPosition((pageX + 20 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 135);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("5", (pageX + 100 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 140, 17);
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("points", (pageX + 100 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 160, 17);
						ScarabGameCanvas.jewelSprite(canvas).setFrame(1);
						ScarabGameCanvas.jewelSprite(canvas).setPosition((pageX + 20 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 195);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("7", (pageX + 100 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 200, 17);
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("points", (pageX + 100 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 220, 17);
						ScarabGameCanvas.jewelSprite(canvas).setFrame(2);
						ScarabGameCanvas.jewelSprite(canvas).setPosition((pageX + 120 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 135);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("10", (pageX + 200 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 140, 17);
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("points", (pageX + 200 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 160, 17);
						ScarabGameCanvas.jewelSprite(canvas).setFrame(3);
						ScarabGameCanvas.jewelSprite(canvas).setPosition((pageX + 120 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 195);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.boldFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("15", (pageX + 200 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 200, 17);
						ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.smallFont(canvas));
						ScarabGameCanvas.graphics(canvas).drawString("points", (pageX + 200 + ScarabGameCanvas.screenWidth(canvas) * 5) - ScarabGameCanvas.screenWidth(canvas) / 2, 220, 17);
					}
					if (introSteps == 6 || introSteps == 7 || introSteps == 8) {
						ScarabGameCanvas.graphics(canvas).drawString("You cannot move the", pageX + ScarabGameCanvas.screenWidth(canvas) * 7, 80, 17);
						ScarabGameCanvas.graphics(canvas).drawString("Bunny. It is", pageX + ScarabGameCanvas.screenWidth(canvas) * 7, 100, 17);
						ScarabGameCanvas.graphics(canvas).drawString("an obstacle for you.", pageX + ScarabGameCanvas.screenWidth(canvas) * 7, 120, 17);
						ScarabGameCanvas.graphics(canvas).drawString("If you want to pause", pageX + ScarabGameCanvas.screenWidth(canvas) * 7, 180, 17);
						ScarabGameCanvas.graphics(canvas).drawString("the game anytime press", pageX + ScarabGameCanvas.screenWidth(canvas) * 7, 200, 17);
						ScarabGameCanvas.graphics(canvas).drawString("RSK(Right Soft Key)", pageX + ScarabGameCanvas.screenWidth(canvas) * 7, 220, 17);
						ScarabGameCanvas.jewelSprite(canvas).setFrame(43);
						ScarabGameCanvas.jewelSprite(canvas).setPosition((ScarabGameCanvas.screenWidth(canvas) / 2 - 25) + (pageX + ScarabGameCanvas.screenWidth(canvas) * 7) - ScarabGameCanvas.screenWidth(canvas) / 2, 133);
						ScarabGameCanvas.graphics(canvas).fillRect((ScarabGameCanvas.screenWidth(canvas) / 2 - 25) + (pageX + ScarabGameCanvas.screenWidth(canvas) * 7) - ScarabGameCanvas.screenWidth(canvas) / 2, 133, 50, 50);
						ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					}
					// The demo board belongs to page 6 but is drawn for pages 5 to 7 so it slides
					// with them. The board layer has no page offset, so it is painted only while
					// page 6 is current.
					if (introSteps == 5 || introSteps == 6 || introSteps == 7) {
						if (introSteps == 6)
							ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						// Demo row positions: incomingJewels is drawn at topMargin + 50 and the
						// two shiftedJewels rows at + 100 and + 150, 50 px per column. -1 marks an
						// empty demo cell.
						for (int column = 0; column < 4; column++)
							if (ScarabGameCanvas.incomingJewels(canvas)[column] != -1) {
								ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[column]);
								ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + column * 50 + (pageX + ScarabGameCanvas.screenWidth(canvas) * 6) - ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.topMargin(canvas) + 50);
								ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
							}

						for (int column = 0; column < 4; column++) {
							if (ScarabGameCanvas.shiftedJewels(canvas)[0][column] != -1) {
								ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.shiftedJewels(canvas)[0][column]);
								ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + column * 50 + (pageX + ScarabGameCanvas.screenWidth(canvas) * 6) - ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.topMargin(canvas) + 100);
								ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
							}
							if (ScarabGameCanvas.shiftedJewels(canvas)[1][column] != -1) {
								ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.shiftedJewels(canvas)[1][column]);
								ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + column * 50 + (pageX + ScarabGameCanvas.screenWidth(canvas) * 6) - ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.topMargin(canvas) + 150);
								ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
							}
						}

						// The script only runs once page 6 has settled. At that point the page
						// term pageX + 6 * width - width/2 is zero, so the animated jewels below
						// use leftMargin and topMargin directly.
						if (pageX == ScarabGameCanvas.screenWidth(canvas) / 2 - 6 * ScarabGameCanvas.screenWidth(canvas)) {
							// cursor path of the scripted tutorial
							int cursorColumns[] = {
									3, 2, 1, 1, 2, 3, 3, 2, 1, 0, 
									0, 0, 1, 1, 1, 0, 0, 3, 3, 3, 
									3
							};
							// The two arrays give the cursor's column and row for tutorial steps 0
							// to 20; step 3, for example, targets column 1, row 1.
							int cursorRows[] = {
									0, 0, 0, 1, 1, 1, 2, 2, 2, 2, 
									1, 0, 0, 1, 2, 2, 1, 1, 0, 1, 
									1
							};
							int cursorX = ScarabGameCanvas.cursorSprite(canvas).getX();
							// The +50 on y matches the demo board, whose first row is at topMargin
							// + 50. For step 3 the target is leftMargin + 50, topMargin + 100.
							// After step 20 the cursor goes to column 0 at topMargin + 150.
							int cursorTargetX = tutorialStep < 21 ? ScarabGameCanvas.leftMargin(canvas) + cursorColumns[tutorialStep] * 50 : ScarabGameCanvas.leftMargin(canvas);
							if (cursorX < cursorTargetX)
								cursorX += (cursorTargetX - cursorX) / 5 + 1;
							else if (cursorX > cursorTargetX)
								cursorX -= (cursorX - cursorTargetX) / 5 + 1;
							int cursorY = ScarabGameCanvas.cursorSprite(canvas).getY();
							int cursorTargetY = tutorialStep < 21 ? ScarabGameCanvas.topMargin(canvas) + cursorRows[tutorialStep] * 50 + 50 : ScarabGameCanvas.topMargin(canvas) + 150;
							if (cursorY < cursorTargetY)
								cursorY += (cursorTargetY - cursorY) / 5 + 1;
							else if (cursorY > cursorTargetY)
								cursorY -= (cursorY - cursorTargetY) / 5 + 1;
							ScarabGameCanvas.cursorSprite(canvas).setFrame(41);
							ScarabGameCanvas.cursorSprite(canvas).setPosition(cursorX, cursorY);
							ScarabGameCanvas.cursorSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
							// Steps 12 to 20 are scripted moves. Each starts once the cursor has
							// settled, then slides the jewels 5 px per tick (10 ticks for a 50 px
							// cell) and writes the result into the demo arrays. The remaining
							// steps only show hints.
							switch (tutorialStep) {
								// Step 12, cursor at column 1 row 0: the frame 2 jewel in
								// incomingJewels[1] slides right into the empty slot 2, which then
								// holds 2, while slot 1 is left empty.
								case 12:
									ScarabGameCanvas.graphics(canvas).drawString("To push the Images in", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("empty block press 5", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.incomingJewels(canvas)[1] = -1;
										ScarabGameCanvas.jewelSprite(canvas).setFrame(2);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + 50 + ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + 50);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											ScarabGameCanvas.incomingJewels(canvas)[2] = 2;
										}
									}
									break;
								// Step 13 moves nothing; it waits for the cursor to reach column
								// 1, row 1.
								case 13:
									ScarabGameCanvas.graphics(canvas).drawString("To push the Images in", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("empty block press 5", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX)
										tutorialStep++;
									break;
								// Step 14, cursor at column 1 row 2: the jewels in column 1 of
								// both shifted rows, frames 0 and 3, slide up one cell. Afterwards
								// incomingJewels[1] is 0, shiftedJewels[0][1] is 3 and the bottom
								// cell stays empty.
								case 14:
									ScarabGameCanvas.graphics(canvas).drawString("Go to the final", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("Image and press 5", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.shiftedJewels(canvas)[0][1] = -1;
										ScarabGameCanvas.shiftedJewels(canvas)[1][1] = -1;
										ScarabGameCanvas.jewelSprite(canvas).setFrame(0);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + 50, (ScarabGameCanvas.topMargin(canvas) + 100) - ScarabGameCanvas.slideOffset(canvas));
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.jewelSprite(canvas).setFrame(3);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + 50, (ScarabGameCanvas.topMargin(canvas) + 150) - ScarabGameCanvas.slideOffset(canvas));
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											ScarabGameCanvas.incomingJewels(canvas)[1] = 0;
											ScarabGameCanvas.shiftedJewels(canvas)[0][1] = 3;
										}
									}
									break;
								// Step 15, cursor at column 0 row 2: the frame 2 jewel slides
								// right into the emptied cell, so shiftedJewels[1][1] becomes 2
								// and [1][0] is left empty.
								case 15:
									ScarabGameCanvas.graphics(canvas).drawString("Go to the final", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("Image and press 5", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.shiftedJewels(canvas)[1][0] = -1;
										ScarabGameCanvas.jewelSprite(canvas).setFrame(2);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + 150);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											ScarabGameCanvas.shiftedJewels(canvas)[1][1] = 2;
										}
									}
									break;
								// Step 16, cursor at column 0 row 1: the frame 1 jewel moves down
								// from shiftedJewels[0][0] into [1][0], emptying [0][0].
								case 16:
									ScarabGameCanvas.graphics(canvas).drawString("Also move circular", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("to save time", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.shiftedJewels(canvas)[0][0] = -1;
										ScarabGameCanvas.jewelSprite(canvas).setFrame(1);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas), ScarabGameCanvas.topMargin(canvas) + 100 + ScarabGameCanvas.slideOffset(canvas));
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											ScarabGameCanvas.shiftedJewels(canvas)[1][0] = 1;
										}
									}
									break;
								// Step 17, cursor at column 3 row 1: the three frame 3 jewels in
								// row 0, columns 1 to 3, slide one cell left. Columns 0 to 2 then
								// hold 3 and column 3 is empty.
								case 17:
									ScarabGameCanvas.graphics(canvas).drawString("Also move circular", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("to save time", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.shiftedJewels(canvas)[0][1] = -1;
										ScarabGameCanvas.shiftedJewels(canvas)[0][2] = -1;
										ScarabGameCanvas.shiftedJewels(canvas)[0][3] = -1;
										ScarabGameCanvas.jewelSprite(canvas).setFrame(3);
										ScarabGameCanvas.jewelSprite(canvas).setPosition((ScarabGameCanvas.leftMargin(canvas) + 50) - ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + 100);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.jewelSprite(canvas).setFrame(3);
										ScarabGameCanvas.jewelSprite(canvas).setPosition((ScarabGameCanvas.leftMargin(canvas) + 100) - ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + 100);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.jewelSprite(canvas).setFrame(3);
										ScarabGameCanvas.jewelSprite(canvas).setPosition((ScarabGameCanvas.leftMargin(canvas) + 150) - ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + 100);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											ScarabGameCanvas.shiftedJewels(canvas)[0][0] = 3;
											ScarabGameCanvas.shiftedJewels(canvas)[0][1] = 3;
											ScarabGameCanvas.shiftedJewels(canvas)[0][2] = 3;
										}
									}
									break;
								// Step 18, cursor at column 3 row 0: the frame 3 jewel in
								// incomingJewels[3] drops into the empty shiftedJewels[0][3], so
								// that row now holds four 3s.
								case 18:
									ScarabGameCanvas.graphics(canvas).drawString("Push multiple Images", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("to save time", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.incomingJewels(canvas)[3] = -1;
										ScarabGameCanvas.jewelSprite(canvas).setFrame(3);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + 150, ScarabGameCanvas.topMargin(canvas) + 50 + ScarabGameCanvas.slideOffset(canvas));
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											ScarabGameCanvas.shiftedJewels(canvas)[0][3] = 3;
										}
									}
									break;
								// Step 19 waits for the cursor to reach column 3, row 1.
								case 19:
									ScarabGameCanvas.graphics(canvas).drawString("Go to the final", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("Image and press 5", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX)
										tutorialStep++;
									break;
								// Step 20 shows its hint for 10 ticks once the cursor settles,
								// then vibrates for 1000 ms if vibration is on and starts
								// players[1] if sound is on.
								case 20:
									ScarabGameCanvas.graphics(canvas).drawString("Plan, than move", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									ScarabGameCanvas.graphics(canvas).drawString("time is very crucial", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									if (cursorY == cursorTargetY && cursorX == cursorTargetX) {
										ScarabGameCanvas.addSlideOffset(canvas, 5);
										if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
											ScarabGameCanvas.setSlideOffset(canvas, 0);
											tutorialStep++;
											if (ScarabGameCanvas.isVibrationOn(canvas))
												ScarabGameCanvas.vibrator(canvas).vibrate(1000);
											if (ScarabGameCanvas.soundLevel(canvas) > 0)
												try {
													ScarabGameCanvas.players(canvas)[1].start();
												}
												catch (MediaException ex) {
													ex.printStackTrace();
												}
										}
									}
									break;
								// Steps 0 to 11 show the movement hints for their stretch of the
								// cursor path and advance when the cursor settles.
								default:
									if (tutorialStep < 3)
										ScarabGameCanvas.graphics(canvas).drawString("To move left press 4", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									else if (tutorialStep < 5)
										ScarabGameCanvas.graphics(canvas).drawString("To move down press 8", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									else if (tutorialStep < 8)
										ScarabGameCanvas.graphics(canvas).drawString("To move right press 6", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									else if (tutorialStep < 10)
										ScarabGameCanvas.graphics(canvas).drawString("To move up press 2", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
									else if (tutorialStep < 12) {
										ScarabGameCanvas.graphics(canvas).drawString("If u cross one edge", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
										ScarabGameCanvas.graphics(canvas).drawString("u will appear on other side", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
									} else if (tutorialStep > 20 && tutorialStep < 30) {
										ScarabGameCanvas.graphics(canvas).drawString("Go for high scoring", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
										ScarabGameCanvas.graphics(canvas).drawString("Images to set records", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
										ScarabGameCanvas.shiftedJewels(canvas)[0][0] += 4;
										ScarabGameCanvas.shiftedJewels(canvas)[0][1] += 4;
										ScarabGameCanvas.shiftedJewels(canvas)[0][2] += 4;
										ScarabGameCanvas.shiftedJewels(canvas)[0][3] += 4;
										tutorialStep++;
									} else if (tutorialStep >= 30 && tutorialStep < 33) {
										ScarabGameCanvas.graphics(canvas).drawString("Be a topper set", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60, 17);
										ScarabGameCanvas.graphics(canvas).drawString("unbreakable record", pageX + ScarabGameCanvas.screenWidth(canvas) * 6, 60 + ScarabGameCanvas.smallFont(canvas).getHeight(), 17);
										ScarabGameCanvas.shiftedJewels(canvas)[0][0] -= 4;
										ScarabGameCanvas.shiftedJewels(canvas)[0][1] -= 4;
										ScarabGameCanvas.shiftedJewels(canvas)[0][2] -= 4;
										ScarabGameCanvas.shiftedJewels(canvas)[0][3] -= 4;
										tutorialStep++;
									} else {
										introSteps++;
									}
									if (cursorY == cursorTargetY && cursorX == cursorTargetX)
										tutorialStep++;
									break;
							}
						}
					}
					// keyAction -5 leaves the help for the menu and empties every demo cell, so
					// the demo arrays hold no jewels outside page 6.
					if (ScarabGameCanvas.keyAction(canvas) == -5) {
						ScarabGameCanvas.setState(canvas, 1);
						introSteps = 0;
						for (int column = 0; column < 4; column++) {
							ScarabGameCanvas.incomingJewels(canvas)[column] = -1;
							ScarabGameCanvas.shiftedJewels(canvas)[0][column] = -1;
							ScarabGameCanvas.shiftedJewels(canvas)[1][column] = -1;
						}

					} else if (ScarabGameCanvas.keyAction(canvas) == 1 && introSteps < 7) {
						introSteps += ScarabGameCanvas.keyAction(canvas);
						if (introSteps == 6) {
							tutorialStep = 0;
							ScarabGameCanvas.setSlideOffset(canvas, 0);
							ScarabGameCanvas.incomingJewels(canvas)[0] = 0;
							ScarabGameCanvas.incomingJewels(canvas)[1] = 2;
							ScarabGameCanvas.incomingJewels(canvas)[2] = -1;
							ScarabGameCanvas.incomingJewels(canvas)[3] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[0][0] = 1;
							ScarabGameCanvas.shiftedJewels(canvas)[0][1] = 0;
							ScarabGameCanvas.shiftedJewels(canvas)[0][2] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[0][3] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[1][0] = 2;
							ScarabGameCanvas.shiftedJewels(canvas)[1][1] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[1][2] = 43;
							ScarabGameCanvas.shiftedJewels(canvas)[1][3] = 1;
						}
					} else if (ScarabGameCanvas.keyAction(canvas) == -1 && introSteps > 0) {
						introSteps += ScarabGameCanvas.keyAction(canvas);
						if (introSteps == 6) {
							tutorialStep = 0;
							ScarabGameCanvas.setSlideOffset(canvas, 0);
							ScarabGameCanvas.incomingJewels(canvas)[0] = 0;
							ScarabGameCanvas.incomingJewels(canvas)[1] = 2;
							ScarabGameCanvas.incomingJewels(canvas)[2] = -1;
							ScarabGameCanvas.incomingJewels(canvas)[3] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[0][0] = 1;
							ScarabGameCanvas.shiftedJewels(canvas)[0][1] = 0;
							ScarabGameCanvas.shiftedJewels(canvas)[0][2] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[0][3] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[1][0] = 2;
							ScarabGameCanvas.shiftedJewels(canvas)[1][1] = 3;
							ScarabGameCanvas.shiftedJewels(canvas)[1][2] = 43;
							ScarabGameCanvas.shiftedJewels(canvas)[1][3] = 1;
						}
					}
					ScarabGameCanvas.setKeyAction(canvas, 0);
					break;
				}
				case 8: {
					// level complete, count up the time bonus
					if (ScarabGameCanvas.soundLevel(canvas) > 0 && ScarabGameCanvas.players(canvas)[0].getState() != Player.STARTED)
						try {
							ScarabGameCanvas.players(canvas)[0].start();
						}
						catch (MediaException ex) {
							ex.printStackTrace();
						}
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The panel eases to the centre at topMargin + 40 with the usual distance/5 +
					// 1 step; state 14 left it at the screen centre with frame 2.
					int x = ScarabGameCanvas.panelSprite(canvas).getRefPixelX();
					int targetX = ScarabGameCanvas.screenWidth(canvas) / 2;
					if (x < targetX) {
						x += (targetX - x) / 5 + 1;
					} else if (x > targetX) {
						x -= (x - targetX) / 5 + 1;
					}
					int y = ScarabGameCanvas.panelSprite(canvas).getRefPixelY();
					int targetY = ScarabGameCanvas.topMargin(canvas) + 40;
					if (y < targetY) {
						y += (targetY - y) / 5 + 1;
					} else if (y > targetY) {
						y -= (y - targetY) / 5 + 1;
					}
					ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(x, y);
					ScarabGameCanvas.panelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					canvas.drawBox(20, 110, 9, 8);
					// Every fifth level up to 25 can unlock wallpaper (level/5 - 1), but only when
					// unlockImage reports a new unlock.
					if (ScarabGameCanvas.level(canvas) % 5 == 0 && ScarabGameCanvas.level(canvas) <= 25 && canvas.unlockImage(ScarabGameCanvas.level(canvas) / 5 - 1)) {
						ScarabGameCanvas.setWallpaperUnlocked(canvas, true);
						ScarabGameCanvas.gallery(canvas).unlock(ScarabGameCanvas.level(canvas) / 5 - 1);
					}
					// The unlock flag stays set for the rest of this screen and is cleared when
					// state 9 shows the next level.
					if (ScarabGameCanvas.isWallpaperUnlocked(canvas))
						ScarabGameCanvas.drawText(canvas, "WALLPAPER UNLOCKED", ScarabGameCanvas.screenWidth(canvas) / 2, 113, false, ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.drawText(canvas, "SCORE", ScarabGameCanvas.screenWidth(canvas) / 2, 135, false, ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.drawText(canvas, "  " + ScarabGameCanvas.score(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, 157, false, ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.drawText(canvas, "TIME BONUS", ScarabGameCanvas.screenWidth(canvas) / 2, 190, false, ScarabGameCanvas.boldFont(canvas));
					// During the count, frameCounter is the bonus shown, and TOTAL is the score
					// plus the bonus counted so far.
					ScarabGameCanvas.drawText(canvas, "  " + frameCounter, ScarabGameCanvas.screenWidth(canvas) / 2, 212, false, ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.drawText(canvas, "TOTAL", ScarabGameCanvas.screenWidth(canvas) / 2, 243, false, ScarabGameCanvas.boldFont(canvas));
					ScarabGameCanvas.drawText(canvas, "  " + (ScarabGameCanvas.score(canvas) + frameCounter), ScarabGameCanvas.screenWidth(canvas) / 2, 265, false, ScarabGameCanvas.boldFont(canvas));
					// The bonus counts up by introSteps per tick, which state 14 set to bonusLimit
					// / 20, or by 1 when that is 0 or less, until it reaches bonusLimit. For a
					// limit of 54 the step is 2, so it takes 27 ticks; for 65 the step is 3 and
					// the count stops at 66.
					if (frameCounter >= bonusLimit) {
						int okY = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
						int okTargetY = ScarabGameCanvas.screenHeight(canvas) - 20;
						if (okY < okTargetY) {
							okY += (okTargetY - okY) / 5 + 1;
						} else if (okY > okTargetY) {
							okY -= (okY - okTargetY) / 5 + 1;
						}
						ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, okY);
						ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						// FIRE adds the counted bonus to the score and goes to state 9 with
						// frameCounter 0, which sets up the next level. introSteps returns to 0
						// for later use as a page index.
						if (okY == okTargetY && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
							ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2);
							ScarabGameCanvas.panelSprite(canvas).setFrame(1);
							ScarabGameCanvas.setState(canvas, 9);
							ScarabGameCanvas.addScore(canvas, frameCounter);
							frameCounter = 0;
							introSteps = 0;
							canvas.getKeyStates();
						} else {
							canvas.getKeyStates();
						}
					} else if (introSteps <= 0)
						frameCounter++;
					else
						frameCounter += introSteps;
					break;
				}
				// keyAction -5 switches the gallery between its views, 1 and -1 move through the
				// images, and -6 goes back. It leaves for the menu from thumbnail view, and
				// otherwise returns to thumbnails first.
				case 10:
					// wallpaper gallery
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					ScarabGameCanvas.gallery(canvas).paint(ScarabGameCanvas.graphics(canvas));
					if (ScarabGameCanvas.gallery(canvas).isThumbnailMode()) {
						// The GALLERY title and its button are drawn only in thumbnail view. The
						// BACK button is drawn centred on the bottom-left corner, so half of it
						// shows.
						ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.buttonImages(canvas)[1], ScarabGameCanvas.screenWidth(canvas) / 2, 60, 3);
						ScarabGameCanvas.drawText(canvas, "GALLERY", ScarabGameCanvas.screenWidth(canvas) / 2, 50, false, null);
					}
					ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.buttonImages(canvas)[1], 0, ScarabGameCanvas.screenHeight(canvas) - ScarabGameCanvas.buttonImages(canvas)[1].getHeight() / 2, 3);
					ScarabGameCanvas.drawText(canvas, " BACK", 20, ScarabGameCanvas.screenHeight(canvas) - 20, false, null);
					if (ScarabGameCanvas.keyAction(canvas) == -5)
						ScarabGameCanvas.gallery(canvas).toggleView();
					else if (ScarabGameCanvas.keyAction(canvas) == 1)
						ScarabGameCanvas.gallery(canvas).move(true);
					else if (ScarabGameCanvas.keyAction(canvas) == -1)
						ScarabGameCanvas.gallery(canvas).move(false);
					else if (ScarabGameCanvas.keyAction(canvas) == -6) {
						if (ScarabGameCanvas.gallery(canvas).isThumbnailMode())
							ScarabGameCanvas.setState(canvas, 1);
						else
							ScarabGameCanvas.gallery(canvas).showThumbnails();
					}
					ScarabGameCanvas.setKeyAction(canvas, 0);
					break;
				case 12: {
					// game over screen
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The OK sprite eases up from the bottom edge, where state 18 placed it.
					int okY = ScarabGameCanvas.okSprite(canvas).getRefPixelY();
					int okTargetY = ScarabGameCanvas.screenHeight(canvas) - 20;
					if (okY < okTargetY) {
						okY += (okTargetY - okY) / 5 + 1;
					} else if (okY > okTargetY) {
						okY -= (okY - okTargetY) / 5 + 1;
					}
					ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, okY);
					ScarabGameCanvas.okSprite(canvas).setFrame(0);
					ScarabGameCanvas.okSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// Both banner halves ease from the opposite edges chosen in state 18 toward
					// the centre, one 40 px above the middle and one 40 px below.
					int firstX = gameOverSprite.getRefPixelX();
					int firstTargetX = ScarabGameCanvas.screenWidth(canvas) / 2;
					if (firstX < firstTargetX) {
						firstX += (firstTargetX - firstX) / 5 + 1;
					} else if (firstX > firstTargetX) {
						firstX -= (firstX - firstTargetX) / 5 + 1;
					}
					int firstY = gameOverSprite.getRefPixelY();
					int firstTargetY = ScarabGameCanvas.screenHeight(canvas) / 2 - 40;
					if (firstY < firstTargetY) {
						firstY += (firstTargetY - firstY) / 5 + 1;
					} else if (firstY > firstTargetY) {
						firstY -= (firstY - firstTargetY) / 5 + 1;
					}
					gameOverSprite.setRefPixelPosition(firstX, firstY);
					gameOverSprite.paint(ScarabGameCanvas.graphics(canvas));
					int secondX = gameOverSprite2.getRefPixelX();
					int secondTargetX = ScarabGameCanvas.screenWidth(canvas) / 2;
					if (secondX < secondTargetX) {
						secondX += (secondTargetX - secondX) / 5 + 1;
					} else if (secondX > secondTargetX) {
						secondX -= (secondX - secondTargetX) / 5 + 1;
					}
					int secondY = gameOverSprite2.getRefPixelY();
					int secondTargetY = ScarabGameCanvas.screenHeight(canvas) / 2 + 40;
					if (secondY < secondTargetY) {
						secondY += (secondTargetY - secondY) / 5 + 1;
					} else if (secondY > secondTargetY) {
						secondY -= (secondY - secondTargetY) / 5 + 1;
					}
					gameOverSprite2.setRefPixelPosition(secondX, secondY);
					gameOverSprite2.paint(ScarabGameCanvas.graphics(canvas));
					// FIRE is accepted only after the second half has settled on both axes. The
					// state first becomes the menu, but a score above zero changes it to name
					// entry with the entering flag set.
					if (secondY == secondTargetY && secondX == secondTargetX && (canvas.getKeyStates() & GameCanvas.FIRE_PRESSED) != 0) {
						canvas.option = 0;
						ScarabGameCanvas.setPaused(canvas, false);
						ScarabGameCanvas.setBackground(canvas, ScarabGameCanvas.menuBackground(canvas));
						canvas.menu = 0;
						ScarabGameCanvas.setState(canvas, 1);
						// A scored game first takes the player's name for the high score table.
						if (ScarabGameCanvas.score(canvas) > 0) {
							ScarabGameCanvas.setEnteringName(canvas, true);
							ScarabGameCanvas.setState(canvas, 5);
						}
						ScarabGameCanvas.setKeyAction(canvas, 0);
					}
					ScarabGameCanvas.setKeyAction(canvas, 0);
					break;
				}
				case 13:
					// board fly-in before play starts
					frameCounter++;
					// Tick 1 to 19: each board cell sprite eases toward its grid spot at
					// leftMargin + column * 50, topMargin + row * 50.
					ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.gameBackground(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
					if (frameCounter < 20) {
						for (int column = 3; column >= 0; column--) {
							for (int row = 3; row >= 0; row--) {
								int x = ScarabGameCanvas.cellSprites(canvas)[column][row].getX();
								int targetX = ScarabGameCanvas.leftMargin(canvas) + column * 50;
								if (x < targetX) {
									x += (targetX - x) / 5 + 1;
								} else if (x > targetX) {
									x -= (x - targetX) / 5 + 1;
								}
								int y = ScarabGameCanvas.cellSprites(canvas)[column][row].getY();
								int targetY = ScarabGameCanvas.topMargin(canvas) + row * 50;
								if (y < targetY) {
									y += (targetY - y) / 5 + 1;
								} else if (y > targetY) {
									y -= (y - targetY) / 5 + 1;
								}
								ScarabGameCanvas.cellSprites(canvas)[column][row].setPosition(x, y);
								ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));
							}
						}
					} else if (frameCounter == 20) {
						for (int column = 3; column >= 0; column--) {
							for (int row = 3; row >= 0; row--) {
								ScarabGameCanvas.cellSprites(canvas)[column][row].setPosition(ScarabGameCanvas.leftMargin(canvas) + column * 50, ScarabGameCanvas.topMargin(canvas) + row * 50);
								ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));
							}
						}
					} else if (frameCounter > 20 && frameCounter < 27) {
						for (int column = 3; column >= 0; column--) {
							for (int row = 3; row >= 0; row--) {
								ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));
								introSteps = ScarabGameCanvas.boardLayer(canvas).getCell(column, row);
								if (introSteps > 0 && introSteps <= 28)
									ScarabGameCanvas.boardLayer(canvas).setCell(column, row, ScarabGameCanvas.boardLayer(canvas).getCell(column, row) - 4);
							}
						}
						ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
					} else if (frameCounter >= 27) {
						ScarabGameCanvas.setEndTime(canvas, (int)(System.currentTimeMillis() / 1000L) + ScarabGameCanvas.timeLimit(canvas));
						canvas.saveGame(true);
						ScarabGameCanvas.cursorSprite(canvas).setFrame(41);
						ScarabGameCanvas.setState(canvas, 18);
					}
					break;
				case 14: {
					// level end: fade the board out cell by cell
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The cell sprites are painted on every fade tick; hidden ones are skipped by
					// Sprite.paint, which draws only visible layers.
					for (int column = 3; column >= 0; column--) {
						for (int row = 3; row >= 0; row--)
							ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));

					}

					frameCounter++;
					// Ticks 1 to 6 raise each board cell that is 24 or less by 4, the reverse of
					// the fly-in.
					if (frameCounter < 7) {
						ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
						for (int column = 3; column >= 0; column--) {
							for (int row = 3; row >= 0; row--)
								if (ScarabGameCanvas.boardLayer(canvas).getCell(column, row) <= 24)
									ScarabGameCanvas.boardLayer(canvas).setCell(column, row, ScarabGameCanvas.boardLayer(canvas).getCell(column, row) + 4);

						}

						break;
					}
					// Ticks 7 to 22 hide one cell each, 16 ticks for 16 cells, so a visible cell
					// is always left for the scan to find. The start index is taken with
					// Math.abs(nextInt()) % 16; Integer.MIN_VALUE stays negative under abs but is
					// a multiple of 16, so it gives 0.
					if (frameCounter >= 7 && frameCounter <= 22) {
						// hide the next visible cell starting from a random one
						int cell;
						// The scan moves forward from the random index and wraps from 15 to 0;
						// cell / 4 is the column and cell % 4 the row.
						for (cell = Math.abs(ScarabGameCanvas.random(canvas).nextInt()) % 16; !ScarabGameCanvas.cellSprites(canvas)[cell / 4][cell % 4].isVisible(); cell++, cell %= 16) {
						}

						ScarabGameCanvas.cellSprites(canvas)[cell / 4][cell % 4].setVisible(false);
						break;
					}
					// Tick 23 shows every cell again for the next level, sets up panel frame 2 and
					// the OK sprite at the top for the bonus screen, and enters state 8.
					for (int column = 3; column >= 0; column--) {
						for (int row = 3; row >= 0; row--)
							ScarabGameCanvas.cellSprites(canvas)[column][row].setVisible(true);

					}

					frameCounter = 0;
					ScarabGameCanvas.panelSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2);
					ScarabGameCanvas.panelSprite(canvas).setFrame(2);
					ScarabGameCanvas.okSprite(canvas).setFrame(0);
					ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, 0);
					ScarabGameCanvas.setState(canvas, 8);
					ScarabGameCanvas.background(canvas).paint(ScarabGameCanvas.graphics(canvas));
					canvas.drawBox(10, 70, 10, 7);
					ScarabGameCanvas.setKeyAction(canvas, 0);
					// Sets the bonus step so the count in state 8 takes about 20 ticks: a limit of
					// 54 gives a step of 2.
					introSteps = bonusLimit / 20;
					canvas.getKeyStates();
					ScarabGameCanvas.setKeyAction(canvas, 0);
					break;
				}
				case 15: {
					// slide a line of jewels towards the empty cell
					ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.gameBackground(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
					for (int column = 3; column >= 0; column--) {
						for (int row = 3; row >= 0; row--)
							ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));

					}

					ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The move runs along the cursor's row or column toward the empty cell.
					// incomingJewels holds that line's jewel frames, indexed by column for row
					// moves and by row for column moves.
					if (ScarabGameCanvas.cursorColumn(canvas) < ScarabGameCanvas.emptyColumn(canvas)) {
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						// With the cursor left of the empty cell, the jewels from emptyColumn - 1
						// down to cursorColumn shift right by slideOffset. With the empty cell at
						// column 3 and the cursor at 1, columns 2 and 1 move.
						for (int index = ScarabGameCanvas.emptyColumn(canvas) - 1; index >= ScarabGameCanvas.cursorColumn(canvas); index--) {
							ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
							ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + index * 50 + ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + ScarabGameCanvas.cursorRow(canvas) * 50);
							ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						}

					} else if (ScarabGameCanvas.cursorColumn(canvas) > ScarabGameCanvas.emptyColumn(canvas)) {
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						for (int index = ScarabGameCanvas.emptyColumn(canvas) + 1; index <= ScarabGameCanvas.cursorColumn(canvas); index++) {
							ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
							ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + index * 50 - ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + ScarabGameCanvas.cursorRow(canvas) * 50);
							ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						}

					} else if (ScarabGameCanvas.cursorRow(canvas) < ScarabGameCanvas.emptyRow(canvas)) {
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						for (int index = ScarabGameCanvas.emptyRow(canvas) - 1; index >= ScarabGameCanvas.cursorRow(canvas); index--) {
							ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
							ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + ScarabGameCanvas.cursorColumn(canvas) * 50, ScarabGameCanvas.topMargin(canvas) + index * 50 + ScarabGameCanvas.slideOffset(canvas));
							ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						}

					} else if (ScarabGameCanvas.cursorRow(canvas) > ScarabGameCanvas.emptyRow(canvas)) {
						ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
						for (int index = ScarabGameCanvas.emptyRow(canvas) + 1; index <= ScarabGameCanvas.cursorRow(canvas); index++) {
							ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
							ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + ScarabGameCanvas.cursorColumn(canvas) * 50, ScarabGameCanvas.topMargin(canvas) + index * 50 - ScarabGameCanvas.slideOffset(canvas));
							ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
						}

					}
					// Each move slides 5 px per frame, so a 50 px cell takes 10 frames, then the
					// board is changed by completeMove.
					ScarabGameCanvas.addSlideOffset(canvas, 5);
					// completeMove updates the board once the 50 px slide ends; checkWin then
					// chooses between the chain flash in state 16 and returning to play in state
					// 18.
					if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
						canvas.completeMove();
						frameCounter = 0;
						ScarabGameCanvas.setSlideOffset(canvas, 0);
						if (canvas.checkWin()) {
							ScarabGameCanvas.setState(canvas, 16);
							break;
						}
						ScarabGameCanvas.cursorSprite(canvas).setFrame(41);
						ScarabGameCanvas.setState(canvas, 18);
					}
					break;
				}
				case 16: {
					// flash the completed chain, then score it
					ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.gameBackground(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
					// For ticks 0 to 9, every cell of the chain line is set to chainJewel +
					// frameCounter * 4, from chainJewel up to chainJewel + 36. The board is
					// painted before the change, so each value shows on the next tick.
					if (frameCounter < 10) {
						for (int column = 3; column >= 0; column--) {
							for (int row = 3; row >= 0; row--)
								ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));

						}

						ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
						if (ScarabGameCanvas.isColumnChain(canvas)) {
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.boardLayer(canvas).setCell(ScarabGameCanvas.chainIndex(canvas), index, ScarabGameCanvas.chainJewel(canvas) + (frameCounter << 2));

						} else {
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.boardLayer(canvas).setCell(index, ScarabGameCanvas.chainIndex(canvas), ScarabGameCanvas.chainJewel(canvas) + (frameCounter << 2));

						}
						frameCounter++;
						// Setting the countdown to 4 on every flash tick makes the second phase
						// always start from 4.
						introSteps = 4;
						break;
					}
					// The second phase sets the line to chainJewel + introSteps * 4 + 20 for
					// introSteps 4 down to 1, which gives chainJewel + 36, 32, 28 and 24.
					if (introSteps > 0) {
						for (int column = 3; column >= 0; column--) {
							for (int row = 3; row >= 0; row--)
								ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));

						}

						ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
						if (ScarabGameCanvas.isColumnChain(canvas)) {
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.boardLayer(canvas).setCell(ScarabGameCanvas.chainIndex(canvas), index, ScarabGameCanvas.chainJewel(canvas) + (introSteps << 2) + 20);

						} else {
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.boardLayer(canvas).setCell(index, ScarabGameCanvas.chainIndex(canvas), ScarabGameCanvas.chainJewel(canvas) + (introSteps << 2) + 20);

						}
						introSteps--;
						break;
					}
					frameCounter = 0;
					ScarabGameCanvas.setSlideOffset(canvas, 0);
					// The chain scores six times the points for its jewel; jewelPoints is indexed
					// by chainJewel - 1. If that entry is 10, the score rises by 60.
					ScarabGameCanvas.addScore(canvas, ScarabGameCanvas.jewelPoints(canvas)[ScarabGameCanvas.chainJewel(canvas) - 1] * 6);
					ScarabGameCanvas.countChain(canvas);
					// The level is done when chainsMade - 1 equals the level. The warning sound
					// stops, the music resumes if sound is on, and the bonus limit is set from the
					// whole seconds left before the level is saved as complete.
					if (ScarabGameCanvas.level(canvas) == ScarabGameCanvas.chainsMade(canvas) - 1) {
						try {
							ScarabGameCanvas.players(canvas)[3].stop();
						}
						catch (MediaException ex) {
							ex.printStackTrace();
						}
						if (ScarabGameCanvas.soundLevel(canvas) > 0) {
							try {
								ScarabGameCanvas.players(canvas)[0].start();
							}
							catch (MediaException ex) {
								ex.printStackTrace();
							}
						}
						ScarabGameCanvas.setState(canvas, 14);
						bonusLimit = (int)(ScarabGameCanvas.endTime(canvas) - System.currentTimeMillis() / 1000L);
						bonusLimit *= 3;
						bonusLimit += (bonusLimit * ScarabGameCanvas.difficulty(canvas)) / 2;
						ScarabGameCanvas.setLevelComplete(canvas, true);
						canvas.saveGame(true);
						break;
					}
					// Four new jewels, each 0 to jewelKinds - 1: taking abs after % keeps the
					// value in range. The first one is then moved by one, 0 to 1 and otherwise
					// down by 1, so with three kinds it stays in 0 to 2.
					for (int index = 0; index < 4; index++)
						ScarabGameCanvas.incomingJewels(canvas)[index] = Math.abs(ScarabGameCanvas.random(canvas).nextInt() % ScarabGameCanvas.jewelKinds(canvas));

					if (ScarabGameCanvas.incomingJewels(canvas)[0] == 0)
						ScarabGameCanvas.incomingJewels(canvas)[0]++;
					else
						ScarabGameCanvas.incomingJewels(canvas)[0]--;
					ScarabGameCanvas.setState(canvas, 17);
					// For a column chain, lines between the chain and the left edge are saved as
					// jewel frames, with the cell value minus 1, and cleared. Chain index 2 saves
					// column 1 into shiftedJewels[1] and falls through to save column 0 into [0].
					// Index 3 saves column 3 itself, and index 0 saves nothing.
					if (ScarabGameCanvas.isColumnChain(canvas)) {
						switch (ScarabGameCanvas.chainIndex(canvas)) {
							case 2:
								for (int index = 0; index < 4; index++)
									ScarabGameCanvas.shiftedJewels(canvas)[1][index] = ScarabGameCanvas.boardLayer(canvas).getCell(1, index) - 1;

								ScarabGameCanvas.boardLayer(canvas).fillCells(1, 0, 1, 4, 0);
							case 1:
								for (int index = 0; index < 4; index++)
									ScarabGameCanvas.shiftedJewels(canvas)[0][index] = ScarabGameCanvas.boardLayer(canvas).getCell(0, index) - 1;

								ScarabGameCanvas.boardLayer(canvas).fillCells(0, 0, 1, 4, 0);
								break;
							case 3:
								for (int index = 0; index < 4; index++)
									ScarabGameCanvas.shiftedJewels(canvas)[0][index] = ScarabGameCanvas.boardLayer(canvas).getCell(3, index) - 1;

								ScarabGameCanvas.boardLayer(canvas).fillCells(3, 0, 1, 4, 0);
								break;
							default:
								break;
						}
						// Clears the chain column itself last; state 17 then slides the saved
						// lines and the new jewels into place.
						ScarabGameCanvas.boardLayer(canvas).fillCells(ScarabGameCanvas.chainIndex(canvas), 0, 1, 4, 0);
						break;
					}
					// The row version of the same: chain row 2 saves rows 1 and 0, row 1 saves row
					// 0, row 3 saves row 3, and the chain row is then cleared.
					switch (ScarabGameCanvas.chainIndex(canvas)) {
						case 2:
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.shiftedJewels(canvas)[1][index] = ScarabGameCanvas.boardLayer(canvas).getCell(index, 1) - 1;

							ScarabGameCanvas.boardLayer(canvas).fillCells(0, 1, 4, 1, 0);
						case 1:
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.shiftedJewels(canvas)[0][index] = ScarabGameCanvas.boardLayer(canvas).getCell(index, 0) - 1;

							ScarabGameCanvas.boardLayer(canvas).fillCells(0, 0, 4, 1, 0);
							break;
						case 3:
							for (int index = 0; index < 4; index++)
								ScarabGameCanvas.shiftedJewels(canvas)[0][index] = ScarabGameCanvas.boardLayer(canvas).getCell(index, 3) - 1;

							ScarabGameCanvas.boardLayer(canvas).fillCells(0, 3, 4, 1, 0);
							break;
						default:
							break;
					}
					ScarabGameCanvas.boardLayer(canvas).fillCells(0, ScarabGameCanvas.chainIndex(canvas), 4, 1, 0);
					break;
				}
				case 17: {
					// refill the cleared line with new jewels
					ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.gameBackground(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
					for (int column = 3; column >= 0; column--) {
						for (int row = 3; row >= 0; row--)
							ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));

					}

					ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// Column chains slide right: saved column 1 moves from x 50, saved column 0
					// from x 0, and the new jewels from one cell left of the board. Cases 2 and 1
					// fall through so that every line left of the chain moves together.
					if (ScarabGameCanvas.isColumnChain(canvas)) {
						switch (ScarabGameCanvas.chainIndex(canvas)) {
							case 2:
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++)
									if (ScarabGameCanvas.shiftedJewels(canvas)[1][index] != -1) {
										ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.shiftedJewels(canvas)[1][index]);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + 50 + ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + index * 50);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
									}

							case 1:
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++)
									if (ScarabGameCanvas.shiftedJewels(canvas)[0][index] != -1) {
										ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.shiftedJewels(canvas)[0][index]);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + index * 50);
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
									}

							case 0:
								// new jewels enter from the left edge
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++) {
									ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
									ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) - 50 + ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + index * 50);
									ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
								}

								break;
							// A chain in the last column is refilled from the right: new jewels
							// start at leftMargin + 200, one cell past column 3, and slide left.
							case 3:
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++) {
									ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
									ScarabGameCanvas.jewelSprite(canvas).setPosition((ScarabGameCanvas.leftMargin(canvas) + 200) - ScarabGameCanvas.slideOffset(canvas), ScarabGameCanvas.topMargin(canvas) + index * 50);
									ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
								}

								break;
							default:
								break;
						}
					} else {
						// Row chains mirror the column case vertically: saved rows slide down and
						// new jewels enter from above, or come up from below for row 3.
						switch (ScarabGameCanvas.chainIndex(canvas)) {
							case 2:
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++)
									if (ScarabGameCanvas.shiftedJewels(canvas)[1][index] != -1) {
										ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.shiftedJewels(canvas)[1][index]);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + index * 50, ScarabGameCanvas.topMargin(canvas) + 50 + ScarabGameCanvas.slideOffset(canvas));
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
									}

							case 1:
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++)
									if (ScarabGameCanvas.shiftedJewels(canvas)[0][index] != -1) {
										ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.shiftedJewels(canvas)[0][index]);
										ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + index * 50, ScarabGameCanvas.topMargin(canvas) + ScarabGameCanvas.slideOffset(canvas));
										ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
									}

							case 0:
								// new jewels enter from the top edge
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++) {
									ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
									ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + index * 50, ScarabGameCanvas.topMargin(canvas) - 50 + ScarabGameCanvas.slideOffset(canvas));
									ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
								}

								break;
							case 3:
								ScarabGameCanvas.jewelSprite(canvas).setTransform(Sprite.TRANS_NONE);
								for (int index = 0; index < 4; index++) {
									ScarabGameCanvas.jewelSprite(canvas).setFrame(ScarabGameCanvas.incomingJewels(canvas)[index]);
									ScarabGameCanvas.jewelSprite(canvas).setPosition(ScarabGameCanvas.leftMargin(canvas) + index * 50, (ScarabGameCanvas.topMargin(canvas) + 200) - ScarabGameCanvas.slideOffset(canvas));
									ScarabGameCanvas.jewelSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
								}

								break;
							default:
								break;
						}
					}
					ScarabGameCanvas.addSlideOffset(canvas, 5);
					// After 10 ticks the slid lines are written back one cell further on, with +1
					// turning frames back into cell values. Saved cells that hold -1 are skipped,
					// and the fall-through fills every line from the chain back to the edge.
					if (ScarabGameCanvas.slideOffset(canvas) >= 50) {
						if (ScarabGameCanvas.isColumnChain(canvas)) {
							switch (ScarabGameCanvas.chainIndex(canvas)) {
								case 2:
									for (int index = 0; index < 4; index++)
										if (ScarabGameCanvas.shiftedJewels(canvas)[1][index] != -1)
											ScarabGameCanvas.boardLayer(canvas).setCell(2, index, ScarabGameCanvas.shiftedJewels(canvas)[1][index] + 1);

								case 1:
									for (int index = 0; index < 4; index++)
										if (ScarabGameCanvas.shiftedJewels(canvas)[0][index] != -1)
											ScarabGameCanvas.boardLayer(canvas).setCell(1, index, ScarabGameCanvas.shiftedJewels(canvas)[0][index] + 1);

								case 0:
									for (int index = 0; index < 4; index++)
										ScarabGameCanvas.boardLayer(canvas).setCell(0, index, ScarabGameCanvas.incomingJewels(canvas)[index] + 1);

									break;
								case 3:
									for (int index = 0; index < 4; index++)
										ScarabGameCanvas.boardLayer(canvas).setCell(3, index, ScarabGameCanvas.incomingJewels(canvas)[index] + 1);

									break;
								default:
									break;
							}
						} else {
							switch (ScarabGameCanvas.chainIndex(canvas)) {
								case 2:
									for (int index = 0; index < 4; index++)
										if (ScarabGameCanvas.shiftedJewels(canvas)[1][index] != -1)
											ScarabGameCanvas.boardLayer(canvas).setCell(index, 2, ScarabGameCanvas.shiftedJewels(canvas)[1][index] + 1);

								case 1:
									for (int index = 0; index < 4; index++)
										if (ScarabGameCanvas.shiftedJewels(canvas)[0][index] != -1)
											ScarabGameCanvas.boardLayer(canvas).setCell(index, 1, ScarabGameCanvas.shiftedJewels(canvas)[0][index] + 1);

								case 0:
									for (int index = 0; index < 4; index++)
										ScarabGameCanvas.boardLayer(canvas).setCell(index, 0, ScarabGameCanvas.incomingJewels(canvas)[index] + 1);

									break;
								case 3:
									for (int index = 0; index < 4; index++)
										ScarabGameCanvas.boardLayer(canvas).setCell(index, 3, ScarabGameCanvas.incomingJewels(canvas)[index] + 1);

									break;
								default:
									break;
							}
						}
						ScarabGameCanvas.setSlideOffset(canvas, 0);
						// The refill can complete another chain; checkWin sends that straight to a
						// new flash in state 16 before play resumes.
						if (canvas.checkWin()) {
							ScarabGameCanvas.setState(canvas, 16);
							break;
						}
						ScarabGameCanvas.cursorSprite(canvas).setFrame(41);
						ScarabGameCanvas.setState(canvas, 18);
					}
					break;
				}
				case 18: {
					// playing
					canvas.handleInput();
					ScarabGameCanvas.graphics(canvas).drawImage(ScarabGameCanvas.gameBackground(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas) / 2, 3);
					for (int column = 3; column >= 0; column--) {
						for (int row = 3; row >= 0; row--)
							ScarabGameCanvas.cellSprites(canvas)[column][row].paint(ScarabGameCanvas.graphics(canvas));

					}

					ScarabGameCanvas.boardLayer(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// The cursor sprite eases toward the cell at leftMargin + cursorColumn * 50,
					// topMargin + cursorRow * 50 with the same distance/5 + 1 step.
					int cursorX = ScarabGameCanvas.cursorSprite(canvas).getX();
					int cursorTargetX = ScarabGameCanvas.leftMargin(canvas) + ScarabGameCanvas.cursorColumn(canvas) * 50;
					if (cursorX < cursorTargetX)
						cursorX += (cursorTargetX - cursorX) / 5 + 1;
					else if (cursorX > cursorTargetX)
						cursorX -= (cursorX - cursorTargetX) / 5 + 1;
					int cursorY = ScarabGameCanvas.cursorSprite(canvas).getY();
					int cursorTargetY = ScarabGameCanvas.topMargin(canvas) + ScarabGameCanvas.cursorRow(canvas) * 50;
					if (cursorY < cursorTargetY)
						cursorY += (cursorTargetY - cursorY) / 5 + 1;
					else if (cursorY > cursorTargetY)
						cursorY -= (cursorY - cursorTargetY) / 5 + 1;
					ScarabGameCanvas.cursorSprite(canvas).setPosition(cursorX, cursorY);
					ScarabGameCanvas.cursorSprite(canvas).paint(ScarabGameCanvas.graphics(canvas));
					// In the last 10 seconds the warning sound plays. Once the remaining time is
					// below zero, the game is over.
					if (ScarabGameCanvas.endTime(canvas) - System.currentTimeMillis() / 1000L <= 10L) {
						if (ScarabGameCanvas.endTime(canvas) - System.currentTimeMillis() / 1000L < 0L) {
							// time is up
							ScarabGameCanvas.setLevel(canvas, 0);
							canvas.saveGame(true);
							try {
								ScarabGameCanvas.players(canvas)[3].stop();
							}
							catch (MediaException ex) {
								ex.printStackTrace();
							}
							// The banner sprites are created on the first time-out only and then
							// kept for later game overs.
							if (gameOverSprite == null) {
								try {
									gameOverSprite = new Sprite(Image.createImage("/go.png"), 200, 80);
									gameOverSprite2 = new Sprite(Image.createImage("/go.png"), 200, 80);
									gameOverSprite.defineReferencePixel(100, 40);
									gameOverSprite2.defineReferencePixel(100, 40);
									gameOverSprite2.setFrame(1);
								}
								catch (Exception ex) {
									System.out.println("cant create game over Sprite" + ex);
								}
							}
							// nextInt() % 5 is in -4 to 4, so each value has its own pair of start
							// edges and 0 goes to the default. State 12 then eases both halves to
							// the middle.
							switch (ScarabGameCanvas.random(canvas).nextInt() % 5) {
								case -4: 
									gameOverSprite2.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas), ScarabGameCanvas.screenHeight(canvas) / 2);
									gameOverSprite.setRefPixelPosition(0, ScarabGameCanvas.screenHeight(canvas));
									break;
								case -3: 
									gameOverSprite2.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas), 0);
									gameOverSprite.setRefPixelPosition(0, ScarabGameCanvas.screenHeight(canvas));
									break;
								case -2: 
									gameOverSprite.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, 0);
									gameOverSprite2.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas));
									break;
								case -1: 
									gameOverSprite.setRefPixelPosition(0, 0);
									gameOverSprite2.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas), ScarabGameCanvas.screenHeight(canvas));
									break;
								case 1:
									gameOverSprite2.setRefPixelPosition(0, 0);
									gameOverSprite.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas), ScarabGameCanvas.screenHeight(canvas));
									break;
								case 2:
									gameOverSprite2.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, 0);
									gameOverSprite.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas));
									break;
								case 3:
									gameOverSprite.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas), 0);
									gameOverSprite2.setRefPixelPosition(0, ScarabGameCanvas.screenHeight(canvas));
									break;
								case 4:
									gameOverSprite.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas), ScarabGameCanvas.screenHeight(canvas) / 2);
									gameOverSprite2.setRefPixelPosition(0, ScarabGameCanvas.screenHeight(canvas) / 2);
									break;
								default:
									gameOverSprite2.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, 0);
									gameOverSprite.setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas));
									break;
							}
							// A lost game cannot be continued, so CONTINUE is disabled.
							ScarabGameCanvas.continueMenu(canvas)[1] = "*CONTINUE";
							// Game over enters state 12 with OK frame 0 placed at the bottom edge,
							// from where state 12 eases it up.
							ScarabGameCanvas.setState(canvas, 12);
							ScarabGameCanvas.okSprite(canvas).setFrame(0);
							ScarabGameCanvas.okSprite(canvas).setRefPixelPosition(ScarabGameCanvas.screenWidth(canvas) / 2, ScarabGameCanvas.screenHeight(canvas));
							break;
						}
						// last seconds warning sound
						if (ScarabGameCanvas.soundLevel(canvas) > 0 && ScarabGameCanvas.players(canvas)[3].getState() != Player.STARTED)
							try {
								ScarabGameCanvas.players(canvas)[3].start();
							}
							catch (MediaException ex) {
								ex.printStackTrace();
							}
					}
					break;
				}
				default:
					// Any state without a case of its own, such as 11, is turned into a new game
					// on the next tick.
					ScarabGameCanvas.setState(canvas, 3);
					break;
			}
			// in-game status bar
			if (ScarabGameCanvas.getState(canvas) >= 15) {
				canvas.drawBox(20, 12, 9, 3);
				ScarabGameCanvas.graphics(canvas).setFont(ScarabGameCanvas.boldFont(canvas));
				ScarabGameCanvas.graphics(canvas).drawString("SCORE " + ScarabGameCanvas.score(canvas), ScarabGameCanvas.screenWidth(canvas) / 2, 42, 17);
				ScarabGameCanvas.graphics(canvas).drawString("MATCH  " + ((ScarabGameCanvas.level(canvas) + 1) - ScarabGameCanvas.chainsMade(canvas)), ScarabGameCanvas.screenWidth(canvas) / 2, 16, 17);
				// Past level 300 a negative time shows as 0; otherwise only the label is drawn
				// once the time runs out.
				if (ScarabGameCanvas.level(canvas) > 300) {
					int secondsLeft = (int)(ScarabGameCanvas.endTime(canvas) - System.currentTimeMillis() / 1000L);
					if (secondsLeft < 0)
						ScarabGameCanvas.graphics(canvas).drawString("TIME  0", ScarabGameCanvas.screenWidth(canvas) / 2, 67, 17);
					else
						ScarabGameCanvas.graphics(canvas).drawString("TIME  " + secondsLeft, ScarabGameCanvas.screenWidth(canvas) / 2, 67, 17);
				} else {
					int secondsLeft = (int)(ScarabGameCanvas.endTime(canvas) - System.currentTimeMillis() / 1000L);
					if (secondsLeft < 0)
						ScarabGameCanvas.graphics(canvas).drawString("TIME  ", ScarabGameCanvas.screenWidth(canvas) / 2, 67, 17);
					else
						ScarabGameCanvas.graphics(canvas).drawString("TIME  " + secondsLeft, ScarabGameCanvas.screenWidth(canvas) / 2, 67, 17);
				}
			}
			// flushGraphics copies the GameCanvas off-screen buffer to the display, so nothing
			// drawn during this tick shows before this call.
			canvas.flushGraphics();
			return;
		} else {
			cancel();
		}
	}
}
