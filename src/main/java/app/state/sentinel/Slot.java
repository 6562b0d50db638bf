package app.state.sentinel;

/**
 * Base of the slots that SlotArrayHolder keeps.
 */
public abstract class Slot {
}
