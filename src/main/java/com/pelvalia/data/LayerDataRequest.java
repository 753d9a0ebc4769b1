/*
 * A mutable holder with public fields, all null until a parser fills them.
 */
package com.pelvalia.data;

/**
 * The dialog a POI response asks to show ("showDialog"): title, description, icon and actions.
 */
public class LayerDataRequest {
    public String title;
    public String description;
    public String iconUrl;
    public Action[] actions;
}
