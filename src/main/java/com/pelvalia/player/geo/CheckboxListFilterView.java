/*
 * Builds a filter row for a multi-select list from filter JSON and writes the chosen ids back into
 * it. The constructor reads "label", "options", "optionids" and any "selectedvalues" into a set.
 * It then attaches a CheckboxDialogClickListener whose dialog edits that set directly. saveInto
 * replaces "selectedvalues" with the set's contents and reports whether they differ from the ids
 * stored before.
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalia.player.R;

import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class CheckboxListFilterView implements FilterView {
    final FilterSettingsActivity activity;
    
    /**
     * Ids of the ticked options, shared with the dialog listeners, which add and remove entries
     * while the dialog is open.
     */
    HashSet selectedValues;
    private String type;
    private TextView labelView;
    private ViewGroup rootView;
        
    public CheckboxListFilterView(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject leaf) throws JSONException {
        this.activity = activity;
        selectedValues = null;
        type = leaf.getString("type");
        if(!type.startsWith("CHECKBOXLIST")){
            // other types are not rejected
        }
        // create the filterview layout
        rootView = (ViewGroup) inflater.inflate(R.layout.layar_dialog_filter, parent, false);
        // label
        labelView = (TextView) rootView.findViewById(R.id.filterLabel);
        String label = leaf.getString("label");
        labelView.setText(label);
        // options & option ids
        JSONArray options = leaf.getJSONArray("options");
        JSONArray optionIds = leaf.getJSONArray("optionids");
        // The count comes from "options", so "optionids" needs at least as many entries; with
        // fewer, getString throws a JSONException that leaves the constructor.
        int count = options.length();
        CharSequence[] optionsArr = new CharSequence[count];
        String[] optionids = new String[count];
        
        // additional selected values support
        if (selectedValues == null)
        {
            selectedValues = new HashSet();
        }
        if (leaf.has("selectedvalues")) {
            JSONArray ids = leaf.getJSONArray("selectedvalues");
            int selectedCount = ids.length();
            for (int j = 0; j < selectedCount; j++) {
                selectedValues.add(ids.getString(j));
            }
        }
        for(int i=0; i<count;i++){
            optionsArr[i] = options.getString(i);
            optionids[i] = optionIds.getString(i);
        }
        rootView.setOnClickListener(new CheckboxDialogClickListener(this, activity, count, optionids, label, optionsArr));
    }
    
    
    public ViewGroup getRootView() {
        return rootView;
    }
    
    @Override
    public boolean saveInto(JSONObject filterLeaf) throws JSONException {
        // The previous ids are copied out before the put below overwrites the key, so the
        // comparison sees the old selection.
        String[] old = null;
        if (filterLeaf.has("selectedvalues")) {
            JSONArray jsonArr = filterLeaf.getJSONArray("selectedvalues");
            old = new String[jsonArr.length()];
            for (int i = 0; i < old.length; i++) {
                old[i] = jsonArr.getString(i);
            } 
        }
        else {
            old = new String[0];
        }
        
        JSONArray newSelected = new JSONArray();
        // The array is written in the set's iteration order, which need not match the order in
        // which the ids were read.
        for (String newValue : (HashSet<String>) selectedValues) {
            newSelected.put(newValue);
        }
        filterLeaf.put("selectedvalues", newSelected);
        
        // Example: old [a, b] against set {a} differs in size and returns true; against set {b, a}
        // the sizes match and both old ids are found, so it returns false.
        if (selectedValues.size() != old.length) {
            return true;
        }
        
        for (String oldValue : old) {
            if (selectedValues.contains(oldValue) == false) {
                return true;
            }
        }
        return false;
    }
    
    @Override
    public View getView() {
        return getRootView();
    };
}
