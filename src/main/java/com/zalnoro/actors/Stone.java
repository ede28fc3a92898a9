/*
 * Solid, opaque cube actor of type 1 whose build passes texture 1 for each of the six texture
 * arguments of the cube builder.
 */
package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

public class Stone extends CubeActor
{
	public boolean isSolid()
	{
		return true;
	}

	@Override
	protected void build(Model model, byte faces)
	{
		Cube.constructTextured(model, 1, 1, 1, 1, 1, 1, faces);
	}

	public byte getType()
	{
		return 1;
	}

	public boolean isTransparent()
	{
		return false;
	}
}
