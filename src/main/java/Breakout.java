/*
 * Runs the whole MIDlet on one worker thread that loops on the shared static iAppState until it
 * becomes APP_QUIT, then calls notifyDestroyed. Each pass hands control to the frontend, the game,
 * or one of five form screens. Each form is built new, shown, and then blocks the worker in Show()
 * by polling every 250 ms. The form's commandAction runs on the UI event thread and moves
 * iAppState on, which releases the worker to dispatch again. startApp must run first, because the
 * worker thread is what creates Frontend and Game.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.midlet.MIDlet;

public class Breakout extends MIDlet implements Runnable {
	
    public static Display display;									// The display for MIDlet
    
    public static CFrontend Frontend;
    public static CText Text;
    public static CGame Game;
    
    // Application states
    public final static int APP_QUIT = 0;
    public final static int APP_FRONTEND = 1;
    public final static int APP_GAME = 2;
    public final static int APP_OPTIONS = 3;
    public final static int APP_INSTRUCTIONS = 4;
    public final static int APP_CONTROLS = 5;
    public final static int APP_SCORES = 6;
    public final static int APP_CREDITS = 7;
    /**
     * Volatile because commandAction writes it on the event thread while the worker thread's loops
     * read it; without this the polling loops might never see the change.
     */
    public static volatile int iAppState = APP_FRONTEND;
	
	// For multi-tasking
	private static Thread thread = null;
	
    private void Initialise() {

        display = Display.getDisplay(this);
        
        Frontend = new CFrontend();
        Game = new CGame();
        
        System.gc();
    }

    public void startApp() {
					
		// The platform can call startApp again after pauseApp; thread stays non-null after the
		// first call, so later calls resume instead of starting a second loop.
		if (thread == null){
	  		thread = new Thread(this);
        	thread.start();
		}
		else if (iAppState == APP_GAME)
			Game.Pause(false);
		else{
			// Any state other than the game, including while a form is showing, sets both of these
			// frontend flags on resume.
			Frontend.bPaint = true;
			Frontend.bDrawFrontend = true;
		}
    }

    public void pauseApp() {

        if (iAppState == APP_GAME)
        	Game.Pause(true);
    }

    public void destroyApp(boolean unconditional) {
    }

    public void run() {

        // Runs on the worker thread, so Frontend and Game exist before the loop first dispatches
        // to them.
        Initialise();
    	
		while (iAppState != APP_QUIT){	
			if (iAppState == APP_FRONTEND)
				Frontend.RunFrontend();
			else if (iAppState == APP_GAME){
				Game.RunGame();
				// Once RunGame returns, Game.bHighScore chooses which frontend state the next pass
				// starts in.
				if (Game.bHighScore)
					Frontend.iFrontendState = Frontend.FRONTEND_NAME;
				else
					Frontend.iFrontendState = Frontend.FRONTEND_SPLASH;
			}
			else if (iAppState == APP_OPTIONS){
				// A fresh form per visit makes its constructor read current data, such as
				// Game.bResume or the score table. Dropping the reference lets the System.gc after
				// the if-chain reclaim it.
				FrmOption Options = new FrmOption(this);
				Options.Show();
				Options = null;
			}
			else if (iAppState == APP_INSTRUCTIONS){
				FrmInstructions Instructions = new FrmInstructions(this);
				Instructions.Show();
				Instructions = null;
			}
			else if (iAppState == APP_CONTROLS){
				FrmControls Controls = new FrmControls(this);
				Controls.Show();
				Controls = null;
			}
			else if (iAppState == APP_SCORES){
				FrmScore Scores = new FrmScore(this);
				Scores.Show();
				Scores = null;
			}
			else if (iAppState == APP_CREDITS){
				FrmCred Credits = new FrmCred(this);
				Credits.Show();
				Credits = null;
			}
			System.gc();
		}		
        notifyDestroyed();
    }
    
	/**
	 * The append order of the list items must match cases 0 to 4 in commandAction, because the
	 * selection is handled by index only.
	 */
	public static class FrmOption extends List implements CommandListener {
		
	  	// MIDlet instantiates class
		private final Breakout app;
		
		private Command cmdBack;
	    private Command cmdSelect;
		
		public FrmOption(Breakout midlet) {
			
	        super(CText.OPTIONS, List.IMPLICIT);		   
	     	app = midlet;
			
			// Buttons
	        cmdBack = new Command(CText.BACK, Command.BACK, 1);
	        cmdSelect = new Command(CText.SELECT, Command.OK, 1);
	        
	        // Add the buttons and listeners
	        this.addCommand(cmdSelect);
	        this.addCommand(cmdBack);
	        this.append(CText.SCORES, null);
	        this.append(CText.INSTR, null);
	        this.append(CText.CONT, null);
	        this.append(CText.CRED, null);
	        // The fifth item's label follows Game.bResume, matching the two branches of case 4.
	        if (Game.bResume)
	        	this.append(CText.QUIT2MENU, null);
	        else
	        	this.append(CText.QUITGAME, null);
	        setCommandListener(this);
		}
		
		public void commandAction(Command c, Displayable s) {
			
			if (c == cmdBack){
				// Back returns to the running game when one can be resumed; otherwise it returns
				// to the frontend.
				if (Game.bResume)
 	    			iAppState = APP_GAME;
 	    		else
 	    			iAppState = APP_FRONTEND;
			}
			else if (c == cmdSelect){
	        	// With no item selected, getSelectedIndex returns -1, no case matches, and the
	        	// command does nothing.
	        	switch (getSelectedIndex()){
	        		case 0:
	        			iAppState = APP_SCORES;
	        			break;
	        		case 1:
	        			iAppState = APP_INSTRUCTIONS;
	        			break;
	        		case 2:
	        			iAppState = APP_CONTROLS;
	        			break;
	        		case 3:
	        			iAppState = APP_CREDITS;
	        			break;
	        		case 4:
		        		// This branch does not itself change iAppState, so Show keeps polling
		        		// until something else changes it.
		        		if (Game.bResume)
		        			Game.QuitGame();
		        		else
		        			iAppState = APP_QUIT;
	        			break;
	        	}
			}
		}
		
		public void Show(){
			
			app.display.setCurrent(this);
			try{
			    // An interrupt ends the wait through the empty catch, and run() then dispatches on
			    // whatever iAppState holds, which may still be APP_OPTIONS.
			    while (iAppState == APP_OPTIONS)
				    Thread.sleep(250);
			}
			catch (Exception e){}	
		}
	}

	public static class FrmInstructions extends Form implements CommandListener {
		
		// MIDlet instantiates class
		private final Breakout app;
		
		private Command cmdSelect;
		private Command cmdBack;
		
		FrmInstructions(Breakout midlet) {
			
	        super(CText.INSTR);	        
	        app = midlet;
			
			// Buttons
			cmdSelect = new Command("", Command.OK, 1);
	        cmdBack = new Command(CText.BACK, Command.BACK, 1);
			append(CText.INSTRUCTIONS);     
	        
	        // Add the buttons and listeners
			addCommand(cmdSelect);
	        addCommand(cmdBack);		        
	        setCommandListener(this);
		}
		
		public void commandAction(Command command, Displayable s) {		

			// Only Back changes state, returning to the options list; any other command leaves
			// Show polling.
			if (command == cmdBack)
				iAppState = APP_OPTIONS;
		}
		
		public void Show(){
			
	        app.display.setCurrent(this);	
			try{
			    while (iAppState == APP_INSTRUCTIONS)
				    Thread.sleep(250);
			}
			catch (Exception e){}	
		}
	}	
	
	public static class FrmControls extends Form implements CommandListener {
		
		// MIDlet instantiates class
		private final Breakout app;
		
		private Command cmdSelect;
		private Command cmdBack;
	    
		FrmControls(Breakout midlet) {
			
	        super(CText.CONT);	        
	        app = midlet;
			
			// Buttons
			cmdSelect = new Command("", Command.OK, 1);
	        cmdBack = new Command(CText.BACK, Command.BACK, 1);
			append(CText.CONTROLS);       

	        // Add the buttons and listeners
			addCommand(cmdSelect);
	        addCommand(cmdBack);		        
	        setCommandListener(this);
		}
		
		public void commandAction(Command command, Displayable s) {
	        
	        if (command == cmdBack)
    			iAppState = APP_OPTIONS;
		}
		
		public void Show(){
			
		    app.display.setCurrent(this);
			
			try{
			    while (iAppState == APP_CONTROLS)
				    Thread.sleep(250);
			}
			catch (Exception e){}	
		}
	}	
	
	public static class FrmScore extends Form implements CommandListener {
		
		// MIDlet instantiates class
		private final Breakout app;
		
		private Command cmdSelect;
		private Command cmdBack;
		
		FrmScore(Breakout midlet) {
			
	        super(CText.SCORES);	        
	        app = midlet;
			
			// Buttons
			cmdSelect = new Command("", Command.OK, 1);
	        cmdBack = new Command(CText.BACK, Command.BACK, 1);
			append("\n");
			
			// Each row: space padding, then rank, score and three-letter name inserted in front
			StringBuffer sb = new StringBuffer(64);
			// i is the rank from 0 to 9. k steps by ENTRY_SIZE through gScoreTable, and the
			// NAME_SIZE characters at offset k are used as that rank's name.
			for (int i = 0, k = 0; i < CFrontend.NUM_ENTRY; i++, k += CFrontend.ENTRY_SIZE){
				sb.setLength(0);
				// Inserting past a StringBuffer's length throws, so this padding is what lets the
				// later fixed-offset inserts land inside the row.
				for (int j = 0; j < 15; j++)
					sb.append(' ');
				// Pads ranks 1 to 9 to two digits: i=0 gives "01", and i=9 falls to the else
				// branch and gives "10". Either way the '.' goes at index 2, so each row reads
				// "NN. " before the score.
				if (i < 9){
					sb.insert(0, 0);
					sb.insert(1, i+1);
				}
				else
					sb.insert(0, i+1);
				sb.insert(2, '.');
				sb.insert(3, ' ');
				sb.insert(4, Frontend.getScore(i));
				// Offset 13 comes from 4 for the rank prefix, SCORE_SIZE and then 2 more, so the name
				// sits at a fixed column only when getScore(i) makes exactly SCORE_SIZE characters.
				sb.insert(4+CFrontend.SCORE_SIZE+2, new String(Frontend.gScoreTable, k, CFrontend.NAME_SIZE));
				// Each row becomes its own item on the form, after the single newline item added
				// first.
				append(sb.toString());
			}

	        // Add the buttons and listeners
			addCommand(cmdSelect);
	        addCommand(cmdBack);		        
	        setCommandListener(this);
		}
		
		public void commandAction(Command command, Displayable s) {		

			if (command == cmdBack)
				iAppState = APP_OPTIONS;
		}
		
		public void Show(){
			
	        app.display.setCurrent(this);
			
			try{
			    // Same polling as the other forms: the worker waits here until Back sets
			    // APP_OPTIONS on the event thread.
			    while (iAppState == APP_SCORES)
				    Thread.sleep(250);
			}
			catch (Exception e){}	
		}
	}	
	
	public static class FrmCred extends Form implements CommandListener {
		
		// MIDlet instantiates class
		private final Breakout app;
		
		private Command cmdSelect;
		private Command cmdBack;
		
		FrmCred(Breakout midlet) {
			
	        super(CText.CRED);	        
	        app = midlet;
			
			// Buttons
			cmdSelect = new Command("", Command.OK, 1);
	        cmdBack = new Command(CText.BACK, Command.BACK, 1);
			append(CText.CREDITS);
					
	        // Add the buttons and listeners
			addCommand(cmdSelect);
	        addCommand(cmdBack);		        
	        setCommandListener(this);
		}
		
		public void commandAction(Command command, Displayable s) {
			
			if (command == cmdBack)
				iAppState = APP_OPTIONS;
		}
		
		public void Show(){
			
	        app.display.setCurrent(this);	
			try{
			    while (iAppState == APP_CREDITS)
				    Thread.sleep(250);
			}
			catch (Exception e){}				
		}
	}	
}
