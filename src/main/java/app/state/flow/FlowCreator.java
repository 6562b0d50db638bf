/*
 * Wraps a mutable value flow in a WrappedFlow with no owning job.
 */
package app.state.flow;

abstract class FlowCreator {

    public static final Flow createFlow(MutableValueFlow valueFlow){
        return new WrappedFlow(valueFlow, null);
    }
}
