/*
 * Hands out transitions per load: results served from the memory cache get the shared no-op
 * transition, and every other source gets one CrossFadeTransition that is created lazily on first
 * use and then reused. Instances come from Builder, which defaults to a duration of 300 with
 * cross-fade off.
 */
package app.image;

import com.bumptech.glide.load.DataSource;

public class CrossFadeTransitionFactory implements TransitionFactory {
    private CrossFadeTransition transition;

    private final int duration;
    private final boolean crossFade;

    /** Use {@link CrossFadeTransitionFactory.Builder} instead */
    protected CrossFadeTransitionFactory(int duration, boolean crossFade) {
        this.duration = duration;
        this.crossFade = crossFade;
    }

    @Override
    public Transition build(DataSource dataSource, boolean isFirstResource) {
        // Memory-cache hits are shown at once with no animation; isFirstResource plays no part in
        // the choice.
        if(dataSource == DataSource.MEMORY_CACHE){
            return NoTransition.getTransition();
        }
        return getTransition();
    }

    private Transition getTransition() {
        if (transition == null) {
            transition = new CrossFadeTransition(duration, crossFade);
        }
        return transition;
    }

    public static class Builder {
        private final int duration;
        private boolean crossFade;

        public Builder() {
            this(300);
        }

        public Builder(int duration) {
            this.duration = duration;
        }

        public Builder setCrossFade(boolean crossFade) {
            this.crossFade = crossFade;
            return this;
        }

        public CrossFadeTransitionFactory build() {
            return new CrossFadeTransitionFactory(duration, crossFade);
        }
    }
}
