/*
 * Builds a Material from JSON, leaving each optional property null when its key is absent, and
 * infers blending when useBlending is not given: it turns on if opacity is below 1 or any set
 * color has alpha under 255. Equality compares every field through MaterialList's null-safe
 * helper.
 */
package com.pelvalia.data;

import android.graphics.Color;
import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Material {
    public String materialId;
    public Texture texture;
    public String diffuseColor;
    /**
     * Boxed types let null mean the JSON left the value out, as opposed to zero or false.
     */
    public Float shininess;
    public String ambientColor;
    public String specularColor;
    public Boolean useBlending;
    public Boolean useLighting;
    public Float opacity;

    public static Material fromJson(JSONObject json) throws JSONException {
        Material material = new Material();
        // optString yields an empty string, not null, when materialId is missing.
        material.materialId = json.optString("materialId");
        material.texture = Texture.fromJson(json.optJSONObject("texture"));
        material.diffuseColor = json.optString("diffuseColor", null);
        material.ambientColor = json.optString("ambientColor", null);
        material.specularColor = json.optString("specularColor", null);
        if (json.has("shininess")) {
            material.shininess = (float) json.getDouble("shininess");
        }
        if (json.has("useBlending")) {
            material.useBlending = json.getBoolean("useBlending");
        }
        if (json.has("useLighting")) {
            material.useLighting = json.getBoolean("useLighting");
        }
        if (json.has("opacity")) {
            material.opacity = (float) json.getDouble("opacity");
        }
        // Inference runs only without an explicit useBlending, so a given false is kept even for
        // translucent colors.
        if (material.useBlending == null) {
            // Blend when the material is not fully opaque
            boolean needsBlending = material.opacity != null && material.opacity < 1;
            if (!needsBlending && material.diffuseColor != null) {
                try {
                    // For #80FF0000 the alpha is 0x80, which is 128 and below 255, so blending
                    // turns on; #FF0000 has alpha 255.
                    int color = Color.parseColor(material.diffuseColor);
                    needsBlending = Color.alpha(color) < 255;
                } catch (IllegalArgumentException e) {
                    Log.e(MaterialList.TAG, "Failed to parse color", e);
                }
            }
            if (!needsBlending && material.ambientColor != null) {
                try {
                    int color = Color.parseColor(material.ambientColor);
                    needsBlending = Color.alpha(color) < 255;
                } catch (IllegalArgumentException e) {
                    Log.e(MaterialList.TAG, "Failed to parse color", e);
                }
            }
            if (!needsBlending && material.specularColor != null) {
                try {
                    int color = Color.parseColor(material.specularColor);
                    needsBlending = Color.alpha(color) < 255;
                } catch (IllegalArgumentException e) {
                    Log.e(MaterialList.TAG, "Failed to parse color", e);
                }
            }
            // Only true is stored; when nothing needs blending, useBlending stays null rather than
            // false.
            if (needsBlending) {
                material.useBlending = true;
            }
        }
        return material;
    }

    /**
     * texture is compared with Texture.equals, which looks only at its content type and url.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof Material) {
            Material m = (Material) obj;
            return MaterialList.equalsNullSafe(materialId, m.materialId)
                    && MaterialList.equalsNullSafe(texture, m.texture)
                    && MaterialList.equalsNullSafe(diffuseColor, m.diffuseColor)
                    && MaterialList.equalsNullSafe(ambientColor, m.ambientColor)
                    && MaterialList.equalsNullSafe(specularColor, m.specularColor)
                    && MaterialList.equalsNullSafe(shininess, m.shininess)
                    && MaterialList.equalsNullSafe(useBlending, m.useBlending)
                    && MaterialList.equalsNullSafe(useLighting, m.useLighting)
                    && MaterialList.equalsNullSafe(opacity, m.opacity);
        }
        return false;
    }
}
