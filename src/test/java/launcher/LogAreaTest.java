/*
 * Feeds a log area both ways without the launcher's window: byte by byte through a PrintStream,
 * and through a LogTailer on a temporary file.
 */
package launcher;

import static launcher.LauncherRun.fromEdt;
import static launcher.LauncherRun.onEdt;
import static launcher.LauncherRun.waitFor;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.Charset;
import java.nio.file.Files;

import javax.swing.JFrame;
import javax.swing.JTextArea;

import org.junit.jupiter.api.Test;

/** The two ways text reaches the log area: the launcher's own output and the game's log. */
class LogAreaTest {

	@Test
	void aCharacterSplitAcrossWritesArrivesWhole() throws Exception {
		JTextArea area = new JTextArea();
		PrintStream out = new PrintStream(new TextAreaOutputStream(area, null), true);
		// Single-byte writes split a multi-byte Ж, whose first byte must wait for the rest.
		for (byte b : "Ж!\n".getBytes(Charset.defaultCharset())) {
			out.write(b);
		}
		onEdt(() -> assertEquals("Ж!\n", area.getText()));
	}

	@Test
	void theTailerShowsWholeLinesAndRereadsALogStartedAnew() throws Exception {
		File logFile = File.createTempFile("latest", ".log");
		JTextArea area = new JTextArea();
		JFrame frame = fromEdt(() -> {
			JFrame f = new JFrame();
			f.add(area);
			f.pack();
			return f;
		});
		LogTailer tailer = new LogTailer(logFile, area, null);
		new Thread(tailer).start();
		try {
			// The second line has no line end, so only the first is shown.
			Files.writeString(logFile.toPath(), "первая строка\nвторая без конца");
			waitFor("the first line", () -> area.getText().equals("первая строка\n"), 5);
			// The shorter file drops below the length already read, so the tailer rereads from the
			// top.
			Files.writeString(logFile.toPath(), "новая\n");
			waitFor("the new log from its top", () -> area.getText().equals("первая строка\nновая\n"), 5);
		} finally {
			tailer.stop();
			onEdt(frame::dispose);
		}
	}
}
