/*
 * Lazily created singleton that, on the first getInstance call, builds a vertex buffer holding
 * four positions; drawCube then binds that buffer and draws them. The first call must happen with
 * a GL context current, because the constructor issues GL calls.
 */
package com.zalnoro.util;

import java.nio.ByteBuffer;

import org.lwjgl.opengl.ARBBufferObject;
import org.lwjgl.opengl.ARBVertexBufferObject;
import org.lwjgl.opengl.GL11;

public class Primitives {
	/**
	 * Created on demand; the null check in getInstance has no synchronisation.
	 */
	private static Primitives instance = null;
	public int cube = 0;

	private Primitives()
	{
		cube = makeCube();
		System.out.println("Created simple VBO");
	}
	
	public static Primitives getInstance()
	{
		if ( instance == null )
			instance = new Primitives();
		
		return instance;
	}

	
	private int makeCube()
	{
		int pointer = ARBBufferObject.glGenBuffersARB();
		ARBBufferObject.glBindBufferARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, pointer );
		// 48 bytes is 4 vertices × 3 floats × 4 bytes.
		ARBBufferObject.glBufferDataARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 48, ARBBufferObject.GL_STATIC_READ_ARB );
		ByteBuffer bytes = ARBBufferObject.glMapBufferARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, ARBBufferObject.GL_WRITE_ONLY_ARB, 48, null );
		// The four corners lie in the y=0 plane: (0,0,0), (0,0,1), (1,0,1) and (1,0,0).
		bytes.putFloat( 0 );
		bytes.putFloat( 0 );
		bytes.putFloat( 0 );

		bytes.putFloat( 0 );
		bytes.putFloat( 0 );
		bytes.putFloat( 1 );

		bytes.putFloat( 1 );
		bytes.putFloat( 0 );
		bytes.putFloat( 1 );

		bytes.putFloat( 1 );
		bytes.putFloat( 0 );
		bytes.putFloat( 0 );
		bytes.flip();
		ARBBufferObject.glUnmapBufferARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB );
		ARBBufferObject.glBindBufferARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0 );
		return pointer;
	}

	public void drawCube()
	{
		GL11.glEnableClientState( GL11.GL_VERTEX_ARRAY );
		ARBBufferObject.glBindBufferARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, cube );
		GL11.glVertexPointer( 3, GL11.GL_FLOAT, 12, 0L );
		// Draws the four stored vertices as a single GL_QUADS primitive.
		GL11.glDrawArrays( GL11.GL_QUADS, 0, 4 );
		ARBBufferObject.glBindBufferARB( ARBVertexBufferObject.GL_ARRAY_BUFFER_ARB, 0 );
		GL11.glDisableClientState( GL11.GL_VERTEX_ARRAY );
	}
}
