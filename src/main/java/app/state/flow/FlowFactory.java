/*
 * Public entry point that delegates flow creation to package-private FlowCreator.
 */
package app.state.flow;

public abstract class FlowFactory {

    public static final Flow createFlow(MutableValueFlow valueFlow) {
        return FlowCreator.createFlow(valueFlow);
    }
}
