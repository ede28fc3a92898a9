/*
 * Accumulates positions, per-vertex colours, normals and texture coordinates through chained
 * calls, then uploads them into a single ARB vertex buffer on finish. The current colour, normal,
 * position offset and texture offset are sticky: each v or t call applies whatever is set at that
 * moment. The buffer holds all positions, then normals, then colours (three floats each), then
 * texcoords (two floats each), and the render methods point GL's client arrays at those byte
 * offsets. The call order is build, then finish with a GL context current, then either render or
 * renderBegin, renderFast and renderEnd.
 */
package com.zalnoro.util;

import java.nio.ByteBuffer;
import java.nio.FloatBuffer;
import java.util.Vector;

import org.lwjgl.opengl.ARBBufferObject;
import org.lwjgl.opengl.ARBVertexBufferObject;
import org.lwjgl.opengl.GL11;

public class Model {
    /**
     * GL primitive type handed to glDrawArrays.
     */
    private int mode;

    /**
     * Buffer name; stays 0 until finish allocates one.
     */
    private int id = 0;

    private Vector<Vector3f> vertices = new Vector<Vector3f>();
    private Vector<Vector3f> colors = new Vector<Vector3f>();
    private Vector<Vector3f> normals = new Vector<Vector3f>();
    private Vector<Vector3f> texcoords = new Vector<Vector3f>();

    /**
     * Counts are captured in finish because the lists are cleared afterwards; the render methods
     * derive array offsets from them.
     */
    private int vertexCount = 0;
    private int colorCount = 0;
    private int normalCount = 0;
    private int texcoordCount = 0;
    /**
     * Size in bytes of the whole buffer, not a count of elements.
     */
    private int elementCount = 0;
    private Vector3f color;
    private Vector3f normal;
    private Vector3f offset;
    private Vector3f texcoord;
    private Vector3f texoffset;

    private boolean colorEnabled = false;
    private boolean normalEnabled = false;
    private boolean texcoordEnabled = false;

    private boolean finished = false;
    private boolean debug = false;
    private ByteBuffer buffer = null;

    public Model(int m) {
        mode = m;
        color = new Vector3f(0, 0, 0);
        normal = new Vector3f(0, 0, 0);
        offset = new Vector3f(0, 0, 0);
        texcoord = new Vector3f(0, 0, 0);
        texoffset = new Vector3f(0, 0, 1);
    }

    /**
     * Maps the primitive mode to vertices per primitive; any mode other than quads, triangles,
     * lines or points throws.
     */
    private int verticesPerPlane() {
        if (mode == GL11.GL_QUADS)
            return 4;
        else if (mode == GL11.GL_TRIANGLES)
            return 3;
        else if (mode == GL11.GL_LINES)
            return 2;
        else if (mode == GL11.GL_POINTS)
            return 1;
        throw new RuntimeException("Unsupported geometry type");
    }

    public void setDebug(boolean d) {
        debug = d;
    }

    // Sets the position offset added to subsequent vertices
    public Model o(float x, float y, float z) {
        offset.x = x;
        offset.y = y;
        offset.z = z;
        return this;
    }

    // Sets the texture offset and scale applied to subsequent texcoords
    public Model to(float x, float y, float s) {
        texoffset.x = x;
        texoffset.y = y;
        texoffset.z = s;
        return this;
    }

    public Model c(float r, float g, float b) {
        // A new object is made here because v stores this reference for every later vertex, so
        // vertices added earlier keep the previous colour.
        color = new Vector3f(r, g, b);
        colorEnabled = true;
        return this;
    }

    public Model n(float x, float y, float z) {
        normal = new Vector3f(x, y, z);
        normalEnabled = true;
        return this;
    }

    public int i() {
        // Returns three times the number of pending vertices; it returns 0 after finish has
        // cleared the list.
        return vertices.size() * 3;
    }

    public Model t(float u, float v) {
        // Computes (u + offsetX) * scale. With to(12, 11, 1/16), t(1, 0) stores (13/16, 11/16).
        // Texcoords are not tied to v, and render reads one texcoord per drawn vertex.
        texcoords.add(new Vector3f((u + texoffset.x) * texoffset.z, (v + texoffset.y) * texoffset.z, 0));
        texcoordEnabled = true;
        return this;
    }

    public Model v(float x, float y, float z) {
        // The offset is applied when the vertex is added, so a later o call does not move vertices
        // already stored.
        vertices.add(new Vector3f(x + offset.x, y + offset.y, z + offset.z));
        // Vertices added before the first c or n get no entry in that list, yet render reads one
        // entry per drawn vertex.
        if (colorEnabled) {
            colors.add(color);
        }
        if (normalEnabled) {
            normals.add(normal);
        }
        if (debug) {
            System.out.println("Vertex: " + (vertices.size() - 1) + " Position: "
                    + vertices.get(vertices.size() - 1));
        }
        return this;
    }

    private void copyToBuffer(Vector<Vector3f> tuples, ByteBuffer buffer, boolean doz) {
        // Writes two or three floats per tuple in the buffer's byte order; doz is false only for
        // texcoords, which drops their z.
        for (Vector3f tuple : tuples) {
            buffer.putFloat(tuple.x);
            buffer.putFloat(tuple.y);
            if (doz)
                buffer.putFloat(tuple.z);
        }
    }

    /**
     * Maps the existing buffer write-only and leaves it bound; pair this with unlockData, which
     * unmaps it and unbinds.
     */
    public FloatBuffer lockData() {
        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, id);
        return ARBBufferObject
                .glMapBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, ARBBufferObject.GL_WRITE_ONLY_ARB,
                        elementCount, null).asFloatBuffer();
    }

    public void unlockData(FloatBuffer buffer) {
        buffer.flip();
        ARBBufferObject.glUnmapBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB);
        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0);
    }

    public Model finish() {

        // Returns early so a second call does not allocate another buffer.
        if (finished)
            return this;

        vertexCount = vertices.size();
        colorCount = colors.size();
        normalCount = normals.size();
        texcoordCount = texcoords.size();

        // For the full textured cube: (24 + 24 + 0) * 12 + 24 * 8 = 768 bytes.
        elementCount = (vertexCount + colorCount + normalCount) * 3 * 4 + texcoordCount * 2 * 4; // *floatsize
        // An empty model gets no buffer and stays unfinished, so its render methods do nothing.
        if (elementCount == 0)
            return this;

        id = ARBBufferObject.glGenBuffersARB();
        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, id);
        ARBBufferObject.glBufferDataARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, elementCount,
                ARBBufferObject.GL_STATIC_READ_ARB);

        buffer = ARBBufferObject.glMapBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, ARBBufferObject.GL_WRITE_ONLY_ARB, elementCount, null);
        // This copy order fixes the offsets used by the render methods: normals at vertexCount *
        // 12, colours at (vertices + normals) * 12, and texcoords after all three.
        copyToBuffer(vertices, buffer, true);
        copyToBuffer(normals, buffer, true);
        copyToBuffer(colors, buffer, true);
        copyToBuffer(texcoords, buffer, false);
        // The CPU-side lists are dropped once uploaded; vertices added after this are never
        // uploaded, because finish returns early from now on.
        vertices.clear();
        colors.clear();
        normals.clear();
        texcoords.clear();
        buffer.flip();
        ARBBufferObject.glUnmapBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB);
        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0);
        finished = true;

        return this;
    }

    public void dispose() {
        // Deletes only a buffer that finish created; any exception from the delete is discarded.
        if (finished) {
            try {
                ARBBufferObject.glDeleteBuffersARB(id);
            } catch (Exception e) {
            }
        }
    }

    public void render() {
        if (!finished)
            return;
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        if (colorEnabled)
            GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        if (normalEnabled)
            GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        if (texcoordEnabled)
            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, id);
        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, id);

        if (colorEnabled)
            GL11.glColorPointer(3, GL11.GL_FLOAT, 12, (vertexCount + normalCount) * 3 * 4);
        if (normalEnabled)
            GL11.glNormalPointer(GL11.GL_FLOAT, 12, vertexCount * 3 * 4);
        if (texcoordEnabled)
            GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 8, (vertexCount + normalCount + colorCount) * 3
                    * 4);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, 12, 0L);
        GL11.glDrawArrays(mode, 0, vertexCount);

        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0);

        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        if (colorEnabled)
            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
        if (normalEnabled)
            GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        if (texcoordEnabled)
            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    }

    /**
     * Enables the client arrays and binds this buffer without drawing, so renderFast can draw
     * repeatedly; it must be followed by renderEnd.
     */
    public void renderBegin() {
        if (!finished)
            return;
        GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
        if (colorEnabled)
            GL11.glEnableClientState(GL11.GL_COLOR_ARRAY);
        if (normalEnabled)
            GL11.glEnableClientState(GL11.GL_NORMAL_ARRAY);
        if (texcoordEnabled)
            GL11.glEnableClientState(GL11.GL_TEXTURE_COORD_ARRAY);

        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, id);

        if (colorEnabled)
            GL11.glColorPointer(3, GL11.GL_FLOAT, 12, (vertexCount + normalCount) * 3 * 4);
        if (normalEnabled)
            GL11.glNormalPointer(GL11.GL_FLOAT, 12, vertexCount * 3 * 4);
        if (texcoordEnabled)
            GL11.glTexCoordPointer(2, GL11.GL_FLOAT, 8, (vertexCount + normalCount + colorCount) * 3
                    * 4);
        GL11.glVertexPointer(3, GL11.GL_FLOAT, 12, 0L);
    }

    public void renderEnd() {
        if (!finished)
            return;
        ARBBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0);

        GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
        if (colorEnabled)
            GL11.glDisableClientState(GL11.GL_COLOR_ARRAY);
        if (normalEnabled)
            GL11.glDisableClientState(GL11.GL_NORMAL_ARRAY);
        if (texcoordEnabled)
            GL11.glDisableClientState(GL11.GL_TEXTURE_COORD_ARRAY);
    }

    public void renderFast() {
        if (!finished)
            return;
        // Issues only the draw call and relies on the arrays set up by renderBegin.
        GL11.glDrawArrays(mode, 0, vertexCount);
    }

    /**
     * Cube declares a static construct with the same signature, which hides this one rather than
     * overriding it.
     */
    public static Model construct(Model m) {
        return m;
    }

    public int getVertexCount() {
        return vertexCount;
    }
}
