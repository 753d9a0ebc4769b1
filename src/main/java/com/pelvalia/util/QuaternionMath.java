/*
 * Quaternion helpers for float arrays laid out as w, x, y, z: a Hamilton product and an in-place
 * normalization.
 */
package com.pelvalia.util;

public class QuaternionMath {

	/**
	 * All four results go into locals before any write, so out may be the same array as a or b.
	 */
	public static void multiplyQuaternions(float[] a, float[] b, float[] out) {
		float w = a[0] * b[0] - a[1] * b[1] - a[2] * b[2] - a[3] * b[3];
		float x = a[0] * b[1] + a[1] * b[0] + a[2] * b[3] - a[3] * b[2];
		float y = a[0] * b[2] - a[1] * b[3] + a[2] * b[0] + a[3] * b[1];
		float z = a[0] * b[3] + a[1] * b[2] - a[2] * b[1] + a[3] * b[0];		

		out[0] = w;
		out[1] = x;
		out[2] = y;
		out[3] = z;
	}

	public static boolean normalizeQuaternion(float[] q) {
	    // Returns false and leaves q untouched when the length is NaN or near zero
	    
        // calculate len
        float len = (float) Math.sqrt(q[0] * q[0] + q[1] * q[1] + q[2] * q[2] + q[3] * q[3]);
        
        // len != len is true only for NaN.
        if( len != len || Math.abs(len) < 0.0001 ){
            return false;
        }
        
        q[0] /= len;
        q[1] /= len;
        q[2] /= len;
        q[3] /= len;
        return true;
    }

}
