package app.state.flow;

/**
 * A flow of state values; the read side that WrappedFlow hands out.
 */
public interface Flow {
}
