/*
 * Accumulates one frame's transforms in three separate 4x4 column-major matrices, for translation,
 * rotation and scale, so a renderer can combine them in its own order. reset sets all three to
 * identity. Each rotate, translate or scale call multiplies onto the right of its matrix, so calls
 * of the same kind compose in call order. The getters return the live arrays.
 */
package com.pelvalia.core.animation;

import android.opengl.Matrix;

public class AnimationMatrices {

    private float[] translationMatrix = new float[16];
    private float[] rotationMatrix = new float[16];
    private float[] scaleMatrix = new float[16];
    @SuppressWarnings("unused")
    private float[] extraMatrix = new float[16];

    public AnimationMatrices() {
        reset();
    }

    public void reset() {
        Matrix.setIdentityM(translationMatrix, 0);
        Matrix.setIdentityM(rotationMatrix, 0);
        Matrix.setIdentityM(scaleMatrix, 0);
    }

    public void rotate(float a, float x, float y, float z) {
        Matrix.rotateM(rotationMatrix, 0, a, x, y, z);
    }

    public void translate(float x, float y, float z) {
        Matrix.translateM(translationMatrix, 0, x, y, z);
    }

    public void scale(float x, float y, float z) {
        Matrix.scaleM(scaleMatrix, 0, x, y, z);
    }

    public float[] getTranslationMatrix() {
        return translationMatrix;
    }

    public float[] getRotationMatrix() {
        return rotationMatrix;
    }

    public float[] getScaleMatrix() {
        return scaleMatrix;
    }

}
