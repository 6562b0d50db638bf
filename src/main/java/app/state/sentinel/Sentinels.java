/*
 * Shared marker symbols; NULL_SENTINEL replaces null values when StateValues wraps them.
 */
package app.state.sentinel;

import kotlinx.coroutines.internal.Symbol;

public abstract class Sentinels {

    public static final Symbol NULL_SENTINEL = new Symbol("NULL");
    public static final Symbol UNINITIALIZED_SENTINEL = new Symbol("UNINITIALIZED");
    public static final Symbol DONE_SENTINEL = new Symbol("DONE");
}
