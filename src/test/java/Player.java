import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.rms.RecordStore;

import org.microemu.app.Headless;

/**
 * Drives the real MIDlet, started in MicroEmulator without a window, as a player's keys do.
 */
public class Player {

	/** Starts the MIDlet in this JVM with the project's device and in-memory record stores. */
	public static void start() {
		// The tests read the MIDlet's static fields, so it must share the tests' class loader.
		// Record stores are kept in memory for this JVM only.
		Headless.main(new String[] {"--usesystemclassloader", "--device", "device/device.xml", "--rms", "memory", "Breakout"});
	}

	public static void waitFor(BooleanSupplier condition) {
		// Each wait fails its test after 20 s.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.getAsBoolean()) {
			assertTrue("timed out", System.currentTimeMillis() < end);
			sleep(20);
		}
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			throw new RuntimeException(e);
		}
	}

	public static Displayable current() {
		// This is null until the MIDlet has set its Display.
		return Breakout.display == null ? null : Breakout.display.getCurrent();
	}

	public static void press(CFrontend frontend, int keyCode) {
		// Pressing and releasing together means no held direction flag stays set.
		frontend.keyPressed(keyCode);
		frontend.keyReleased(keyCode);
	}

	public static void press(CGame game, int keyCode) {
		game.keyPressed(keyCode);
		game.keyReleased(keyCode);
	}

	public static void pressAction(CFrontend frontend, int gameAction, int times) {
		for (int i = 0; i < times; i++)
			press(frontend, frontend.getKeyCode(gameAction));
	}

	/** Waits for a screen of the given class and returns it. */
	public static <T extends Displayable> T screen(Class<T> type) {
		waitFor(() -> type.isInstance(current()));
		return type.cast(current());
	}

	/** Gives the screen's own command (a private field of its class) to its listener. */
	public static void command(Displayable screen, String name) throws Exception {
		// The field must be declared by the screen's own class, not inherited.
		Field field = screen.getClass().getDeclaredField(name);
		field.setAccessible(true);
		((CommandListener) screen).commandAction((Command) field.get(screen), screen);
	}

	/** Waits for the main menu, on the frontend canvas, past any splash screen. */
	public static void waitForMenu() {
		waitFor(() -> Breakout.Frontend != null && current() == Breakout.Frontend && Breakout.Frontend.iFrontendState == Breakout.Frontend.FRONTEND_MAIN);
	}

	/** Opens the Options list from the main menu. */
	public static Breakout.FrmOption openOptions() {
		waitForMenu();
		if (Breakout.Frontend.m_iOption == 0)
			pressAction(Breakout.Frontend, Canvas.DOWN, 1);
		press(Breakout.Frontend, -21);
		return screen(Breakout.FrmOption.class);
	}

	public static Thread worker() throws Exception {
		// This reads a private static field of Breakout, hence get(null).
		Field field = Breakout.class.getDeclaredField("thread");
		field.setAccessible(true);
		return (Thread) field.get(null);
	}

	public static String entry(int rank) throws Exception {
		RecordStore store = RecordStore.openRecordStore(CFrontend.FILE_NAME, false);
		// Record 1 holds the whole table, ENTRY_SIZE bytes per rank, with rank 0 first.
		byte[] table = store.getRecord(1);
		store.closeRecordStore();
		return new String(table, rank * CFrontend.ENTRY_SIZE, CFrontend.ENTRY_SIZE);
	}
}
