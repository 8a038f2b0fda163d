/**
 * Holds the fixed English strings the screens show: command labels, menu and form titles, the
 * three long texts appended as form bodies, and shorter messages for name entry and play. Several
 * labels share the same text "OK" under different names (SELECT, DONE, SEL), so changing one
 * leaves the others as they were. Inside the long texts, "\n" starts a new line and "\n\n" leaves
 * a blank line between paragraphs when the form shows them. Editing a value changes only what is
 * displayed. FrmOption acts on the index of the selected list entry and never compares label
 * strings.
 */
public class CText {

	public final static String BACK = "Back";
	public final static String SELECT = "OK";

	public final static String SCORES = "Hi-Scores";
	public final static String INSTR = "Instructions";
	public final static String CONT = "Controls";
	public final static String CRED = "Credits";
	public final static String OPTIONS = "Options";
	public final static String QUIT2MENU = "Quit to Menu";
	public final static String QUITGAME = "Quit Game";

	public final static String INSTRUCTIONS = "Move the paddle left and right to strike the ball. Remove all destructable bricks to complete a level. You lose a life if the  ball passes the bottom of the screen.\n\nTips\n\nTry to predict the bounce of the ball and move to the correct location.\n\nSome bricks release balls. Keep extra balls in play and clear a level for an extra life.\n\nTo multiply brick score, hit multiple bricks in short succession.";
	public final static String CONTROLS = "D-Pad Left or Key 4\nMove Left\n\nD-Pad Right or Key 6\nMove Right\n\nLeft Soft Key\nMenu\n\nRight Soft Key\nPause";
	public final static String CREDITS = "Produced and Published\n by\nExample Mobile\n\nUnder license\nfrom\nSample Licensing\n\nDeveloped\nby\nPlaceholder Games";
	public final static String DONE = "OK";

	public final static String RANKING = "RANKING";
	public final static String CONGRATULATIONS = "CONGRATULATIONS";
	public final static String NAME = "Enter Your Name";
	public final static String DEL = "DEL";
	public final static String SEL = "OK";

	public final static String GETREADY = "GET READY";
	public final static String GAMEOVER = "GAME OVER";
	public final static String LEVELCLEAR = "LEVEL CLEAR";
	public final static String PAUSED = "PAUSED";
	public final static String LEVEL = "LEVEL";
}
