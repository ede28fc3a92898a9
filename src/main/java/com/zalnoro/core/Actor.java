/*
 * Base for block actors: subclasses report type, solidity, cube shape and transparency, and add
 * geometry through build with a face mask. getModel builds a quad model with the full mask on its
 * first call, finishes it and caches it, while constructFaces adds chosen faces to a caller's
 * model.
 */
package com.zalnoro.core;

import com.zalnoro.util.Model;

import org.lwjgl.opengl.GL11;

public abstract class Actor
{
	private Model model = null;

	public Actor()
	{
	}

	public Model getModel()
	{
		if (model == null)
		{
			model = new Model(GL11.GL_QUADS);
			construct(model);
			model.finish();
		}
		return model;
	}

	public Model construct(Model model)
	{
		// 63 has all six low bits set, the full mask passed to build.
		build(model, (byte) 63);
		return model;
	}

	public Model constructFaces(Model model, byte faces)
	{
		build(model, faces);
		return model;
	}

	protected abstract void build(Model model, byte faces);

	public abstract boolean isSolid();

	public abstract boolean isCube();

	public boolean isSolidCube()
	{
		if (isSolid() && isCube())
			return true;

		return false;
	}


	public abstract byte getType();

	public abstract boolean isTransparent();
}
