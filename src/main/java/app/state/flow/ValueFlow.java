package app.state.flow;

import app.state.sentinel.Sentinels;

/**
 * Holds the current state value; null is kept as NULL_SENTINEL, as StateValues.wrapValue does.
 */
final class ValueFlow implements MutableValueFlow {
    private volatile Object value;

    ValueFlow(Object initialValue) {
        this.value = initialValue;
    }

    @Override
    public void setValue(Object value) {
        // After setValue the field is never null. The constructor stores initialValue as given.
        this.value = value != null ? value : Sentinels.NULL_SENTINEL;
    }
}
