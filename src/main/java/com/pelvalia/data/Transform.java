/*
 * Turns a JSON transform into scale, rotation, translation and a 4x4 column-major float matrix for
 * android.opengl.Matrix, and carries it across processes as a Parcelable. A matrix given in the
 * JSON has its 16 values transposed into storage; otherwise fromJson composes translate, rotate
 * and scale onto an identity matrix. The Parcel constructor reads fields in the order
 * writeToParcel writes them.
 */
package com.pelvalia.data;

import android.opengl.Matrix;
import android.os.Parcel;
import android.os.Parcelable;

import com.pelvalia.util.GeoUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Transform implements Parcelable {
    
    /**
     * These defaults are what fromJson keeps for absent keys.
     */
    public float[] scale = { 1, 1, 1 };
    public boolean relative;
    public float angle;
    public float[] axis = { 0, 0, 1 };
    public float[] translate = { 0, 0, 0, };
    public boolean hasMatrix;
    public float[] matrix;

    public Transform() {}

    // Deserialize constructor
    public Transform(Parcel p) {
        // readFloatArray fills the existing 3-element arrays, so parceled lengths must match them.
        p.readFloatArray(scale);
        relative = GeoUtils.readBoolean(p);
        angle = p.readFloat();
        p.readFloatArray(axis);
        p.readFloatArray(translate);
        // The first byte restores hasMatrix; the second says whether 16 matrix floats follow.
        hasMatrix = (p.readByte() == (byte) 1);
        if (p.readByte() == (byte) 1) {
            matrix = new float[16];
            p.readFloatArray(matrix);
        }
    }

    public static Transform fromJson(JSONObject json) throws JSONException {
        Transform transform = new Transform();
        // scale may be an object with x, y and z; otherwise getJSONObject throws and the catch
        // reads one number for every axis, so "scale": 2 gives (2, 2, 2) and no scale gives (1, 1,
        // 1).
        try {
        	JSONObject scale = json.getJSONObject("scale");
            transform.scale[0] = (float) scale.optDouble("x", 1.0);
        	transform.scale[1] = (float) scale.optDouble("y", 1.0);
        	transform.scale[2] = (float) scale.optDouble("z", 1.0);
        } catch (JSONException e) {
        	float scale = (float) json.optDouble("scale", 1.0);
        	transform.scale[0] = scale;
        	transform.scale[1] = scale;
        	transform.scale[2] = scale;
        }
        JSONObject rotate = json.optJSONObject("rotate");
        if (rotate != null) {
            transform.relative = rotate.optBoolean("rel");
            // angle is required whenever rotate is present.
            transform.angle = (float) rotate.getDouble("angle");
            if (rotate.has("axis")) {
                JSONObject axis = rotate.getJSONObject("axis");
                transform.axis[0] = (float) axis.optDouble("x", 0);
                transform.axis[1] = (float) axis.optDouble("y", 0);
                transform.axis[2] = (float) axis.optDouble("z", 0);
                // Normalizes to unit length: (0, 3, 4) has length 5 and becomes (0, 0.6, 0.8).
                float length = (float) Math.sqrt(transform.axis[0] * transform.axis[0] + transform.axis[1]
                        * transform.axis[1] + transform.axis[2]
                        * transform.axis[2]);
                if (length > 0) {
                    transform.axis[0] /= length;
                    transform.axis[1] /= length;
                    transform.axis[2] /= length;
                } else {
                    // A zero-length axis means all three parts were 0, so setting z gives the
                    // z-axis.
                    transform.axis[2] = 1;
                }
            }
        }
        JSONObject translate = json.optJSONObject("translate");
        if (translate != null) {
            transform.translate[0] = (float) translate.optDouble("x", 0);
            transform.translate[1] = (float) translate.optDouble("y", 0);
            transform.translate[2] = (float) translate.optDouble("z", 0);
        }
        if (json.has("matrix")) {
            transform.hasMatrix = true;
            JSONArray matrixJson = json.getJSONArray("matrix");
            if (matrixJson.length() != 16) {
                throw new JSONException("Transformation matrix is not of size 16");
            }
            transform.matrix = new float[16];
            for (int i = 0; i < 16; ++i) {
                // Transposes while copying: for i = 1, i % 4 * 4 + i / 4 = 4, so matrix[1] takes
                // JSON element 4.
                transform.matrix[i] = (float) matrixJson.getDouble(i % 4 * 4 + i / 4);
            }
        }
        else{
            // Derive the matrix from translation, rotation and scale
            transform.matrix = new float[16];
            float[] matrix4x4 = transform.matrix;
            // Each call multiplies on the right, so a point is scaled first, then rotated, then
            // translated.
            Matrix.setIdentityM(matrix4x4, 0);
            Matrix.translateM(matrix4x4, 0,
                    transform.translate[0],
                    transform.translate[1],
                    transform.translate[2]);
            // rotateM takes degrees; a zero angle or unit scale is skipped as it would not change
            // the matrix.
            if(transform.angle != 0){
                Matrix.rotateM(matrix4x4, 0, transform.angle, 
                        transform.axis[0], transform.axis[1], transform.axis[2]);
            }
            if (transform.scale[0] != 1 || transform.scale[1] != 1 ||
                    transform.scale[2] != 1) {
                Matrix.scaleM(matrix4x4, 0,
                        transform.scale[0],
                        transform.scale[1],
                        transform.scale[2]);
            }
        }
        return transform;
    }

    public boolean isUniformScale() {
        return scale[0] == scale[1] && scale[1] == scale[2];
    }

    public int describeContents() {
        return 0;
    }

    public void writeToParcel(Parcel dest, int flags) {

        dest.writeFloatArray(scale);
        GeoUtils.writeBoolean(dest, relative);
        dest.writeFloat(angle);
        dest.writeFloatArray(axis);
        dest.writeFloatArray(translate);

        // Transformation matrix
        dest.writeByte(hasMatrix ? (byte)1 : (byte)0);
        // Any matrix is written, including a derived one, so the reader can get a matrix while
        // hasMatrix is false.
        if(matrix != null){
            dest.writeByte((byte) 1);
            dest.writeFloatArray(matrix);
        }
        else{
            dest.writeByte((byte) 0);
        }
    }
    
    public static final Parcelable.Creator<Transform> CREATOR = new TransformCreator();

}
