package launcher;

import java.io.File;
import java.io.IOException;
import java.nio.file.Paths;

import javax.swing.SwingUtilities;

/**
 * Starts the game client that SimpleUpdater unpacked, Minecraft/client.jar, as a process of its
 * own and returns at once. When the game ends with an error code the launcher stays open for
 * another try.
 */
public class Main {

	public static void launchGame(String username, String uuid, String accessToken, int xmsMb, int xmxMb, wind window) throws IOException {
		File gameDir = new File("Minecraft").getAbsoluteFile();
		// The game runs on the same Java installation as the launcher.
		Process game = new ProcessBuilder(
				Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-Xms" + xmsMb + "M",
				"-Xmx" + xmxMb + "M",
				"-jar", "client.jar",
				"--username", username,
				"--uuid", uuid,
				"--accessToken", accessToken,
				"--gameDir", gameDir.getPath())
			.directory(gameDir)
			.inheritIO()
			.start();

		// Only a non-zero exit code sets notExit and gives the button back, on the event thread.
		Thread watcher = new Thread(() -> {
			try {
				int code = game.waitFor();
				if (code != 0) {
					// This goes to the log area through the redirected System.out.
					System.out.println("Игра завершилась с кодом " + code);
					window.notExit = true;
					SwingUtilities.invokeLater(() -> {
						window.launchButton.setEnabled(true);
						window.launchButton.setText("ВОЙТИ");
					});
				}
			} catch (InterruptedException ignored) {}
		});
		// As a daemon, the watcher never keeps the launcher's JVM alive.
		watcher.setDaemon(true);
		watcher.start();
	}
}
