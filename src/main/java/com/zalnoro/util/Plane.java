package com.zalnoro.util;

/**
 * A mathematical plane.
 */
public class Plane
{
	/** The a parameter of the plane equation. */
	public float a = 0.0f;

	/** The b parameter of the plane equation. */
	public float b = 0.0f;

	/** The c parameter of the plane equation. */
	public float c = 0.0f;

	/** The d parameter of the plane equation. */
	public float d = 0.0f;
	
	private Vector3f vec1 = new Vector3f();
	private Vector3f vec2 = new Vector3f();
	private Vector3f vec3 = new Vector3f();

	/**
	 * Creates a new <code>Plane</code> object with all parameters zero.
	 */
	public Plane()
	{
		
	}

	/**
	 * Creates a new <code>Plane</code> object with the passed normal and
	 * point.
	 * 
	 * @param p
	 *            the point of the plane
	 * @param n
	 *            the normal of the plane
	 */
	public Plane( Vector3f p, Vector3f n )
	{
		set( p, n );
	}

	/**
	 * Create a new <code>Plane</code> object with the three given points
	 * that lie within the plane.
	 * 
	 * @param v1
	 *            point 1 within the plane
	 * @param v2
	 *            point 2 within the plane
	 * @param v3
	 *            point 3 within the plane
	 */
	public Plane( Vector3f v1, Vector3f v2, Vector3f v3 )
	{
		set( v1, v2, v3 );
	}

	/**
	 * Set this plane to hold the passed normal and point.
	 * 
	 * @param p
	 *            the point of the plane
	 * @param n
	 *            the normal of the plane
	 */
	public void set( Vector3f p, Vector3f n )
	{
		// Stores the plane as n·x = d, so the normal itself does not need to be unit length.
		a = n.x;
		b = n.y;
		c = n.z;
		
		this.d = n.dot( p );
	}

	/**
	 * Set this plane to hold the three given points that lie within the
	 * plane.
	 * 
	 * @param v1
	 *            point 1 within the plane
	 * @param v2
	 *            point 2 within the plane
	 * @param v3
	 *            point 3 within the plane
	 */
	public void set( Vector3f v1, Vector3f v2, Vector3f v3 )
	{		
		// Uses scratch fields rather than new vectors, so this call is not safe for concurrent use
		// on the same plane.
		vec1.set( v2 );
		vec2.set( v3 );

		vec1.sub( v1 );
		vec2.sub( v1 );

		// The winding order v1, v2, v3 decides which side is positive. Collinear points give a
		// zero cross product before it is normalized.
		vec3.cross( vec1, vec2 );
		vec3.normalize();
		
		a = vec3.x;
		b = vec3.y;
		c = vec3.z;

		d = vec3.dot( v1 );
	}

	/**
	 * Checks the side on which the passed point lies.
	 * 
	 * @param p
	 *            the point to test
	 * @return the side on which the point lies
	 */
	public float test( Vector3f p )
	{
		// Returns a signed distance, exact only for a unit normal: positive on the side the normal
		// points to, zero on the plane.
		return (a * p.x + b * p.y + c * p.z) - d;
	}
	
	public float test( Vector3 p )
	{
		return (a * p.x + b * p.y + c * p.z) - d;
	}

	/**
	 * Runs a test.
	 * 
	 * @param args
	 *            ignored
	 */
	public static void main( String[] args )
	{
		// These points give a normal along x with d = 1, so the point (4,1,0) tests as 3 or -3
		// depending on winding.
		Plane pl = new Plane( new Vector3f( 1, 0, 0 ), new Vector3f( 1, 0, 10 ), new Vector3f( 1, 10, 0 ) );		
		System.out.println( "Result: " + pl.test( new Vector3f( 4, 1, 0 ) ) );
		return;
	}
}
