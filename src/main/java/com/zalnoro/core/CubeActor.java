/*
 * Actor base class whose isCube always answers true.
 */
package com.zalnoro.core;

public abstract class CubeActor extends Actor {
    @Override
    public boolean isCube() {
        return true;
    }
}
