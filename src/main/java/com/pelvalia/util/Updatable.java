/*
 * Callback an ItemRegistry invokes when an entry asks it to notify, or at once when added to a
 * non-empty registry.
 */
package com.pelvalia.util;

public interface Updatable {

  public void onChanged();

}
