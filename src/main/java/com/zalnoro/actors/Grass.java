/*
 * Solid, opaque cube actor of type 3 whose build passes texture 0 for all six texture arguments
 * with the face mask.
 */
package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

public class Grass extends CubeActor
{
	protected void build(Model model, byte faces)
	{
		Cube.constructTextured(model, 0, 0, 0, 0, 0, 0, faces);
	}

	public byte getType()
	{
		return 3;
	}

	public boolean isSolid()
	{
		return true;
	}

	public boolean isTransparent()
	{
		return false;
	}
}
