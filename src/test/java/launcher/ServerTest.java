/*
 * Checks the launcher against the server that LauncherRun starts: news or its error, the client
 * downloaded only for a new version, and login refusals or an unreachable server each giving back
 * ВОЙТИ. Tests that stop the server rely on the next reset or startServer to bring it back.
 */
package launcher;

import static launcher.LauncherRun.SERVER;
import static launcher.LauncherRun.click;
import static launcher.LauncherRun.dialogText;
import static launcher.LauncherRun.find;
import static launcher.LauncherRun.onEdt;
import static launcher.LauncherRun.open;
import static launcher.LauncherRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JPasswordField;
import javax.swing.JProgressBar;
import javax.swing.JTextArea;
import javax.swing.text.BadLocationException;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** News, the client's update and the login, against the server's stand-in. */
class ServerTest {

	static final Path MOD = Paths.get("Minecraft/mods/physics-mod-pro-v172d-neoforge-1.21.1.jar");

	@BeforeEach
	void reset() throws Exception {
		LauncherRun.reset();
	}

	@Test
	void newsShowsTheServersPageOrAnError() throws Exception {
		JEditorPane news = find(open().getContentPane(), JEditorPane.class, null);
		waitFor("the server's news", () -> textOf(news).contains("Сервер открыт"), 10);

		// With the server stopped, a window opened anew must show the error in place of the news.
		LauncherRun.stopServer();
		JEditorPane down = find(open().getContentPane(), JEditorPane.class, null);
		waitFor("the news error", () -> textOf(down).contains("Ошибка загрузки новостей"), 10);
	}

	private static String textOf(JEditorPane pane) {
		try {
			return pane.getDocument().getText(0, pane.getDocument().getLength());
		} catch (BadLocationException e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	void updateDownloadsTheClientOnlyForANewVersion() throws Exception {
		CredentialManager.saveCredentials("steve", "creeper", true);
		JFrame frame = open();
		logIn(frame);
		assertTrue(Files.exists(Paths.get("Minecraft/client.jar")));
		// A bar at 100 shows the download was reported through to its end.
		assertEquals(100, find(frame.getContentPane(), JProgressBar.class, null).getValue());

		// With the same version stored, updateIfNeeded returns before downloading, so the deleted
		// mod stays gone.
		Files.delete(MOD);
		logIn(open());
		assertFalse(Files.exists(MOD));

		// A new served version forces a fresh download and unpack, which brings the mod back; the
		// text is trimmed, so "1.1\n" is stored as "1.1", and the finally restores "1.0" for later
		// tests.
		Path version = SERVER.resolve("stubs/version.txt");
		Files.writeString(version, "1.1\n");
		try {
			logIn(open());
		} finally {
			Files.writeString(version, "1.0\n");
		}
		assertTrue(Files.exists(MOD));
		assertEquals("1.1", Files.readString(Paths.get("Minecraft/version.txt")));
	}

	/** Presses ВОЙТИ with the stored login and waits for the login to succeed. */
	private static void logIn(JFrame frame) throws Exception {
		click(find(frame.getContentPane(), JButton.class, "ВОЙТИ"));
		JTextArea log = find(frame.getContentPane(), JTextArea.class, null);
		// The launcher prints this line with the login once the server accepts it.
		waitFor("the login", () -> log.getText().contains("Успешный вход: steve\n"), 30);
	}

	@Test
	void loginRefusalsAndAnUnreachableServerGiveTheButtonBack() throws Exception {
		// AuthClient turns the server's "error" field into the exception message shown after
		// "Ошибка: ".
		CredentialManager.saveCredentials("Игрок", "не тот", true);
		JFrame frame = open();
		JButton launch = find(frame.getContentPane(), JButton.class, "ВОЙТИ");
		click(launch);
		assertEquals("Ошибка: Неверный пароль", dialogText());
		waitFor("ВОЙТИ back", () -> launch.isEnabled() && launch.getText().equals("ВОЙТИ"), 5);

		// With no server the connection itself fails, so only the prefix is checked.
		LauncherRun.stopServer();
		click(launch);
		assertTrue(dialogText().startsWith("Ошибка: "));
		waitFor("ВОЙТИ back", () -> launch.isEnabled() && launch.getText().equals("ВОЙТИ"), 5);

		LauncherRun.startServer();
		// The corrected password now logs in; a uuid is 36 characters of hex digits and dashes.
		onEdt(() -> find(frame.getContentPane(), JPasswordField.class, null).setText("секрет"));
		click(launch);
		JTextArea log = find(frame.getContentPane(), JTextArea.class, null);
		waitFor("the login", () -> log.getText().matches("(?s).*Успешный вход: Игрок\nUUID: [0-9a-f-]{36}\n.*"), 30);
	}

	@Test
	void aFailedDownloadLeavesTheVersionUnstored() {
		// updateIfNeeded writes version.txt only after both download and unpack succeed, so any
		// IOException leaves it absent.
		SimpleUpdater updater = new SimpleUpdater("https://craftworld.example/mc/version",
				"https://craftworld.example/mc/missing.zip", Paths.get("Minecraft"), percent -> {});
		assertThrows(IOException.class, updater::updateIfNeeded);
		assertFalse(Files.exists(Paths.get("Minecraft/version.txt")));
	}
}
