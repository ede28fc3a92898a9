/*
 * Holds a three-float vector whose operations overwrite the receiver instead of returning a new
 * vector. Callers that need the old value must copy it first. cross and normalize are built from
 * set, multiply and dot, and render emits the point as an OpenGL vertex.
 */
package com.zalnoro.util;

import org.lwjgl.opengl.GL11;

/**
 * A vector of three floats, changed in place by its operations.
 */
public class Vector3f implements IVector3f {
    public float x, y, z;
    public Vector3f() {
    }
    public Vector3f(float x, float y, float z) {
        this.x = x; this.y = y; this.z = z;
    }
    public void set(float x, float y, float z) {
        this.x = x; this.y = y; this.z = z;
    }
    @Override
    public void set(IVector3f vec) {
        this.x = vec.getX(); this.y = vec.getY(); this.z = vec.getZ();
    }
    public void add(Vector3f v) {
        this.x += v.x; this.y += v.y; this.z += v.z;
    }
    public void sub(Vector3f v) {
        this.x -= v.x; this.y -= v.y; this.z -= v.z;
    }
    public void multiply(float f) {
        this.x *= f; this.y *= f; this.z *= f;
    }
    public float dot(Vector3f v) {
        return x * v.x + y * v.y + z * v.z;
    }
    /**
     * Sets this vector to a x b.
     */
    public void cross(Vector3f a, Vector3f b) {
        set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
    }
    /**
     * Scales by one over the length sqrt(dot(this)), so (3, 0, 4) with length 5 becomes (0.6, 0,
     * 0.8). A zero vector gives an infinite factor and NaN components.
     */
    public void normalize() {
        multiply(1f / (float) Math.sqrt(dot(this)));
    }
    /**
     * glVertex3f adds a vertex to the current primitive, so this belongs between GL11.glBegin and
     * glEnd.
     */
    public void render() {
        GL11.glVertex3f(x, y, z);
    }
    @Override
    public float getX() {
        return this.x;
    }
    @Override
    public float getY() {
        return this.y;
    }
    @Override
    public float getZ() {
        return this.z;
    }
}
