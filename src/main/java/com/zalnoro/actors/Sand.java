/*
 * Solid, opaque cube actor of type 2 whose build passes texture 18 for each of the six texture
 * arguments together with the face mask.
 */
package com.zalnoro.actors;

import com.zalnoro.core.CubeActor;
import com.zalnoro.util.Cube;
import com.zalnoro.util.Model;

public class Sand extends CubeActor
{
	@Override
	protected void build(Model model, byte faces)
	{
		Cube.constructTextured(model, 18, 18, 18, 18, 18, 18, faces);
	}

	@Override
	public byte getType()
	{
		return 2;
	}

	@Override
	public boolean isSolid()
	{
		return true;
	}

	@Override
	public boolean isTransparent()
	{
		return false;
	}
}
