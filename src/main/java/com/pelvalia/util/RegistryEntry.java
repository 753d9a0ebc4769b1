/*
 * A named, mutable item owned by one ItemRegistry, holding a style (2 by default), an int or a
 * text value, and a sort order. Setters return this for chaining and never notify, so callers use
 * notifyOwner after changes to reach the registry's listeners.
 */
package com.pelvalia.util;

public class RegistryEntry {

  String name;
  public int style;
  public int intValue;
  public String textValue;
  public int sortOrder;
  final ItemRegistry owner;

  public RegistryEntry(ItemRegistry owner) {
    this.owner = owner;
    style = 2;
  }

  public RegistryEntry setStyle(int style) {
    this.style = style;
    return this;
  }

  /**
   * The int and text values are exclusive: setting one resets the other to 0 or null.
   */
  public RegistryEntry setIntValue(int intValue) {
    this.intValue = intValue;
    this.textValue = null;
    return this;
  }

  public RegistryEntry setTextValue(String textValue) {
    this.textValue = textValue;
    this.intValue = 0;
    return this;
  }

  public RegistryEntry setSortOrder(int sortOrder) {
    this.sortOrder = sortOrder;
    return this;
  }

  public void notifyOwner() {
    owner.notifyListeners();
  }

}
