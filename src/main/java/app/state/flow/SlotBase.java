/*
 * Package-local base for Slot subclasses that adds no members.
 */
package app.state.flow;

import app.state.sentinel.Slot;

abstract class SlotBase extends Slot {

}
