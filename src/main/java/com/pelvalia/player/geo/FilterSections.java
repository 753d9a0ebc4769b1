/*
 * Holds the two fixed sections of the settings screen, labelled from two string resources, and
 * places their rows into a container. Callers add rows by section index. addAllViews then appends
 * them section by section, in insertion order within each section.
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.pelvalia.player.R;

import java.util.ArrayList;

public class FilterSections {
    public final FilterSection[] sections;
    final FilterSettingsActivity activity;
    
    public FilterSections(FilterSettingsActivity activity){
        this.activity = activity;
        sections = new FilterSection[] {
                new FilterSection(this.activity,this.activity.getString(R.string.custom_filter_range_settings)), // section 0
                new FilterSection(this.activity,this.activity.getString(R.string.custom_filter_layer_settings)) // section 1
        };
    }
    
    public void addAllViews(ViewGroup parent, LayoutInflater inflater){
        int count = sections.length;
        for (int i = 0; i < count; i++)
        {
            FilterSection fs = sections[i];
            if (!fs.isEmpty())
            {
                for (FilterView view : (ArrayList<FilterView>)fs.items)
                {
                    parent.addView(view.getView());
                }
            }
        }
    }
    
    public void addFilter(FilterView filter, int sectionIndex) {
        // Only indexes 0 and 1 exist; any other index throws ArrayIndexOutOfBoundsException.
        sections[sectionIndex].items.add(filter);
    }

}
