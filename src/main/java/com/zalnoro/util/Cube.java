/*
 * Fills a Model with unit-cube geometry as GL_QUADS faces, each face being four vertices in the
 * 0..1 cube that share one normal. The no-argument constructor routes itself through construct and
 * then finish, which uploads the data to a GPU buffer. The face builders pick faces differently:
 * constructTextured by bit mask with a texture-atlas tile per face, constructAxis by the signs of
 * a vector, and constructNull by emitting all six faces collapsed onto the origin. Model state
 * such as colour, normal and texture offset must be set before the v or t calls it should apply
 * to.
 */
package com.zalnoro.util;

import org.lwjgl.opengl.GL11;

public class Cube extends Model {

	public Cube() {
		super( GL11.GL_QUADS );
		construct( this );
		finish();
	}

	public static Model construct( Model m ) {
		// The mask 63 sets bits 1 through 32, so all six faces are emitted, each using atlas tile
		// 76.
		return constructTextured( m, 76, 76, 76, 76, 76, 76, (byte) 63 );
	}

	// Selects a tile of a 16x16 texture atlas
	public static Model map( int m, Model q ) {
		// Column is m % 16; the row is counted from the bottom as 15 - m / 16. Model.t then adds
		// these offsets to each 0..1 u,v and scales by 1/16. For m = 76 that gives column 12 and
		// row 11, so u spans 12/16..13/16.
		return q.to( m % 16, 15 - m / 16, 1f / 16 );
	}

	public static Model constructTextured( Model m, int left, int right, int front, int back, int top, int bottom, byte sides ) {
		// Bits 1, 2, 4, 8, 16 and 32 select the faces at x=0, x=1, y=0, y=1, z=0 and z=1. Each
		// face calls map before its t calls so the texcoords use that face's tile, and calls n
		// before its vertices so each v records that normal.
		if ( ( sides & 1 ) > 0 ) map( left, m )
				.n( -1, 0, 0 )
				.t( 0, 0 ).v( 0, 0, 0 )
				.t( 1, 0 ).v( 0, 0, 1 )
				.t( 1, 1 ).v( 0, 1, 1 )
				.t( 0, 1 ).v( 0, 1, 0 );
		if ( ( sides & 2 ) > 0 ) map( right, m )
				.n( 1, 0, 0 )
				.t( 1, 0 ).v( 1, 0, 0 )
				.t( 1, 1 ).v( 1, 1, 0 )
				.t( 0, 1 ).v( 1, 1, 1 )
				.t( 0, 0 ).v( 1, 0, 1 );
		if ( ( sides & 4 ) > 0 ) map( front, m )
				.n( 0, -1, 0 )
				.t( 0, 0 ).v( 0, 0, 0 )
				.t( 1, 0 ).v( 1, 0, 0 )
				.t( 1, 1 ).v( 1, 0, 1 )
				.t( 0, 1 ).v( 0, 0, 1 );
		if ( ( sides & 8 ) > 0 ) map( back, m )
				.n( 0, 1, 0 )
				.t( 1, 0 ).v( 0, 1, 0 )
				.t( 1, 1 ).v( 0, 1, 1 )
				.t( 0, 1 ).v( 1, 1, 1 )
				.t( 0, 0 ).v( 1, 1, 0 );
		if ( ( sides & 16 ) > 0 ) map( top, m )
				.n( 0, 0, -1 )
				.t( 1, 0 ).v( 0, 0, 0 )
				.t( 1, 1 ).v( 0, 1, 0 )
				.t( 0, 1 ).v( 1, 1, 0 )
				.t( 0, 0 ).v( 1, 0, 0 );
		if ( ( sides & 32 ) > 0 ) map( bottom, m )
				.n( 0, 0, 1 )
				.t( 0, 0 ).v( 0, 0, 1 )
				.t( 1, 0 ).v( 1, 0, 1 )
				.t( 1, 1 ).v( 1, 1, 1 )
				.t( 0, 1 ).v( 0, 1, 1 );
		return m;
	}

	public static Model constructWhite( Model m ) {
		// The colour is set before the faces are built, so every vertex gets a white colour entry.
		m.c( 1, 1, 1 );
		construct( m );
		return m;
	}

	public static Model constructNull( Model m ) {
		// Emits 24 vertices, all at the origin plus the current offset, with white colour and the
		// six face normals but no texcoords.
		m.c( 1, 1, 1 )
				.n( -1, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.n( 1, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.n( 0, -1, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.n( 0, 1, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.n( 0, 0, -1 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.n( 0, 0, 1 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 0 );
		return m;
	}

	public static Model constructAxisWhite( Model m, Vector3 f ) {
		m.c( 1, 1, 1 );
		constructAxis( m, f );
		return m;
	}

	public static Model constructAxis( Model m, Vector3 f ) {
		// Each axis draws the face on the side its component's sign points to, and no face when
		// the component is zero. For example, (1, 0, -1) draws the x=1 and z=0 faces.
		int x = f.x, y = f.y, z = f.z;
		// Resets the texture offset to 0,0 with scale 1/16; no texcoords are emitted here, so this
		// only affects later t calls on m.
		m.to( 0, 0, 1f / 16 );
		if ( y < 0 ) m
				.n( 0, -1, 0 )
				.v( 0, 0, 0 )
				.v( 1, 0, 0 )
				.v( 1, 0, 1 )
				.v( 0, 0, 1 );
		if ( y > 0 ) m
				.n( 0, 1, 0 )
				.v( 0, 1, 0 )
				.v( 0, 1, 1 )
				.v( 1, 1, 1 )
				.v( 1, 1, 0 );
		if ( x < 0 ) m
				.n( -1, 0, 0 )
				.v( 0, 0, 0 )
				.v( 0, 0, 1 )
				.v( 0, 1, 1 )
				.v( 0, 1, 0 );
		if ( x > 0 ) m
				.n( 1, 0, 0 )
				.v( 1, 0, 0 )
				.v( 1, 1, 0 )
				.v( 1, 1, 1 )
				.v( 1, 0, 1 );
		if ( z < 0 ) m
				.n( 0, 0, -1 )
				.v( 0, 0, 0 )
				.v( 0, 1, 0 )
				.v( 1, 1, 0 )
				.v( 1, 0, 0 );
		if ( z > 0 ) m
				.n( 0, 0, 1 )
				.v( 0, 0, 1 )
				.v( 1, 0, 1 )
				.v( 1, 1, 1 )
				.v( 0, 1, 1 );
		return m;
	}
}
