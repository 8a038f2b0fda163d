/*
 * Walks the frontend from startup to exit on one MIDlet, so the tests depend on their name order:
 * a_ starts it and waits through the first frontend state to the menu, and e_ stops the worker
 * thread. entry() reads the score table straight from the record store; the first three characters
 * of an entry are the name and the rest parse as the score.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The frontend's jobs, in the order a player meets them; the last one ends the MIDlet.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class FrontendTest extends Player {

	@Test
	public void a_introPassesToMenuAndCreatesTheTable() throws Exception {
		start();
		waitFor(() -> Breakout.Frontend != null && Breakout.Frontend.iFrontendState == Breakout.Frontend.FRONTEND_ATARI);
		waitForMenu();
		// A fresh table holds ten scores falling by 20, from 200 at rank 0 to 20 at rank 9.
		assertEquals("P H0000200", entry(0));
		for (int i = 1; i < 9; i++)
			assertEquals(200 - i * 20, Integer.parseInt(entry(i).substring(3)));
		assertEquals("PET0000020", entry(9));
	}

	@Test
	public void b_mainMenuTogglesAndOpensOptions() {
		CFrontend frontend = Breakout.Frontend;
		assertEquals(0, frontend.m_iOption);
		// With two options Down and Up wrap: Down from 1 gives 0, and Up from 0 gives 1.
		pressAction(frontend, Canvas.DOWN, 1);
		assertEquals(1, frontend.m_iOption);
		pressAction(frontend, Canvas.DOWN, 1);
		assertEquals(0, frontend.m_iOption);
		pressAction(frontend, Canvas.UP, 1);
		assertEquals(1, frontend.m_iOption);
		// With no game waiting, the options list labels item 4 as quitting the game.
		press(frontend, -21);
		assertEquals(CText.QUITGAME, screen(Breakout.FrmOption.class).getString(4));
		assertEquals(Breakout.APP_OPTIONS, Breakout.iAppState);
	}

	@Test
	public void c_optionsOpenEachScreenAndBackReturns() throws Exception {
		Class<?>[] screens = {Breakout.FrmScore.class, Breakout.FrmInstructions.class, Breakout.FrmControls.class, Breakout.FrmCred.class};
		for (int i = 0; i < screens.length; i++) {
			Breakout.FrmOption options = screen(Breakout.FrmOption.class);
			options.setSelectedIndex(i, true);
			command(options, "cmdSelect");
			waitFor(() -> current() != options);
			assertSame(screens[i], current().getClass());
			command(current(), "cmdBack");
		}
		command(screen(Breakout.FrmOption.class), "cmdBack");
		waitForMenu();
	}

	@Test
	public void d_hiScoresListTheTable() throws Exception {
		Breakout.FrmOption options = openOptions();
		options.setSelectedIndex(0, true);
		command(options, "cmdSelect");
		Form scores = screen(Breakout.FrmScore.class);
		// Rows sit at items 1 to 10, each starting with a two-digit rank, a dot and the score.
		assertEquals(11, scores.size());
		for (int i = 0; i < 10; i++) {
			String row = ((StringItem) scores.get(i + 1)).getText();
			String rank = (i < 9 ? "0" : "") + (i + 1) + ". " + (200 - i * 20);
			assertTrue(row, row.startsWith(rank));
			assertTrue(row, row.contains(entry(i).substring(0, 3)));
		}
		command(scores, "cmdBack");
		command(screen(Breakout.FrmOption.class), "cmdBack");
		waitForMenu();
	}

	@Test
	public void e_leftSoftKeyEndsTheMidlet() throws Exception {
		press(Breakout.Frontend, -20);
		// The soft key ends the worker's loop; the join has a limit so a hang fails the test
		// instead of blocking the suite.
		worker().join(5000);
		assertFalse(worker().isAlive());
		assertEquals(Breakout.APP_QUIT, Breakout.iAppState);
	}
}
