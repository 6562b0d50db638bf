package app.image;

import com.bumptech.glide.load.DataSource;

/**
 * A factory class that produces an {@link Transition} used to animate the transition from
 * the temporary placeholder resource to the final loaded resource.
 */
public interface TransitionFactory {
    /**
     * Returns a Transition for animating the transition to the resource just loaded
     * given information about how the resource was fetched.
     *
     * @param dataSource from where the resource was loaded.
     */
    public Transition build(DataSource dataSource, boolean isFirstResource);
}
