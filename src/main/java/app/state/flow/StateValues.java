/*
 * Creates mutable value flows around a starting value. A null value is stored as the shared
 * Sentinels.NULL_SENTINEL symbol in place of null.
 */
package app.state.flow;

import app.state.sentinel.Sentinels;

import kotlinx.coroutines.internal.Symbol;

public abstract class StateValues {
    private static final Symbol NONE_SENTINEL = new Symbol("NONE");
    private static final Symbol PENDING_SENTINEL = new Symbol("PENDING");

    public static final MutableValueFlow wrapValue(Object value){
        return new ValueFlow(value != null ? value : Sentinels.NULL_SENTINEL);
    }
}
