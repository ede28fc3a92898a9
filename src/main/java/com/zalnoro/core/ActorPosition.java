/*
 * Camera that extends a position vector with yaw rx and pitch ry in degrees and a view direction.
 * setCameraInternals stores field of view, aspect and near and far distances; rotate, move and
 * correctRotation change the view or position and call updateFrustum, which rebuilds the corners
 * and six planes that test checks points against. setupCamera loads the inverse transform into the
 * OpenGL matrix, and renderFrustum draws the corners and axes as lines.
 */
package com.zalnoro.core;

import com.zalnoro.util.Plane;
import com.zalnoro.util.Vector3;
import com.zalnoro.util.Vector3f;

import static org.lwjgl.opengl.GL11.*;

public class ActorPosition extends Vector3f
{
	/**
	 * Yaw and pitch in degrees; vx, vy, vz is the view direction, derived from them in rotate and
	 * starting at (0, 0, -1).
	 */
	public float rx, ry;
	public float vx, vy, vz;
	private float fov, aspect, near, far;
	/**
	 * tang is the tangent of half the field of view; nh, nw and fh, fw are half-height and
	 * half-width of the near and far planes.
	 */
	private float tang, nh, nw, fh, fw;
	private Vector3f up = new Vector3f(0, 1, 0), X = new Vector3f();
	private Vector3f Y = new Vector3f(), Z = new Vector3f();
	private Vector3f nc = new Vector3f(), fc = new Vector3f();
	private Vector3f ntl = new Vector3f(), ntr = new Vector3f();
	private Vector3f nbl = new Vector3f(), nbr = new Vector3f();
	private Vector3f ftl = new Vector3f(), ftr = new Vector3f();
	private Vector3f fbl = new Vector3f(), fbr = new Vector3f();
	private Vector3f vec1 = new Vector3f(), vec2 = new Vector3f();
	private Plane[] planes = new Plane[] { new Plane(), new Plane(), new Plane(), new Plane(), new Plane(), new Plane() };
	/**
	 * Degrees to radians, pi over 180.
	 */
	public static float PIDIV180 = 0.017453292f;

	public ActorPosition(float x, float y, float z)
	{
		super(x, y, z);
		rx = 0;
		ry = 0;
		vx = 0;
		vy = 0;
		vz = -1;
	}

	/**
	 * Copies position and rotation only, so the view vector stays at zero and camera internals are
	 * unset.
	 */
	public ActorPosition(ActorPosition other)
	{
		super(other.x, other.y, other.z);
		rx = other.rx;
		ry = other.ry;
	}

	public void setCameraInternals(float f, float a, float n, float fa)
	{
		this.fov = f;
		this.aspect = a;
		near = n;
		far = fa;
	
		// With f 90 and n 0.1, tang is tan 45 = 1, so nh is 0.1 and with aspect 1.5 nw is 0.15.
		tang = (float) Math.tan(PIDIV180 * f * 0.5f);
		nh = n * tang;
		nw = nh * a;
		fh = fa * tang;
		fw = fh * a;
	}

	public void updateFrustum()
	{
		// Z points opposite the view; for a view of (0, 0, -1), Z is (0, 0, 1), up × Z gives right
		// axis X (1, 0, 0), and Z × X gives Y, the camera's up.
		Z.set(-vx, -vy, -vz);
	
		X.cross(up, Z);
		X.normalize();
	
		Y.cross(Z, X);
		Y.normalize();
	
		// Plane centres lie near and far units along the view direction from the eye.
		nc.set(Z);
		nc.multiply(-near);
		nc.add(this);

		fc.set(Z);
		fc.multiply(-far);
		fc.add(this);

		// Half-height along Y and half-width along X offset each plane centre to its four corners.
		vec1.set(Y);
		vec1.multiply(nh);
		vec2.set(X);
		vec2.multiply(nw);

		ntl.set(nc);
		ntl.add(vec1);
		ntl.sub(vec2);

		ntr.set(nc);
		ntr.add(vec1);
		ntr.add(vec2);

		nbl.set(nc);
		nbl.sub(vec1);
		nbl.sub(vec2);

		nbr.set(nc);
		nbr.sub(vec1);
		nbr.add(vec2);

		vec1.set(Y);
		vec1.multiply(fh);
		vec2.set(X);
		vec2.multiply(fw);

		ftl.set(fc);
		ftl.add(vec1);
		ftl.sub(vec2);

		ftr.set(fc);
		ftr.add(vec1);
		ftr.add(vec2);

		fbl.set(fc);
		fbl.sub(vec1);
		fbl.sub(vec2);

		fbr.set(fc);
		fbr.sub(vec1);
		fbr.add(vec2);

		// Planes are left, right, top, bottom, near and far, each through three corners of that
		// side.
		planes[0].set(ntl, nbl, fbl);
		planes[1].set(nbr, ntr, fbr);
		planes[2].set(ntr, ntl, ftl);
		planes[3].set(nbl, nbr, fbr);
		planes[4].set(ntl, ntr, nbr);
		planes[5].set(ftr, ftl, fbl);
	}

	public void renderFrustum()
	{
		glBegin(GL_LINES);

		// Each side is a triangle of three lines in its own shade: left and right in dark and
		// bright red, top and bottom in green, near and far in blue.
		glColor3f(0.5f, 0.0f, 0.0f);
		ntl.render();
		nbl.render();
		nbl.render();
		fbl.render();
		fbl.render();
		ntl.render();

		glColor3f(1.0f, 0.0f, 0.0f);
		nbr.render();
		ntr.render();
		ntr.render();
		fbr.render();
		fbr.render();
		nbr.render();

		glColor3f(0.0f, 0.5f, 0.0f);
		ntr.render();
		ntl.render();
		ntl.render();
		ftl.render();
		ftl.render();
		ntr.render();

		glColor3f(0.0f, 1.0f, 0.0f);
		nbl.render();
		nbr.render();
		nbr.render();
		fbr.render();
		fbr.render();
		nbl.render();

		glColor3f(0.0f, 0.0f, 0.5f);
		ntl.render();
		ntr.render();
		ntr.render();
		nbr.render();
		nbr.render();
		ntl.render();

		glColor3f(0.0f, 0.0f, 1.0f);
		ftr.render();
		ftl.render();
		ftl.render();
		fbl.render();
		fbl.render();
		ftr.render();

		// Black lines from the eye along the view vector, Y and X.
		glColor3f(0.0f, 0.0f, 0.0f);

		glVertex3f(this.x, this.y, this.z);
		glVertex3f(this.x + vx, this.y + vy, this.z + vz);
		glVertex3f(this.x, this.y, this.z);
		glVertex3f(this.x + Y.x, this.y + Y.y, this.z + Y.z);
		glVertex3f(this.x, this.y, this.z);
		glVertex3f(this.x + X.x, this.y + X.y, this.z + X.z);

		glEnd();
	}
	
	public boolean test(Vector3f v)
	{
		// Returns false as soon as any of the six planes gives a value below -2.
		for (int p = 0; p < 6; p++ )
			if (planes[p].test(v) < -2)
				return false;
	
		return true;
	}

	public boolean test(Vector3 v)
	{
		for (int p = 0; p < 6; p++ )
			if (planes[p].test(v) < -2)
				return false;
		return true;
	}

	/**
	 * Rotate pitch, then yaw, then translate, the inverse order of placing the camera; the offsets
	 * shift the eye.
	 */
	public void setupCamera(float offsetX, float offsetY, float offsetZ)
	{
		glRotatef(-ry, 1.0f, 0.0f, 0.0f);
		glRotatef(-rx, 0.0f, 1.0f, 0.0f);
		glTranslatef(-this.x - offsetX, -this.y - offsetY, -this.z - offsetZ);
	}

	/**
	 * Same transform as the overload above, without the eye offset.
	 */
	public void setupCamera()
	{
		glRotatef(-ry, 1.0f, 0.0f, 0.0f);
		glRotatef(-rx, 0.0f, 1.0f, 0.0f);
		glTranslatef(-this.x, -this.y, -this.z);
	}

	public void rotate(float dx, float dy)
	{
		rx += dx;
		ry += dy;
		// With rx 90 and ry 0 the view becomes (-1, 0, 0); with ry 90 it points up at (0, 1, 0).
		vx = (float) -Math.sin(rx * PIDIV180)*(float) Math.cos(ry * PIDIV180);
		vy = (float) Math.sin(ry * PIDIV180);
		vz = (float) -Math.cos(rx * PIDIV180)*(float) Math.cos(ry * PIDIV180);
		updateFrustum();
	}

	public void move(float dx, float dy, float dz)
	{
		this.y += dy;
		// dx and dz follow yaw only, so pitch never tilts movement; with rx 0, dz 1 lowers z by 1,
		// forward along the initial view.
		this.x += dx * Math.cos(rx * PIDIV180) - dz * Math.sin(rx * PIDIV180);
		this.z += -dx * Math.sin(rx * PIDIV180) - dz * Math.cos(rx * PIDIV180);
		updateFrustum();
	}
	
	/**
	 * Clamps pitch to -90 through 90 and adds or subtracts one full turn of yaw, so -30 becomes
	 * 330 and 370 becomes 10.
	 */
	public void correctRotation()
	{
		if (ry < -90)
		{
			ry = -90;
		}
	
		if (ry > 90)
		{
			ry = 90;
		}
	
		if (rx < 0)
		{
			rx = rx+360;
		}
	
		if (rx > 360)
		{
			rx = rx - 360;
		}
		updateFrustum();
	}
}
