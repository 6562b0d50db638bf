/*
 * Checks that buildSpannable keeps the text unchanged, puts an image span only over a face token
 * it recognises, and sizes that image to the requested width.
 */
package emoji;

import static org.junit.Assert.assertEquals;

import android.text.SpannableString;
import android.text.style.ImageSpan;

import com.selsatec.chat.app.YourApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = YourApplication.class)
public class AvatarTextHelperTest {

    @Test
    public void knownFaceTokenBecomesImageSpanAndUnknownTokenStaysText() {
        String text = "hi [/smile] and [/nosuch]";
        SpannableString s = AvatarTextHelper.buildSpannable(RuntimeEnvironment.getApplication(), text, 20, 20, ImageSpan.ALIGN_BOTTOM);

        assertEquals(text, s.toString());
        // Exactly one span is expected, because "[/nosuch]" gets none.
        ImageSpan[] spans = s.getSpans(0, s.length(), ImageSpan.class);
        assertEquals(1, spans.length);
        // The span covers "[/smile]" exactly. It starts after "hi " at index 3 and ends at 3 + 8 =
        // 11.
        assertEquals(3, s.getSpanStart(spans[0]));
        assertEquals(11, s.getSpanEnd(spans[0]));
        // The drawable's bounds take the 20 passed as the width.
        assertEquals(20, spans[0].getDrawable().getBounds().width());
    }
}
