package app.common;

import android.icu.text.Transliterator;
import android.os.Build;

/**
 * Latin spelling of a name for alphabetic indexing: Chinese characters become pinyin without
 * tones (e.g. "张三" gives "zhang san"); Latin text stays as it is. Before Android 10 the text is
 * returned unchanged.
 */
public class SpellingConverter {
	private static Transliterator transliterator;

	public static String toSpelling(String text) {
		// android.icu Transliterator is available only from Android 10, so older devices get the
		// text unchanged.
		if (text == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
			return text;
		// A single instance is built on first use and is then used only while holding the class
		// lock.
		synchronized (SpellingConverter.class) {
			if (transliterator == null)
				transliterator = Transliterator.getInstance("Han-Latin; Latin-ASCII");
			return transliterator.transliterate(text);
		}
	}
}
