/*
 * Parses a JSON object's optional materials array into an ordered list of Material objects and
 * compares lists element by element; it also holds the log tag and null-safe equality helper that
 * Material uses.
 */
package com.pelvalia.data;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MaterialList {
    static final String TAG = MaterialList.class.getSimpleName();

    public List<Material> materials = new ArrayList<Material>();

    public static MaterialList fromJson(JSONObject json) throws JSONException {
        MaterialList materialList = new MaterialList();

        JSONArray materials = json.optJSONArray("materials");
        // A missing materials key yields an empty list.
        if (materials != null) {
            for (int i = 0; i < materials.length(); i++) {
                JSONObject materialJson = materials.getJSONObject(i);
                Material material = Material.fromJson(materialJson);
                materialList.materials.add(material);
            }
        }
        return materialList;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj instanceof MaterialList) {
            MaterialList list = (MaterialList) obj;
            // Equal only with the same length and pairwise equal materials in the same order.
            if (materials.size() != list.materials.size()) {
                return false;
            }
            for (int i = 0; i < materials.size(); i++) {
                if (!materials.get(i).equals(list.materials.get(i))) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }

    /**
     * True when both are null or obj1.equals(obj2) holds; null paired with non-null is false.
     */
    static boolean equalsNullSafe(Object obj1, Object obj2) {
        if (obj1 != null) {
            return obj1.equals(obj2);
        } else {
            return obj2 == null;
        }
    }
}
