/*
 * Cube actor of type 7 that reports itself both solid and transparent and passes texture 49 for
 * all six texture arguments.
 */
package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

public class Glass extends CubeActor
{
	protected void build(Model model, byte faces)
	{
		int tex = 49;
		Cube.constructTextured(model, tex, tex, tex, tex, tex, tex, faces);
	}

	public byte getType()
	{
		return 7;
	}

	public boolean isSolid()
	{
		return true;
	}

	public boolean isTransparent()
	{
		return true;
	}
}
