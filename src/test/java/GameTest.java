/*
 * Plays games on one running MIDlet, started once, with tests that continue from one another in
 * name order: a_ to e_ share one game, while f_, g_ and h_ each start a new one through play().
 * Balls are placed by writing the arrays directly, and timed states are ended by ageing
 * StateTimer. Ranks are checked against the score table the frontend creates on startup.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The game, entered from the main menu. Each test pauses the running game and steps it frame by
 * frame with UpdateGame(), the method its loop calls; the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class GameTest extends Player {

	static CGame game;

	@BeforeClass
	public static void startMidlet() {
		start();
		waitForMenu();
		game = Breakout.Game;
	}

	/** Chooses Play on the main menu and pauses the new game before its first frame moves. */
	static void play() {
		waitForMenu();
		if (Breakout.Frontend.m_iOption == 1)
			pressAction(Breakout.Frontend, Canvas.UP, 1);
		// StateTimer is cleared so that the wait ends only once the worker's NewGame has stamped
		// it through NewLife; a timer left by an earlier game would end the wait at once.
		game.StateTimer = 0;
		press(Breakout.Frontend, -21);
		waitFor(() -> game.StateTimer != 0);
		// Pause takes the game's lock, so once it returns the loop has finished any frame it was
		// in and runs no more until unpaused.
		game.Pause(true);
		assertSame(game, screen(CGame.class));
	}

	static void step(int frames) {
		for (int i = 0; i < frames; i++)
			game.UpdateGame();
	}

	/** Ends the current timed state (get ready, level clear, game over) at the next frame. */
	static void timeUp() {
		// Ten seconds back exceeds each 2000 ms wait, so the check in the next frame passes.
		game.StateTimer = System.currentTimeMillis() - 10000;
		step(1);
	}

	/** Puts ball i at x, y with the given speed. */
	static void ball(int i, int x, int y, int dx, int dy) {
		game.bBall[i] = true;
		game.iBallX[i] = x;
		game.iBallY[i] = y;
		game.iBallDX[i] = dx;
		game.iBallDY[i] = dy;
	}

	/** Sends ball 0 up into the brick at row 4 (y 58 to 63), column col, in one frame. */
	static void hitRow4(int col) {
		// At col 0, x is 9, and with the left border at 5 its corners 9 and 11 both lie in column
		// 0. The x step at y 64 lies in row 5, which is empty where this is used. The y step to 62
		// then enters row 4 (58 to 63), so dy turns to 2 and y returns to 64.
		ball(0, 5 + col * 11 + 4, 64, 0, -2);
		step(1);
	}

	/** Leaves one normal brick, at row 4 column 0, of the current level. */
	static void leaveOneBrick() {
		for (int i = 0; i < game.gBricks.length; i++)
			if (game.gBricks[i] != game.BRICK_SOLID)
				game.gBricks[i] = game.BRICK_NONE;
		game.gBricks[40] = game.BRICK_NORMAL;
	}

	static void loseAllLives() {
		game.iLives = 1;
		// Starting at y 158, below PADDLE_Y 148, the ball fails the paddle check; losing it in
		// this frame leaves no lives and brings GAME_OVER.
		ball(0, 50, 158, 1, 2);
		step(1);
		assertEquals(game.GAME_OVER, game.iGameState);
		timeUp();
		assertEquals(Breakout.APP_FRONTEND, Breakout.iAppState);
	}

	@Test
	public void a_playMovesThePaddleAndBricksScore() {
		play();
		assertEquals(game.GAME_READY, game.iGameState);
		assertEquals(game.PADDLE_Y - game.BALL_SIZE, game.iBallY[0]);
		int x = game.iPaddleX;
		game.keyPressed(game.getKeyCode(Canvas.LEFT));
		step(2);
		game.keyReleased(game.getKeyCode(Canvas.LEFT));
		step(1);
		assertEquals(x - 2 * game.PADDLE_SPEED, game.iPaddleX);
		// 54 is the key code of '6', KEY_NUM6, which moves the paddle right by one PADDLE_SPEED
		// step.
		game.keyPressed(54);
		step(1);
		game.keyReleased(54);
		assertEquals(x - game.PADDLE_SPEED, game.iPaddleX);
		assertEquals(game.iPaddleX + game.PADDLE_W / 2 - 1, game.iBallX[0]);

		timeUp();
		assertEquals(game.GAME_PLAY, game.iGameState);
		assertTrue(game.iBallDY[0] < 0);
		hitRow4(0);
		assertEquals(game.BRICK_NONE, game.gBricks[40]);
		assertEquals(10, game.iScore);
		// HitTimer is still 0 at the first hit, so the multiplier is 1 and the hit scores 10.
		assertEquals(2, game.iBallDY[0]);
	}

	@Test
	public void b_brickKinds() {
		int score = game.iScore;
		game.gBricks[41] = game.BRICK_SOLID;
		hitRow4(1);
		assertEquals(game.BRICK_SOLID, game.gBricks[41]);
		assertEquals(score, game.iScore);
		assertEquals(2, game.iBallDY[0]);

		game.gBricks[42] = game.BRICK_BALL;
		hitRow4(2);
		assertEquals(game.BRICK_NONE, game.gBricks[42]);
		assertTrue(game.bBall[1]);
		// The released ball takes the first free slot, 1, and leaves downward at BALL_SPEED.
		assertTrue(game.iBallDY[1] > 0);
		assertTrue(game.iScore > score);
	}

	@Test
	public void c_quickHitsScoreMoreThanSpacedOnes() {
		// With HitTimer at 0 the first hit scores 10 at multiplier 1. The next hit comes within
		// COMBO_TIME and scores 20 at multiplier 2. Moving HitTimer back by COMBO_TIME puts the
		// third hit at least that far after it, so the multiplier resets to 1 for 10.
		game.HitTimer = 0;
		hitRow4(3);
		int score = game.iScore;
		hitRow4(4);
		int quick = game.iScore - score;
		game.HitTimer -= game.COMBO_TIME;
		hitRow4(5);
		int spaced = game.iScore - score - quick;
		assertEquals(10, spaced);
		assertEquals(20, quick);
	}

	@Test
	public void d_ballBouncesOffWallsAndPaddle() {
		// The field's edges are left 5, right 115 and top 22: x 6 - 2 clamps to 5, 111 + 2 clamps
		// to 115 - 3, and y 23 - 2 clamps to 22.
		ball(0, 6, 100, -2, 2);
		step(1);
		assertEquals(5, game.iBallX[0]);
		assertEquals(2, game.iBallDX[0]);
		ball(0, 111, 100, 2, 2);
		step(1);
		assertEquals(112, game.iBallX[0]);
		assertEquals(-2, game.iBallDX[0]);
		ball(0, 60, 23, 1, -2);
		step(1);
		assertEquals(22, game.iBallY[0]);
		assertEquals(2, game.iBallDY[0]);
		// off the paddle's right end the ball goes up and to the right
		ball(0, game.iPaddleX + game.PADDLE_W - 3, game.PADDLE_Y - 4, -1, 2);
		// The x step puts the ball at paddle + 16, so the offset is (16 + 1) - 10 = 7, and 7 / 5
		// sets dx to 1.
		step(1);
		assertEquals(-2, game.iBallDY[0]);
		assertTrue(game.iBallDX[0] > 0);
	}

	@Test
	public void e_pauseStopsTheGameAndMenuLeavesItWaiting() throws Exception {
		game.bBall[1] = false;
		ball(0, 60, 100, 1, -2);
		game.Pause(false);
		waitFor(() -> game.iBallY[0] < 90);
		press(game, -21);
		int y = game.iBallY[0];
		sleep(200);
		assertEquals(y, game.iBallY[0]);
		assertTrue(game.bPaused);
		game.Pause(false);
		waitFor(() -> game.iBallY[0] != y);
		game.Pause(true);

		// Score and bricks are captured only after pausing again, since frames run by the loop may
		// have hit bricks.
		int score = game.iScore;
		byte[] bricks = game.gBricks.clone();
		press(game, -20);
		Breakout.FrmOption options = screen(Breakout.FrmOption.class);
		assertEquals(CText.QUIT2MENU, options.getString(4));
		command(options, "cmdBack");
		// Back resumes the game: RunGame sees bResume and skips NewGame, so score and bricks stay
		// as they were.
		assertSame(game, screen(CGame.class));
		assertEquals(score, game.iScore);
		assertArrayEquals(bricks, game.gBricks);

		press(game, -20);
		options = screen(Breakout.FrmOption.class);
		options.setSelectedIndex(4, true);
		command(options, "cmdSelect");
		assertFalse(game.bResume);
		assertFalse(game.bHighScore);
		waitForMenu();
	}

	@Test
	public void f_losingEveryLifeWithARankingScoreEntersTheName() throws Exception {
		play();
		timeUp();
		ball(0, 50, 158, 1, 2);
		step(1);
		assertEquals(2, game.iLives);
		assertEquals(game.GAME_READY, game.iGameState);

		timeUp();
		game.iScore = 150;
		loseAllLives();
		// Three table scores, 200, 180 and 160, are not below 150, so the rank is 3.
		assertEquals(3, game.iRank);
		assertTrue(game.bHighScore);
		CFrontend frontend = Breakout.Frontend;
		waitFor(() -> current() == frontend && frontend.iFrontendState == frontend.FRONTEND_NAME);
		press(frontend, -21);
		pressAction(frontend, Canvas.RIGHT, 1);
		press(frontend, -21);
		press(frontend, -20);
		pressAction(frontend, Canvas.RIGHT, 1);
		press(frontend, -21);
		pressAction(frontend, Canvas.DOWN, 4);
		pressAction(frontend, Canvas.RIGHT, 3);
		press(frontend, -21);
		assertEquals(frontend.FRONTEND_RANK, frontend.iFrontendState);
		assertEquals("AC 0000150", entry(3));
		// The entries below rank 3 move down one place: 140 goes to rank 4, and the old last
		// entry, 20, drops off.
		assertEquals("HIP0000140", entry(4));
		assertEquals("MOR0000040", entry(9));
		press(frontend, -21);

		Breakout.FrmOption options = openOptions();
		options.setSelectedIndex(0, true);
		command(options, "cmdSelect");
		Form scores = screen(Breakout.FrmScore.class);
		String row = ((StringItem) scores.get(4)).getText();
		assertTrue(row, row.startsWith("04. 150") && row.contains("AC "));
		command(scores, "cmdBack");
		command(screen(Breakout.FrmOption.class), "cmdBack");
	}

	@Test
	public void g_aScoreThatDoesNotRankGoesToTheSplash() {
		play();
		timeUp();
		loseAllLives();
		// A new game scores 0, and no table score is below 0, so no rank is found.
		assertEquals(CFrontend.NUM_ENTRY, game.iRank);
		assertFalse(game.bHighScore);
		waitFor(() -> Breakout.Frontend.iFrontendState == Breakout.Frontend.FRONTEND_SPLASH);
		waitForMenu();
	}

	@Test
	public void h_clearingLevelsLeadsToTheEnd() {
		play();
		timeUp();
		leaveOneBrick();
		hitRow4(0);
		assertEquals(game.GAME_CLEAR, game.iGameState);
		assertEquals(3, game.iLives);
		timeUp();
		assertEquals(2, game.iLevel);
		assertEquals(game.GAME_READY, game.iGameState);
		assertNotEquals(0, game.CountBricks());

		timeUp();
		leaveOneBrick();
		// A second ball is in play when the last brick goes, which earns a bonus life and raises
		// the lives from 3 to 4.
		ball(1, 60, 100, 1, 2);
		hitRow4(0);
		assertEquals(4, game.iLives);
		timeUp();

		assertEquals(game.LEVELS.length, game.iLevel);
		timeUp();
		leaveOneBrick();
		game.iScore = 0;
		hitRow4(0);
		timeUp();
		assertTrue(game.bComplete);
		assertEquals(Breakout.APP_FRONTEND, Breakout.iAppState);
		waitForMenu();
	}

	@Test
	public void i_quitGameEndsTheMidlet() throws Exception {
		Breakout.FrmOption options = openOptions();
		assertEquals(CText.QUITGAME, options.getString(4));
		options.setSelectedIndex(4, true);
		command(options, "cmdSelect");
		worker().join(5000);
		assertFalse(worker().isAlive());
	}
}
