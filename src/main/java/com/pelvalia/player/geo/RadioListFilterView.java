/*
 * Builds a single-choice filter row from filter JSON and writes the choice back. The constructor
 * reads "label", "options", "optionids" and an optional "selectedvalue". A click on the row opens
 * a RadioDialogClickListener dialog, whose RadioChoiceListener updates selectedValue. saveInto
 * puts that id into "selectedvalue" and reports whether it differs from the stored one.
 */
package com.pelvalia.player.geo;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.pelvalia.player.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class RadioListFilterView implements FilterView {
    final FilterSettingsActivity activity;
    
    /**
     * Current option id, or null when the JSON had none and nothing has been picked.
     */
    String selectedValue;
    private String type;
    private TextView labelView;
    private ViewGroup rootView;
    
    public RadioListFilterView(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject leaf) throws JSONException {
        this.activity = activity;
        // default
        selectedValue = null;
        type = leaf.getString("type");
        if(!type.startsWith("RADIOLIST")){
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
        // Sizes come from "options", so "optionids" needs at least that many entries; with fewer,
        // getString throws a JSONException to the caller.
        int count = options.length();
        CharSequence[] optionsArr = new CharSequence[count];
        String[] optionids = new String[count];
        // check if we have a value to select
        if(selectedValue==null && leaf.has("selectedvalue"))
            selectedValue = leaf.getString("selectedvalue"); 
        for(int i=0; i<count;i++){
            optionsArr[i] = options.getString(i);
            optionids[i] = optionIds.getString(i);
        }
        rootView.setOnClickListener(new RadioDialogClickListener(this, activity, count, optionids, label, optionsArr));
    }
    
    public ViewGroup getRootView() {
        return rootView;
    }
    
    @Override
    public boolean saveInto(JSONObject leaf) throws JSONException {
        boolean changed = false;
        // A leaf without a selected value, or whose key the put of a null selection removed,
        // reads as null.
        String old = leaf.optString("selectedvalue", null);
        // TextUtils.equals treats two nulls as equal, so a row that had no selection and still has
        // none returns false, while "a" against "b" returns true.
        if (!TextUtils.equals(old, selectedValue))
        {
            changed = true;
        }
        leaf.put("selectedvalue", selectedValue);
        return changed;
    }
    
    @Override
    public View getView() {
        return getRootView();
    };
}
