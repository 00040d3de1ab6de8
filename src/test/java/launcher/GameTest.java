/*
 * Runs the game's start through the launcher window with the stored credentials. The first test
 * follows the game's log in the log area and checks the process's arguments, then waits for the
 * window to close while the game runs on. The second makes the game fail, checks that the launcher
 * stays open, then starts again with small memory and the physics mod off.
 */
package launcher;

import static launcher.LauncherRun.click;
import static launcher.LauncherRun.find;
import static launcher.LauncherRun.onEdt;
import static launcher.LauncherRun.open;
import static launcher.LauncherRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Starting the game's stand-in after a login, following its log, and the stay-open flag. */
class GameTest {

	@BeforeEach
	void reset() throws Exception {
		LauncherRun.reset();
		// Remembered credentials are filled into the window, so ВОЙТИ logs in without typing.
		CredentialManager.saveCredentials("steve", "creeper", true);
	}

	@Test
	void launchStartsTheGameShowsItsLogAndClosesTheLauncherAfter30s() throws Exception {
		JFrame frame = open();
		JButton launch = find(frame.getContentPane(), JButton.class, "ВОЙТИ");
		JTextArea log = find(frame.getContentPane(), JTextArea.class, null);
		click(launch);
		waitFor("the game's log", () -> log.getText().contains("Загружен мод physics-mod-pro-v172d-neoforge-1.21.1.jar\n"), 30);
		// (?s) lets .* span line breaks, so the whole text is replaced by the uuid from the
		// launcher's "UUID: " line.
		String uuid = log.getText().replaceAll("(?s).*\nUUID: (\\S+)\n.*", "$1");
		// 2048 and 4096 are the memory fields' starting values, which the game logs as its -Xms
		// and -Xmx.
		assertTrue(log.getText().contains("Игрок steve, UUID " + uuid + "\nПамять: [-Xms2048M, -Xmx4096M]\n"));
		assertEquals("Ззакроюсь через 30с.", launch.getText());
		ProcessHandle game = ProcessHandle.current().children()
				.filter(p -> p.info().commandLine().orElse("").contains("client.jar")).findFirst().orElseThrow();
		List<String> args = Arrays.asList(game.info().arguments().orElseThrow());
		// The token is the argument after --accessToken.
		assertTrue(args.get(args.indexOf("--accessToken") + 1).matches("[0-9a-f]{32}"));

		// 35 s leaves a margin over the 30 s countdown on the button.
		waitFor("the launcher to close", () -> !frame.isDisplayable(), 35);
		// The tailer has ended once no thread has a LogTailer frame on its stack.
		waitFor("the log tailer to end", () -> Thread.getAllStackTraces().values().stream()
				.noneMatch(stack -> Arrays.stream(stack).anyMatch(f -> f.getClassName().equals(LogTailer.class.getName()))), 5);
		assertTrue(game.isAlive());
	}

	@Test
	void aGameThatCannotStartKeepsTheLauncherOpenForAnotherTry() throws Exception {
		JFrame frame = open();
		JTextField xms = find(frame.getContentPane(), JTextField.class, WindTest.XMS_TIP);
		JTextField xmx = find(frame.getContentPane(), JTextField.class, WindTest.XMX_TIP);
		JButton launch = find(frame.getContentPane(), JButton.class, "ВОЙТИ");
		JTextArea log = find(frame.getContentPane(), JTextArea.class, null);
		// Xms above Xmx makes the JVM refuse to start, so the game exits with code 1.
		onEdt(() -> {
			xms.setText("4096");
			xmx.setText("2048");
		});
		long start = System.currentTimeMillis();
		click(launch);
		waitFor("the game's exit code", () -> log.getText().contains("Игра завершилась с кодом 1\n"), 30);
		waitFor("ВОЙТИ back", () -> launch.isEnabled() && launch.getText().equals("ВОЙТИ"), 5);
		// Sleeps until 31 s after the click, past the 30 s after which a working launch closes the
		// window, so the window still showing proves the failed game kept it open.
		Thread.sleep(Math.max(0, start + 31000 - System.currentTimeMillis()));
		assertTrue(frame.isDisplayable());

		onEdt(() -> {
			xms.setText("256");
			xmx.setText("512");
			// Ticking the switch renames the mod away from *.jar, so no "Загружен мод" line
			// follows.
			find(frame.getContentPane(), JCheckBox.class, WindTest.PHYSICS).doClick();
		});
		click(launch);
		waitFor("the game's log", () -> log.getText().contains("Игра идёт 3 с\n"), 30);
		assertTrue(log.getText().contains("Память: [-Xms256M, -Xmx512M]\n"));
		assertFalse(log.getText().contains("Загружен мод"));
	}
}
