/*
 * Wraps another Flow, keeping only a reference to it.
 */
package app.state.flow;

import kotlinx.coroutines.Job;

final class WrappedFlow implements Flow {
    private final Flow flow;

    public WrappedFlow(Flow flow, Job owner) {
        this.flow = flow;
    }


}
