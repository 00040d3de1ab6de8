package launcher;

import static org.junit.jupiter.api.Assertions.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.Comparator;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import javax.swing.AbstractButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import com.google.gson.Gson;

/**
 * Runs the launcher as its main does, in the test working directory, with the server's stand-in
 * from stubs/ started in target/test-work/server, whose keystore the tests trust.
 */
class LauncherRun {

	/**
	 * Resolved against the test working directory, target/test-work.
	 */
	static final Path SERVER = Paths.get("server").toAbsolutePath();
	private static Process server;

	/** Each test starts with the server up, no window or game left over and no launcher files. */
	static void reset() throws Exception {
		// Descendants also includes games started by earlier tests through another process.
		ProcessHandle.current().descendants()
				.filter(p -> p.info().commandLine().orElse("").contains("client.jar"))
				.forEach(ProcessHandle::destroyForcibly);
		delete(Paths.get("Minecraft"));
		Files.deleteIfExists(Paths.get("launcher_window.cfg"));
		Files.deleteIfExists(Paths.get("launcher_credentials.cfg"));
		// The server is started again if an earlier test stopped it.
		startServer();
	}

	static void startServer() throws Exception {
		if (server != null && server.isAlive()) {
			return;
		}
		if (listening()) {
			fail("port 443 is taken: stop the server's stand-in started by hand");
		}
		Files.createDirectories(SERVER.resolve("stubs"));
		// Two levels above target/test-work is the project's stubs folder.
		try (Stream<Path> stubs = Files.list(Paths.get("../../stubs"))) {
			for (Path file : (Iterable<Path>) stubs::iterator) {
				Files.copy(file, SERVER.resolve("stubs").resolve(file.getFileName()), StandardCopyOption.REPLACE_EXISTING);
			}
		}
		String gson = Paths.get(Gson.class.getProtectionDomain().getCodeSource().getLocation().toURI()).toString();
		server = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
				"-cp", gson, "stubs/GameServer.java")
			.directory(SERVER.toFile()).redirectErrorStream(true).redirectOutput(SERVER.resolve("server.log").toFile()).start();
		// Keeps the server from outliving the test JVM.
		Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
		waitFor("the server's stand-in on port 443", LauncherRun::listening, 60);
	}

	private static boolean listening() {
		// A successful connection is what counts as the server being up.
		try (Socket s = new Socket("127.0.0.1", 443)) {
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	static void stopServer() throws Exception {
		server.destroy();
		server.waitFor();
	}

	/** Closes any earlier window, starts the launcher through wind.main and returns its window once it shows. */
	static JFrame open() throws Exception {
		// Earlier windows are disposed so that showing finds the new one.
		onEdt(() -> Stream.of(Window.getWindows()).forEach(Window::dispose));
		wind.main(new String[0]);
		return showing(JFrame.class, "the launcher's window");
	}

	/** Waits for a window of that type to show and returns it. */
	static <T extends Window> T showing(Class<T> type, String what) throws Exception {
		AtomicReference<T> found = new AtomicReference<>();
		waitFor(what, () -> {
			for (Window w : Window.getWindows()) {
				// When several windows match, the last one in the list wins.
				if (w.isShowing() && type.isInstance(w)) {
					found.set(type.cast(w));
				}
			}
			return found.get() != null;
		}, 20);
		// Handed over through the event thread, which built the window, so all of it is seen here.
		return fromEdt(found::get);
	}

	/** The component of that type whose text, or else tooltip, is the given one; null matches the first. */
	static <T extends JComponent> T find(Container in, Class<T> type, String text) {
		for (Component c : in.getComponents()) {
			// Searches depth first. Buttons and text components match on their text, and fields
			// can match on their tooltip instead.
			if (type.isInstance(c) && (text == null || text.equals(textOf(c)) || text.equals(((JComponent) c).getToolTipText()))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T inner = find((Container) c, type, text);
				if (inner != null) {
					return inner;
				}
			}
		}
		return null;
	}

	private static String textOf(Component c) {
		return c instanceof AbstractButton ? ((AbstractButton) c).getText()
				: c instanceof JTextComponent ? ((JTextComponent) c).getText() : null;
	}

	/** Presses a button as a user would, without waiting for what it opens. */
	static void click(AbstractButton button) {
		// invokeLater keeps a modal dialog opened by the click from blocking the test thread.
		SwingUtilities.invokeLater(button::doClick);
	}

	/** Waits for the launcher's message dialog, closes it and returns its text. */
	static String dialogText() throws Exception {
		JDialog dialog = showing(JDialog.class, "a message dialog");
		return fromEdt(() -> {
			String text = String.valueOf(find(dialog.getContentPane(), JOptionPane.class, null).getMessage());
			dialog.dispose();
			return text;
		});
	}

	static <T> T fromEdt(Callable<T> call) throws Exception {
		AtomicReference<T> result = new AtomicReference<>();
		SwingUtilities.invokeAndWait(() -> {
			try {
				result.set(call.call());
			} catch (Exception e) {
				// invokeAndWait passes this on to the caller wrapped in an
				// InvocationTargetException.
				throw new IllegalStateException(e);
			}
		});
		return result.get();
	}

	static void onEdt(Runnable run) throws Exception {
		SwingUtilities.invokeAndWait(run);
	}

	static void waitFor(String what, BooleanSupplier done, int seconds) throws Exception {
		// The long multiplication keeps large waits from overflowing.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				fail("waited " + seconds + " s in vain for " + what);
			}
			Thread.sleep(100);
		}
	}

	static void delete(Path dir) throws Exception {
		if (Files.exists(dir)) {
			try (Stream<Path> files = Files.walk(dir)) {
				// Reverse order deletes children before their folders, which must be empty to go.
				files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
			}
		}
	}
}
