/*
 * Checks that BidiFormatter.getInstance() follows the default locale. In an English context,
 * right-to-left text is wrapped in directional controls, left-to-right text is returned unchanged
 * and null stays null. A Hebrew context does the mirror image. The locale is captured per test
 * instance and restored after each test.
 */
package android.support.v4.h;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class DirectionFormatterTest {

	static final String HEBREW = "\u05e9\u05dc\u05d5\u05dd";
	final Locale before = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(before);
	}

	@Test
	public void englishContextEmbedsRightToLeftText() {
		Locale.setDefault(Locale.ENGLISH);
		BidiFormatter formatter = BidiFormatter.getInstance();

		// Trace: a left-to-right mark, a right-to-left embedding, the text, a pop of the
		// embedding, then the mark again. This keeps the Hebrew run from reordering the English
		// around it.
		assertEquals("\u200e\u202b" + HEBREW + "\u202c\u200e", formatter.unicodeWrap(HEBREW).toString());
		assertEquals("hello", formatter.unicodeWrap("hello").toString());
		assertNull(formatter.unicodeWrap(null));
	}

	@Test
	public void hebrewContextEmbedsLeftToRightText() {
		// "iw" is Java's legacy language code for Hebrew, so the formatter's context turns
		// right-to-left.
		Locale.setDefault(new Locale("iw"));

		assertEquals("\u200f\u202ahello\u202c\u200f", BidiFormatter.getInstance().unicodeWrap("hello").toString());
		assertEquals(HEBREW, BidiFormatter.getInstance().unicodeWrap(HEBREW).toString());
	}
}
