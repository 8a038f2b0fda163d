import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * The game canvas. RunGame() runs on the MIDlet's worker thread and plays one frame at a time
 * until iAppState leaves APP_GAME. The play field lies inside the frontend's borders; the strip
 * above it shows score, lives and level.
 */
public class CGame extends Canvas {

	final int GAME_READY = 0;
	final int GAME_PLAY = 1;
	final int GAME_CLEAR = 2;
	final int GAME_OVER = 3;

	final int FRAME_TIME = 30;
	final int READY_TIME = 2000;
	final int CLEAR_TIME = 2000;
	final int OVER_TIME = 2000;
	final int COMBO_TIME = 1000;		// hits closer than this raise the multiplier

	final byte BRICK_NONE = 0;
	final byte BRICK_NORMAL = 1;
	final byte BRICK_SOLID = 2;			// never goes and need not be cleared
	final byte BRICK_BALL = 3;			// releases an extra ball

	final int BRICK_W = 11;
	final int BRICK_H = 6;
	final int BRICK_COLS = 10;
	final int BRICK_ROWS = 8;
	final int BRICK_TOP = 34;
	final int BRICK_SCORE = 10;

	final int BALL_SIZE = 3;
	final int BALL_SPEED = 2;
	final int MAX_BALLS = 4;

	final int PADDLE_W = 20;
	final int PADDLE_H = 3;
	final int PADDLE_Y = 148;
	final int PADDLE_SPEED = 3;

	// One string a row of bricks, one digit a brick: 0 none, 1 normal, 2 solid, 3 ball
	final String[][] LEVELS = {
		{
			"0000000000",
			"1111111111",
			"1131111311",
			"1111111111",
			"1111111111"
		},
		{
			"2000000002",
			"1111111111",
			"1311221131",
			"1111111111",
			"0111111110"
		},
		{
			"1111111111",
			"1212121212",
			"1111311111",
			"2111111112",
			"1111111111",
			"0031111300"
		}
	};

	public boolean bResume = false;		// a game waits behind the options menu
	public boolean bHighScore = false;
	public boolean bComplete = false;
	public int iRank = 0;
	public int iScore = 0;

	int iLives = 0;
	int iLevel = 0;
	int iGameState = GAME_READY;
	int iMultiplier = 1;
	long StateTimer = 0;				// start time of the current timed state
	long HitTimer = 0;					// time of the last brick hit

	byte[] gBricks = null;
	boolean bNewLevel = false;

	int[] iBallX = null;
	int[] iBallY = null;
	int[] iBallDX = null;
	int[] iBallDY = null;
	boolean[] bBall = null;

	int iPaddleX = 0;
	boolean bLeft = false;
	boolean bRight = false;
	boolean bPaused = false;
	private Font gameFont;

	public CGame()
	{
		// Bricks are stored row by row, so the brick at row r, column c is index r * BRICK_COLS +
		// c. Each ball array has one slot a ball, and a slot is live while bBall is set.
		gBricks = new byte[BRICK_ROWS * BRICK_COLS];
		iBallX = new int[MAX_BALLS];
		iBallY = new int[MAX_BALLS];
		iBallDX = new int[MAX_BALLS];
		iBallDY = new int[MAX_BALLS];
		bBall = new boolean[MAX_BALLS];
		gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	}

	/**
	 * Runs each time the app state becomes APP_GAME and returns once it changes, as after EndGame,
	 * QuitGame or the menu key.
	 */
	public void RunGame()
	{
		Breakout.display.setCurrent(this);
		bLeft = false;
		bRight = false;
		// A game left for the options menu goes on where it stopped
		if(bResume)
			bResume = false;
		else
			NewGame();

		try {
			// Any exception, such as an interrupt during the sleep, ends the loop and the method
			// silently.
			while (Breakout.iAppState == Breakout.APP_GAME)
			{
				// A paused game is not moved here, so a caller that pauses it may step it itself
				synchronized(this)
				{
					if(!bPaused)
						UpdateGame();
				}
				repaint();
				serviceRepaints();
				Thread.sleep(FRAME_TIME);
			}
		}
		catch (Exception e) {}
	}

	/**
	 * Holds the same monitor as the frame step, so a pause never takes effect halfway through
	 * UpdateGame().
	 */
	public synchronized void Pause(boolean bPause)
	{
		bPaused = bPause;
	}

	public void QuitGame()
	{
		// ends the game without a score entry
		bResume = false;
		bHighScore = false;
		Breakout.iAppState = Breakout.APP_FRONTEND;
	}

	/**
	 * LoadLevel comes before NewLife, because NewLife puts the game into GAME_READY while
	 * bNewLevel is still set.
	 */
	void NewGame()
	{
		iScore = 0;
		iLives = 3;
		iLevel = 1;
		bComplete = false;
		bHighScore = false;
		bPaused = false;
		LoadLevel();
		NewLife();
	}

	void LoadLevel()
	{
		// iLevel counts from 1. Rows past the end of a level's strings stay empty, and each string
		// needs BRICK_COLS digits. For example, '3' - '0' gives BRICK_BALL.
		String[] sRows = LEVELS[iLevel-1];
		for(int i = 0; i < BRICK_ROWS * BRICK_COLS; i++)
		{
			// i / BRICK_COLS is the row and i % BRICK_COLS the column, so i = 23 is row 2, column
			// 3.
			if(i / BRICK_COLS < sRows.length)
				gBricks[i] = (byte)(sRows[i / BRICK_COLS].charAt(i % BRICK_COLS) - '0');
			else
				gBricks[i] = BRICK_NONE;
		}
		bNewLevel = true;
	}

	void NewLife()
	{
		// one ball, waiting on the paddle
		for(int i = 0; i < MAX_BALLS; i++)
			bBall[i] = false;
		bBall[0] = true;
		// The paddle is centred on the whole screen width, not between the borders: (iScreenW -
		// 20) / 2.
		iPaddleX = (Breakout.Frontend.iScreenW - PADDLE_W) / 2;
		// BALL_SIZE/2 is 1, so the ball sits 9 pixels in from the paddle's left end, resting on
		// its top.
		iBallX[0] = iPaddleX + PADDLE_W/2 - BALL_SIZE/2;
		iBallY[0] = PADDLE_Y - BALL_SIZE;
		iGameState = GAME_READY;
		StateTimer = System.currentTimeMillis();
	}

	void EndGame()
	{
		// the first rank whose score is below this one, NUM_ENTRY when there is none
		iRank = 0;
		// An entry equal to the score stays above it. Against 200, 180, 160, 140, a score of 150
		// gets rank 3.
		while(iRank < CFrontend.NUM_ENTRY && Breakout.Frontend.getScore(iRank) >= iScore)
			iRank++;
		// bHighScore sends the frontend to name entry, and clearing bResume means this game cannot
		// be resumed.
		bHighScore = iRank < CFrontend.NUM_ENTRY;
		bResume = false;
		Breakout.iAppState = Breakout.APP_FRONTEND;
	}

	/**
	 * Solid bricks are not counted, so a level is clear while they still stand.
	 */
	int CountBricks()
	{
		int iCount = 0;
		for(int i = 0; i < BRICK_ROWS * BRICK_COLS; i++)
			if(gBricks[i] == BRICK_NORMAL || gBricks[i] == BRICK_BALL)
				iCount++;
		return iCount;
	}

	/**
	 * One frame: moves the paddle and the balls and steps the game state.
	 */
	void UpdateGame()
	{
		int iLeft = Breakout.Frontend.iBorderL;
		int iRight = Breakout.Frontend.iScreenW - Breakout.Frontend.iBorderR;
		long lTime = System.currentTimeMillis();

		// the paddle moves while a key is held
		if(bLeft)
			iPaddleX -= PADDLE_SPEED;
		if(bRight)
			iPaddleX += PADDLE_SPEED;
		if(iPaddleX < iLeft)
			iPaddleX = iLeft;
		if(iPaddleX > iRight - PADDLE_W)
			iPaddleX = iRight - PADDLE_W;

		if(iGameState == GAME_READY)
		{
			// the ball rides on the paddle and launches by itself
			iBallX[0] = iPaddleX + PADDLE_W/2 - BALL_SIZE/2;
			iBallY[0] = PADDLE_Y - BALL_SIZE;
			// The ball launches once more than READY_TIME has passed since NewLife set StateTimer.
			if((lTime - StateTimer) > READY_TIME)
			{
				// Every launch goes up and to the right at BALL_SPEED.
				iBallDX[0] = 1;
				iBallDY[0] = -BALL_SPEED;
				bNewLevel = false;
				iGameState = GAME_PLAY;
			}
		}
		else
			if(iGameState == GAME_PLAY)
			{
				int iCount = 0;
				// A ball that a brick releases into a later slot moves in this same frame, and one
				// in an earlier slot moves from the next frame. Balls are counted only after all
				// of them have moved.
				for(int i = 0; i < MAX_BALLS; i++)
				{
					if(bBall[i])
						MoveBall(i);
				}
				for(int i = 0; i < MAX_BALLS; i++)
				{
					if(bBall[i])
						iCount++;
				}

				// Clearing is checked before losing, so taking the last brick as the last ball
				// falls costs no life.
				if(CountBricks() == 0)
				{
					// an extra life for keeping more than one ball in play
					if(iCount > 1)
						iLives++;
					iGameState = GAME_CLEAR;
					StateTimer = lTime;
				}
				else
					if(iCount == 0)
					{
						// A life is lost only when no ball is left. NewLife frees every other slot
						// and restarts the wait.
						iLives--;
						if(iLives > 0)
							NewLife();
						else
						{
							iGameState = GAME_OVER;
							StateTimer = lTime;
						}
					}
			}
			else
				if(iGameState == GAME_CLEAR)
				{
					if((lTime - StateTimer) > CLEAR_TIME)
					{
						if(iLevel == LEVELS.length)
						{
							bComplete = true;
							EndGame();
						}
						else
						{
							iLevel++;
							LoadLevel();
							NewLife();
						}
					}
				}
				else
					if(iGameState == GAME_OVER)
					{
						if((lTime - StateTimer) > OVER_TIME)
							EndGame();
					}
	}

	void MoveBall(int i)
	{
		int iLeft = Breakout.Frontend.iBorderL;
		int iRight = Breakout.Frontend.iScreenW - Breakout.Frontend.iBorderR;

		// x first, then y, so a wall or brick turns back only the direction that met it
		iBallX[i] += iBallDX[i];
		// A wall sets the ball back on the border and reverses dx. Bricks are tested only when no
		// wall was met.
		if(iBallX[i] < iLeft)
		{
			iBallX[i] = iLeft;
			iBallDX[i] = -iBallDX[i];
		}
		else
			if(iBallX[i] > iRight - BALL_SIZE)
			{
				iBallX[i] = iRight - BALL_SIZE;
				iBallDX[i] = -iBallDX[i];
			}
			else
				if(HitBricks(i))
				{
					// Undoing the step means the ball never rests inside a brick.
					iBallX[i] -= iBallDX[i];
					iBallDX[i] = -iBallDX[i];
				}

		iBallY[i] += iBallDY[i];
		if(iBallY[i] < Breakout.Frontend.iBorderT)
		{
			iBallY[i] = Breakout.Frontend.iBorderT;
			iBallDY[i] = -iBallDY[i];
		}
		else
			if(HitBricks(i))
			{
				iBallY[i] -= iBallDY[i];
				iBallDY[i] = -iBallDY[i];
			}
			else
				if(iBallDY[i] > 0 && iBallY[i] + BALL_SIZE >= PADDLE_Y && iBallY[i] + BALL_SIZE - iBallDY[i] <= PADDLE_Y
					&& iBallX[i] + BALL_SIZE > iPaddleX && iBallX[i] < iPaddleX + PADDLE_W)
				{
					// off the paddle, angled by where it struck
					int iOffset = (iBallX[i] + BALL_SIZE/2) - (iPaddleX + PADDLE_W/2);
					// This point is reached only by a falling ball whose bottom edge crossed
					// PADDLE_Y in this step while overlapping the paddle.
					iBallY[i] = PADDLE_Y - BALL_SIZE;
					iBallDY[i] = -iBallDY[i];
					// Division truncates toward zero. Offsets -4 to 4 keep speed 1 in the old
					// direction, 5 to 9 give 1, and the widest reach, -11 or 10, gives -2 or 2.
					if(iOffset / 5 != 0)
						iBallDX[i] = iOffset / 5;
					else
						if(iBallDX[i] > 0)
							iBallDX[i] = 1;
						else
							iBallDX[i] = -1;
				}
				else
					if(iBallY[i] >= Breakout.Frontend.iScreenH)
						bBall[i] = false;
	}

	boolean HitBricks(int i)
	{
		// the ball is smaller than a brick, so its four corners find every brick it touches
		boolean bHit = false;
		// Steps of BALL_SIZE - 1 visit offsets 0 and 2, the four corners, so BALL_SIZE must be at
		// least 2. Every corner is tested, so one step can break two bricks.
		for(int iY = iBallY[i]; iY < iBallY[i] + BALL_SIZE; iY += BALL_SIZE - 1)
			for(int iX = iBallX[i]; iX < iBallX[i] + BALL_SIZE; iX += BALL_SIZE - 1)
				if(HitBrick(iX, iY, i))
					bHit = true;
		return bHit;
	}

	boolean HitBrick(int iX, int iY, int i)
	{
		int iLeft = Breakout.Frontend.iBorderL;
		// The brick area spans BRICK_ROWS * BRICK_H = 48 pixels down from BRICK_TOP and BRICK_COLS
		// * BRICK_W = 110 pixels from the left border.
		if(iY < BRICK_TOP || iY >= BRICK_TOP + BRICK_ROWS * BRICK_H || iX < iLeft || iX >= iLeft + BRICK_COLS * BRICK_W)
			return false;
		// With iBorderL 5, the point (9, 60) lies in row (60-34)/6 = 4 and column 4/11 = 0, which
		// is brick 40.
		int iBrick = ((iY - BRICK_TOP) / BRICK_H) * BRICK_COLS + (iX - iLeft) / BRICK_W;
		if(gBricks[iBrick] == BRICK_NONE)
			return false;

		// A solid brick stays and scores nothing, yet still returns true so the ball bounces.
		if(gBricks[iBrick] != BRICK_SOLID)
		{
			if(gBricks[iBrick] == BRICK_BALL)
			{
				// the new ball leaves the brick downwards, away from the one that struck it
				for(int j = 0; j < MAX_BALLS; j++)
				{
					// The first free slot takes the new ball. With all MAX_BALLS in play, none is
					// added, but the brick still breaks.
					if(!bBall[j])
					{
						bBall[j] = true;
						iBallX[j] = iLeft + (iBrick % BRICK_COLS) * BRICK_W + BRICK_W/2 - BALL_SIZE/2;
						iBallY[j] = BRICK_TOP + (iBrick / BRICK_COLS) * BRICK_H + BRICK_H/2 - BALL_SIZE/2;
						iBallDX[j] = -iBallDX[i];
						iBallDY[j] = BALL_SPEED;
						break;
					}
				}
			}
			// The brick is cleared at once, so the remaining corners of the same ball find nothing
			// here.
			gBricks[iBrick] = BRICK_NONE;

			// hits in short succession multiply the score
			long lTime = System.currentTimeMillis();
			// HitTimer starts at 0, so the first hit scores 10. Hits less than 1000 ms apart then
			// score 20, 30 and so on.
			if((lTime - HitTimer) < COMBO_TIME)
				iMultiplier++;
			else
				iMultiplier = 1;
			HitTimer = lTime;
			iScore += BRICK_SCORE * iMultiplier;
		}
		return true;
	}

	public void paint(Graphics g)
	{
		int iScreenW = Breakout.Frontend.iScreenW;
		int iScreenH = Breakout.Frontend.iScreenH;
		int iLeft = Breakout.Frontend.iBorderL;
		int iRight = iScreenW - Breakout.Frontend.iBorderR;
		int iTop = Breakout.Frontend.iBorderT;

		g.setFont(gameFont);
		// walls, then the field inside them
		g.setColor(0x404040);
		g.fillRect(0, 0, iScreenW, iScreenH);
		g.setColor(0);
		g.fillRect(iLeft, iTop, iRight - iLeft, iScreenH - iTop);

		// score, lives and level
		g.setColor(0xFFFFFF);
		g.drawString(Integer.toString(iScore), 2, 4, Graphics.TOP|Graphics.LEFT);
		// A short bar of the paddle's height, left of the count, stands for lives.
		g.fillRect(iScreenW/2 - 14, 10, 10, PADDLE_H);
		g.drawString(Integer.toString(iLives), iScreenW/2, 4, Graphics.TOP|Graphics.LEFT);
		g.drawString(CText.LEVEL + " " + iLevel, iScreenW - 2, 4, Graphics.TOP|Graphics.RIGHT);

		for(int i = 0; i < BRICK_ROWS * BRICK_COLS; i++)
		{
			if(gBricks[i] != BRICK_NONE)
			{
				if(gBricks[i] == BRICK_NORMAL)
					g.setColor(0xD04020);
				else
					if(gBricks[i] == BRICK_SOLID)
						g.setColor(0xA0A0A0);
					else
						g.setColor(0xF0D000);
				// Drawing one pixel short in each direction leaves a gap between neighbouring
				// bricks.
				g.fillRect(iLeft + (i % BRICK_COLS) * BRICK_W, BRICK_TOP + (i / BRICK_COLS) * BRICK_H, BRICK_W - 1, BRICK_H - 1);
			}
		}

		g.setColor(0xFFFFFF);
		g.fillRect(iPaddleX, PADDLE_Y, PADDLE_W, PADDLE_H);
		for(int i = 0; i < MAX_BALLS; i++)
		{
			if(bBall[i])
				g.fillRect(iBallX[i], iBallY[i], BALL_SIZE, BALL_SIZE);
		}

		// A paused game shows only PAUSED, whatever its state.
		if(bPaused)
			g.drawString(CText.PAUSED, iScreenW/2, 105, Graphics.TOP|Graphics.HCENTER);
		else
			if(iGameState == GAME_READY)
			{
				if(bNewLevel)
					g.drawString(CText.LEVEL + " " + iLevel, iScreenW/2, 90, Graphics.TOP|Graphics.HCENTER);
				g.drawString(CText.GETREADY, iScreenW/2, 105, Graphics.TOP|Graphics.HCENTER);
			}
			else
				if(iGameState == GAME_CLEAR)
					g.drawString(CText.LEVELCLEAR, iScreenW/2, 105, Graphics.TOP|Graphics.HCENTER);
				else
					if(iGameState == GAME_OVER)
						g.drawString(CText.GAMEOVER, iScreenW/2, 105, Graphics.TOP|Graphics.HCENTER);
	}

	public void keyPressed(int keyCode)
	{
		try {
			// Any exception, such as one from getGameAction for a code it does not map, is
			// dropped, and the key does nothing.
			if(keyCode == -20) //menu
			{
				bResume = true;
				Breakout.iAppState = Breakout.APP_OPTIONS;
			}
			else
				if(keyCode == -21) //pause
					Pause(!bPaused);
				else
				{
					int iAction = getGameAction(keyCode);
					// One press sets only one direction. Holding both keys sets both, and the
					// moves cancel in UpdateGame.
					if(keyCode == KEY_NUM4 || iAction == LEFT)
						bLeft = true;
					else
						if(keyCode == KEY_NUM6 || iAction == RIGHT)
							bRight = true;
				}
		}
		catch(Exception e)
		{
		}
	}

	public void keyReleased(int keyCode)
	{
		try {
			int iAction = getGameAction(keyCode);
			if(keyCode == KEY_NUM4 || iAction == LEFT)
				bLeft = false;
			else
				if(keyCode == KEY_NUM6 || iAction == RIGHT)
					bRight = false;
		}
		catch(Exception e)
		{
		}
	}
}
