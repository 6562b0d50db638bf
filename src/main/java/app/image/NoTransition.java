/*
 * Supplies one shared transition that does nothing and returns false, plus a factory that returns
 * that same instance for every data source.
 */
package app.image;

import com.bumptech.glide.load.DataSource;

/**
 * A no-transition {@link Transition} implementation.
 */
public class NoTransition implements Transition {
    private static final TransitionFactory factory = new NoTransitionFactory();
    static final NoTransition instance = new NoTransition();

    public static Transition getTransition() {
        return instance;
    }

    public static TransitionFactory getFactory() {
        return factory;
    }

    @Override
    public boolean transition(Object current, DrawableTarget transitionStub) {
        // Leaves the target untouched; false tells the caller no animation was applied.
        return false;
    }

    public static class NoTransitionFactory implements TransitionFactory {
        @Override
        public Transition build(DataSource dataSource, boolean isFirstResource) {
            return instance;
        }
    }
}
