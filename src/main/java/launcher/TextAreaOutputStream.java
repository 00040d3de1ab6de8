package launcher;

import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

/**
 * The stream behind the PrintStream that wind sets as System.out and System.err: the bytes are
 * decoded with the charset that PrintStream encodes with, and the text is appended to the log area
 * on the event thread. The bytes of a character split across writes wait for the rest.
 */
public class TextAreaOutputStream extends OutputStream {

	private final JTextArea area;
	private final CharsetDecoder decoder = Charset.defaultCharset().newDecoder()
			.onMalformedInput(CodingErrorAction.REPLACE)
			.onUnmappableCharacter(CodingErrorAction.REPLACE);
	/**
	 * Bytes of a character that is not yet complete, kept for the next write.
	 */
	private byte[] rest = new byte[0];

	public TextAreaOutputStream(JTextArea area, wind window) {
		this.area = area;
	}

	@Override
	public void write(int b) {
		write(new byte[] { (byte) b }, 0, 1);
	}

	@Override
	public synchronized void write(byte[] b, int off, int len) {
		ByteBuffer in = ByteBuffer.allocate(rest.length + len).put(rest).put(b, off, len).flip();
		// Decoding never gives more chars than bytes, so this buffer always suffices.
		CharBuffer out = CharBuffer.allocate(in.remaining());
		// With endOfInput false, an incomplete sequence at the end is left unread in the buffer.
		decoder.decode(in, out, false);
		// A two-byte character written one byte at a time shows nothing after the first write and
		// appears whole after the second.
		rest = new byte[in.remaining()];
		in.get(rest);
		append(area, out.flip().toString());
	}

	/** Appends text to the log area on the event thread and scrolls it to the end. */
	static void append(JTextArea area, String text) {
		SwingUtilities.invokeLater(() -> {
			area.append(text);
			// Moving the caret to the end scrolls the area to the newest text.
			area.setCaretPosition(area.getDocument().getLength());
		});
	}
}
