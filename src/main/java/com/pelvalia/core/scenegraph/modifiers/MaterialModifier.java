/*
 * Wraps a native material modifier created for a named model and forwards colors, shininess,
 * blending, lighting and opacity to it. As a model load listener it also receives a video source,
 * keeps it in a field and hands it to native code. When that source is a VideoTexture, the
 * previous one is destroyed on each new load, and reset and release calls act on the current one.
 * The native object is deleted on finalization.
 */
package com.pelvalia.core.scenegraph.modifiers;

import com.pelvalia.core.model.VideoSource;
import com.pelvalia.core.rendering.opengl.VideoTexture;
import com.pelvalia.player.rendering.ModelLoadListener;

public class MaterialModifier implements Modifier, ModelLoadListener {

    private static final String tag = MaterialModifier.class.getSimpleName();

    private long ptr;
    /**
     * Last source received by onModelLoaded; null until the first load.
     */
    private VideoSource texture;

    public MaterialModifier(String modelName) {
        ptr = alloc(modelName);
    }

    @Override
    protected void finalize() {
        delete(ptr);
    }

    // ModelLoadListener

    @Override
    public void onModelLoaded(final VideoSource newTexture) {
        // Destroys the earlier texture before replacing it so a reload does not keep the old
        // VideoTexture alive; null and other source types fail the instanceof check and are
        // skipped.
        if (texture instanceof VideoTexture) {
            ((VideoTexture) texture).destroy();
        }
        texture = newTexture;

        // The new source goes to native code even when it is not a VideoTexture.
        this.setTexture(ptr, newTexture);
    }

    public void resetTexture() {
        // Does nothing until a VideoTexture has been loaded.
        if (texture instanceof VideoTexture) {
            ((VideoTexture) texture).reset();
        }
    }

    /**
     * The field still refers to the destroyed texture afterwards, so resetTexture and the next
     * onModelLoaded act on that same object.
     */
    public void releaseTexture() {
        if (texture instanceof VideoTexture) {
            ((VideoTexture) texture).destroy();
        }
    }

    public void setDiffuseColor(float red, float green, float blue, float alpha) {
        setDiffuseColor(ptr, red, green, blue, alpha);
    }

    public void setAmbientColor(float red, float green, float blue, float alpha) {
        setAmbientColor(ptr, red, green, blue, alpha);
    }

    public void setSpecularColor(float red, float green, float blue, float alpha) {
        setSpecularColor(ptr, red, green, blue, alpha);
    }

    public void setShininess(float shininess) {
        setShininess(ptr, shininess);
    }

    public void setUseBlending(boolean useBlending) {
        setUseBlending(ptr, useBlending);
    }

    public void setUseLighting(boolean useLighting) {
        setUseLighting(ptr, useLighting);
    }

    public void setOpacity(float opacity) {
        setOpacity(ptr, opacity);
    }

    // Modifiers

    private static native long alloc(String modelName);

    private static native void delete(long ptr);

    private static native void setTexture(long ptr, VideoSource texture);

    private static native void setDiffuseColor(long ptr, float red, float green, float blue, float alpha);

    private static native void setAmbientColor(long ptr, float red, float green, float blue, float alpha);

    private static native void setSpecularColor(long ptr, float red, float green, float blue, float alpha);

    private static native void setShininess(long ptr, float shininess);

    private static native void setUseBlending(long ptr, boolean useBlending);

    private static native void setUseLighting(long ptr, boolean useLighting);

    private static native void setOpacity(long ptr, float opacity);

}
