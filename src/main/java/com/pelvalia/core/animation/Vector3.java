/*
 * A mutable float triple. Its public fields are set by the constructor or directly.
 */
package com.pelvalia.core.animation;

/**
 * A 3D vector, such as the axis of an animation.
 */
public class Vector3 {
    public float x;
    public float y;
    public float z;

    public Vector3(float x, float y, float z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }
}
