/*
 * Builds the outline of a unit cube spanning (0,0,0) to (1,1,1) as GL_LINES vertex pairs, with
 * each face set by a normal through n and then its four edges as eight vertices. construct appends
 * all six faces and constructAxis only the faces picked by a vector's signs, so both can also fill
 * an existing Model.
 */
package com.zalnoro.util;

import org.lwjgl.opengl.GL11;

public class WireCube extends Model {
    public WireCube() {
        super(GL11.GL_LINES);
        construct(this);
        finish();
    }

    public static Model construct(Model model) {
        // Each face lists its own four edges, so edges shared by two faces are emitted twice, 48
        // vertices in all.
        model.n(0, -1, 0).v(0, 0, 1).v(0, 0, 0).v(0, 0, 0).v(1, 0, 0).v(1, 0, 0).v(1, 0, 1).v(1, 0, 1).v(0, 0, 1)
             .n(0, 1, 0).v(1, 1, 0).v(0, 1, 0).v(0, 1, 0).v(0, 1, 1).v(0, 1, 1).v(1, 1, 1).v(1, 1, 1).v(1, 1, 0)
             .n(-1, 0, 0).v(0, 1, 0).v(0, 0, 0).v(0, 0, 0).v(0, 0, 1).v(0, 0, 1).v(0, 1, 1).v(0, 1, 1).v(0, 1, 0)
             .n(1, 0, 0).v(1, 0, 0).v(1, 1, 0).v(1, 1, 0).v(1, 1, 1).v(1, 1, 1).v(1, 0, 1).v(1, 0, 1).v(1, 0, 0)
             .n(0, 0, -1).v(0, 0, 0).v(0, 1, 0).v(0, 1, 0).v(1, 1, 0).v(1, 1, 0).v(1, 0, 0).v(1, 0, 0).v(0, 0, 0)
             .n(0, 0, 1).v(0, 0, 1).v(1, 0, 1).v(1, 0, 1).v(1, 1, 1).v(1, 1, 1).v(0, 1, 1).v(0, 1, 1).v(0, 0, 1);
        return model;
    }

    public static Model constructAxis(Model model, Vector3 faceVector) {
        int x = faceVector.x, y = faceVector.y, z = faceVector.z;

        // Each nonzero component picks the face on its side and a zero picks none, so (1,0,-1)
        // appends the +x and -z outlines and (0,0,0) leaves the model unchanged.
        if(y < 0)
            model.n(0, -1, 0).v(0, 0, 1).v(0, 0, 0).v(0, 0, 0).v(1, 0, 0).v(1, 0, 0).v(1, 0, 1).v(1, 0, 1).v(0, 0, 1);
        if(y > 0)
            model.n(0, 1, 0).v(1, 1, 0).v(0, 1, 0).v(0, 1, 0).v(0, 1, 1).v(0, 1, 1).v(1, 1, 1).v(1, 1, 1).v(1, 1, 0);
        if(x < 0)
            model.n(-1, 0, 0).v(0, 1, 0).v(0, 0, 0).v(0, 0, 0).v(0, 0, 1).v(0, 0, 1).v(0, 1, 1).v(0, 1, 1).v(0, 1, 0);
        if(x > 0)
            model.n(1, 0, 0).v(1, 0, 0).v(1, 1, 0).v(1, 1, 0).v(1, 1, 1).v(1, 1, 1).v(1, 0, 1).v(1, 0, 1).v(1, 0, 0);
        if(z < 0)
            model.n(0, 0, -1).v(0, 0, 0).v(0, 1, 0).v(0, 1, 0).v(1, 1, 0).v(1, 1, 0).v(1, 0, 0).v(1, 0, 0).v(0, 0, 0);
        if(z > 0)
            model.n(0, 0, 1).v(0, 0, 1).v(1, 0, 1).v(1, 0, 1).v(1, 1, 1).v(1, 1, 1).v(0, 1, 1).v(0, 1, 1).v(0, 0, 1);
        return model;
    }
}
