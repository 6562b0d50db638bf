package app.state.flow;

import kotlinx.coroutines.y_2;

final class WrappedFlow implements Flow {
    private final Flow flow;

    /**
     * The owner argument is accepted but not stored.
     */
    public WrappedFlow(Flow flow, y_2 owner) {
        this.flow = flow;
    }


}
