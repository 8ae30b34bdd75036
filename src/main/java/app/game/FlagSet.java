/*
 * Holds a bit mask of flags and reports changes to an optional OffsetHandler: codes 0 and 2 come
 * before and after a set, 1 and 3 before and after a clear, and each fires only when the call
 * changes the mask.
 */
package app.game;

import app.callback.OffsetHandler;

public class FlagSet {

  protected int flags;
  private int spare;
  private OffsetHandler listener;

  public FlagSet() {
    flags = 0;
    spare = 0;
    listener = null;
  }

  public final boolean isSet(int flag) {
    return (flags & flag) != 0;
  }

  public final void set(int flag) {
    // A multi-bit mask counts as set if any of its bits is set, so set(0x60) with 0x20 already on
    // still sets 0x40 but fires no callbacks.
    boolean b1 = !isSet(flag);
    if(listener != null && b1) {
      listener.accept(0, flag);
    }
    flags |= flag;
    if(listener != null && b1) {
      listener.accept(2, flag);
    }
  }

  public final void clear(int flag) {
    boolean b1 = isSet(flag);
    if(listener != null && b1) {
      listener.accept(1, flag);
    }
    flags &= ~flag;
    if(listener != null && b1) {
      listener.accept(3, flag);
    }
  }

  public final void setListener(OffsetHandler handler) {
    listener = handler;
  }
}
