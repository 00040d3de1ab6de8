package launcher;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Lets typed or pasted text into a memory field only when it is all digits; anything else inserts
 * nothing. There is no length limit.
 */
public class DigitFilter extends DocumentFilter {

	@Override
	public void insertString(FilterBypass fb, int offset, String text, AttributeSet attr) throws BadLocationException {
		// Typing and pasting both pass through replace, so there is one check.
		replace(fb, offset, 0, text, attr);
	}

	@Override
	public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		// A null text is a plain deletion and always passes.
		if (text == null || text.matches("[0-9]*")) {
			super.replace(fb, offset, length, text, attrs);
		}
	}
}
