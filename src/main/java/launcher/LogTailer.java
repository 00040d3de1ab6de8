package launcher;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

import javax.swing.JTextArea;

/**
 * Follows the game's log: waits for the file to appear, then appends each new line to the log
 * area; a file started anew is read again from its top. It ends on stop(), or once the launcher's
 * window is gone and the area with it.
 */
public class LogTailer implements Runnable {

	private final File logFile;
	private final JTextArea area;
	private volatile boolean running = true;

	public LogTailer(File logFile, JTextArea area, wind window) {
		this.logFile = logFile;
		this.area = area;
	}

	public void stop() {
		running = false;
	}

	@Override
	public void run() {
		long read = 0;
		try {
			// The area stops being displayable once the window is disposed, which ends the loop.
			while (running && area.isDisplayable()) {
				long length = logFile.length();
				// A file shorter than what was read is a log started anew, so it is read from its
				// top again.
				if (length < read) {
					read = 0;
				}
				if (length > read) {
					byte[] bytes = new byte[(int) (length - read)];
					try (RandomAccessFile file = new RandomAccessFile(logFile, "r")) {
						file.seek(read);
						file.readFully(bytes);
					}
					// Only whole lines are shown; the rest is read again once the game ends it.
					int lines = bytes.length;
					while (lines > 0 && bytes[lines - 1] != '\n') {
						lines--;
					}
					if (lines > 0) {
						TextAreaOutputStream.append(area, new String(bytes, 0, lines, StandardCharsets.UTF_8));
						// The offset moves only past the last newline, so a partial line is read
						// again on the next pass.
						read += lines;
					}
				}
				Thread.sleep(500);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
