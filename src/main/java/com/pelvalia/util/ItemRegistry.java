/*
 * Keeps an ordered list of RegistryEntry items looked up by name, plus a set of Updatable
 * listeners. findOrCreate returns the first entry with a name or appends a new one. Listeners hear
 * of changes only when an entry calls notifyOwner, or at once when added; adding or removing
 * entries notifies no one.
 */
package com.pelvalia.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class ItemRegistry {

  private ArrayList items;
  
  private Set listeners;

  public ItemRegistry() {
    items = new ArrayList();
    listeners = new HashSet();
  }

  /**
   * Linear search with equals. A new entry gets this registry as owner and is appended, so
   * get(index) follows insertion order.
   */
  public RegistryEntry findOrCreate(String name) {
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      RegistryEntry item = (RegistryEntry) iterator.next();
      if (item.name.equals(name)) {
        return item;
      }
    }
    RegistryEntry item = new RegistryEntry(this);
    item.name = name;
    items.add(item);
    return item;
  }

  /**
   * Removes only the first match, then returns at once rather than keep iterating a list changed
   * outside its iterator.
   */
  public void removeByName(String name) {
    Iterator iterator = items.iterator();
    while (iterator.hasNext()) {
      RegistryEntry item = (RegistryEntry) iterator.next();
      if (item.name.equals(name)) {
        items.remove(item);
        return;
      }
    }
  }

  public RegistryEntry get(int index) {
    return (RegistryEntry) items.get(index);
  }

  public int size() {
    return items.size();
  }

  /**
   * A listener added while the registry already holds entries gets onChanged right away, still
   * inside the lock.
   */
  public void addListener(Updatable l) {
    synchronized (listeners) {
      listeners.add(l);
      if (!items.isEmpty()) {
        l.onChanged();
      }
    }
  }

  public void removeListener(Updatable l) {
    synchronized (listeners) {
      listeners.remove(l);
    }
  }

  final void notifyListeners() {
    synchronized (listeners) {
      for (Iterator i = listeners.iterator(); i.hasNext();) {
        Updatable u = (Updatable) i.next();
        u.onChanged();
      }
    }
  }

}
