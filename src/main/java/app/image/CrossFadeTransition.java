/*
 * Animates a newly loaded drawable onto a target by wrapping the old and new drawables in a
 * TransitionDrawable and starting it for the configured duration, with crossFade choosing the fade
 * style.
 */
package app.image;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

public class CrossFadeTransition implements Transition {

    private final int duration;
    private final boolean crossFade;

    public CrossFadeTransition(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    @Override
    public boolean transition(Object data, DrawableTarget target) {
        // The data is cast to Drawable, so any other type raises ClassCastException.
        return runTransition((Drawable)data, target);
    }

    /** Fades from the target's current drawable (or transparent) to the given drawable. */
    public boolean runTransition(Drawable drawable, DrawableTarget target) {
        Drawable previous = target.getDrawable();
        if (previous == null) {
            // With nothing shown yet, a transparent layer stands in so the TransitionDrawable
            // still has two layers and the new image fades in from clear.
            previous = new ColorDrawable(Color.TRANSPARENT);
        }
        TransitionDrawable transition = new TransitionDrawable(new Drawable[] {previous, drawable});
        transition.setCrossFadeEnabled(crossFade);
        transition.startTransition(duration);
        target.setDrawable(transition);
        return true;
    }
}
