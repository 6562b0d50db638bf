/*
 * Turns chat text into styled text in which face codes become inline images. buildSpannable finds
 * each match of a bracket-slash-word pattern and looks up the matched text among the application's
 * faces by description. For each face found, it attaches an ImageSpan built from a fresh copy of
 * that face's drawable, sized w by h.
 */
package emoji;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;

import com.selsatec.chat.MyApplication;
import com.selsatec.chat.logic.chat_root.model.FaceEntity;

import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public abstract class AvatarTextHelper {
    /**
     * Matches a literal "[/", one or more word characters and "]". For example, "[/smile]" in "hi
     * [/smile]" spans characters 3 to 11.
     */
    private static Pattern EMOJI_PATTERN = Pattern.compile("\\[/\\w+\\]");

    public static Drawable createDrawable(Context mContext, String source, int w, int h) {
        Drawable drawable;
        Drawable d = findFaceDrawable(source);
        if (d == null) {
            drawable = null;
        } else {
            // A new drawable from the constant state is used, so setBounds sizes this copy only. A
            // face whose drawable has no constant state yields null, and no span is added for it.
            Drawable.ConstantState constantState = d.getConstantState();
            drawable = constantState != null ? constantState.newDrawable() : null;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, w, h);
        }
        return drawable;
    }

    public static FaceEntity findFace(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return null;
        }
        List<FaceEntity> allFaces = MyApplication.getInstance().getAppComponent().getFaceDataProvider().getFaces();
        Iterator<FaceEntity> it = allFaces.iterator();
        while (it.hasNext()) {
            FaceEntity ed = it.next();
            // The first face with an equal description wins; the comparison is exact and
            // case-sensitive.
            if (desc.equals(ed.getDesc())) {
                return ed;
            }
        }
        return null;
    }

    private static Drawable findFaceDrawable(String desc) {
        if (TextUtils.isEmpty(desc)) {
            return null;
        }
        FaceEntity face = findFace(desc);
        if (face == null) {
            return null;
        }
        Drawable d = face.getImage();
        return d;
    }

    public static SpannableString buildSpannable(Context ctx, String message, int w, int h, int verticalAlignment) {
        // Null or empty text becomes an empty spannable instead of failing.
        if (TextUtils.isEmpty(message)) {
            message = "";
        }
        SpannableString ss = new SpannableString(message);
        Matcher matcher = EMOJI_PATTERN.matcher(message);
        while (matcher.find()) {
            int start = matcher.start();
            int end = matcher.end();
            String key = message.substring(start, end);
            Drawable d = createDrawable(ctx, key, w, h);
            if (d != null) {
                ss.setSpan(new ImageSpan(d, verticalAlignment), start, end, 33);
            }
        }
        return ss;
    }
}
