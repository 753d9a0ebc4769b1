/*
 * Shows a free-text filter as an EditText whose hint is the JSON "label" and whose text starts
 * from any "value"; saveInto writes the typed text back to "value".
 */
package com.pelvalia.player.geo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.pelvalia.player.R;

import org.json.JSONException;
import org.json.JSONObject;

class SearchBoxFilterView implements FilterView {
    final FilterSettingsActivity activity;
    
    private EditText editText;
    private ViewGroup rootView;

    public SearchBoxFilterView(FilterSettingsActivity activity, LayoutInflater inflater, ViewGroup parent, JSONObject leaf) throws JSONException {
        this.activity = activity;
        String type = leaf.getString("type");        
        if(!type.startsWith("SEARCHBOX")){
            // other types are not rejected
        }
        rootView = (ViewGroup) inflater.inflate(R.layout.layar_view_filter_searchbox, parent, false);
        editText = (EditText)rootView.findViewById(R.id.filterValue);
        editText.setHint(leaf.getString("label"));
        if(leaf.has("value"))
            editText.setText(leaf.getString("value"));
    }

    @Override
    public View getView() {
        return rootView;
    }

    @Override
    public boolean saveInto(JSONObject leaf) throws JSONException {
        String old = "";
        // A missing or JSON null value counts as the empty string, so an untouched empty box on
        // such a leaf returns false, while typing "cafe" returns true.
        if(!leaf.isNull("value"))
            old = leaf.getString("value");
        String text = editText.getText().toString();
        leaf.put("value", text);
        return !text.equals(old);
    }
    
    
}
