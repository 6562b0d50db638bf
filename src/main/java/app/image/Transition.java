package app.image;

import android.graphics.drawable.Drawable;

/**
 * An interface allowing the application of an arbitrary animation to a loaded resource.
 */
public interface Transition {
    /** Animates from the currently displayed image on {@code drawableTarget}. */
    boolean transition(Object data, DrawableTarget drawableTarget);
    /** A target whose displayed drawable can be read and replaced. */
    interface DrawableTarget {
        /**
         * May return null when nothing is shown yet. CrossFadeTransition then fades from
         * transparent.
         */
        public Drawable getDrawable();
        public void setDrawable(Drawable drawable);
    }
}
