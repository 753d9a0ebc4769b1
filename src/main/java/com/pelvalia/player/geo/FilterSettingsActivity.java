/*
 * Shows a layer's custom filters as editable rows and hands the edited layer back to the activity
 * that started it. onStart reads the layer parcel from the intent and calls buildViews. buildViews
 * makes one FilterView per filter of a handled type, keeps it in filterViews at the filter's
 * position, and lays the rows out through FilterSections. The Apply and Cancel listeners read
 * filterViews, filtersContainer and the two change flags from this activity. onSaveInstanceState
 * stores each row's state as JSON strings, and onRestoreInstanceState feeds them back to
 * buildViews so a recreated screen keeps its edits.
 */
package com.pelvalia.player.geo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelvalia.WebActivity;
import com.pelvalia.data.Filter;
import com.pelvalia.data.cache.ImageCache;
import com.pelvalia.data.cache.ImageLoadMode;
import com.pelvalia.data.layer.Layer20;
import com.pelvalia.localytics.SessionActivity;
import com.pelvalia.player.R;
import com.pelvalia.util.LogUtil;
import com.pelvalia.util.RequestParams;

import org.json.JSONException;
import org.json.JSONObject;

public class FilterSettingsActivity extends SessionActivity
{
    private static final String TAG = LogUtil.getTag(FilterSettingsActivity.class);
    
    public Layer20 layer = null;
    /** View showing the layer's filters. */
    ViewGroup filtersContainer;
    /** Filter view wrappers. */
    FilterView[] filterViews;
    
    /** Flag if range settings have been modified. */
    boolean rangeChanged;
    /** Flag if filters have been modified. */
    boolean filtersChanged;

    /**
     *  Create a new activity.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /** Restore instance state. */
    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        // Android calls this after onStart, so on recreation the rows are first built from the
        // intent and then rebuilt here from the saved JSON, but only when that JSON belongs to the
        // same layer name.
        if (state != null && state.containsKey("KEY_BUNDLE_LAYERNAME"))
        {
            String layerName = state.getString("KEY_BUNDLE_LAYERNAME");
            if (layerName.equals(layer.getName()))
            {
                buildViews(state);
            }
        }
    }
    
    
    /**
     * Store the activity's state.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Without a layer no rows were built, so there is nothing to save.
        if (layer == null)
        {
            return;
        }
        outState.putString("KEY_BUNDLE_LAYERNAME", layer.getName());
        Filter[] filters = layer.getFilters();
        int count = filters.length;
        // A slot stays null for a known filter, an unhandled type or unreadable JSON; buildViews
        // falls back to the layer's own JSON for a null slot.
        String[] filterData = new String[count];
        for (int i = 0; i < count; i++)
        {   
            Filter filter = filters[i];
            if (!Filter.isKnown(filter))
            {
                try {
                    // Parsing a copy of the params keeps saveInto from writing into the layer's
                    // JSON when only state is being saved.
                    JSONObject leaf = new JSONObject(filter.params.toString());
                    String type = leaf.getString("type");
                    // based on what we have, try to iterate the correct way
                    if(type.startsWith("SEARCHBOX")){
                        filterViews[i].saveInto(leaf);
                    }else if(type.startsWith("RADIOLIST")){
                        filterViews[i].saveInto(leaf);
                    }else if(type.startsWith("CUSTOM_SLIDER")){
                        filterViews[i].saveInto(leaf);
                    }else if(type.startsWith("CHECKBOXLIST")){
                        filterViews[i].saveInto(leaf);
                    }else if (type.equals("RANGE_SLIDER")){
                        filterViews[i].saveInto(leaf);
                    }else{
                        continue;
                    }                       
                    filterData[i] = leaf.toString();
                } catch (JSONException e) {
                }
                
            }
        }
        outState.putStringArray("KEY_BUNDLE_FILTERS", filterData);
    }

    /**
     * Load the icon of the caller layer into the logo view.
     */
    private void loadLayerLogo() {
        ImageView imageView = (ImageView) findViewById(R.id.layerLogo);
        // The icon is loaded through the image cache, and LayerLogoCallback fills or clears the
        // logo view when the load ends.
        new ImageCache(getBaseContext()).load(layer.getIcon(), new LayerLogoCallback(this, imageView), ImageLoadMode.NONE);
    }
    
    /**
     * Generate the filter views based on activity state. If saved state exists, apply state specific to filters.
     * 
     * @param state Saved activity state.
     */
    public void buildViews(Bundle state) {
        // Each call replaces the whole layout, so the title, logo and buttons are set up again and
        // every view reference is looked up afresh.
        setContentView(R.layout.layar_activity_filter_settings);
        TextView title = (TextView) findViewById(R.id.layerTitle);
        title.setText(R.string.custom_filter_layer_settings);
        loadLayerLogo();
        Button saveButton = (Button) findViewById(R.id.buttonSave);
        saveButton.setOnClickListener(saveListener);
        saveButton.setText(R.string.apply);
        Button cancelButton = (Button) findViewById(R.id.buttonCancel);
        cancelButton.setOnClickListener(cancelListener);

        filtersContainer = (ViewGroup) findViewById(R.id.filtersRoot);

        String[] filterData = null;

        if (state != null && state.containsKey("KEY_BUNDLE_FILTERS"))
        {
            filterData = state.getStringArray("KEY_BUNDLE_FILTERS");
            // Saved data applies only with one entry per filter. For example, three saved strings
            // for a four-filter layer are dropped, and every row starts from the layer's JSON.
            if (filterData.length != layer.getFilters().length)
            {
                filterData = null;
            }
        }
        clearFilterViews();

        Filter[] filters = layer.getFilters();
        int count = filters.length;

        // The array is sized and indexed like the layer's filters, so a known or unhandled filter
        // leaves a null slot that the Apply listener's index still lines up with.
        filterViews = new FilterView[count];

        FilterSections sections = new FilterSections(this);
        LayoutInflater inflater = this.getLayoutInflater();
        
        for (int i = 0; i < count; i++) {
            Filter filter = filters[i];
            if (!Filter.isKnown(filter)) {
                try {
                    // Without saved data, or for a null slot, the views read the layer's own JSON
                    // objects, and the RANGE_SLIDER put below writes into them.
                    JSONObject leaf = filter.params;
                    if (filterData != null && filterData[i] != null) {
                        leaf = new JSONObject(filterData[i]);
                    }
                    String type = leaf.getString("type");
                    // CUSTOM_SLIDER and RANGE_SLIDER both use RangeSliderFilterView, which formats
                    // only RANGE_SLIDER values as distances.
                    if(type.startsWith("SEARCHBOX")){
                        filterViews[i] = new SearchBoxFilterView(this, inflater, filtersContainer, leaf);
                        sections.addFilter(filterViews[i], 1);
                    }else if(type.startsWith("RADIOLIST")){
                        filterViews[i] = new RadioListFilterView(this, inflater, filtersContainer, leaf);
                        sections.addFilter(filterViews[i], 1);
                    }else if(type.startsWith("CUSTOM_SLIDER")){
                        filterViews[i] = new RangeSliderFilterView(this, inflater, filtersContainer, leaf);
                        sections.addFilter(filterViews[i], 1);
                    }else if(type.equals("RANGE_SLIDER")){
                        // Only a fresh build puts the layer's remembered slider value into the
                        // JSON; a rebuild from saved state keeps the saved value.
                        if (filterData == null) {
                            leaf.put("value", layer.sliderValue);
                        }
                        filterViews[i] = new RangeSliderFilterView(this, inflater, filtersContainer, leaf);
                        sections.addFilter(filterViews[i], 1);
                    }else if(type.startsWith("CHECKBOXLIST")){
                        filterViews[i] = new CheckboxListFilterView(this, inflater, filtersContainer, leaf);
                        sections.addFilter(filterViews[i], 1);
                    }
                    
                } catch (JSONException e) {
                }
            }
        }
        // With a link URL, the layer either gets a link row after its filters or, when it replaces
        // filters, the Cancel button becomes a button that opens the link under the layer's title;
        // without a link the Cancel button is hidden.
        if(layer.getLinkUrl()!=null){
            if(!layer.isReplaceFilters()){
                sections.addFilter(new LinkFilterView(this, inflater, filtersContainer, layer), 1);
            }else{
                cancelButton.setText(layer.getTitle());
                cancelButton.setVisibility(Button.VISIBLE);
                cancelButton.setOnClickListener(new OpenUrlClickListener(this));
            }
        }else{
            cancelButton.setVisibility(Button.GONE);
        }
        // Rows reach the container only here, after all of them exist, so the link row lands after
        // the filter rows.
        sections.addAllViews(filtersContainer, inflater);
    }

    /**
     * Clear existing filter views.
     */
    private void clearFilterViews() {

        // Old rows are removed before filterViews is replaced, so the container and the array
        // describe the same filters.
        filtersContainer.removeAllViews();
        filterViews = null;

    }

    /**
     * When starting, extract the layer object from the intent.
     */
    @Override
    protected void onStart()
    {
        super.onStart();
        // The first start reads the layer from the intent, resets both change flags and builds the
        // views. A later start, back from the link page or another app, keeps the user's edits.
        if (layer != null)
        {
            return;
        }
        layer = (Layer20)getIntent().getParcelableExtra("extra:layer");
        if (layer == null)
        {
            finish();
            return;
        }
        // Both flags start false for a newly read layer; the Apply listener sets them from
        // saveInto results.
        filtersChanged = false;
        rangeChanged = false;
        buildViews(null);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * These initialisers only store this activity; the listeners read its fields later, when a
     * button is clicked.
     */
    public View.OnClickListener saveListener = new ApplyClickListener(this);
    public View.OnClickListener cancelListener = new CancelClickListener(this);
    
    final void openLayerUrl(){
        String linkUrl = layer.getLinkUrl();
        if (linkUrl != null) {
            Intent intent = new Intent(this, WebActivity.class);
            // The URL is built from the link plus the layer's auth params, and the page opens in
            // WebActivity with the layer title.
            intent.putExtra("UrlToOpen", RequestParams.getInstance().buildUrl(linkUrl, layer.getAuthParams()));
            intent.putExtra("Title", layer.getTitle());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
