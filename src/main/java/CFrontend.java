/*
 * Runs the game's front-end screens on one canvas: timed intro images, a two-option main menu, a
 * name-entry grid, a ranking screen and a timed splash, plus a ten-entry high-score table kept in
 * a record store. RunFrontend loops on iFrontendState, advancing the timed states and requesting a
 * repaint each pass. paint draws whichever state is current, and keyPressed changes the state, the
 * menu option and the name-entry cursor. Name entry ends by inserting the score at
 * Breakout.Game.iRank and saving the table. The flags bDrawFrontend, bPaint and bDebounce are
 * shared between the key handlers, the loop and paint to limit redraws and to act once per key
 * press.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;

public class CFrontend extends Canvas {

	/**
	 * FRONTEND_QUIT ends the RunFrontend loop; the other codes choose what paint draws and how
	 * keys are handled.
	 */
	public final int FRONTEND_QUIT = 0;
	public final int FRONTEND_IFONE = 1;
	public final int FRONTEND_ATARI = 2;
	public final int FRONTEND_MAIN = 3;
	public final int FRONTEND_NAME = 4;
	public final int FRONTEND_RANK = 5;
	public final int FRONTEND_SPLASH = 6;

	/**
	 * Starts at FRONTEND_MAIN, but the first RunFrontend call replaces it with FRONTEND_IFONE
	 * because bStart is still set.
	 */
	public int iFrontendState = FRONTEND_MAIN;

	public Image 	m_ifone = null;
	public Image 	m_atari = null;
	public Image 	m_splash = null;
	public Image 	m_logo = null;
	public Image 	m_menu = null;
	public Image 	m_play = null;
	public Image 	m_selector = null;
	public Image 	m_Select = null;
	public Image 	m_Quit = null;
	
	/**
	 * UP and DOWN toggle this; select leaves for the game on 0 and for the options screen on 1.
	 */
	public int 		m_iOption = 0; 		//0-play,1-menu

	/**
	 * Set when a key is handled and cleared in keyReleased; while it is set keyPressed ignores
	 * every key, so one press acts once.
	 */
	public boolean 	bDebounce = false;
	/**
	 * The main menu is drawn only while this is true; paint clears it after drawing, and menu key
	 * changes or RunFrontend set it again.
	 */
	public boolean 	bDrawFrontend = true;
	/**
	 * True until the first RunFrontend call, so the intro sequence plays only that once.
	 */
	public boolean 	bStart = true;
	/**
	 * The name-entry screen is redrawn only when this is set; paint clears it after drawing.
	 */
	public boolean 	bPaint = true;
	
	/**
	 * Milliseconds each timed screen stays up, measured from IntroTimer in RunFrontend.
	 */
	public final int IFONE_TIME = 2000;
	public final int ATARI_TIME = 4000;
	public final int SPLASH_TIME = 8000;
	public long IntroTimer = 0; 		// start time of the current timed screen
	
	/**
	 * Flat table of NUM_ENTRY records, each NAME_SIZE name bytes followed by SCORE_SIZE ASCII
	 * digit bytes, stored as record 1 of FILE_NAME.
	 */
	public byte[] 	gScoreTable = null;

	public static final int NAME_SIZE 	= 3;	// number of chars in name entry
	public static final int SCORE_SIZE 	= 7;	// number of char in score string
	/**
	 * Each record is 3 + 7 = 10 bytes, so the whole table is 10 * 10 = 100 bytes.
	 */
	public static final int ENTRY_SIZE 	= NAME_SIZE + SCORE_SIZE;
	public static final int NUM_ENTRY 	= 10;
	public static final int TABLE_SIZE 	= (NUM_ENTRY * ENTRY_SIZE);
	public static final String FILE_NAME = "_BREAKOUT_HS";
	
	/**
	 * Cursor column (0-6) and row (0-4) in the name-entry grid; row 4 has only columns 0-5, with
	 * column 5 holding END.
	 */
	public int iSECol = 0;
	public int iSERow = 0;
	/**
	 * Holds up to NAME_SIZE entered characters; iNumLetters counts the slots in use and bNameFull
	 * is set once it reaches 3.
	 */
	public char[] cNameEntry = null;
	public int iNumLetters = 0;
	boolean bNameFull = false;
	private Font gameFont; 
	

	public int iBorderL = 5;
	public int iBorderR = 5;
	public int iBorderT = 22;
	/**
	 * Every screen clears and lays out against this 120 by 160 area rather than the canvas size.
	 */
	public int iScreenW = 120;
	public int iScreenH = 160;

	/**
	 * Builds the name buffer and font and loads all images before any screen is painted.
	 */
	public CFrontend()
	{
		cNameEntry = new char[NAME_SIZE];
		gameFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
		LoadSplash();
		LoadFrontendArt();
	}
	
	/**
	 * Any exception is caught, leaving the image that failed and every later one in the block
	 * null.
	 */
	public void LoadSplash()
	{
		// load atari and iFone image
		try {
			m_ifone = Image.createImage("/iFone.png");
			m_atari = Image.createImage("/atari.png");
			m_splash = Image.createImage("/screen.png");
		} catch (Exception e) {}
	}
	
	/**
	 * Only the two intro images are dropped; the splash image is kept because FRONTEND_SPLASH
	 * draws it after a ranking.
	 */
	public void UnloadSplash()
	{
		m_ifone = null;
		m_atari = null;
	}
	
	/**
	 * As in LoadSplash, an exception stops the rest of the block and leaves those image fields
	 * null.
	 */
	public void LoadFrontendArt()
	{
		try {
			m_logo = Image.createImage("/logo.png");
			m_menu = Image.createImage("/menu.png");
			m_play = Image.createImage("/play.png");
			m_selector = Image.createImage("/selector.png");
			m_Select = Image.createImage("/select.png");
			m_Quit = Image.createImage("/quit.png");
		} catch (Exception e) {}
	}
	
	/**
	 * Blocks the caller until iFrontendState becomes FRONTEND_QUIT, which keyPressed sets only
	 * from the main menu; the chosen next step is left in Breakout.iAppState.
	 */
	public void RunFrontend()
	{
		// set display
		Breakout.display.setCurrent(this);
		// Forces one full menu draw, since paint skips the menu while this is false.
		bDrawFrontend = true;
		// Restarts the timing for whichever timed state is entered now.
		IntroTimer  = System.currentTimeMillis();
		// Later calls keep FRONTEND_NAME and FRONTEND_SPLASH so the caller can set them before
		// entering; any other state falls back to the main menu.
		if(bStart)
		{
			iFrontendState = FRONTEND_IFONE;
			bStart = false;
		}
		else
			if(iFrontendState != FRONTEND_NAME && iFrontendState != FRONTEND_SPLASH)
				iFrontendState = FRONTEND_MAIN;
		
		// loop until the frontend is left
		while (iFrontendState != FRONTEND_QUIT)
		{
			//state update
			if(iFrontendState == FRONTEND_IFONE)
			{
				// With IntroTimer at 10000, the switch happens on the first pass where the clock
				// reads above 12000.
				if((System.currentTimeMillis() - IntroTimer) > IFONE_TIME)
				{
					IntroTimer = System.currentTimeMillis();
					iFrontendState = FRONTEND_ATARI;

					// The score table is loaded during this one-time switch, so it is ready before
					// any name entry or save.
					LoadData();
				}
			}
			else
				if(iFrontendState == FRONTEND_ATARI)
				{
					if((System.currentTimeMillis() - IntroTimer) > ATARI_TIME)
					{
						IntroTimer = System.currentTimeMillis();
						iFrontendState = FRONTEND_MAIN;
					}
				}
				else
					if(iFrontendState == FRONTEND_SPLASH)
					{
						// The splash, entered when a ranking is dismissed, returns to the main
						// menu after more than 8000 ms.
						if((System.currentTimeMillis() - IntroTimer) > SPLASH_TIME)
						{
							IntroTimer = System.currentTimeMillis();
							iFrontendState = FRONTEND_MAIN;
						}
					}
			// Waiting for each paint keeps the loop from flooding the display with repaints
			repaint();
			serviceRepaints();
		}
		
	}
	
	/**
	 * Draws the current state; the menu and name-entry screens skip drawing entirely when their
	 * flag is clear, so unchanged frames cost nothing.
	 */
	public void paint(Graphics g)
	{
		if(iFrontendState == FRONTEND_IFONE)
		{
			// Fills with the Graphics' current colour, then covers the area with the full-screen
			// image.
			g.fillRect(0 , 0, iScreenW, iScreenH);
			g.drawImage(m_ifone, 0, 0, Graphics.TOP | Graphics.LEFT);
		}
		else
			if(iFrontendState == FRONTEND_ATARI)
			{
				g.fillRect(0 , 0, iScreenW, iScreenH);
				g.drawImage(m_atari, 0, 0, Graphics.TOP | Graphics.LEFT);
			}
			else
				if(iFrontendState == FRONTEND_MAIN)
				{
					if(bDrawFrontend)
					{
						// reset colour 
						g.setColor(0x00000000);
						// fill
						g.fillRect(0 , 0, iScreenW, iScreenH);

						g.drawImage(m_logo,12, 13, Graphics.TOP | Graphics.LEFT);
						// The selector sits beside the first entry for option 0 and beside the
						// second entry otherwise.
						if(m_iOption == 0)
							g.drawImage(m_selector, 30, 87, Graphics.TOP | Graphics.LEFT);
						else
							g.drawImage(m_selector, 30, 112, Graphics.TOP | Graphics.LEFT);

						g.drawImage(m_play, 45, 92, Graphics.TOP | Graphics.LEFT);
						g.drawImage(m_menu, 42, 118, Graphics.TOP | Graphics.LEFT);
						g.drawImage(m_Quit, 2, 146, Graphics.TOP | Graphics.LEFT);
						g.drawImage(m_Select, 103, 146, Graphics.TOP | Graphics.LEFT);

						bDrawFrontend = false;
					}
				}
				else
					if(iFrontendState == FRONTEND_NAME)
					{
						if(bPaint == true)
						{
							DrawNameEntry(g);
							bPaint = false;
						}
					}
					else
						if(iFrontendState == FRONTEND_RANK)
						{
							// fill
							DrawRanking(g);
						}
						else
							if(iFrontendState == FRONTEND_SPLASH)
							{
								g.fillRect(0 , 0, iScreenW, iScreenH);
								g.drawImage(m_splash, 0, 0, Graphics.TOP | Graphics.LEFT);
							}
	}
	
	/**
	 * Draws a string with its top-left corner at the given point; used for each grid cell.
	 */
	private void draw(String s, int iX, int iY, Graphics g) {
		g.drawString(s, iX, iY, Graphics.TOP|Graphics.LEFT);
	}
	
	/**
	 * Shows the player's rank, name and score on one line; iRank 0 is shown as 1st up to 9 as
	 * 10th, and any other value prints no rank label.
	 */
	public void DrawRanking(Graphics g)
	{
		g.setFont(gameFont);
		g.setColor(0);
		g.fillRect(0,0,iScreenW,iScreenH);
		g.setColor(0xFFFFFF);
		g.drawString(CText.DONE, iScreenW-26, iScreenH-12, Graphics.TOP|Graphics.LEFT);
		g.drawString(CText.RANKING, iScreenW/2-(gameFont.stringWidth(CText.RANKING)/2), 5, Graphics.TOP|Graphics.LEFT);
		
		if(Breakout.Game.bComplete)
			g.drawString(CText.CONGRATULATIONS,iScreenW/2-(gameFont.stringWidth(CText.CONGRATULATIONS)/2), 20, Graphics.TOP|Graphics.LEFT);
		if(Breakout.Game.iRank == 0)
			g.drawString("1st", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 1)
			g.drawString("2nd", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 2)
			g.drawString("3rd", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 3)
			g.drawString("4th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 4)
			g.drawString("5th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 5)
			g.drawString("6th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 6)
			g.drawString("7th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 7)
			g.drawString("8th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 8)
			g.drawString("9th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		else if(Breakout.Game.iRank == 9)
			g.drawString("10th", 5, iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		
		// All three name slots are drawn, including blanks left by deletions or an early END.
		g.drawString(new String(cNameEntry,0,NAME_SIZE),33,iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
		g.drawString(Integer.toString(Breakout.Game.iScore),60,iScreenH/2-5, Graphics.TOP|Graphics.LEFT);
			
	}
	
	public void DrawNameEntry(Graphics g)
	{
		g.setFont(gameFont);
		g.setColor(0);
		g.fillRect(0,0,iScreenW,iScreenH);
		g.setColor(0xFFFFFF);
		
		final int iBoxW = 30;
	    final int iBoxH = 30;
	    final int iGX = 4;
	    final int iGY = iBoxH+iBoxH;
	    final int iR = 14;
	    // With iScreenW 120, iC is 13, so column 0 starts at x = 4 + 13 = 17 and column 6 at 17 +
	    // 78 = 95; row 0 is at y = 60 and rows are 14 apart.
	    final int iC = iScreenW/9;

		int iStringW = gameFont.stringWidth(CText.NAME);
		
		g.drawString(CText.NAME,iScreenW/2-(iStringW/2)-5,10, Graphics.TOP|Graphics.LEFT);
		g.drawString(new String(cNameEntry,0,iNumLetters),(iScreenW/2-(iBoxW/2)+5),iBoxH+5, Graphics.TOP|Graphics.LEFT);
		g.drawRect(iGX+iC/2, iGY-5, iC*7+(iC/2),(iR*4)+5+20);

		// The cell order here must match the characters DoNameInput stores for each iSECol and
		// iSERow, row by row from A.
		draw("A", iGX+iC+(iC*0), iGY, g);
		draw("B", iGX+iC+(iC*1), iGY, g);
		draw("C", iGX+iC+(iC*2), iGY, g);
		draw("D", iGX+iC+(iC*3), iGY, g);
		draw("E", iGX+iC+(iC*4), iGY, g);
		draw("F", iGX+iC+(iC*5), iGY, g);
		draw("G", iGX+iC+(iC*6), iGY, g);

		draw("H", iGX+iC+(iC*0), iGY+iR, g);
		draw("I", iGX+iC+(iC*1), iGY+iR, g);
		draw("J", iGX+iC+(iC*2), iGY+iR, g);
		draw("K", iGX+iC+(iC*3), iGY+iR, g);
		draw("L", iGX+iC+(iC*4), iGY+iR, g);
		draw("M", iGX+iC+(iC*5), iGY+iR, g);
		draw("N", iGX+iC+(iC*6), iGY+iR, g);

		draw("O", iGX+iC+(iC*0), iGY+(iR*2), g);
		draw("P", iGX+iC+(iC*1), iGY+(iR*2), g);
		draw("Q", iGX+iC+(iC*2), iGY+(iR*2), g);
		draw("R", iGX+iC+(iC*3), iGY+(iR*2), g);
		draw("S", iGX+iC+(iC*4), iGY+(iR*2), g);
		draw("T", iGX+iC+(iC*5), iGY+(iR*2), g);
		draw("U", iGX+iC+(iC*6), iGY+(iR*2), g);

		draw("V", iGX+iC+(iC*0), iGY+(iR*3), g);
		draw("W", iGX+iC+(iC*1), iGY+(iR*3), g);
		draw("X", iGX+iC+(iC*2), iGY+(iR*3), g);
		draw("Y", iGX+iC+(iC*3), iGY+(iR*3), g);
		draw("Z", iGX+iC+(iC*4), iGY+(iR*3), g);
		draw(",", iGX+iC+(iC*5), iGY+(iR*3), g);
		draw(".", iGX+iC+(iC*6), iGY+(iR*3), g);

		draw("!", iGX+iC+(iC*0), iGY+(iR*4), g);
		draw("*", iGX+iC+(iC*1), iGY+(iR*4), g);
		draw("&", iGX+iC+(iC*2), iGY+(iR*4), g);
		draw("@", iGX+iC+(iC*3), iGY+(iR*4), g);
		draw("#", iGX+iC+(iC*4), iGY+(iR*4), g);
		draw("END", iGX+iC+(iC*5), iGY+(iR*4), g);

		
		// Uses the same formulas as the cells, e.g. column 2, row 1 gives x = 17 + 26 = 43 and y =
		// 60 + 14 = 74.
		int iX = iGX+iC+(iC*iSECol);
		int iY = iGY+(iR*iSERow);

		// the END cell is wider than the single characters
		if(iSERow == 4 && iSECol == 5)
			g.drawRect(iX-2,iY-2,24,13);
		else
			g.drawRect(iX-2,iY-2,10,13);

		g.drawString(CText.DEL, 2, iScreenH-12, Graphics.TOP|Graphics.LEFT);
		g.drawString(CText.SEL, iScreenW-(gameFont.stringWidth(CText.SEL)+1), iScreenH-12, Graphics.TOP|Graphics.LEFT);
	}

	
	
	/**
	 * Handles one key per press while bDebounce is clear; any exception thrown while handling it
	 * is caught and ignored.
	 */
	public void keyPressed(int keyCode)
	{		
		if(bDebounce)
			return;

		try {
			int iAction = getGameAction(keyCode);
			
			if(iFrontendState == FRONTEND_MAIN)
			{
				// With only two options, UP and DOWN both simply toggle m_iOption.
				if(iAction == DOWN)
				{
					if(m_iOption == 0)
						m_iOption = 1;
					else
						if(m_iOption == 1)
							m_iOption = 0;
					bDrawFrontend = true;
					bDebounce = true;
				}
				else
					if(iAction == UP)
					{
						if(m_iOption == 0)
							m_iOption = 1;
						else
							if(m_iOption == 1)
								m_iOption = 0;
						bDrawFrontend = true;
						bDebounce = true;
					}
					else
						if(keyCode == -21) //select
						{
							// Setting FRONTEND_QUIT ends RunFrontend's loop, and
							// Breakout.iAppState tells the caller where to go next.
							if(m_iOption == 0)
							{
								iFrontendState = FRONTEND_QUIT;
								Breakout.iAppState = Breakout.APP_GAME;
							}
							else
							{
								iFrontendState = FRONTEND_QUIT;
								Breakout.iAppState = Breakout.APP_OPTIONS;
							}
						}
						else
							if(keyCode == -20) //quit
							{
								iFrontendState = FRONTEND_QUIT;
								Breakout.iAppState = Breakout.APP_QUIT;
							}
			}
			else
				if(iFrontendState == FRONTEND_NAME)
				{
					DoNameInput(keyCode, iAction);
				}
				else
					if(iFrontendState == FRONTEND_RANK)
					{
						// Select on the ranking clears the name and cursor for the next entry and
						// starts the timed splash screen.
						if(keyCode == -21)
						{
							//reset
							cNameEntry[0] = ' ';
							cNameEntry[1] = ' ';
							cNameEntry[2] = ' ';
							iNumLetters = 0;
							bNameFull = false;
							iSECol = 0;
							iSERow = 0;
							bDebounce = true;
							IntroTimer  = System.currentTimeMillis();
							iFrontendState = FRONTEND_SPLASH;
						}
					}	
		}
		catch(Exception e)
		{
		}
	}
	
	/**
	 * Any key release re-enables key handling.
	 */
	public void keyReleased(int keyCode)
	{
		bDebounce = false;
	}
	
	/**
	 * Reads record 1 into a new TABLE_SIZE buffer; if the store does not exist it is created and
	 * seeded with populateTable's default table, and other record store errors are printed.
	 */
	private void LoadData()
	{
		try {
			gScoreTable = new byte[TABLE_SIZE];
			RecordStore prefStore = RecordStore.openRecordStore(FILE_NAME,false);
			prefStore.getRecord(1,gScoreTable,0); 
			prefStore.closeRecordStore();
		} 
		catch (RecordStoreNotFoundException e) {
			try {
				RecordStore prefStore = RecordStore.openRecordStore(FILE_NAME, true);
				populateTable();
				// The first record added to a new store gets id 1, the id later read and written.
				prefStore.addRecord(gScoreTable, 0 , TABLE_SIZE);
				prefStore.closeRecordStore();
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} catch (RecordStoreException e) {
			e.printStackTrace();
		}
	}
	 
	
	/**
	 * Writes the table over record 1, or creates the store and adds the record when it does not
	 * exist; returns true only when the first path succeeds.
	 */
	private boolean save () {
        // default return value
		boolean bres = false;
		try {
			RecordStore prefStore = RecordStore.openRecordStore(FILE_NAME,false);
	        prefStore.setRecord(1,gScoreTable, 0, TABLE_SIZE);
	        prefStore.closeRecordStore();
	        bres = true;
		} catch (RecordStoreNotFoundException e) {
        
			try {
				RecordStore prefStore = RecordStore.openRecordStore(FILE_NAME,true);
				// addRecord on the new store creates record 1, so the setRecord after it writes
				// the same bytes to it again.
				prefStore.addRecord(gScoreTable, 0, TABLE_SIZE);	
				prefStore.setRecord(1,gScoreTable, 0, TABLE_SIZE);	
				prefStore.closeRecordStore();
			} catch (RecordStoreNotFoundException e1) {
				e.printStackTrace();
			} catch (RecordStoreFullException e1) {
				e.printStackTrace();
			} catch (RecordStoreException e1) {
				e.printStackTrace();
			}
			
		} catch (RecordStoreException e ) {
			e.printStackTrace();
			
        }
		System.gc();
    
		return bres;
	}

	/**
	 * Inserts the entered name and current score at the game's rank; only the first iNumLetters
	 * characters are taken.
	 */
	public void SaveScore()
	{
		insertEntry(Breakout.Game.iRank, Breakout.Game.iScore, new String(cNameEntry, 0, iNumLetters));
	}
	
	
	/**
	 * Seeds all ten entries with fixed three-letter names and falling scores: entry x gets 200 -
	 * 20x, so 200 for the top and 20 for the tenth.
	 */
	private void populateTable ()
	{
		byte[] nt = null;
		int i = 0;
		for (int x = 0; x < NUM_ENTRY; x++) {
			if(x == 0)
				nt = "P H           ".getBytes();
			else
				if(x == 1)
					nt = "GHL           ".getBytes();
				else
					if(x == 2)
						nt = "ADE           ".getBytes();
					else
						if(x == 3)
							nt = "HIP           ".getBytes();
						else
							if(x == 4)
								nt = "HOP           ".getBytes();
							else
								if(x == 5)
									nt = "DOL           ".getBytes();
								else
									if(x == 6)
										nt = "END           ".getBytes();
									else
										if(x == 7)
											nt = "TIM           ".getBytes();
										else
											if(x == 8)
												nt = "MOR           ".getBytes();
											else
									            nt = "PET           ".getBytes();

			// Only the first NAME_SIZE bytes of each string are copied; the trailing spaces are
			// not written.
			System.arraycopy(nt, 0, gScoreTable, i, NAME_SIZE);
			putScore(x, 200-(x*20));
			i += ENTRY_SIZE;
		}
	}

	/**
	 * Writes value into entry i's seven score bytes as ASCII digits with leading zeros; e.g., 180
	 * in entry 1 fills bytes 13 to 19 with 0000180, and digits beyond seven are dropped.
	 */
	private void putScore(int i, int value) 
	{
		// write the score as decimal digits, least significant digit last
	    int index = i * ENTRY_SIZE + NAME_SIZE;
	    int end = index + SCORE_SIZE -1;
	    while (end >= index) {
            // 48 is the code of '0', so each remainder becomes its digit character.
            gScoreTable[end --] = (byte) (value % 10 + 48);
	        value = value / 10;
	    }
	}
	
	/**
	 * Reads entry i's seven digit bytes back into an int, most significant first; e.g., 0000180
	 * gives 180.
	 */
	public int getScore(int i)
	{
		int index = i * ENTRY_SIZE + NAME_SIZE;
	    int end = index + SCORE_SIZE;
	    int value = 0;
		while (index < end) {
	         value = value * 10 + (gScoreTable[index ++] - 48);
	    }
		return value;
	}

	
	/**
	 * Shifts entries i to 8 down one slot, dropping the old tenth entry, then writes the new name
	 * and score into slot i and saves; e.g., i = 2 moves 70 bytes from offset 20 to offset 30.
	 */
	private void insertEntry(int i, int value, String name) {
		// shift the lower entries down one slot
	    int dstPos = i * ENTRY_SIZE;
	    if (i < NUM_ENTRY) {
	        System.arraycopy(gScoreTable, dstPos, gScoreTable, dstPos+ENTRY_SIZE, (NUM_ENTRY-i)*ENTRY_SIZE - ENTRY_SIZE);
	    }
	    // Padding makes at least NAME_SIZE bytes available, so a name shorter than three
	    // characters is filled out with spaces.
	    name = name + "           ";
        System.arraycopy(name.getBytes(), 0, gScoreTable, dstPos, NAME_SIZE);
	    putScore(i, value);
	    save();
	}
	
	/**
	 * Moves the grid cursor with the arrow actions or number keys 2, 4, 6 and 8, adds the selected
	 * character on select and removes the last one on the -20 key; select on END, or on any cell
	 * once three characters are in, switches to the ranking and saves the score.
	 */
	public void DoNameInput(int iCode, int iAction)
	{
		if(!bNameFull)
		{
			// The number keys 6, 4, 8 and 2 mirror the game actions.
			if(iCode == KEY_NUM6 || iAction == RIGHT)
			{
				// Moving right from END wraps to column 0, since row 4 has no column 6.
				if(iSECol == 5 && iSERow == 4)
				{
					iSECol = 0;
				}
				else
				{
					iSECol++;
					if(iSECol >= 7)
						iSECol = 0;
				}
				bPaint = true;
				bDebounce = true;
			}
			else
				if(iCode == KEY_NUM4 || iAction == LEFT)
				{
					// Moving left from column 0 of row 4 wraps to END at column 5, skipping the
					// missing column 6.
					if(iSECol == 0 && iSERow == 4)
					{
						iSECol = 5;
					}
					else
					{
						iSECol--;
						if(iSECol < 0)
							iSECol = 6;
					}
					bPaint = true;
					bDebounce = true;
				}
				else
					if(iCode == KEY_NUM8 || iAction == DOWN)
					{
						// From the last two cells of row 3, down goes to END, the only cell below
						// them.
						if((iSECol == 5 && iSERow == 3) || (iSECol == 6 && iSERow == 3))
						{
							iSECol = 5;
							iSERow = 4;
						}
						else
						{
							// Elsewhere rows wrap from 4 back to 0.
							iSERow++;
							if(iSERow >= 5)
								iSERow = 0;
						}
						bPaint = true;
						bDebounce = true;
					}
					else
						if(iCode == KEY_NUM2 || iAction == UP)
						{
							// Up from column 6 of row 0 would wrap to the empty cell of row 4, so
							// it lands on END instead.
							if(iSECol == 6 && iSERow == 0)
							{
								iSECol = 5;
								iSERow = 4;
							}
							else
							{
								iSERow--;
								if(iSERow < 0)
									iSERow = 4;
							}
							bPaint = true;
							bDebounce = true;
						}

			// Delete blanks the last entered character and lowers the count.
			if(iCode == -20)
			{
				cNameEntry[iNumLetters-1] = ' ';
				iNumLetters--;
				if(iNumLetters < 0)
					iNumLetters = 0;
				bPaint = true;
				bDebounce = true;
			}
			else				
				if(iCode == -21)
				{
					
					if(!bNameFull)
					{
						// The count is raised first, so each branch below writes at index
						// iNumLetters-1, the new last slot.
						iNumLetters++;
						
						if(iSERow == 0)
						{
							if(iSECol == 0)
							{
								cNameEntry[iNumLetters-1] = 'A'; 
							}
							else
								if(iSECol == 1)
								{
									cNameEntry[iNumLetters-1] = 'B';
								}
								else
									if(iSECol == 2)
									{
										cNameEntry[iNumLetters-1] = 'C';
									}
									else
										if(iSECol == 3)
										{
											cNameEntry[iNumLetters-1] = 'D';
										}
										else
											if(iSECol == 4)
											{
												cNameEntry[iNumLetters-1] = 'E';
											}
											else
												if(iSECol == 5)
												{
													cNameEntry[iNumLetters-1] = 'F';
												}
												else
													if(iSECol == 6)
													{
														cNameEntry[iNumLetters-1] = 'G';
													}
						}
						else
							if(iSERow == 1)
							{
								if(iSECol == 0)
								{
									cNameEntry[iNumLetters-1] = 'H';
								}
								else
									if(iSECol == 1)
									{
										cNameEntry[iNumLetters-1] = 'I';
									}
									else
										if(iSECol == 2)
										{
											cNameEntry[iNumLetters-1] = 'J';
										}
										else
											if(iSECol == 3)
											{
												cNameEntry[iNumLetters-1] = 'K';
											}
											else
												if(iSECol == 4)
												{
													cNameEntry[iNumLetters-1] = 'L';
												}
												else
													if(iSECol == 5)
													{
														cNameEntry[iNumLetters-1] = 'M';
													}
													else
														if(iSECol == 6)
														{
															cNameEntry[iNumLetters-1] = 'N';
														}
							}
							else
								if(iSERow == 2)
								{
									if(iSECol == 0)
									{
										cNameEntry[iNumLetters-1] = 'O'; 
									}
									else
										if(iSECol == 1)
										{
											cNameEntry[iNumLetters-1] = 'P';
										}
										else
											if(iSECol == 2)
											{
												cNameEntry[iNumLetters-1] = 'Q';
											}
											else
												if(iSECol == 3)
												{
													cNameEntry[iNumLetters-1] = 'R';
												}
												else
													if(iSECol == 4)
													{
														cNameEntry[iNumLetters-1] = 'S';
													}
													else
														if(iSECol == 5)
														{
															cNameEntry[iNumLetters-1] = 'T';
														}
														else
															if(iSECol == 6)
															{
																cNameEntry[iNumLetters-1] = 'U';
															}
								}
								else
									if(iSERow == 3)
									{
										if(iSECol == 0)
										{
											cNameEntry[iNumLetters-1] = 'V';
										}
										else
											if(iSECol == 1)
											{
												cNameEntry[iNumLetters-1] = 'W';
											}
											else
												if(iSECol == 2)
												{
													cNameEntry[iNumLetters-1] = 'X';
												}
												else
													if(iSECol == 3)
													{
														cNameEntry[iNumLetters-1] = 'Y';
													}
													else
														if(iSECol == 4)
														{
															cNameEntry[iNumLetters-1] = 'Z';
														}
														else
															if(iSECol == 5)
															{
																cNameEntry[iNumLetters-1] = ',';
															}
															else
																if(iSECol == 6)
																{
																	cNameEntry[iNumLetters-1] = '.';
																}
									}
									else
										if(iSERow == 4)
										{
											if(iSECol == 0)
											{
												cNameEntry[iNumLetters-1] = '!'; 
											}
											else
												if(iSECol == 1)
												{
													cNameEntry[iNumLetters-1] = '*'; 
												}
												else
													if(iSECol == 2)
													{
														cNameEntry[iNumLetters-1] = '&'; 
													}
													else
														if(iSECol == 3)
														{
															cNameEntry[iNumLetters-1] = '@'; 
														}
														else
															if(iSECol == 4)
															{
																cNameEntry[iNumLetters-1] = '#';
															}
															else
																if(iSECol == 5)
																{
																	// END ends entry early. The score is saved with
																	// however many letters have been entered so far,
																	// so the count raised above for END is taken back.
																	iNumLetters--;
																	bPaint = true;
																	iFrontendState = FRONTEND_RANK;
																	SaveScore();
																	bDebounce = true;
																	return;
																}
										}
						// After the third character the cursor jumps to END, and only delete or
						// select are acted on until a character is removed.
						if(iNumLetters >= 3)
						{
							bNameFull = true;
							iSERow = 4;
							iSECol = 5;
						}
					}
					bDebounce = true;
					bPaint = true;
				}
		}
		else
		{
			// Delete in the full state frees a slot and returns to normal entry.
			if(iCode == -20)
			{
				cNameEntry[iNumLetters-1] = ' ';
				iNumLetters--;
				bNameFull = false;
				bPaint = true;
				bDebounce = true;
			}
			// Select in the full state saves the three-character name wherever the cursor is.
			if(iCode == -21)
			{
				iFrontendState = FRONTEND_RANK;
				SaveScore();
				bPaint = true;
				bDebounce = true;
				return;
			}
		}
	}
	
	
}
