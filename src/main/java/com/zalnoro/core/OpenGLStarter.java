package com.zalnoro.core;

import java.nio.ByteBuffer;

import org.lwjgl.input.Keyboard;
import org.lwjgl.opengl.ARBVertexBufferObject;
import org.lwjgl.opengl.Display;
import org.lwjgl.opengl.DisplayMode;
import org.lwjgl.opengl.GL11;
import org.lwjgl.opengl.GLContext;

public class OpenGLStarter {
    /**
     * Unused; the loop is paced only by vsync.
     */
    private static final int FRAMERATE = 30;
    public OpenGLStarter(){
        this.start();
    }
   
    public static void main(String args[])
    {
        new OpenGLStarter();
    }

    public void start()
    {
        boolean exitModule = false;
       
        try
        {
            // Create a DisplayMode and set the Display to its dimensions.
            DisplayMode mode = new DisplayMode(800, 600);
            Display.setDisplayMode(mode);
            Display.setTitle("OpenGL Vertex Buffer Example");
            Display.setFullscreen(false);
            Display.setVSyncEnabled(true);
            // GL calls need the context that create makes, so everything below has to come after
            // it.
            Display.create();
            // Check if we have vertex buffer objects. If we don't, stop the program.
            if(!GLContext.getCapabilities().GL_ARB_vertex_buffer_object)
                throw new RuntimeException("OpenGL Vertex Buffer Objects are not supported by Graphics Card. Unable to run program.");
           
            // enable alpha blending
            GL11.glEnable ( GL11.GL_BLEND );
            // Additive blending: overlapping fragments brighten instead of covering each other.
            GL11.glBlendFunc ( GL11.GL_SRC_ALPHA, GL11.GL_ONE);
           
            // Project our scene
            GL11.glMatrixMode(GL11.GL_PROJECTION);
            GL11.glLoadIdentity();
            // Near plane at 1, so the quad at z = -3 is in view and fills about a third of each
            // axis.
            GL11.glFrustum(-1, 1, -1, 1, 1.0, 1000.0);
            GL11.glMatrixMode(GL11.GL_MODELVIEW);
            GL11.glLoadIdentity();
           
            // Generate buffer names used as handles for vertex attributes and indexes
            int vboVertexAttributes = ARBVertexBufferObject.glGenBuffersARB();
            int vboVertexIndecies   = ARBVertexBufferObject.glGenBuffersARB();

            // Program usage variables
            int totalNumberOfAxis = 3;
            int floatSize =  4;
            // 3 floats of 4 bytes each, so each vertex takes 12 bytes and four vertices take 48.
            int vertexPositionAttributeSize = totalNumberOfAxis * floatSize;
            int vertexIndexSize = 4;
            int totalVertecies = 4;

            // Binds the first buffer to GL_ARRAY_BUFFER, Vertex Attributes
            ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, vboVertexAttributes);
            // Allocate a chunk of memory for vertex attributes
            ARBVertexBufferObject.glBufferDataARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, vertexPositionAttributeSize * totalVertecies, ARBVertexBufferObject.GL_STATIC_DRAW_ARB);
            // Map the buffer into system memory for writing
            ByteBuffer vertexPositionAttributes = ARBVertexBufferObject.glMapBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, ARBVertexBufferObject.GL_WRITE_ONLY_ARB, vertexPositionAttributeSize * totalVertecies, null);
            // Fill the buffer
            vertexPositionAttributes.putFloat(-1.0f);
            vertexPositionAttributes.putFloat(1.0f);
            // All four corners sit at z = -3, in front of the camera, which looks down -z.
            vertexPositionAttributes.putFloat(-3.0f);
            vertexPositionAttributes.putFloat(1.0f);
            vertexPositionAttributes.putFloat(1.0f);
            vertexPositionAttributes.putFloat(-3.0f);
            vertexPositionAttributes.putFloat(1.0f);
            vertexPositionAttributes.putFloat(-1.0f);
            vertexPositionAttributes.putFloat(-3.0f);
            vertexPositionAttributes.putFloat(-1.0f);
            vertexPositionAttributes.putFloat(-1.0f);
            vertexPositionAttributes.putFloat(-3.0f);
            // The data is already in the mapped memory; flip only resets the Java buffer's
            // position.
            vertexPositionAttributes.flip();
            // Unmap the buffer
            ARBVertexBufferObject.glUnmapBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB);
            // Unbind the buffer
            ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0);

            // Binds the second buffer to GL_ELEMENT_ARRAY_BUFFER, Vertex Indecies
            vertexIndexSize = 4;
            ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB, vboVertexIndecies);
            // Allocate a chunk of memory for vertex indecies
            ARBVertexBufferObject.glBufferDataARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB, vertexIndexSize * totalVertecies, ARBVertexBufferObject.GL_STATIC_DRAW_ARB);
            // Map the buffer into system memory for writing
            ByteBuffer vertexIndecies = ARBVertexBufferObject.glMapBufferARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB, ARBVertexBufferObject.GL_WRITE_ONLY_ARB, vertexIndexSize * totalVertecies, null);
            // Fill the buffer
            vertexIndecies.putInt(0);
            vertexIndecies.putInt(1);
            vertexIndecies.putInt(2);
            vertexIndecies.putInt(3);
            vertexIndecies.flip();
            // Unmap the buffer
            ARBVertexBufferObject.glUnmapBufferARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB);
            // Unbind the buffer
            ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB, 0);

            while(!exitModule)
            {
                // Update runs before the input check, so keyboard state is refreshed every pass.
                Display.update();
               
                if(Display.isCloseRequested() || (Keyboard.isKeyDown(Keyboard.KEY_ESCAPE)))
                    exitModule = true;
                // only render if we're active
                else if(Display.isActive())
                {
                    // Clear the colors in the Display
                    GL11.glClear(GL11.GL_COLOR_BUFFER_BIT);
                    // Enable Vertex Arrays to be used for rendering
                    GL11.glEnableClientState(GL11.GL_VERTEX_ARRAY);
                    // Bind the vertex attribute buffer
                    ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, vboVertexAttributes);
                    // Bind the vertex index buffer
                    ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB, vboVertexIndecies);
                    // Point VertexPointer to our buffer
                    GL11.glVertexPointer(totalNumberOfAxis, GL11.GL_FLOAT, vertexPositionAttributeSize, 0L);
                    // Draws the data to the display
                    GL11.glDrawElements(GL11.GL_QUADS, totalVertecies, GL11.GL_UNSIGNED_INT, 0L);
                    // Unbind the vertex buffer
                    ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0);
                    // Unbind the vertex index buffer
                    ARBVertexBufferObject.glBindBufferARB(ARBVertexBufferObject.GL_ELEMENT_ARRAY_BUFFER_ARB, 0);
                    // Disable the Vertex Array
                    GL11.glDisableClientState(GL11.GL_VERTEX_ARRAY);
                }
            }
           
            Display.destroy();
            // Exits the whole JVM, so nothing after start runs.
            System.exit(0);
        }
        catch (Exception e)
        {
            Display.destroy();
            throw new RuntimeException(e);
        }
    }
}
