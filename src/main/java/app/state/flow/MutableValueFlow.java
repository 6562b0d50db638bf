/*
 * A Flow whose held value can be replaced through setValue.
 */
package app.state.flow;

public interface MutableValueFlow extends Flow {
    void setValue(Object var1);
}
