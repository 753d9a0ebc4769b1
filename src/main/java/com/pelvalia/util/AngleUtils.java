/*
 * Builds rotation matrices from three angles by composing single-axis rotations, and converts
 * between such matrices and quaternions. axisRotation and multiply are the private building blocks
 * of eulerToTransformationMatrix. transfMatrixToQuat reads only the upper-left 3×3 of a matrix,
 * while quatToTransfMatrix fills all 16 entries. Every method writes into arrays the caller
 * supplies: 16 floats for a matrix and 4 for a quaternion.
 */
package com.pelvalia.util;

/**
 * Rotations as 4x4 matrices in the row-major layout of SensorManager.getRotationMatrix, and as
 * quaternions stored {w, x, y, z}.
 */
public class AngleUtils {

    /**
     * Rotates by angles[0], angles[1] and angles[2] (radians) about the axes first, second and
     * third (0 x, 1 y, 2 z), applied in that order; a flag set negates its angle.
     */
    public static void eulerToTransformationMatrix(float[] angles, int first, int second,
            int third, boolean negateFirst, boolean negateSecond, boolean negateThird,
            float[] out) {
        // Matrices apply right to left. Starting from the third axis and multiplying the second
        // and then the first on the right makes the first rotation act on a vector first.
        float[] m = axisRotation(third, negateThird ? -angles[2] : angles[2]);
        m = multiply(m, axisRotation(second, negateSecond ? -angles[1] : angles[1]));
        m = multiply(m, axisRotation(first, negateFirst ? -angles[0] : angles[0]));
        // out must hold at least 16 floats, and all 16 are overwritten.
        System.arraycopy(m, 0, out, 0, 16);
    }

    public static void transfMatrixToQuat(float[] m, float[] q) {
        float trace = m[0] + m[5] + m[10];
        // The branches keep the divisor s large: a positive trace makes w large, and otherwise the
        // largest diagonal entry picks x, y or z. For example, the identity matrix has trace 3, so
        // s = 4 and the result is {1, 0, 0, 0}.
        if (trace > 0) {
            float s = (float) Math.sqrt(trace + 1.0f) * 2;
            q[0] = 0.25f * s;
            q[1] = (m[9] - m[6]) / s;
            q[2] = (m[2] - m[8]) / s;
            q[3] = (m[4] - m[1]) / s;
        } else if (m[0] > m[5] && m[0] > m[10]) {
            float s = (float) Math.sqrt(1.0f + m[0] - m[5] - m[10]) * 2;
            q[0] = (m[9] - m[6]) / s;
            q[1] = 0.25f * s;
            q[2] = (m[1] + m[4]) / s;
            q[3] = (m[2] + m[8]) / s;
        } else if (m[5] > m[10]) {
            float s = (float) Math.sqrt(1.0f + m[5] - m[0] - m[10]) * 2;
            q[0] = (m[2] - m[8]) / s;
            q[1] = (m[1] + m[4]) / s;
            q[2] = 0.25f * s;
            q[3] = (m[6] + m[9]) / s;
        } else {
            float s = (float) Math.sqrt(1.0f + m[10] - m[0] - m[5]) * 2;
            q[0] = (m[4] - m[1]) / s;
            q[1] = (m[2] + m[8]) / s;
            q[2] = (m[6] + m[9]) / s;
            q[3] = 0.25f * s;
        }
    }

    public static void quatToTransfMatrix(float[] q, float[] m) {
        float w = q[0], x = q[1], y = q[2], z = q[3];
        m[0] = 1 - 2 * (y * y + z * z);
        m[1] = 2 * (x * y - z * w);
        m[2] = 2 * (x * z + y * w);
        m[4] = 2 * (x * y + z * w);
        m[5] = 1 - 2 * (x * x + z * z);
        m[6] = 2 * (y * z - x * w);
        m[8] = 2 * (x * z - y * w);
        m[9] = 2 * (y * z + x * w);
        m[10] = 1 - 2 * (x * x + y * y);
        // Clears the translation and projection entries, so the result is a pure rotation whatever
        // m held before.
        m[3] = m[7] = m[11] = m[12] = m[13] = m[14] = 0;
        m[15] = 1;
    }

    private static float[] axisRotation(int axis, float angle) {
        float c = (float) Math.cos(angle);
        float s = (float) Math.sin(angle);
        // a and b are the other two axes in cyclic order. Axis 2 gives a = 0 and b = 1, so the
        // sine terms land at m[1] = -s and m[4] = s, which is the z rotation.
        int a = (axis + 1) % 3;
        int b = (axis + 2) % 3;
        float[] m = new float[16];
        // Index i * 5 is row i, column i in the 4-wide row-major layout.
        m[axis * 5] = 1;
        m[15] = 1;
        m[a * 5] = c;
        m[b * 5] = c;
        m[a * 4 + b] = -s;
        m[b * 4 + a] = s;
        return m;
    }

    private static float[] multiply(float[] l, float[] r) {
        float[] m = new float[16];
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                for (int k = 0; k < 4; k++) {
                    // Row i of l times column j of r. The sum goes into a fresh array, so l and r
                    // are left unchanged.
                    m[i * 4 + j] += l[i * 4 + k] * r[k * 4 + j];
                }
            }
        }
        return m;
    }
}
