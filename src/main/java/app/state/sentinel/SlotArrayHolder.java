/*
 * Base class that exposes its slot array to subclasses through getSlots.
 */
package app.state.sentinel;

public abstract class SlotArrayHolder {

    private Slot[] slots;

    protected final Slot[] getSlots(){
        return this.slots;
    }
}
