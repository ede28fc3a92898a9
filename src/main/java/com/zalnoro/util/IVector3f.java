/*
 * Interface for a vector exposing three float components through getters, plus a set method taking
 * another IVector3f.
 */
package com.zalnoro.util;

public interface IVector3f {
    public float getX();

    public float getY();

    public float getZ();

    public void set(IVector3f vec);
}
