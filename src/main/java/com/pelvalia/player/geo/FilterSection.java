/*
 * Groups filter rows under one label; items keeps FilterView objects in the order added, and
 * isEmpty lets FilterSections skip a group with none.
 */
package com.pelvalia.player.geo;

import java.util.ArrayList;

public class FilterSection {
    public String label;
    public final ArrayList items;
    final FilterSettingsActivity activity;
    
    public FilterSection(FilterSettingsActivity activity, String label) {
        this.activity = activity;
        this.items = new ArrayList();
        this.label = label;
    }
    
    public boolean isEmpty() {
        return items.isEmpty();
    }
}
